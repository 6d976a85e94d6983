/*
 * Holds the user's personal details and writes them after Information's own output. SMS gets a
 * short two-line form; email gets a labelled list under a heading.
 */
package com.evvenor.sos.core;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Personal section of the outgoing Information.
 */
public class PersonalInfo extends Information {

	private String firstname;
	private String lastname;
	private String dob;
	private int age;
	private String gender;
	private String phnumber;
	private String email;

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setPhnumber(String phnumber) {
		this.phnumber = phnumber;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public void formatAsSms(OutputStream outputStream) throws IOException {
		// The parent writes first in both formats, so these lines follow its text.
		super.formatAsSms(outputStream);
		StringBuilder builder = new StringBuilder();
		// Example: Jane, Doe and 5551234 give "Jane Doe\n5551234\n". A null name prints as null.
		builder.append(firstname).append(' ').append(lastname).append('\n');
		builder.append(phnumber).append('\n');
		outputStream.write(builder.toString().getBytes());
	}

	@Override
	public void formatAsEmail(OutputStream outputStream) throws IOException {
		super.formatAsEmail(outputStream);
		StringBuilder builder = new StringBuilder();
		builder.append("\n*Personal Information:*\n");
		appendEmailData(builder, "First Name", firstname);
		appendEmailData(builder, "Last Name", lastname);
		appendEmailData(builder, "Date of Birth", dob);
		// Age is written as setAge stored it; it is not worked out from dob here.
		appendEmailData(builder, "Age", age);
		appendEmailData(builder, "Gender", gender);
		appendEmailData(builder, "Phone", phnumber);
		appendEmailData(builder, "Email", email);
		// The SMS form leaves out birth date, age, gender and email, which appear only here.
		outputStream.write(builder.toString().getBytes());
	}
}
