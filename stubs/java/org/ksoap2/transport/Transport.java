// Stand-in for the ksoap2 SOAP library (not served; billing, no network): the base of a transport.
package org.ksoap2.transport;

public abstract class Transport {
	public boolean debug;
}
