// Stand-in for the card payment SDK com.mobile.connect (billing; not served, no network): one
// registered transaction, with the identifiers the processor gives it.
package com.mobile.connect.provider;

import java.util.UUID;

public class PWTransaction {
	private final String processorUniqueIdentifier = UUID.randomUUID().toString().replace("-", "");

	public PWTransaction() {
	}

	public String getProcessorUniqueIdentifier() {
		return processorUniqueIdentifier;
	}

	public String getProcessorShortIdentifier() {
		return processorUniqueIdentifier.substring(0, 8);
	}
}
