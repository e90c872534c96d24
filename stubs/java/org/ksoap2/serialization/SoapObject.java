// Stand-in for the ksoap2 SOAP library (not served; billing, no network): a named SOAP
// element with its properties, in order.
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoapObject {
	private final String name;
	private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

	public SoapObject(String namespace, String name) {
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		properties.put(name, value);
		return this;
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	@Override
	public String toString() {
		return name + properties;
	}
}
