/*
 * Checks per-configuration settings and the four logs. TrampProperties instances share one set of
 * properties, so a put through a new instance switches logging for every later call. For that
 * reason restore puts the switches and the log directory back after each test. SqlLog and DebugLog
 * write only when switched on, while TrampLog and ErrorLog write regardless.
 */
package com.ixnevel.trampoline.datasources;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import com.ixnevel.trampoline.component.CompProperties;

public class SettingsAndLogsTest {

	@After
	public void restore() {
		new TrampProperties().getProperties().put("sqlLogOn", "false");
		new TrampProperties().getProperties().put("debugLogOn", "false");
		new TrampProperties().getProperties().put("logDirectory", "/tmp/trampoline/logs");
	}

	@Test
	public void perConfigurationSettingsFallBackToTheDefaultConfiguration() {
		CompProperties props = new CompProperties();
		// A null configuration means the default one, and admin has its own component directory.
		assertEquals("site", props.getDefaultConfiguration());
		assertEquals("admin", props.getAdminConfiguration());
		assertEquals("/admin/components", props.getComponentDirectory("admin"));
		assertEquals("/components", props.getComponentDirectory(null));
		assertEquals("/uploads", props.getUploadDirectory(null));
		assertEquals("jdbc/trampoline", props.getDatabase(null));
		// This lookup yields null rather than any default value.
		assertNull(props.getProperty("nosuch", "database"));
		assertEquals("/tmp/trampoline/logs", new TrampProperties().getLogDirectory());
	}

	private String read(String name) throws Exception {
		File f = new File(new TrampProperties().getLogDirectory(), name);
		// A log file not yet written reads as empty, so the contains checks work before the first
		// log call.
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
	}

	@Test
	public void sqlAndDebugLogsWriteOnlyWhileSwitchedOn() throws Exception {
		// The nanoTime suffix makes the marker unique, so text left in the log files by earlier
		// runs cannot satisfy the checks.
		String off = "off-" + System.nanoTime();
		new SqlLog().log(off);
		new DebugLog().log(off);
		assertFalse(read("trampoline_sql.txt").contains(off));
		assertFalse(read("trampoline_debug.txt").contains(off));

		new TrampProperties().getProperties().put("sqlLogOn", "true");
		new TrampProperties().getProperties().put("debugLogOn", "TRUE");
		String on = "on-" + System.nanoTime();
		new SqlLog().log(on);
		new DebugLog().log(on);
		assertTrue(read("trampoline_sql.txt").contains(on));
		// The debug switch set to TRUE leaves the debug log off, while lowercase true below turns
		// it on, so that switch is compared case-sensitively.
		assertFalse(read("trampoline_debug.txt").contains(on));
		new TrampProperties().getProperties().put("debugLogOn", "true");
		new DebugLog().log(on);
		assertTrue(read("trampoline_debug.txt").contains(on));
	}

	@Test
	public void trampAndErrorLogsAlwaysWrite() throws Exception {
		String marker = "always-" + System.nanoTime();
		new TrampLog().log(marker);
		new ErrorLog().log(marker, new IllegalStateException("boom"));
		assertTrue(read("trampoline_out.txt").contains(marker));
		String error = read("trampoline_error.txt");
		assertTrue(error.contains(marker));
		// The error log records both the message and the exception's class name with its own
		// message.
		assertTrue(error.contains("IllegalStateException: boom"));

		// A log directory that cannot be created leaves the log without a file, and logging goes on.
		new TrampProperties().getProperties().put("logDirectory", new File("pom.xml").getAbsolutePath() + "/logs");
		new ErrorLog().setOut(null);
		// No assertion follows; the test only needs this call to return without throwing.
		new ErrorLog().log(marker, new IllegalStateException("lost"));
	}
}
