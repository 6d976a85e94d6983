/*
 * Gathers the user's SOS data and sends it to the stored contacts by SMS or email through
 * SosSender. Each sendSMS or sendEmail call first rebuilds the SosInfo from shared preferences,
 * the contact database, the passed hospitals and the current location. It also creates a fresh
 * SosSender. Results come back to one shared listener, which shows a notification per outcome,
 * counts finished SMS sends and signals the service listener once the email batch ends.
 */
package com.evvenor.sos.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.evvenor.sos.AppUtills;
import com.evvenor.sos.SosSharedPreferences;
import com.evvenor.sos.services.SOSEventTriggerServiceBinder;
import com.evvenor.sos.services.ServiceEventListener;

import java.util.ArrayList;
import java.util.List;

public class SosEvent {
    private Context context;
    private SosInfo sosInfo;
    private SosSender sosSender;
    /**
     * Counts SMS send outcomes, both successful and failed, and this class never resets it;
     * delivery reports don't change it.
     */
    private int smsCounter;
    /**
     * Null when built with the one-argument constructor, in which case the end of the email batch
     * is not reported onward.
     */
    private ServiceEventListener mServiceEventListener;

    public SosEvent(Context c) {
        context = c;
    }
    public SosEvent(Context c, ServiceEventListener listener) {
        context = c;
        this.mServiceEventListener = listener;
    }

    /**
     * Must run before sosInfo or sosSender is used. Both public send methods call it, so each send
     * reads the current preferences and contacts.
     */
    private void initialize(List<HospitalInfo> hospitalInfos) {
        sosInfo = getSosInfoFromDB(hospitalInfos);
        sosSender = new SosSender(context);
        sosSender.setSenderName(sosInfo.getUserFullName());
    }

    private final SosSenderListener mSosSenderListener = new SosSenderListener() {

        @Override
        public void onMessageSent(ContactInfo contactInfo) {
            AppUtills.showNotification(context, "SMS sent to "+contactInfo.getName());
            smsSent();
        }

        @Override
        public void onMessageSendingFailed(Exception e) {
            AppUtills.showNotification(context, e.getMessage());
            smsSent();
        }

        @Override
        public void onMessageSendingFailed(ContactInfo contactInfo) {
            AppUtills.showNotification(context, "SMS sending failed to "+contactInfo.getName());
            smsSent();
        }

        @Override
        public void onMessageDelivered(ContactInfo contactInfo) {
            AppUtills.showNotification(context, "SMS delivered to "+contactInfo.getName());
        }

        @Override
        public void onMessageDeliverFailed(ContactInfo contactInfo) {
            AppUtills.showNotification(context, "SMS delivery failed to "+contactInfo.getName());
        }

        @Override
        public void onEmailSent(ContactInfo contactInfo) {
            AppUtills.showNotification(context, "Email sent to "+contactInfo.getName());
        }

        @Override
        public void onEmailSendingFailed(ContactInfo contactInfo) {
            AppUtills.showNotification(context, "Email sending failed to "+contactInfo.getName());
        }

        // Only the two all-emails callbacks notify the service listener; SMS outcomes never do.
        @Override
        public void onAllEmailsSent() {
            if(mServiceEventListener != null) mServiceEventListener.onEventsFinished();
        }

        @Override
        public void onAllEmailsSendingFailed(Exception e) {
            AppUtills.showNotification(context, e.getMessage());
            if(mServiceEventListener != null) mServiceEventListener.onEventsFinished();
        }
    };

    /**
     * Returns the contact count right after handing the messages to the sender, before any outcome
     * arrives. Comparing it with getSmsSentCount shows how many outcomes are still pending.
     */
    public int sendSMS(List<HospitalInfo> hospitalInfos) {
        initialize(hospitalInfos);
        ArrayList<ContactInfo> contactInfos = sosInfo.getContactInfos();
        sosSender.sendMessage(sosInfo, contactInfos, mSosSenderListener);
        return contactInfos.size();
    }

    public int getSmsSentCount() {
        return smsCounter;
    }

    private void smsSent() {
        smsCounter++;
    }

    public void sendEmail(List<HospitalInfo> hospitalInfos) {
        initialize(hospitalInfos);
        sosSender.sendEmail(sosInfo, sosInfo.getContactInfos(), mSosSenderListener);
    }

