/*
 * Provides static format checks and an age calculation for the registration forms. Each check must
 * match the whole string, so a partial match fails.
 */
package com.evvenor.sos;

import android.util.Patterns;

import java.util.Calendar;

/**
 * Checks of what the user types on the registration screens.
 */
public class InputValidation {

	/**
	 * @return whole years from the given date of birth to today
	 */
	public static int calculateAge(int month, int year, int day) {
		Calendar today = Calendar.getInstance();
		int age = today.get(Calendar.YEAR) - year;
		int thisMonth = today.get(Calendar.MONTH);
		// month counts from 0, as Calendar.MONTH does. Example: born in month 5 on day 10 of the
		// year 30 years back, and checked in month 5 on day 9, the birthday is still ahead, so 30
		// minus one gives 29.
		if (thisMonth < month || (thisMonth == month && today.get(Calendar.DAY_OF_MONTH) < day)) {
			age--;
		}
		return age;
	}

	/**
	 * A blood pressure such as "120/80".
	 */
	public static boolean isvalidBP(String bp) {
		// "120/80" and "90/60" pass; "120 / 80" and "1200/80" fail.
		return bp.matches("\\d{2,3}/\\d{2,3}");
	}

	/**
	 * A name: letters, spaces, dots, apostrophes and hyphens.
	 */
	public static boolean inPutCheck(String name) {
		// \p{L} accepts letters of any script. The + requires at least one character, so "" fails.
		return name.matches("[\\p{L} .'-]+");
	}

	/**
	 * An optional "+" and 7 to 15 digits.
	 */
	public static boolean phoneNumberValidation(String phone) {
		// Spaces and dashes fail: "+15551234567" passes, but "555-1234" does not.
		return phone.matches("\\+?\\d{7,15}");
	}

	public static boolean checkEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
