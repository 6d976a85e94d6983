/*
 * Holds a hospital's name, phone and coordinates. It writes them in SMS or email form after
 * whatever Information's own formatting writes.
 */
package com.evvenor.sos.core;

import com.evvenor.sos.AppUtills;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A hospital found near the user.
 */
public class HospitalInfo extends Information {

	private String hospitalName;
	private String phone;
	private double latitude;
	private double longitude;

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Coordinates that were never set stay 0.0, giving a link to 0,0.
	 */
	public String getMapUrl() {
		return AppUtills.makeLoactionMapUrl(latitude, longitude);
	}

	@Override
	public void formatAsSms(OutputStream stream) throws IOException {
		// The parent writes first, so its text comes before this entry.
		super.formatAsSms(stream);
		StringBuilder message = new StringBuilder();
		// Example: name "City Hospital" and phone "080123" give the line "City Hospital-080123". A
		// null field prints as null.
		message.append(hospitalName).append('-').append(phone).append('\n');
		// getBytes uses the platform default charset.
		stream.write(message.toString().getBytes());
	}

	@Override
	public void formatAsEmail(OutputStream stream) throws IOException {
		super.formatAsEmail(stream);
		StringBuilder message = new StringBuilder();
		appendEmailData(message, "Name", hospitalName);
		appendEmailData(message, "Phone", phone);
		appendEmailData(message, "Map", getMapUrl());
		message.append('\n');
		stream.write(message.toString().getBytes());
	}
}
