/*
 * Parses a multipart/form-data servlet request body while the object is being built. Text fields
 * go into a name-to-value table, and file parts are written into the upload directory. The
 * constructor calls processMultipart, which reads the body line by line through readLine and
 * readBytes into one shared buffer. For each part it uses setVariablesFromHeaders to get the
 * part's name and file name, then hands the part to readParameter or saveToFile. The getters only
 * read the finished table.
 */
package com.ixnevel.trampoline.utilities.forms.multipart;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

public class MultipartRequest {
	private HttpServletRequest request;
	private String uploadDir;
	/**
	 * Each name maps to a String, or to a List of Strings once the name repeats; file parts store
	 * their file name.
	 */
	private Hashtable parameters = new Hashtable();
	private String paramName;
	private ServletInputStream in;
	/**
	 * Shared line buffer; a line longer than 100 KB comes back in several pieces.
	 */
	private byte[] buff = new byte[100 * 1024];
	private String boundary = "--";
	private String contentDisp;
	private String fileName;
	private String charEncoding = "ISO-8859-1";
	// The body read so far counts against maxLength too, since a chunked request has no length.
	private int maxLength;
	private int readLength = 0;
	
	public MultipartRequest(HttpServletRequest request, String uploadDir, int maxLength)
			throws IOException {
		if (request.getContentLength() > maxLength) {
			throw new IOException("You have uploaded too much data");
		}
		this.request = request;
		this.uploadDir = uploadDir;
		this.maxLength = maxLength;
		
		if(request.getCharacterEncoding()!=null) {
			this.charEncoding = request.getCharacterEncoding();
		}

		// All parsing and file writing happens here, before the constructor returns.
		processMultipart();
	}
	
	public String getParameter(String paramName) {
		Object value = parameters.get(paramName);
		if (value instanceof List)
			return (String) ((List) value).get(((List) value).size() - 1);
		return (String) value;
	}
	
	public String[] getParameterValues(String paramName) {
		Object value = parameters.get(paramName);
		if (value == null)
			return null;
		if (value instanceof String)
			return new String[] { (String) value };
		List paramValuesList = (List) value;
		return (String[]) paramValuesList.toArray(new String[paramValuesList
				.size()]);
	}
	
	public File getFile(String paramName) {
		String fileName = getParameter(paramName);
		// saveToFile stores a file part that has no file name as blank, so both values mean no
		// file.
		if (fileName.equals("") || fileName.equals("blank"))
			return null;
		else
			return new File(uploadDir + "/" + fileName);
	}
	
	public Enumeration getParameterNames() {
		return parameters.keys();
	}

	private void processMultipart() throws IOException {
		setBoundary();
		in = request.getInputStream();
		// Skips the opening boundary line.
		readLine();
		String boundary;
		while ((boundary = readLine()) != null) {
			setVariablesFromHeaders(boundary);
			// A Content-Type line marks a file part, and the blank line after it is skipped.
			// Otherwise the line just read was the blank line that ends a text part's headers.
			if (readLine().toLowerCase().startsWith("content-type")) {
				readLine();
				saveToFile();
			} else {
				readParameter();
			}
		}
	}

	private void setBoundary() throws IOException {
		String type = request.getContentType();
		int blockStart = type.indexOf("boundary=");
		// For boundary=XYZ the marker becomes --XYZ, which is matched at line starts; the closing
		// --XYZ-- also matches.
		boundary += type.substring(blockStart + 9, type.length());
	}

	private String readLine() throws IOException {
		int len = 0;
		String res = null;
		len = readBytes();
		// The end of the stream gives -1, and the null return ends the part loop.
		if (len < 0)
			return null;
		
		res = new String(buff, 0, len, charEncoding);
		return res;
	}

	private int readBytes() throws IOException {
		int len = in.readLine(buff, 0, buff.length);
		if (len > 0 && (readLength += len) > maxLength)
			throw new IOException("You have uploaded too much data");
		return len;
	}

	private void readParameter() throws IOException {
		String s = null;
		StringBuffer sb = new StringBuffer();
		/* Append lines together. */
		while ((s = readLine()).startsWith(boundary) != true) {
			sb.append(s);
		}
		// strip off last CRLF
		s = sb.substring(0, sb.length() - 2);
		if (this.parameters.containsKey(this.paramName)) {
			// might not be a List
			// e.g. object was a String or Integer
			Object value = this.parameters.get(this.paramName);
			List values = null;
			if (value instanceof List) {
				values = (List) value;
			} else {
				// A second value turns the entry into a list holding the first value and the new
				// one.
				values = new ArrayList();
				values.add(value);
			}

			// add the current value to the list
			values.add(s);
			this.parameters.put(this.paramName, values);
		} else {
			this.parameters.put(this.paramName, s);
		}
	}

	private void setVariablesFromHeaders(String s) {
		StringTokenizer st = new StringTokenizer(s, ";", false);
		String h = st.nextToken();
		contentDisp = h.substring(h.toLowerCase().indexOf(
				"content-disposition=")
				+ 21, h.length());
		h = st.nextToken();
		h.toLowerCase();
		// For name="title" the +6 skips name= and the opening quote, and the last quote ends the
		// name.
		paramName = h.substring(h.indexOf("name=") + 6, h.lastIndexOf('\"'));
		fileName = null;
		/* There may or may not be a Filename. */
		if (st.hasMoreTokens()) {
			h = st.nextToken();
			h.toLowerCase();
			fileName = h.substring(h.indexOf("filename=") + 10, h.length());
			int lastSeparator;
			// Only the text after the last / or \ is kept, so filename="C:\docs\a.txt" gives
			// a.txt.
			lastSeparator = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
			if (lastSeparator < 0)
				fileName = fileName.substring(0, fileName.lastIndexOf('\"'));
			else
				fileName = fileName.substring(lastSeparator + 1, fileName.lastIndexOf('\"'));
			if (fileName.equals(".") || fileName.equals(".."))
				fileName = "";
		}
	}

	private void saveToFile() throws IOException {
		FileOutputStream out = null;
		if (!fileName.equals(""))
			out = new FileOutputStream(uploadDir + "/" + fileName);
		else
			fileName = "blank";
		int last = 0;
		int len = 0;
		String s = null;
		// The name is stored before the data is read, so the part is listed even when no file is
		// written.
		parameters.put(this.paramName, fileName);
		try {
			while ((len = readBytes()) > -1) {
				s = new String(buff, 0, len);
				if (s.startsWith(boundary)) {
					break;
				}
				if (fileName.equals("")) {
					break;
				}
				// A line's trailing CRLF is held back and written only when another data line
				// follows, which keeps the CRLF before the boundary out of the file. For example,
				// lines abc CRLF, def CRLF, then the boundary give abc CRLF def.
				if (last == 1) {
					last = 0;
					if (out != null) {
						out.write(0x0D);
						out.write(0x0A);
					}
				}
				if (len >= 2 && buff[len - 2] == 0x0D && buff[len - 1] == 0x0A) {
					last = 1;
					if (out != null)
						out.write(buff, 0, len - 2);
				} else {
					// A chunk without a CRLF, such as a piece of an over-long line, is written
					// whole.
					if (out != null)
						out.write(buff, 0, len);
				}
			}
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
}
