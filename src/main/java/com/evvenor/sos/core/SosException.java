/*
 * Checked exception for SOS errors; its four constructors pass a message, a cause, both or neither
 * straight to Exception.
 */
package com.evvenor.sos.core;

public class SosException extends Exception {

	private static final long serialVersionUID = -4190045155579935166L;

	public SosException() {
		super();
	}

	public SosException(String detailMessage) {
		super(detailMessage);
	}

	public SosException(Throwable throwable) {
		super(throwable);
	}

	public SosException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
