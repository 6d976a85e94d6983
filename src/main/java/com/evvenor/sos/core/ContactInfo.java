/*
 * Holds one emergency contact and writes it into the SMS and email alert bodies, appending its own
 * fields after whatever the Information base writes.
 */
package com.evvenor.sos.core;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class is used for storing the information of a contact.
 * 
 */

public class ContactInfo extends Information {

	private String name;

	private String ph_number;

	private String email;

	/**
	 * Boxed, so it stays null until setPosition is called.
	 */
	private Integer position;

	/**
	 * Row id from the table; 0 when the no-argument constructor is used.
	 */
	private int dbId;

	private String relation;

	/**
	 * Read and written through isCall and setCall; the database maps primary_cnt 1 to true.
	 */
	private boolean primary;

	private static final String NAME = "Name";

	private static final String PHONE = "Phone";

	private static final String EMAIL = "Email";

	private static final String RELATION = "Relation";

	public ContactInfo(int dbId) {
		super();
		this.dbId = dbId;
	}

	public ContactInfo() {
		super();
	}

	public int getDbId() {
		return dbId;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	/**
	 * returns the contact name.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * returns the contact ph_number.
	 */
	public String getPh_number() {
		return ph_number;
	}

	public void setPh_number(String ph_number) {
		this.ph_number = ph_number;
	}

	/**
	 * returns the contact email_id.
	 */
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public boolean isCall() {
		return primary;
	}

	public void setCall(boolean call) {
		this.primary = call;
	}

	@Override
	public void formatAsSms(OutputStream stream) throws IOException {
		super.formatAsSms(stream);
		StringBuilder message = new StringBuilder();
		// Writes one line per contact as name-phone, e.g. name Ann and phone 555 give Ann-555\n; a
		// null field prints as null.
		message.append(name).append('-').append(ph_number).append('\n');
		// getBytes uses the platform default charset.
		stream.write(message.toString().getBytes());
	}

	@Override
	public void formatAsEmail(OutputStream stream) throws IOException {
		super.formatAsEmail(stream);
		StringBuilder message = new StringBuilder();
		// appendEmailData skips null or blank fields, and the block ends with an empty line.
		appendEmailData(message, NAME, name);
		appendEmailData(message, PHONE, ph_number);
		appendEmailData(message, EMAIL, email);
		appendEmailData(message, RELATION, relation);
		message.append('\n');
		stream.write(message.toString().getBytes());
	}
}
