/*
 * Tests FormHelper, which fills a text template from request parameters, checks required fields
 * and e-mails the result, and MultipartRequest, which parses multipart/form-data uploads. form
 * writes a template into a temporary folder, serves that folder as the web root of a mock servlet
 * context and initialises a helper on a mock page. request supplies fixed parameters: a value with
 * angle brackets, a repeated value, an empty value and a repeated one whose first entry is empty.
 * multipart builds a POST with the fixed boundary XyZ whose declared length can be hidden to mimic
 * a chunked upload.
 */
package com.ixnevel.trampoline.utilities;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.ixnevel.trampoline.utilities.forms.FormHelper;
import com.ixnevel.trampoline.utilities.forms.multipart.MultipartRequest;

public class FormsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private FormHelper form(MockHttpServletRequest request, boolean withTemplate) throws Exception {
		File root = tmp.getRoot();
		Files.write(new File(root, "form.txt").toPath(),
				"Name: [nameREQ]\nColours: [colour]\nEmail: [emailREQ] [missing] [open\nNote: [note]".getBytes());
		MockServletContext context = new MockServletContext("file:" + root.getPath(), new FileSystemResourceLoader());
		FormHelper helper = new FormHelper();
		MockPageContext page = new MockPageContext(context, request, new MockHttpServletResponse());
		// init reports whether the template was found; "/none.txt" is never written, so it must
		// return false.
		assertEquals(withTemplate, helper.init(page, withTemplate ? "/form.txt" : "/none.txt"));
		return helper;
	}

	private MockHttpServletRequest request() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("name", "Ann <Lee>");
		request.addParameter("colour", new String[] { "red", "blue" });
		request.addParameter("note", "");
		request.addParameter("size", new String[] { "", "M" });
		return request;
	}

	@Test
	public void templateTokensAreFilledAndRequiredFieldsChecked() throws Exception {
		FormHelper helper = form(request(), true);
		// Only email is required and absent; the missing field is listed without its REQ suffix.
		assertEquals("[email]", helper.checkRequired().toString());
		// Trace: colour's values are joined with ", ", [emailREQ] and [missing] become empty,
		// leaving "Email: " + " " + " [open" with three spaces, the unclosed token stays literal,
		// and a newline follows the last line.
		assertEquals("Name: Ann <Lee>\nColours: red, blue\nEmail:   [open\nNote: \n", helper.getProcessedForm());
		// getValue returns the last submitted value ("blue" of red, blue) and the default only
		// when the name is absent.
		assertEquals("blue", helper.getValue("colour", "none"));
		assertEquals("none", helper.getValue("absent", "none"));
		assertEquals(2, helper.getValues("colour").length);
		assertNull(helper.getValues("absent"));
		assertEquals("checked", helper.getChecked("colour", "red"));
		assertEquals("", helper.getChecked("colour", "green"));
		// getRadioDefault answers "checked" when the parameter is absent or empty; for size
		// (values "" and "M") only the option equal to the last value, M, is checked.
		assertEquals("checked", helper.getRadioDefault("absent", "x"));
		assertEquals("checked", helper.getRadioDefault("note", "x"));
		assertEquals("", helper.getRadioDefault("size", "S"));
		assertEquals("checked", helper.getRadioDefault("size", "M"));
		// setTemplatePath returns whether the new path exists, both on an initialised helper and
		// on one built without a template.
		assertFalse(helper.setTemplatePath("/none.txt"));
		assertTrue(helper.setTemplatePath("/form.txt"));
		helper.reset();
		assertFalse(form(request(), false).setTemplatePath("/none.txt"));
	}

	@Test
	public void formsAreEmailedAsTextAndAsEscapedHtml() throws Exception {
		// This class has no shared setup, so the test starts its own server and stops it in
		// finally even if an assertion fails.
		GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		smtp.start();
		try {
			System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
			FormHelper helper = form(request(), true);
			helper.emailForm("localhost", "ann@localhost", "site@localhost", "text form");
			helper.emailHtmlForm("localhost", "ann@localhost", "site@localhost", "html form");
			MimeMessage[] got = smtp.getReceivedMessages();
			assertEquals(2, got.length);
			// Arrival order is not assumed; each message is identified by its subject.
			for (int i = 0; i < 2; i++) {
				MimeMultipart mp = (MimeMultipart) got[i].getContent();
				if (got[i].getSubject().equals("html form")) {
					assertTrue(mp.getBodyPart(0).isMimeType("text/html"));
					// The HTML version escapes < and > as entities, and both versions arrive with
					// CRLF line endings.
					assertTrue(((String) mp.getBodyPart(0).getContent()).startsWith("Name: Ann &lt;Lee&gt;\r\nColours: red, blue"));
				} else {
					assertTrue(mp.getBodyPart(0).isMimeType("text/plain"));
					assertTrue(((String) mp.getBodyPart(0).getContent()).startsWith("Name: Ann <Lee>\r\nColours: red, blue"));
				}
			}
		} finally {
			smtp.stop();
		}
	}

	private MockHttpServletRequest multipart(String body, final boolean chunked) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/upload") {
			// A fixed content type supplies the boundary XyZ used in the test bodies.
			public String getContentType() {
				return "multipart/form-data; boundary=XyZ";
			}

			public int getContentLength() {
				// Returning -1 hides the length, as for a chunked upload, so the size limit has to
				// be enforced while reading.
				return chunked ? -1 : super.getContentLength();
			}
		};
		// Multipart framing needs CRLF, and ISO-8859-1 keeps one byte per character.
		request.setContent(body.replace("\n", "\r\n").getBytes("ISO-8859-1"));
		return request;
	}

	@Test
	public void multipartFieldsRepeatedFieldsAndFiles() throws Exception {
		// Parts: one title, three tags, a file sent with a Windows path, and a file field with an
		// empty file name.
		String body = "--XyZ\n"
				+ "Content-Disposition: form-data; name=\"title\"\n\nHello\n--XyZ\n"
				+ "Content-Disposition: form-data; name=\"tag\"\n\na\n--XyZ\n"
				+ "Content-Disposition: form-data; name=\"tag\"\n\nb\n--XyZ\n"
				+ "Content-Disposition: form-data; name=\"tag\"\n\nc\n--XyZ\n"
				+ "Content-Disposition: form-data; name=\"upload\"; filename=\"C:\\docs\\hello.txt\"\n"
				+ "Content-Type: text/plain\n\nline1\nline2\n\n--XyZ\n"
				+ "Content-Disposition: form-data; name=\"empty\"; filename=\"\"\n"
				+ "Content-Type: application/octet-stream\n\n\n--XyZ--\n";
		File dir = tmp.newFolder("uploads");
		MultipartRequest mr = new MultipartRequest(multipart(body, false), dir.getPath(), 10000);
		assertEquals("Hello", mr.getParameter("title"));
		assertArrayEquals(new String[] { "Hello" }, mr.getParameterValues("title"));
		assertArrayEquals(new String[] { "a", "b", "c" }, mr.getParameterValues("tag"));
		// getParameter returns the last of the repeated values.
		assertEquals("c", mr.getParameter("tag"));
		assertNull(mr.getParameterValues("absent"));
		File file = mr.getFile("upload");
		// The Windows directory part is stripped, so the file is saved under its base name in the
		// upload folder.
		assertEquals(new File(dir, "hello.txt"), file);
		// The CRLF right before the boundary belongs to the delimiter, so only the content's own
		// trailing CRLF is kept.
		assertEquals("line1\r\nline2\r\n", new String(Files.readAllBytes(file.toPath()), "ISO-8859-1"));
		assertNull(mr.getFile("empty"));
		// The empty-named file is not saved, leaving one file in the folder.
		assertEquals(1, dir.list().length);

		// With a 100-byte limit both the declared-length and the unknown-length request must fail
		// with the same IOException message.
		for (int i = 0; i < 2; i++) {
			try {
				new MultipartRequest(multipart(body, i == 1), dir.getPath(), 100);
				fail();
			} catch (IOException e) {
				assertEquals("You have uploaded too much data", e.getMessage());
			}
		}
	}
}
