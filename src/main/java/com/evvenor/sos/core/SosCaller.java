/*
 * Pairs an SosEvent field with call, which takes a contact and performs no action.
 */
package com.evvenor.sos.core;

public class SosCaller {
	SosEvent sosEvent;
	void call(ContactInfo contactInfo){}
}
