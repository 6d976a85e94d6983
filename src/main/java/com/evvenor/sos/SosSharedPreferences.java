/*
 * Holds the preference key names used across the app and wraps one private SharedPreferences file
 * named sos_preferences. getInstance builds the wrapper on its first call and returns that same
 * object afterwards; callers here pass the application context. Every putdata overload and
 * removeKey opens a new editor, applies one change, and commits it synchronously, returning
 * commit's result. Reads go through getpreferences, which hands out the underlying
 * SharedPreferences so callers read with the same key constants.
 */
package com.evvenor.sos;

import android.content.Context;
import android.content.SharedPreferences;

/* 
 *  class for all Shared preference Keys used in app
 */
public class SosSharedPreferences {
	// Personal Details
	public static final String FIRST_NAME = "first_name";
	public static final String LAST_NAME = "last_name";
	public static final String DOB ="dob";
	public static final String AGE = "age";
	public static final String GENDER ="gender";
	public static final String PHONE_NO = "phone_no";
    public static final String EMAIL ="email";
    public static final String PASSWORD ="password";
    public static final String CONFIRM_PASSWORD ="confirm_password";
    
    // Medical Information
	public static final String BLOOD_GRP = "blood_grp";
	public static final String ALLERGIES = "allergies";
	public static final String BP ="bp";
	public static final String DIABETIC = "diabetic";
	public static final String OTHER_MEDICAL_INFO = "other_medical_info";
	
	// Emergency contacts
	public static final String PRIMARY_CONTACT = "primary_contact";
	public static final String FIRE_PH_NO = "fire_ph_no";
	public static final String FIRE_PH_NO_CHECK = "fire_ph_no_check";
    public static final String POLICE_PH_NO ="police_ph_no";
    public static final String POLICE_PH_NO_CHECK ="police_ph_no_check";
    
    // Emergency Message
    public static final String EMERGENCY_MSG = "emergency_msg";
    
    // Other Keys
    public static final String LAST_ACTIVITY = "lastActivity";
    public static final String FIRST_LAUNCH = "first_launch";
    public static final String DESCLAIMER_ACCEPTED ="desclaimer_accepted";
    public static final String ICON_ENABLED="lock_icon";
    public static final String SOUND_ENABLED="sound_enabled";
    public final static String mailSender = "MailSender";
    public static final String SEND_ANALYTIC_MAIL ="send_analytic_mail";
	public static final String USER_DATA_ENTRY_STATE = "user_data_entry_state";
	public static final String SOS_OVERLAY_POSITION_X = "overlay_x_position";
    public static final String SOS_OVERLAY_POSITION_Y = "overlay_y_position";
	public static final String SOS_START_TIME = "sos_start_time";
	
	
	/**
	 * Set once in the constructor and shared by every caller through the single instance.
	 */
	private SharedPreferences preferences;
	private static SosSharedPreferences instance;
	private static final String PREFERENCE_NAME = "sos_preferences";
	
	private SosSharedPreferences(Context context){
		preferences = context.getSharedPreferences( PREFERENCE_NAME,Context.MODE_PRIVATE);
	}
	
	// Creates a single Instance
	public static SosSharedPreferences getInstance(Context context){
		// Created lazily on the first call; later calls ignore their context argument and return
		// the first instance.
		if(instance==null){
			instance = new SosSharedPreferences(context);
		}
		return instance;
	}
	
	public boolean putdata(String key,String value){
		
		// commit writes synchronously on the calling thread and returns whether the value reached
		// storage. Each call is its own write, so saving five fields means five commits.
		return preferences.edit().putString(key, value).commit();
	}
	
	public boolean putdata(String key,int value){
		
		return preferences.edit().putInt(key, value).commit();
	}
	
	public boolean removeKey(String key){
		
		return preferences.edit().remove(key).commit();
	}
	
	public boolean putdata(String key,float value){
		
		return preferences.edit().putFloat(key, value).commit();
	}
	
	public boolean putdata(String key,long value){
	
		return preferences.edit().putLong(key, value).commit();
		
	}
	/**
	 * Callers read values directly from this object, so their keys and types must match what the
	 * putdata overloads wrote.
	 */
	public SharedPreferences getpreferences(){
		return preferences;
	}
	
	public boolean putdata(String key,boolean value){
		return preferences.edit().putBoolean(key, value).commit();
	}

}
