/*
 * Replaces SmsManager for Robolectric. divideMessage cuts text into consecutive 153-character
 * pieces, and both send calls keep the framework shadow's own record while also appending a Handed
 * entry. handed is static and is shared by every test in the JVM, so each test must clear it
 * first, as SosEventTest.setUp does.
 */
package com.evvenor.sos;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The test host's part: the phone's telephony service, which Robolectric lacks, splits a long
 * text into the 153-character parts of a concatenated SMS. Every message handed to the radio is
 * kept with its sent and delivered intents, so a test can report each one as the radio would.
 */
@Implements(SmsManager.class)
public class SmsRadioShadow extends ShadowSmsManager {

	/**
	 * 153 rather than 160, because each part of a concatenated SMS gives up room to the header
	 * that joins the parts.
	 */
	private static final int PART_LENGTH = 153;

	/** The messages handed to the radio, in order; a test clears it when it starts. */
	public static final List<Handed> handed = new ArrayList<Handed>();

	public static final class Handed {
		public final String number;
		public final List<PendingIntent> sent;
		public final List<PendingIntent> delivered;

		Handed(String number, List<PendingIntent> sent, List<PendingIntent> delivered) {
			this.number = number;
			this.sent = sent;
			this.delivered = delivered;
		}
	}

	@Implementation
	protected ArrayList<String> divideMessage(String text) {
		ArrayList<String> parts = new ArrayList<String>();
		// For example, 400 characters give parts of 153, 153 and 94. Empty text gives an empty
		// list, not one empty part.
		for (int start = 0; start < text.length(); start += PART_LENGTH) {
			parts.add(text.substring(start, Math.min(text.length(), start + PART_LENGTH)));
		}
		return parts;
	}

	@Implementation
	protected void sendTextMessage(String number, String center, String text, PendingIntent sent, PendingIntent delivered) {
		// Calling super first keeps ShadowSmsManager's last-sent record, so its usual getters
		// still work.
		super.sendTextMessage(number, center, text, sent, delivered);
		// A single send is wrapped in one-element lists, so tests report single and multipart
		// messages the same way. The lists hold whatever was passed, null included.
		handed.add(new Handed(number, Collections.singletonList(sent), Collections.singletonList(delivered)));
	}

	@Implementation
	protected void sendMultipartTextMessage(String number, String center, ArrayList<String> parts,
			ArrayList<PendingIntent> sent, ArrayList<PendingIntent> delivered) {
		super.sendMultipartTextMessage(number, center, parts, sent, delivered);
		handed.add(new Handed(number, sent, delivered));
	}
}
