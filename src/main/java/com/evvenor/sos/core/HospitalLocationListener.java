/*
 * Receives the nearby hospital list, or the exception that stopped the lookup.
 */
package com.evvenor.sos.core;

import java.util.List;

public interface HospitalLocationListener {
	public void onHospitalFetched(List<HospitalInfo> nearListHospitals);

	public void onHospitalLocationFailed(Exception failedException);
}
