/*
 * Sends plain-text email through authenticated SMTP. The constructor stores the account name and
 * password, builds the SMTP properties and opens one Session that uses the Mailer itself as its
 * Authenticator, so getPasswordAuthentication supplies those credentials whenever the session logs
 * in. sendMail then builds a MimeMessage on that session, wraps the body in the inner
 * ByteArrayDataSource and sends it. A static block registers MailSecurityProvider with
 * java.security.Security when the class loads.
 */
package com.dorvolio.online.boardgames.Helpclasses.mail;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Security;
import java.util.Properties;

public class Mailer extends Authenticator {
	
	/**
	 * Field initialisers run before the constructor body, so the host is already set when the
	 * properties below read it; a mail.smtp.host system property takes precedence over the
	 * default.
	 */
	private String mailhost = System.getProperty("mail.smtp.host", "smtp.gmail.com");
	private String user;
	private String password;
	private Session session;

	public Mailer(final String user, final String password) {
		this.user = user;
		this.password = password;

		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		props.setProperty("mail.host", mailhost);
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.starttls.enable", "true");
		props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "465"));
		props.put("mail.smtp.socketFactory.port", System.getProperty("mail.smtp.port", "465"));
		props.put("mail.smtp.socketFactory.class",
				"javax.net.ssl.SSLSocketFactory");
		props.put("mail.smtp.socketFactory.fallback", "false");
		props.setProperty("mail.smtp.quitwait", "false");

		session = Session.getInstance(props, this);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}

	/**
	 * Synchronized, so concurrent calls on one Mailer send one at a time over the shared session.
	 * The body is turned into bytes with the platform default charset.
	 */
	public synchronized void sendMail(String subject, String body, String sender,
			String recipients) throws Exception {
		MimeMessage message = new MimeMessage(session);
		DataHandler multipart = new DataHandler(new ByteArrayDataSource(body.getBytes(), "text/plain"));
		message.setFrom(new InternetAddress(sender));
		message.setSubject(subject);
		message.setDataHandler(multipart);
		// A comma means a list of addresses
		if (recipients.indexOf(',') > 0) {
			// Reached only when a comma sits after the first character; a string starting with a
			// comma has index 0 and goes to the single-address branch.
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		} else {
			message.setRecipient(Message.RecipientType.TO, new InternetAddress(recipients));
		}
		Transport.send(message);
	}

	static {
		Security.addProvider(new MailSecurityProvider());
	}

	public class ByteArrayDataSource implements DataSource {
		private byte[] data;
		private String type;

		public ByteArrayDataSource(byte[] data, String type) {
			super();
			this.data = data;
			this.type = type;
		}

		@Override
		public String getContentType() {
			if (type == null)
				return "application/octet-stream";
			else
				return type;
		}

		@Override
		public InputStream getInputStream() throws IOException {
			// A new stream is made on each call, so the body can be read more than once.
			return new ByteArrayInputStream(data);
		}

		@Override
		public String getName() {
			return "ByteArrayDataSource";
		}

		@Override
		public OutputStream getOutputStream() throws IOException {
			throw new IOException("Not Supported");
		}
	}
}
