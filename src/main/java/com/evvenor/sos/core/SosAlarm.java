/*
 * Pairs an SosEvent field with fireAlarm, whose body takes no action.
 */
package com.evvenor.sos.core;

public class SosAlarm {
	SosEvent sosEvent;
	void fireAlarm(){

	}
}
