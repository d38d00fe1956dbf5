/*
 * Reads a servlet request's parameters and a form template under the web application root, then
 * checks required fields or renders and emails the filled template. init must run first, because
 * it sets the request, servlet context and parameter map that the other methods read. The template
 * at templatePath is reopened from disk on each check or render. Tokens look like [name], or
 * [nameREQ] for a required field.
 */
package com.ixnevel.trampoline.utilities.forms;

import com.ixnevel.trampoline.utilities.emails.EmailSender;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

public class FormHelper {
	HttpServletRequest request;
	ServletContext servletContext;
	String templatePath;
	BufferedReader in;
	/**
	 * Maps each parameter name to its String[] of values as the request gave them.
	 */
	HashMap paramValues;
	
	public FormHelper() {
		paramValues = new HashMap();
	}

	/**
	 * Returns false when the template can't be opened or ready() reports nothing to read.
	 */
	public boolean init(PageContext pageContext, String myTemplatePath) {
		boolean results = true;
		String key = "";

		request = (HttpServletRequest)pageContext.getRequest();
		servletContext = pageContext.getServletContext();
		
		// This adds to the existing map without clearing it, so names from an earlier request stay
		// unless they are overwritten or reset runs.
		for(Enumeration pnames = request.getParameterNames();pnames.hasMoreElements();) {
			key = (String)pnames.nextElement(); // get request attributes
			paramValues.put(key, request.getParameterValues(key));
		}
		
		// Check for a valid template
		templatePath = myTemplatePath;
		try {
			in = new BufferedReader(new FileReader(new File(servletContext.getRealPath("/") + myTemplatePath)));			
			results = in.ready();
			in.close();
		}
		catch (Exception e) {
			results = false;
		}
		return results;
	}

	public void init(PageContext pageContext) {

		String key = "";

		request = (HttpServletRequest)pageContext.getRequest();
		servletContext = pageContext.getServletContext();
		
		for(Enumeration pnames = request.getParameterNames();pnames.hasMoreElements();) {
			key = (String)pnames.nextElement(); // get request attributes
			paramValues.put(key, request.getParameterValues(key));
		}

	}
	
	public boolean setTemplatePath(String myTemplatePath) {
		boolean results = true;

		try {
			templatePath = myTemplatePath;
			
			in = new BufferedReader(new FileReader(new File(servletContext.getRealPath("/") + myTemplatePath)));			
			results = in.ready();
			in.close();
		}
		catch (Exception e) {
			results = false;
		}
		return results;
	}
	
	/**
	 * For "[emailREQ]", the text from '[' up to ']' is "[emailREQ", and the name is what lies
	 * between the bracket and REQ: "email". It returns each name whose live request parameter is
	 * absent or empty, once per token.
	 */
	public ArrayList checkRequired() throws IOException {
		in = new BufferedReader(new FileReader(new File(servletContext.getRealPath("/") + templatePath))); 
		ArrayList missingAttributes = new ArrayList();
		String thisLine = "";
		String req = "";
		int startIdx = -1;
		int endIdx = 0;
		
		thisLine = in.readLine();
		
		while (thisLine != null) {
			startIdx = -1;
			endIdx = 0;
			do {
				startIdx = thisLine.indexOf("[",startIdx + 1);
				if (startIdx != -1) {
					endIdx = thisLine.indexOf("]", startIdx);
					// A '[' without a closing ']' on the same line ends the scan of that line.
					if (endIdx == -1)
						break;
					
					req = thisLine.substring(startIdx, endIdx);
					if (req.indexOf("REQ") != -1) {
						req = req.substring(1, req.indexOf("REQ"));
						
						if (request.getParameter(req) == null || request.getParameter(req).equals("")) {
							missingAttributes.add(req);
						}
					}
				}
			} while (startIdx != -1);
			thisLine = in.readLine();
		}
		in.close();
		return missingAttributes;
	}

	public String getProcessedForm() throws IOException {
		return buildForm(false);
	}

