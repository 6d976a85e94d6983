package com.evvenor.sos;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;

/**
 * The test host's part: the phone's telephony service, which Robolectric lacks, splits a long
 * text into the 153-character parts of a concatenated SMS.
 */
@Implements(SmsManager.class)
public class SmsRadioShadow extends ShadowSmsManager {

	private static final int PART_LENGTH = 153;

	@Implementation
	protected ArrayList<String> divideMessage(String text) {
		ArrayList<String> parts = new ArrayList<String>();
		for (int start = 0; start < text.length(); start += PART_LENGTH) {
			parts.add(text.substring(start, Math.min(text.length(), start + PART_LENGTH)));
		}
		return parts;
	}
}
