/*
 * Checks TextProcessor.saveAsTab, which writes entities as tab-separated lines with a tab after
 * every field.
 */
package com.ixnevel.trampoline.datasources;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextProcessorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Entity row(String name, Integer qty) {
		Entity e = new Entity();
		e.setString("name", name);
		e.setInteger("qty", qty);
		return e;
	}

	@Test
	public void saveAsTabWritesAHeaderAndOneLinePerEntity() throws Exception {
		// For a list, the first line holds the column names. Strings are wrapped in double quotes
		// with CR and LF each turned into a space, a null string becomes an empty field, and
		// integers are left unquoted.
		EntityList list = new EntityList();
		list.add(row("a\r\nb", new Integer(1)));
		list.add(row(null, new Integer(2)));
		File f = tmp.newFile("rows.tab");
		TextProcessor.saveAsTab(list, f.getPath(), false);
		List lines = Files.readAllLines(f.toPath());
		assertEquals(3, lines.size());
		assertEquals("name\tqty\t", lines.get(0));
		assertEquals("\"a  b\"\t1\t", lines.get(1));
		assertEquals("\t2\t", lines.get(2));

		// A single entity writes one line and no header: true appends it, while false replaces the
		// whole file with that line.
		TextProcessor.saveAsTab(row("c", new Integer(3)), f.getPath(), true);
		lines = Files.readAllLines(f.toPath());
		assertEquals(4, lines.size());
		assertEquals("\"c\"\t3\t", lines.get(3));
		TextProcessor.saveAsTab(row("d", new Integer(4)), f.getPath(), false);
		assertEquals(1, Files.readAllLines(f.toPath()).size());
	}
}
