package com.evvenor.sos.core;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Implement formattable while forming SMS MESSAGE and EMAIL to send data about
 * various information
 * 
 * 
 */
public interface Formattable {

	/**
	 * Implementations only write to the stream; the caller owns it and closes it.
	 */
	public void formatAsSms(OutputStream os) throws IOException;

	public void formatAsEmail(OutputStream os) throws IOException;

}
