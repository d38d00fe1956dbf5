package com.ixnevel.trampoline.utilities.emails;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class EmailSender {	
	public void sendEmail(String host, ArrayList recipients, String from, String replyTo, String subject, String htmlContent, String textContent, ArrayList attachments) throws Exception {		
		// Overloaded method to send an email to a destination(s), from a specific location with either text or html bodies.		
		// A copy of the system properties, so this call's settings reach no other session
		Properties props = (Properties) System.getProperties().clone();

		// Setup mail server
		props.put("mail.smtp.host", host);

		// Get a mail session
		Session session = Session.getInstance(props, null);

		// Define a new mail message
		Message message = new MimeMessage(session);
		// Each method builds and sends one message per call. Nothing is kept between calls.
		message.setFrom(new InternetAddress(from));

		//Add a replyTo if exists
		if (replyTo != null)
			message.setReplyTo(new InternetAddress[] {new InternetAddress(replyTo)});
		
		// Add the recipients
		for (int i = 0; i < recipients.size(); i++) {
			// Each list element is turned into an address through toString(), so Strings and
			// InternetAddress objects both work. A malformed address throws before anything is
			// sent.
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(recipients.get(i).toString()));
		}
		
		// Set the subject
		message.setSubject(subject);
		
		// Create a multipart/mixed parent container
		MimeMultipart mp = new MimeMultipart();
				
		// Add the text and html bodies
		if (textContent != null) {
			MimeBodyPart bp = new MimeBodyPart();
			bp.setContent(textContent,"text/plain");
			mp.addBodyPart(bp);			
		}
		
		// The text part is added before the HTML part. Under multipart/alternative the last part
		// is the preferred one, so clients that can render HTML show it.
		if (htmlContent != null) {
			MimeBodyPart bp = new MimeBodyPart();
			bp.setContent(htmlContent,"text/html");
			mp.addBodyPart(bp);			
		}
		
		// With only one body the container stays multipart/mixed. It becomes alternative only when
		// both bodies are given.
		if (textContent != null && htmlContent != null) {
			mp.setSubType("alternative");
		}
		
		// Add the attachments if there are any
		if (attachments != null && attachments.size() > 0) {
			// Every element must be a java.io.File, or the cast throws a ClassCastException. The
			// file name is used as both the attachment name and the Content-ID, so HTML can refer
			// to it as cid:name.
			for (int i = 0; i < attachments.size(); i++) {
				// Read in the file and set it to be an attachment 
				File theFile = (File) attachments.get(i);
				
				MimeBodyPart bp = new MimeBodyPart();
				FileDataSource fds = new FileDataSource(theFile);
				bp.setFileName(fds.getName());
				bp.setDataHandler(new DataHandler(fds));
				bp.setHeader("Content-ID", "<" + fds.getName() + ">");
				mp.addBodyPart(bp);
			}			
		}
		
		// Add the multipart container into the message
		message.setContent(mp);		
		
		// Send the mail
		Transport.send(message);
	}
	

	/**
	 * Same as the version above, but also writes user, password, port and auth into its copy of the
	 * system properties before the session is created, and sends as the given user and password.
	 */
	public void sendEmail(String host, String user, String password, String port, Boolean auth, ArrayList recipients, String from, String replyTo, String subject, String htmlContent, String textContent, ArrayList attachments) throws Exception {		
		// Overloaded method to send an email to a destination(s), from a specific location with either text or html bodies.		
		// A copy of the system properties, so this call's settings reach no other session
		Properties props = (Properties) System.getProperties().clone();

		// Setup mail server
		props.put("mail.smtp.host", host);
		props.put("mail.smtp.user", user);
		props.put("mail.smtp.password", password);
		props.put("mail.smtp.port", port);
		props.put("mail.smtp.auth", auth);

		// Get a mail session
		Session session = Session.getInstance(props, null);

		// Define a new mail message
		Message message = new MimeMessage(session);
		message.setFrom(new InternetAddress(from));

		//Add a replyTo if exists
		if (replyTo != null)
			message.setReplyTo(new InternetAddress[] {new InternetAddress(replyTo)});
		
		// Add the recipients
		for (int i = 0; i < recipients.size(); i++) {
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(recipients.get(i).toString()));
		}
		
		// Set the subject
		message.setSubject(subject);
		
		// Create a multipart/mixed parent container
		MimeMultipart mp = new MimeMultipart();
				
		// Add the text and html bodies
		if (textContent != null) {
			MimeBodyPart bp = new MimeBodyPart();
			bp.setContent(textContent,"text/plain");
			mp.addBodyPart(bp);			
		}
		
		if (htmlContent != null) {
			MimeBodyPart bp = new MimeBodyPart();
			bp.setContent(htmlContent,"text/html");
			mp.addBodyPart(bp);			
		}
		
		if (textContent != null && htmlContent != null) {
			mp.setSubType("alternative");
		}
		
		// Add the attachments if there are any
		if (attachments != null && attachments.size() > 0) {
			for (int i = 0; i < attachments.size(); i++) {
				// Read in the file and set it to be an attachment 
				File theFile = (File) attachments.get(i);
				
				MimeBodyPart bp = new MimeBodyPart();
				FileDataSource fds = new FileDataSource(theFile);
				bp.setFileName(fds.getName());
				bp.setDataHandler(new DataHandler(fds));
				bp.setHeader("Content-ID", "<" + fds.getName() + ">");
				mp.addBodyPart(bp);
			}			
		}
		
		// Add the multipart container into the message
		message.setContent(mp);		
		
		// Send the mail
		Transport.send(message, user, password);
	}

}
