/*
 * Sends one plain-text message per call by logging in to SMTP with the user's own address, and can
 * also test a login without sending. Both paths build their session from getProperties and turn a
 * bare user name into an address with toAddress. A SendFailedException from JavaMail passes
 * through unchanged; every other failure is wrapped in SendFailedException2.
 */
package com.evvenor.sos.core;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends mail from a user's own account over SMTP with SSL: server smtp.DOMAIN, port 465. The
 * JavaMail system properties mail.smtp.host, mail.smtp.port and mail.smtp.ssl.enable, when set,
 * take their place.
 */
public class MailSender {

	private String user;
	private String password;
	private String domain;

	/**
	 * Thrown when the message could not be built or the server could not be reached.
	 */
	public static class SendFailedException2 extends Exception {
		private static final long serialVersionUID = 1L;

		public SendFailedException2(Throwable cause) {
			super(cause);
		}
	}

	public MailSender() {
	}

	public MailSender(String user, String password, String domain) {
		this.user = user;
		this.password = password;
		this.domain = domain;
	}

	/**
	 * Uses the account given to the three-argument constructor.
	 */
	public void sendMail(String subject, String body, String recipient, String senderName)
			throws SendFailedException, SendFailedException2 {
		sendMail(user, password, domain, subject, body, recipient, senderName);
	}

	public void sendMail(String user, String password, String domain, String subject, String body,
			String recipient, String senderName) throws SendFailedException, SendFailedException2 {
		String address = toAddress(user, domain);
		try {
			Session session = Session.getInstance(getProperties(domain));
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(address, senderName));
			// parse accepts a comma-separated list, so one call can reach several recipients.
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipient));
			message.setSubject(subject);
			message.setText(body);
			// The credentials are given to this send call because the session has no
			// authenticator.
			Transport.send(message, address, password);
		} catch (SendFailedException e) {
			throw e;
		} catch (Exception e) {
			throw new SendFailedException2(e);
		}
	}

	/**
	 * @return true when the mail server accepts the login
	 */
	public boolean isValidCredentials(String email, String password, String domain) {
		try {
			Transport transport = Session.getInstance(getProperties(domain)).getTransport("smtp");
			// A refused login and an unreachable server both throw, so false does not tell them
			// apart.
			transport.connect(toAddress(email, domain), password);
			transport.close();
			return true;
		} catch (MessagingException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static String toAddress(String user, String domain) {
		return user.contains("@") ? user : user + "@" + domain;
	}

	private static Properties getProperties(String domain) {
		Properties properties = new Properties();
		// System properties are read on each call. Without them, port 465 with implicit SSL is
		// used.
		properties.put("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp." + domain));
		properties.put("mail.smtp.port", System.getProperty("mail.smtp.port", "465"));
		properties.put("mail.smtp.ssl.enable", System.getProperty("mail.smtp.ssl.enable", "true"));
		// Always true, so the transport logs in before it sends.
		properties.put("mail.smtp.auth", "true");
		return properties;
	}
}
