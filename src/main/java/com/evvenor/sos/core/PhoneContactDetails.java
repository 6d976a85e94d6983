/*
 * Callback that receives the name, phone number and email picked from contacts.
 */
package com.evvenor.sos.core;

public interface PhoneContactDetails {
	public void setDetails(String name, String phoneNumber, String email);
}
