/*
 * Sends one formatted alert to a list of contacts, by SMS through the platform SmsManager and by
 * email through background tasks, and reports each outcome to a SosSenderListener. For SMS the
 * alert is rendered once. Each contact then gets its own sent and delivered broadcast actions, a
 * receiver for each action and one send call, and a receiver removes itself once it handles a
 * result. For email, stored account credentials are read and decrypted, and if the network is up
 * one SendEmail task starts for each contact that has an address. Failures are appended, with a
 * number tag, to the log buffer of SOSEventTriggerServiceBinder.
 */
package com.evvenor.sos.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evvenor.sos.AppUtills;
import com.evvenor.sos.SosSharedPreferences;
import com.evvenor.sos.StringCrypto;
import com.evvenor.sos.services.SOSEventTriggerServiceBinder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SosSender {

	/**
	 * Used for the telephony service, for registering receivers and for the SMS content provider,
	 * so the receivers stay registered on it until their result arrives.
	 */
	Context context;
	private String senderName;
	
	public SosSender(Context context) {
		this.context = context;
	}

	/**
	 * Passed as the last email parameter; it stays null unless set before sendEmail.
	 */
	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}
	
	/**
	 * Returns once every send is queued; outcomes reach soslistener later, on the main thread,
	 * through the receivers registered here.
	 */
	public void sendMessage(Formattable formattable, List<ContactInfo> contactlist, SosSenderListener soslistener) {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			formattable.formatAsSms(baos);
		} catch (IOException e) {
			// The failure is logged with tag 1, and sending continues with whatever bytes were
			// written before it.
			SOSEventTriggerServiceBinder.getInstance().recordLog("1 - " + e.toString());
			e.printStackTrace();
		}
		
		final String smsBody = baos.toString();
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int simState = telephonyManager.getSimState();
			SmsManager manager = SmsManager.getDefault();
			// Without a ready SIM no contact is tried, and the listener gets one failure instead.
			if (simState == TelephonyManager.SIM_STATE_READY && manager!=null) {
				Log.i("", "contactlist.size = " + contactlist.size());
				for (final ContactInfo contactInfo : contactlist) {
					try {
						// The actions carry the contact's list index, so contact 0 uses SMS_SENT0
						// and SMS_DELIVERED0 and its results reach only its own receivers.
						String SENT = "SMS_SENT" + contactlist.indexOf(contactInfo);
						String DELIVERED = "SMS_DELIVERED" + contactlist.indexOf(contactInfo);
						// The sent and delivered results come back as broadcasts with this
						// contact's own actions, which its receivers registered below pick up.
						PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
								new Intent(SENT), 0);
		 
						PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,
								new Intent(DELIVERED), 0);
		 
						//---when the SMS has been sent---
						BroadcastReceiver sentReceiver = new BroadcastReceiver(){
		 
							@Override
							public void onReceive(Context receiverContext, Intent intent) {
								switch (getResultCode())
								{
									case Activity.RESULT_OK:
										
										// A success is also written as a row of address and body
										// to the sent SMS provider before the listener hears of
										// it.
										ContentValues values = new ContentValues();
										values.put("address", contactInfo.getPh_number());
										values.put("body", smsBody);
										context.getContentResolver().insert(
												Uri.parse("content://sms/sent"), values);
										
										soslistener.onMessageSent(contactInfo);
										context.unregisterReceiver(this);
										break;
									case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
										// Each handled failure code reports an Exception naming
										// the contact and removes this receiver.
										soslistener.onMessageSendingFailed(new Exception("SMS sending failed to "+contactInfo.getName()+". Due to Generic Failure."));
										context.unregisterReceiver(this);
										break;
									case SmsManager.RESULT_ERROR_NO_SERVICE:
										soslistener.onMessageSendingFailed(new Exception("SMS sending failed to "+contactInfo.getName()+". Due to Error No Service."));
										context.unregisterReceiver(this);
										break;
									case SmsManager.RESULT_ERROR_NULL_PDU:
										soslistener.onMessageSendingFailed(new Exception("SMS sending failed to "+contactInfo.getName()+". Due to Error Null PDU."));
										context.unregisterReceiver(this);
										break;
									case SmsManager.RESULT_ERROR_RADIO_OFF:
										soslistener.onMessageSendingFailed(new Exception("SMS sending failed to "+contactInfo.getName()+". Due to Error Radio OFF."));
										context.unregisterReceiver(this);
										break;
								}
							}
						};
		 
						context.registerReceiver(sentReceiver, new IntentFilter(SENT));
		 
						//---when the SMS has been delivered---
						BroadcastReceiver deliveredReceiver = new BroadcastReceiver(){
		 
							@Override
							public void onReceive(Context receiverContext, Intent intent) {
								switch (getResultCode())
								{
									case Activity.RESULT_OK:
										// Delivery reports map RESULT_OK to delivered and
										// RESULT_CANCELED to not delivered, then remove the
										// receiver.
										soslistener.onMessageDelivered(contactInfo);
										context.unregisterReceiver(this);
										break;
									case Activity.RESULT_CANCELED:
										soslistener.onMessageDeliverFailed(contactInfo);
										context.unregisterReceiver(this);
										break;                        
								}
							}
						};
		 
						context.registerReceiver(deliveredReceiver, new IntentFilter(DELIVERED));
						
						SmsManager smsManager = SmsManager.getDefault();
		 
						// A body of 160 characters or fewer goes as one message; a 200-character
						// body is split by divideMessage and sent as a multipart message.
						if (smsBody.length() <= 160) {
							smsManager.sendTextMessage(contactInfo.getPh_number(), null, smsBody, sentPI, deliveredPI);
						} else {
							ArrayList<String> messageArray = smsManager.divideMessage(smsBody);
							// Each list carries this contact's single intent.
							ArrayList<PendingIntent> sentPIs = new ArrayList<PendingIntent>();
							sentPIs.add(sentPI);
							ArrayList<PendingIntent> deliveredPIs = new ArrayList<PendingIntent>();
							deliveredPIs.add(deliveredPI);
							smsManager.sendMultipartTextMessage(contactInfo.getPh_number(), null, messageArray, sentPIs, deliveredPIs);
						}
					
					}catch (Exception e) {
						// A failure for one contact is logged with tag 3 and reported for that
						// contact, and the loop goes on to the next contact.
						SOSEventTriggerServiceBinder.getInstance().recordLog("3 - " + e.toString());
						e.printStackTrace();
						if(soslistener!=null) soslistener.onMessageSendingFailed(contactInfo);
					}
				}
			} else {
				// Tag 2 marks the missing-SIM case in the log buffer.
				SOSEventTriggerServiceBinder.getInstance().recordLog("2 - ");
				if(soslistener!=null) soslistener.onMessageSendingFailed(new Exception("SMS sending failed due to no SIM"));
			}
	}

	/**
	 * Renders the email body once, checks the stored credentials and the network, then starts one
	 * background task per contact; a render failure is logged with tag 4 and ends the call with
	 * one all-failed report.
	 */
	public void sendEmail(Formattable formattable, List<ContactInfo> contactlist, SosSenderListener soslistener) {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			formattable.formatAsEmail(baos);
		} catch (IOException e) {
			SOSEventTriggerServiceBinder.getInstance().recordLog("4 - " + e.toString());
			e.printStackTrace();
			if(soslistener!=null) soslistener.onAllEmailsSendingFailed(new Exception("Sending emails failed."));
			return;
		}
		String msgBody;
		
		try{
			msgBody = baos.toString();
			
			SosSharedPreferences sharedPref = SosSharedPreferences.getInstance(context);
			String emailID = sharedPref.getpreferences().getString(SosSharedPreferences.EMAIL, "");
			
			// The preference holds an address and only its local part is kept, so user@host
			// becomes user.
			if(emailID.contains("@"))
				emailID = emailID.substring(0, emailID.indexOf("@"));
			
			// The encrypted password is stored with the local part as its key and is decrypted
			// with the same preferences.
			String resultPassword = StringCrypto.getUncryptedString(sharedPref.getpreferences(), sharedPref.getpreferences().getString(emailID, ""));
			
			if(!emailID.equalsIgnoreCase("") && !resultPassword.equalsIgnoreCase(""))
			{
					if(AppUtills.isNetworkAvailable(context))
					{
						for(final ContactInfo contactInfo : contactlist)
						{
							// Contacts with an empty email are skipped.
							if(contactInfo.getEmail().length()>0)
							{
								SendEmail sendEmailTask = new SendEmail(soslistener, contactInfo);
								sendEmailTask.execute(emailID, resultPassword, msgBody, contactInfo.getEmail(), senderName);
							}
						}
						// Reported as soon as the tasks are started, not when they finish; each
						// task reports its own contact later.
						if(soslistener!=null) soslistener.onAllEmailsSent();
					} else {
						if(soslistener!=null) soslistener.onAllEmailsSendingFailed(new Exception("Sending emails failed due to no active Internet connection."));
					}
			} else {
				if(soslistener!=null) soslistener.onAllEmailsSendingFailed(new Exception("Emails cannot be sent as Gmail credentials are not provided."));
			}
		} catch (Exception e) {
			// Any other exception here is logged with tag 5 and reported as all emails failing.
			SOSEventTriggerServiceBinder.getInstance().recordLog("5 - " + e.toString());
			e.printStackTrace();
			if(soslistener!=null) soslistener.onAllEmailsSendingFailed(new Exception("Sending emails failed."));
		}
	}
	
	/**
	 * Sends to one contact off the main thread and reports the result for that contact back on the
	 * main thread.
	 */
	private class SendEmail extends AsyncTask<String, Void, Integer>{
		int SUCCESS = 1;
		int ERROR = 0;
		private Exception exp = null;
		private SosSenderListener soslistener;
		private ContactInfo contactInfo;
		
		public SendEmail(SosSenderListener soslistener, ContactInfo contactInfo){
			this.soslistener = soslistener;
			this.contactInfo = contactInfo;
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			try{
				MailSender sender = new MailSender();
				sender.sendMail(params[0],
						params[1], "gmail.com", "SOS: URGENT", params[2], params[3], params[4]);
			}
			catch(Exception e){
				// Kept so that the error branch of onPostExecute can log it with tag 6.
				exp = e;
				e.printStackTrace();
				return ERROR;
			}
			return SUCCESS;
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(result == SUCCESS){
				if(soslistener!=null) soslistener.onEmailSent(contactInfo);
			}
			else{
				SOSEventTriggerServiceBinder.getInstance().recordLog("6 - " + exp.toString());
				if(soslistener!=null) soslistener.onEmailSendingFailed(contactInfo);
			}
		}
	}
	
}
