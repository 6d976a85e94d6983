/*
 * Holds everything one SOS alert carries and writes it as an email or SMS body to an OutputStream,
 * first through the superclass and then through each part's own formatter. The location is read
 * from the trigger service singleton at format time. So the map link reflects where the device is
 * when formatting happens, not when the object was built.
 */
package com.evvenor.sos.core;

import android.location.Location;
import android.util.Log;

import com.evvenor.sos.AppUtills;
import com.evvenor.sos.services.SOSEventTriggerServiceBinder;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class SosInfo extends Information {

	private PersonalInfo personalInfo;
	private MedicalInfo medicalInfo;
	private ArrayList<ContactInfo> contactInfos;
	private ArrayList<HospitalInfo> hospitalInfos;
	private String message; // SosMessage
    /**
     * Set after construction; when null, the email omits the address line, and the SMS never uses
     * it.
     */
    private String currentAddress;

	public SosInfo(PersonalInfo _personalInfo, MedicalInfo _medicalInfo,
			ArrayList<ContactInfo> _contactInfos, String _message,
			ArrayList<HospitalInfo> hospitalInfos) {
		super();
		this.personalInfo = _personalInfo;
		this.medicalInfo = _medicalInfo;
		this.contactInfos = _contactInfos;
		this.message = _message;
		this.hospitalInfos = hospitalInfos;
	}

    public void setCurrentAddress(String currentAddress){
        this.currentAddress = currentAddress;
    }

	/**
	 * Writes, in order: the message, personal part, medical part and contacts; then the location
	 * link and address when a location exists; then hospitals when the list is non-empty; then a
	 * footer. getBytes uses the platform default charset.
	 */
	@Override
	public void formatAsEmail(OutputStream os) throws IOException {
		super.formatAsEmail(os);
		os.write((message + "\n\n").getBytes());
		personalInfo.formatAsEmail(os);
        medicalInfo.formatAsEmail(os);
		os.write("\n\n*Emergency Contacts: *\n\n".getBytes());
		for (ContactInfo contInfo : contactInfos) {
			contInfo.formatAsEmail(os);
		}
        Location location = SOSEventTriggerServiceBinder.getInstance().getLocation();
        if (location != null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("\n\n*My Current Location: *\n\n");
            buffer.append(AppUtills.makeLoactionMapUrl( location.getLatitude(), location.getLongitude())).append('\n');
            Log.v("SosInfo", "Current Address:"+currentAddress);
            if(currentAddress != null)
            buffer.append('\n').append(currentAddress).append('\n');
            os.write(buffer.toString().getBytes());
        }
        if (hospitalInfos != null && hospitalInfos.size() > 0) {
            os.write("\n\n*Nearest Hospitals (in 5KM range)*\n\n".getBytes());
            for (HospitalInfo hospitalInfo : hospitalInfos) {
                hospitalInfo.formatAsEmail(os);
            }
        }
        os.write("\n\n\n--\nContent from SOS app \n SAVIOR".getBytes());
	}

	/**
	 * Writes, in order: the message, the location link if known, the personal and medical parts
	 * when non-null, nearby hospitals and a footer.
	 */
	@Override
	public void formatAsSms(OutputStream os) throws IOException {
		super.formatAsSms(os);
		os.write((message + "\n").getBytes());

        Location location = SOSEventTriggerServiceBinder.getInstance().getLocation();
        if (location != null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("\nI'm at\n");
            buffer.append(AppUtills.makeLoactionMapUrl( location.getLatitude(), location.getLongitude()));
            os.write(buffer.toString().getBytes());
        }

        os.write("\nFrom:\n".getBytes());
		if (personalInfo != null) {
			personalInfo.formatAsSms(os);
		}

		if (medicalInfo != null) {
            medicalInfo.formatAsSms(os);
        }

        if (hospitalInfos != null && hospitalInfos.size() > 0) {
            os.write("\nNearest Hospital\n".getBytes());
                // The limit check runs after each entry, null ones included, so at most two
                // entries are written: count 1 passes, and count 2 exceeds MAX and breaks.
                int count = 0;
                int MAX = 1;
            for (HospitalInfo hospInfo : hospitalInfos) {
                if (hospInfo != null) {
                    hospInfo.formatAsSms(os);

                    }
                    count++;
                    if(count > MAX) break;
                }
        }

        os.write("\n--\nSOS".getBytes());
	}

	public ArrayList<ContactInfo> getContactInfos(){
		return contactInfos;
	}

	public PersonalInfo getPersonalInfo(){
		return personalInfo;
	}

	/**
	 * Joins the first and last name with one space; for example, first A and last B give A B.
	 * personalInfo must be non-null.
	 */
	public String getUserFullName() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(personalInfo.getFirstname())
				.append(' ')
				.append(personalInfo.getLastname());
		return buffer.toString();
	}
}