	/**
	 * Example: "Name: [nameREQ]!" with name=Bob. The '[' at 6 appends "Name: ", and the ']' at 14
	 * gives the param "name", so "Bob" is appended. No '[' remains, so "!" follows. Multiple
	 * values are joined with ", ", and an absent parameter adds nothing.
	 */
	private String buildForm(boolean htmlValues) throws IOException {
		in = new BufferedReader(new FileReader(new File(servletContext.getRealPath("/") + templatePath))); 
		StringBuffer buffer = new StringBuffer();
		String thisLine = "";
		String param = "";
		String req = "";
		int startIdx = -1;
		int endIdx = -1;
		
		thisLine = in.readLine();
		while (thisLine != null) {
			startIdx = -1;
			endIdx = -1;
			// endIdx starts at -1 so the loop is entered, and substring(endIdx + 1) then begins at
			// the line start.
			while (startIdx != -1 || endIdx == -1) {
				startIdx = thisLine.indexOf("[",startIdx + 1);
				
				if (startIdx == -1) {
					buffer.append(thisLine.substring(endIdx + 1));
					break;
				}
				else {
					buffer.append(thisLine.substring(endIdx + 1, startIdx));
				}
				
				endIdx = thisLine.indexOf("]", startIdx);
				
				if (endIdx == -1) {
					buffer.append(thisLine.substring(startIdx));
					break;
				}
							
				req = thisLine.substring(startIdx, endIdx);
				if (req.indexOf("REQ") != -1) {
					param = req.substring(1, req.indexOf("REQ"));
				}
				else {
					param = req.substring(1);
				}
				
				String[] values = (String[])paramValues.get(param);
				
				boolean first = true;
				
				if (values != null) {
					for (int i = 0; i < values.length || i < 1; i++) {
						// Only submitted values are escaped, never template text: "a<b" becomes
						// "a&lt;b".
						String value = htmlValues ? escapeHtml(values[i]) : values[i];
						if (first) {
							buffer.append(value);
							first = false;
						}
						else {
							buffer.append(", " + value);
						}
					}
				}
			}
			
			buffer.append("\n");
			
			thisLine = in.readLine();
		}
		in.close();
		return buffer.toString();
	}

	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuffer out = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Sends the rendered form to one address as a plain-text body.
	 */
	public void emailForm(String host, String toEmail, String fromEmail, String subject) throws Exception {
		EmailSender mySender = new EmailSender();
		String content = getProcessedForm();
		
		ArrayList toEmails = new ArrayList();
		toEmails.add(toEmail);
		mySender.sendEmail(host, toEmails, fromEmail, null, subject, null, content, null); 
	}

	public void emailHtmlForm(String host, String toEmail, String fromEmail, String subject) throws Exception {
		EmailSender mySender = new EmailSender();
		String content = buildForm(true);
		
		
		ArrayList toEmails = new ArrayList();
		toEmails.add(toEmail);
		mySender.sendEmail(host, toEmails, fromEmail, null, subject, content, null, null); 
	}
	
	/**
	 * Returns the last value, so {"a","b"} gives "b". The default applies only when the name is
	 * absent.
	 */
	public String getValue(String param, String defaultValue) {
		String[] values = (String[])paramValues.get(param);
		
		String value = defaultValue;
		
		if (values != null) {
			for (int i = 0; i < values.length || i < 1; i++) {
				value = values[i];
			}
		}
		else {
			return value;
		}
		return value;
	}
	
	public String[] getValues(String param) {
		return (String[])paramValues.get(param);
	}

	public String getChecked(String param, String check) {
		String[] values = (String[])paramValues.get(param);
		String value = "";
		
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				if (values[i].equals(check)) { 
					value = "checked";
				}
			}
		}
		return value;
	}

	/**
	 * Starts at "checked" and clears it if any value is non-empty. A matching value sets it back.
	 * With {""} every radio is checked; with {"b"}, only "b" is.
	 */
	public String getRadioDefault(String param, String radioVal) {
		String[] values = (String[])paramValues.get(param);
		String value = "checked";
		
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				if (!values[i].equals("")) {
					value = "";
				}
			}
			
			for (int i = 0; i < values.length; i++) {
				if (values[i].equals(radioVal)) { 
					value = "checked";
				}
			}
		}
		return value;
	}
	
	public void reset() {
		request = null;
		in = null;
		servletContext = null;
		paramValues = new HashMap();
		templatePath = null;
	}
}
