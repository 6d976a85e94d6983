/*
 * Callbacks through which SosSender reports each SMS sent, delivered or failed, and each email
 * sent or failed, per contact or for the whole batch.
 */
package com.evvenor.sos.core;

public interface SosSenderListener {
	void onMessageSent(ContactInfo contactInfo);
	void onEmailSent(ContactInfo contactInfo);
	void onAllEmailsSent();
	void onMessageSendingFailed(ContactInfo contactInfo);
	void onMessageSendingFailed(Exception e);
	void onEmailSendingFailed(ContactInfo contactInfo);
	void onAllEmailsSendingFailed(Exception e);
	void onMessageDelivered(ContactInfo contactInfo);
	void onMessageDeliverFailed(ContactInfo contactInfo);
}
