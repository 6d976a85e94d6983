/*
 * Starts a GreenMail SMTP server on a free loopback port and sets the JavaMail host, port and SSL
 * properties to reach it; stop shuts it down and clears the same properties.
 */
package com.evvenor.sos;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.ServerSocket;

/**
 * GreenMail on 127.0.0.1, standing in for Gmail's SMTP server; MailSender is pointed at it through
 * the JavaMail system properties.
 */
public final class MailServer {

	private MailServer() {
	}

	public static GreenMail start() throws Exception {
		int port;
		// Port 0 lets the system pick a free port; the socket is closed before GreenMail binds
		// that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		GreenMail greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(port));
		System.setProperty("mail.smtp.ssl.enable", "false");
		return greenMail;
	}

	public static void stop(GreenMail greenMail) {
		greenMail.stop();
		System.clearProperty("mail.smtp.host");
		System.clearProperty("mail.smtp.port");
		System.clearProperty("mail.smtp.ssl.enable");
	}
}