	/**
	 * hospitalInfos is cast to ArrayList, so a caller must pass an ArrayList or null. The address
	 * comes from the location the trigger service singleton holds at this moment.
	 */
	private final SosInfo getSosInfoFromDB(List<HospitalInfo> hospitalInfos) {
		PersonalInfo personalInfo = getPersonalInfo();
		MedicalInfo medicalInfo = getMedicalInfo();
		ArrayList<ContactInfo> contactInfos = getContactInfos();
		String message = getSosMessage();
        SosInfo sosInfo = new SosInfo(personalInfo, medicalInfo, contactInfos, message,
                (ArrayList<HospitalInfo>) hospitalInfos);
        Location location = SOSEventTriggerServiceBinder.getInstance().getLocation();
        String address = AppUtills.getCurrentAddress(location);
        sosInfo.setCurrentAddress(address);
        return sosInfo;
    }

	/**
	 * Missing medical keys become empty strings rather than null.
	 */
	private MedicalInfo getMedicalInfo() {
		MedicalInfo medicalInfo=new MedicalInfo();
		SosSharedPreferences sharedPreferences=SosSharedPreferences.getInstance(context);
		SharedPreferences preferences=sharedPreferences.getpreferences();
		//set blood group
		medicalInfo.setBlood_group(preferences.getString(SosSharedPreferences.BLOOD_GRP,""));
		Log.v("blood group",""+(preferences.getString("blood_group","")));
		//set allergies
		medicalInfo.setAllergies(preferences.getString(SosSharedPreferences.ALLERGIES,""));
		//set BP
		String bp=preferences.getString(SosSharedPreferences.BP,"");
		medicalInfo.setBp(bp);
		//set Diabetic info
		medicalInfo.setDiabetic_info(preferences.getString(SosSharedPreferences.DIABETIC, ""));
		//set Other medical info
		medicalInfo.setOthers_medical_info(preferences.getString(SosSharedPreferences.OTHER_MEDICAL_INFO,""));
		return medicalInfo;
	}

    private ArrayList<ContactInfo> getContactInfos() {
        ContactDatabase contactDatabase = new ContactDatabase(context);
        return contactDatabase.getOnlyContacts();
    }

    private String getSosMessage() {
        SosSharedPreferences sharedPreferences = SosSharedPreferences.getInstance(context);
        SharedPreferences preferences = sharedPreferences.getpreferences();
        String msg;
        // An absent message gives an empty string, so the SMS and email bodies start with just
        // their line breaks.
        if(preferences.contains(SosSharedPreferences.EMERGENCY_MSG)) {
            msg = preferences.getString(SosSharedPreferences.EMERGENCY_MSG, "");
        } else {
            msg = "";
        }
        return msg;
    }

    /**
     * Each field is set only when its key is stored, so absent keys leave PersonalInfo's own
     * defaults. A stored age that isn't a decimal integer makes parseInt throw
     * NumberFormatException, which propagates out of sendSMS or sendEmail.
     */
    private PersonalInfo getPersonalInfo() {
		PersonalInfo personalInfo = new PersonalInfo();
		SosSharedPreferences sosSharedPreferences = SosSharedPreferences.getInstance(context);
		SharedPreferences preferences=sosSharedPreferences.getpreferences();
		if(preferences.contains(SosSharedPreferences.FIRST_NAME))
		personalInfo.setFirstname(preferences.getString(SosSharedPreferences.FIRST_NAME,""));
		if(preferences.contains(SosSharedPreferences.LAST_NAME))
		personalInfo.setLastname(preferences.getString(SosSharedPreferences.LAST_NAME,""));
		if(preferences.contains(SosSharedPreferences.DOB))
		personalInfo.setDob(preferences.getString(SosSharedPreferences.DOB,""));
		if(preferences.contains(SosSharedPreferences.AGE))
		personalInfo.setAge(Integer.parseInt(preferences.getString(SosSharedPreferences.AGE,"")));
		if(preferences.contains(SosSharedPreferences.GENDER))
		personalInfo.setGender(preferences.getString(SosSharedPreferences.GENDER, ""));
		if(preferences.contains(SosSharedPreferences.PHONE_NO))
		personalInfo.setPhnumber(preferences.getString(SosSharedPreferences.PHONE_NO, "-"));
		if(preferences.contains(SosSharedPreferences.EMAIL))
		personalInfo.setEmail(preferences.getString(SosSharedPreferences.EMAIL, "-"));
		return personalInfo;
	}
}
