/*
 * Checks FileProcessor's directory copy, zip and delete helpers and the copying of single files
 * into a directory. Each test builds its tree under a temporary folder that JUnit removes
 * afterwards.
 */
package com.ixnevel.trampoline.datasources;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileProcessorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Parent directories are created first, so nested paths such as sub/b.txt can be written in
	 * one call.
	 */
	private File write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	private String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void copyZipAndDeleteDirectories() throws Exception {
		File root = tmp.getRoot();
		File src = new File(root, "src");
		write(new File(src, "a.txt"), "first");
		write(new File(src, "sub/b.txt"), "second");

		File dest = new File(root, "copy");
		FileProcessor.copyDirectory(src.getPath(), dest.getPath());
		assertEquals("first", read(new File(dest, "a.txt")));
		assertEquals("second", read(new File(dest, "sub/b.txt")));

		File zip = new File(root, "out.zip");
		ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(zip));
		// With 0 as the last argument, entry names are the paths below src with a leading slash,
		// as the sorted list shows.
		FileProcessor.zipDir(src.getPath(), zout, 0);
		zout.close();
		List names = new ArrayList();
		ZipInputStream zin = new ZipInputStream(new FileInputStream(zip));
		for (ZipEntry e = zin.getNextEntry(); e != null; e = zin.getNextEntry()) {
			names.add(e.getName());
		}
		zin.close();
		Collections.sort(names);
		assertEquals("[/a.txt, /sub/b.txt]", names.toString());

		// Removal is recursive: it takes the copied subdirectory with it and leaves the source
		// untouched.
		FileProcessor.deleteDirectory(dest);
		assertFalse(dest.exists());
		assertTrue(src.exists());
	}

	@Test
	public void copyFileToDirectoryKeepsAnExistingFileUnlessOverwriting() throws Exception {
		// The text is 2500 copies of x, which is 2500 bytes in UTF-8, so the copied length can be
		// checked exactly.
		File file = write(new File(tmp.getRoot(), "in/big.bin"), new String(new char[2500]).replace('\0', 'x'));
		File dir = new File(tmp.getRoot(), "made/here");
		// The target directory does not exist yet and gets created; a null name keeps the source
		// file's name.
		assertTrue(FileProcessor.copyFileToDirectory(file, dir.getPath(), null, false));
		assertEquals(2500, new File(dir, "big.bin").length());
		// A given name stores the copy as alias.bin instead.
		assertTrue(TextProcessor.copyFileToDirectory(file, dir.getPath(), "alias.bin", false));
		assertTrue(new File(dir, "alias.bin").exists());

		write(file, "changed");
		// With the target already present and overwrite false, the copy is refused with false and
		// the old 2500 bytes stay.
		assertFalse(FileProcessor.copyFileToDirectory(file, dir.getPath(), null, false));
		assertEquals(2500, new File(dir, "big.bin").length());
		// With overwrite true, the file is replaced by the new content.
		assertTrue(FileProcessor.copyFileToDirectory(file, dir.getPath(), null, true));
		assertEquals("changed", read(new File(dir, "big.bin")));
	}
}
