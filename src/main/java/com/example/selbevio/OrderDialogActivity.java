/*
 * Subclasses TableDialogActivity and overrides getMessage to return a fixed Danish prompt about
 * starting an order.
 */
package com.example.selbevio;

public class OrderDialogActivity extends TableDialogActivity {

	@Override
	public String getMessage(){
		return "\u00d8nsker du at starte en bestilling?";
	}
	
}
