/*
 * Base for formattable items: both format methods write nothing, so subclasses add their output
 * after calling super.
 */
package com.evvenor.sos.core;

import java.io.IOException;
import java.io.OutputStream;

public abstract class Information implements Formattable {

	public void formatAsSms(OutputStream os) throws IOException {
	}

	public void formatAsEmail(OutputStream os) throws IOException {
	}

	protected void appendEmailData(StringBuilder message, String name, Object data) {
		// Example: name Phone and data 555 append Phone : 555 and a newline.
		if ((data == null) || ((data instanceof String) && (((String) data).trim().length() == 0)))
			return;
		message.append(name).append(" : ").append(data).append('\n');
	}
}
