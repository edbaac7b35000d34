package com.dorvolio.online.boardgames.Helpclasses.mail;

import f.a.e_2;
import f.a.g_2;
import f.c.c0;
import f.c.c_2;
import f.c.g0.f_2;
import f.c.g0.j;
import f.c.l;
import f.c.u;
import f.c.z;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Security;
import java.util.Properties;

public class Mailer extends c_2 {
	
	private String mailhost = "smtp.gmail.com";
	private String user;
	private String password;
	private z session;

	public Mailer(final String user, final String password) {
		this.user = user;
		this.password = password;

		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		props.setProperty("mail.host", mailhost);
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.starttls.enable", "true");
		props.put("mail.smtp.port", "465");
		props.put("mail.smtp.socketFactory.port", "465");
		props.put("mail.smtp.socketFactory.class",
				"javax.net.ssl.SSLSocketFactory");
		props.put("mail.smtp.socketFactory.fallback", "false");
		props.setProperty("mail.smtp.quitwait", "false");

		session = z.a(props, this);
	}

	@Override
	protected u a() {
		return new u(user, password);
	}

	public synchronized void sendMail(String subject, String body, String sender,
			String recipients) throws Exception {
		j message = new j(session);
		e_2 multipart = new e_2(new ByteArrayDataSource(body.getBytes(), "text/plain"));
		message.a(new f_2(sender));
		message.d(subject);
		message.a(multipart);
		// A comma means a list of addresses
		if (recipients.indexOf(',') > 0) {
			message.a(l.a_2.d, f_2.d(recipients));
		} else {
			message.a(l.a_2.d, new f_2(recipients));
		}
		c0.a(message);
	}

	static {
		Security.addProvider(new MailSecurityProvider());
	}

	public class ByteArrayDataSource implements g_2 {
		private byte[] data;
		private String type;

		public ByteArrayDataSource(byte[] data, String type) {
			super();
			this.data = data;
			this.type = type;
		}

		@Override
		public String a() {
			if (type == null)
				return "application/octet-stream";
			else
				return type;
		}

		@Override
		public InputStream b() throws IOException {
			return new ByteArrayInputStream(data);
		}

		@Override
		public String m() {
			return "ByteArrayDataSource";
		}
	}
}
