/*
 * Sends mail through one shared EmailSender, using a default host and sender read once at
 * construction. It can also fill a loaded HTML template before sending it. setTemplate must run
 * before the template methods, since the template starts empty. Each substitution replaces only
 * the first match of its key.
 */
package com.ixnevel.trampoline.utilities.emails;

import com.ixnevel.trampoline.component.CompProperties;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class Mailer {

    EmailSender mySender = new EmailSender();
    String mailFrom;
    String mailHost;
	BufferedReader in;

	String myTemplate;
    
    /**
     * The default host and sender come from the CompProperties keys mailServer and mailFrom, and
     * the overloads without a host use them.
     */
    public Mailer () {
		CompProperties cp = new CompProperties();
		mailHost = cp.getProperty("mailServer");
		mailFrom = cp.getProperty("mailFrom");		
		myTemplate = "";
    }

    public void sendEmail(String host, ArrayList toEmail, String fromEmail, String replyTo, String subject, String htmlBody, ArrayList attachments) throws Exception {
        mySender.sendEmail(host, toEmail, fromEmail, replyTo, subject, htmlBody, null, attachments);
    }

    public void sendEmail(ArrayList toEmail, String replyTo, String subject, String htmlBody, ArrayList attachments) throws Exception {
        mySender.sendEmail(mailHost, toEmail, mailFrom, replyTo, subject, htmlBody, null, attachments);
    }
	
	/**
	 * The path is plain concatenation, so "mail/", "welcome", ".html" opens mail/welcome.html.
	 * Lines are joined without breaks because readLine drops them. On any failure the error is
	 * printed and the previous template stays.
	 */
	public void setTemplate(String directory, String template, String ext) {
		String line = "";
		String theTemplate = "";
		try {
			in = new BufferedReader(new FileReader(directory + template + ext));
			line = in.readLine();
			while (line != null) {
				theTemplate += line;
				line = in.readLine();
			}
			in.close();
			myTemplate = theTemplate;
		}
		catch (Exception e) {
			System.out.println("Error: Reading in template");
			e.printStackTrace();
		}
	}
	
    /**
     * Same as the five-argument sendEmail: the body goes out only as an HTML part.
     */
    public void sendHTML(ArrayList toEmail, String replyTo, String subject, String htmlBody, ArrayList attachments) throws Exception {
        mySender.sendEmail(mailHost, toEmail, mailFrom, replyTo, subject, htmlBody, null, attachments);
    }

    /**
     * The body goes out only as a plain-text part, and the HTML content is null.
     */
    public void sendText(ArrayList toEmail, String replyTo, String subject, String textBody, ArrayList attachments) throws Exception {
        mySender.sendEmail(mailHost, toEmail, mailFrom, replyTo, subject, null, textBody, attachments);
    }
	
	public void sendTemplate(Hashtable params, String cycleKey, ArrayList emails, String replyTo, String subject) throws Exception {
		String myCurTemplate = myTemplate;
		String []templateChunks = new String[0];	
		String curKey = "";	
        String curValue = "";   	

		for (Enumeration e = params.keys(); e.hasMoreElements();) {
			curKey = (String) e.nextElement();
			curValue = (String) params.get(curKey);
			// split reads the key as a regular expression and uses limit 2, so only the first
			// match is replaced. A key absent from the template leaves a single chunk and no
			// change. Keys come in Hashtable enumeration order.
			templateChunks = myCurTemplate.split(curKey, 2);
			if (templateChunks.length == 2) {
				myCurTemplate = templateChunks[0] + curValue + templateChunks[1];
			}
		}
		
		// Each recipient gets a separate message with their own address at the first cycleKey
		// match. If cycleKey never matches, no mail is sent.
		templateChunks = myCurTemplate.split(cycleKey, 2);
		for (int i = 0; i < emails.size(); i++) {
			if (templateChunks != null && templateChunks.length == 2) {
				String finalTemplate = templateChunks[0] + emails.get(i) + templateChunks[1];
				ArrayList oneEmail = new ArrayList();
				oneEmail.add(emails.get(i));
				sendHTML(oneEmail, replyTo, subject, finalTemplate, null); 
			}
		}
	}
	
    public void sendTemplate(Hashtable params, ArrayList emails, String replyTo, String subject) throws Exception {
        String myCurTemplate = myTemplate;
        String []templateChunks = new String[0];
        String curKey = "";
        String curValue = "";

        for (Enumeration e = params.keys(); e.hasMoreElements();) {
            curKey = (String) e.nextElement();
            curValue = (String) params.get(curKey);
            templateChunks = myCurTemplate.split(curKey, 2);
            if (templateChunks.length == 2) {
                myCurTemplate = templateChunks[0] + curValue + templateChunks[1];
            }
        }

        // All recipients share one message here, with no per-address substitution.
        sendHTML(emails, replyTo, subject, myCurTemplate, null);
    }
}
