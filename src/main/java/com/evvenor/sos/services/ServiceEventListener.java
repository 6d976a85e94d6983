/*
 * Single callback SosEvent uses to say its events have finished.
 */
package com.evvenor.sos.services;

public interface ServiceEventListener {
	void onEventsFinished();
}
