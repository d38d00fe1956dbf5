/*
 * Exercises the e-mail senders against an in-process GreenMail SMTP server that is started fresh
 * before each test on a free local port and stopped after it. start publishes that port through
 * the mail.smtp.port system property, which the calls that take no port argument rely on to reach
 * the test server. Delivered mail is then looked up by recipient and subject through received, and
 * body reads the first body part of a multipart message.
 */
package com.ixnevel.trampoline.utilities;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.ixnevel.trampoline.utilities.emails.EmailSender;
import com.ixnevel.trampoline.utilities.emails.Mailer;

public class EmailTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private GreenMail smtp;
	private String port;

	@Before
	public void start() {
		// Port 0 plus dynamicPort lets GreenMail pick any free port, so a busy fixed SMTP port
		// cannot break the run.
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		smtp.start();
		port = String.valueOf(smtp.getSmtp().getPort());
		// The property is JVM-wide and is not cleared in stop; each test overwrites it with the
		// new server's port.
		System.setProperty("mail.smtp.port", port);
	}

	@After
	public void stop() {
		smtp.stop();
	}

	/**
	 * Builds a mutable raw list, the form in which recipients and attachments are passed to the
	 * senders below.
	 */
	static ArrayList list(String... values) {
		return new ArrayList(Arrays.asList(values));
	}

	@Test
	public void textHtmlAlternativeAttachmentAndReplyTo() throws Exception {
		EmailSender sender = new EmailSender();
		// A text-only send with no Reply-To and no attachments; the assertions below still expect
		// multipart/mixed content.
		sender.sendEmail("localhost", list("ann@localhost"), "site@localhost", null, "text", null, "plain body", null);
		File pic = tmp.newFile("logo.png");
		Files.write(pic.toPath(), new byte[] { 1, 2, 3 });
		ArrayList attachments = new ArrayList();
		attachments.add(pic);
		sender.sendEmail("localhost", list("ann@localhost", "bob@localhost"), "site@localhost", "help@localhost", "both",
				"<b>html</b>", "text", attachments);
		sender.sendEmail("localhost", list("ann@localhost"), "site@localhost", null, "html", "<i>only</i>", null, null);

		// Four deliveries, because GreenMail stores one copy per recipient: 1 for "text", 2 for
		// "both" (ann and bob), 1 for "html".
		assertEquals(4, smtp.getReceivedMessages().length);
		MimeMessage plain = received("text", "ann@localhost");
		MimeMultipart text = (MimeMultipart) plain.getContent();
		assertTrue(text.getContentType().startsWith("multipart/mixed"));
		assertEquals("plain body", text.getBodyPart(0).getContent());
		// A null reply-to argument must leave no Reply-To header at all.
		assertNull(plain.getHeader("Reply-To"));

		MimeMessage both = received("both", "bob@localhost");
		assertEquals("both", both.getSubject());
		assertEquals(2, both.getRecipients(Message.RecipientType.TO).length);
		assertEquals("help@localhost", ((InternetAddress) both.getReplyTo()[0]).getAddress());
		MimeMultipart alt = (MimeMultipart) both.getContent();
		// With both text and HTML plus an attachment, the test expects one multipart/alternative
		// holding text, HTML and then the file.
		assertTrue(alt.getContentType().startsWith("multipart/alternative"));
		assertEquals(3, alt.getCount());
		assertTrue(alt.getBodyPart(0).isMimeType("text/plain"));
		assertTrue(alt.getBodyPart(1).isMimeType("text/html"));
		MimeBodyPart att = (MimeBodyPart) alt.getBodyPart(2);
		assertEquals("logo.png", att.getFileName());
		// The attachment's Content-ID is its file name in angle brackets.
		assertEquals("<logo.png>", att.getContentID());

		// Null plain text with HTML set must yield a single HTML part.
		MimeMultipart html = (MimeMultipart) received("html", "ann@localhost").getContent();
		assertEquals(1, html.getCount());
		assertEquals("<i>only</i>", html.getBodyPart(0).getContent());
	}

	@Test
	public void theAuthenticatingOverloadSendsAsTheGivenUser() throws Exception {
		// setUser registers login "mailer" with password "s3cret"; the authenticating overload
		// passes the server port explicitly.
		smtp.getManagers().getUserManager().setAuthRequired(true);
		smtp.setUser("mailer@localhost", "mailer", "s3cret");
		new EmailSender().sendEmail("localhost", "mailer", "s3cret", port, Boolean.TRUE, list("ann@localhost"),
				"mailer@localhost", null, "auth", null, "hello", null);
		assertEquals(1, smtp.getReceivedMessages().length);
		try {
			// A wrong password must raise AuthenticationFailedException, and the count check after
			// it shows nothing was delivered.
			new EmailSender().sendEmail("localhost", "mailer", "wrong", port, Boolean.TRUE, list("ann@localhost"),
					"mailer@localhost", null, "auth", null, "hello", null);
			fail();
		} catch (javax.mail.AuthenticationFailedException e) {
		}
		assertEquals(1, smtp.getReceivedMessages().length);
		// With authentication off again, the plain overload must send without credentials,
		// bringing the count to 2.
		smtp.getManagers().getUserManager().setAuthRequired(false);
		new EmailSender().sendEmail("localhost", list("ann@localhost"), "site@localhost", null, "plain", null, "hi", null);
		assertEquals(2, smtp.getReceivedMessages().length);
	}

	@Test
	public void mailerFillsTemplatesAndSendsFromTheSettings() throws Exception {
		File dir = tmp.newFolder("mail");
		Files.write(new File(dir, "welcome.html").toPath(), "<p>Dear [name],</p>\n<p>your address: [email]</p>".getBytes());
		Mailer mailer = new Mailer();
		mailer.setTemplate(dir.getPath() + "/", "welcome", ".html");
		Hashtable params = new Hashtable();
		// Keys are regular expressions, so the brackets are escaped to match the literal "[name]"
		// token.
		params.put("\\[name\\]", "Ann");
		// The second argument is the pattern replaced by each recipient's own address, so this
		// sends one message per recipient, each with a single To address.
		mailer.sendTemplate(params, "\\[email\\]", list("ann@localhost", "bob@localhost"), null, "Welcome");
		// This overload sends one message to both recipients and leaves "[email]" unreplaced.
		mailer.sendTemplate(params, list("ann@localhost", "bob@localhost"), "help@localhost", "All");
		mailer.sendText(list("ann@localhost"), null, "Plain", "just text", null);

		// Five deliveries: Welcome 2 (one message each), All 2 (one message, two recipients),
		// Plain 1.
		assertEquals(5, smtp.getReceivedMessages().length);
		MimeMessage toAnn = received("Welcome", "ann@localhost");
		// The sender address comes from the Mailer's own settings, not from any argument.
		assertEquals("trampoline@localhost", ((InternetAddress) toAnn.getFrom()[0]).getAddress());
		// The newline between the two template paragraphs is expected to be gone from the body.
		assertEquals("<p>Dear Ann,</p><p>your address: ann@localhost</p>", body(toAnn));
		assertEquals(1, toAnn.getAllRecipients().length);
		assertEquals("<p>Dear Ann,</p><p>your address: bob@localhost</p>", body(received("Welcome", "bob@localhost")));
		MimeMessage all = received("All", "bob@localhost");
		assertEquals("<p>Dear Ann,</p><p>your address: [email]</p>", body(all));
		assertEquals(2, all.getAllRecipients().length);
		assertEquals("just text", body(received("Plain", "ann@localhost")));
	}

	private Object body(MimeMessage m) throws Exception {
		return ((MimeMultipart) m.getContent()).getBodyPart(0).getContent();
	}

	/**
	 * Returns the first message with exactly this subject among those GreenMail returns for the
	 * recipient; failing with a message naming both makes a missing mail clear instead of a later
	 * null pointer.
	 */
	private MimeMessage received(String subject, String to) throws Exception {
		MimeMessage[] got = smtp.getReceivedMessagesForDomain(to);
		for (int i = 0; i < got.length; i++) {
			if (subject.equals(got[i].getSubject())) {
				return got[i];
			}
		}
		throw new AssertionError("no message " + subject + " for " + to);
	}
}
