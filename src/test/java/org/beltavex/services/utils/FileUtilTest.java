/*
 * Exercises FileUtil's file copy, download, stream copy, recursive delete and zip extraction
 * inside a JUnit temporary folder. The test data is 600 KiB of seeded random bytes, so each copy
 * must loop over more than one buffer fill. Zip archives are built in memory, with a fixed time on
 * every entry and each file's contents equal to its own name. Every inflate check runs through
 * both the File and the InputStream overloads. The last test expects entries whose paths climb out
 * of the destination to throw IOException and leave nothing beside it.
 */
package org.beltavex.services.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// longer than FileUtil's 512 KiB buffer
	private static final byte[] DATA = new byte[600 * 1024];
	static {
		// Seed 7 yields the same bytes on every run, so a failure reproduces.
		new Random(7).nextBytes(DATA);
	}

	private static byte[] read(File f) throws IOException {
		return Files.readAllBytes(f.toPath());
	}

	@Test
	public void copiesFilesAndBytes() throws Exception {
		File src = tmp.newFile("src");
		Files.write(src.toPath(), DATA);
		File des = new File(tmp.getRoot(), "des");
		FileUtil.copyFile(src, des);
		assertArrayEquals(DATA, read(des));

		File fromBytes = new File(tmp.getRoot(), "bytes");
		FileUtil.copyFile(DATA, fromBytes);
		assertArrayEquals(DATA, read(fromBytes));
	}

	@Test
	public void downloadsUrl() throws Exception {
		File src = tmp.newFile("remote");
		Files.write(src.toPath(), DATA);
		File dest = new File(tmp.getRoot(), "local");
		// A file: URL lets the download path run without a network.
		FileUtil.downLoadFile(src.toURI().toURL(), dest);
		assertArrayEquals(DATA, read(dest));
	}

	@Test
	public void writeAndCopyMoveBytesAndCloseOnlyFlaggedStreams() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileUtil.write(new ByteArrayInputStream(DATA), out);
		assertArrayEquals(DATA, out.toByteArray());

		final boolean[] closed = new boolean[2];
		ByteArrayInputStream in = new ByteArrayInputStream(DATA) {
			public void close() {
				closed[0] = true;
			}
		};
		ByteArrayOutputStream copied = new ByteArrayOutputStream() {
			public void close() {
				closed[1] = true;
			}
		};
		// In this call the first flag closes the input and the second, false, leaves the output
		// open, which the closed flags below confirm.
		FileUtil.copy(in, copied, true, false);
		assertArrayEquals(DATA, copied.toByteArray());
		assertTrue(closed[0]);
		assertFalse(closed[1]);
	}

	@Test
	public void deletesNestedTree() throws Exception {
		File top = tmp.newFolder("top");
		new File(top, "a/b").mkdirs();
		new File(top, "a/b/f").createNewFile();
		new File(top, "g").createNewFile();
		// Both the nested folders and the files must go before the top folder itself can be
		// removed.
		FileUtil.deleteRecursive(top);
		assertFalse(top.exists());
	}

	/**
	 * Fixed entry time, later compared with each extracted file's lastModified to show inflate
	 * restores times.
	 */
	private static final long TIME = 1577836800000L;

	private static byte[] zip(String... names) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (String name : names) {
			ZipEntry entry = new ZipEntry(name);
			entry.setTime(TIME);
			zip.putNextEntry(entry);
			// Names ending in "/" are directory entries with no body, while file entries hold
			// their own name so the check below can match contents.
			if (!name.endsWith("/")) zip.write(name.getBytes("UTF-8"));
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}

	private void inflate(boolean fromFile, byte[] zip, String dest) throws IOException {
		if (fromFile) {
			File file = new File(tmp.getRoot(), "in.zip");
			Files.write(file.toPath(), zip);
			FileUtil.inflate(file, dest);
		} else {
			FileUtil.inflate(new ByteArrayInputStream(zip), dest);
		}
	}

	@Test
	public void inflatesFileAndStreamWithFoldersAndTimes() throws Exception {
		for (boolean fromFile : new boolean[] { true, false }) {
			// Each overload extracts into its own folder, "outtrue" or "outfalse", so the second
			// pass cannot pass on the first pass's files.
			File dest = new File(tmp.getRoot(), "out" + fromFile);
			inflate(fromFile, zip("d/", "d/a.txt", "x/y/b.txt", "c.txt"), dest.getPath());
			for (String name : new String[] { "d/a.txt", "x/y/b.txt", "c.txt" }) {
				File f = new File(dest, name);
				assertEquals(name, new String(read(f), "UTF-8"));
				assertEquals(TIME, f.lastModified());
			}
		}
	}

	@Test
	public void refusesEntriesOutsideTheFolder() throws Exception {
		String dest = new File(tmp.getRoot(), "out").getPath();
		for (boolean fromFile : new boolean[] { true, false }) {
			// Three escapes: ".." after a normal segment, a leading "..", and "../out2", whose
			// target shares the "out" prefix and so fails any check that only compares path
			// strings.
			for (String name : new String[] { "a/../../x", "../sibling/x", "../out2/x" }) {
				try {
					inflate(fromFile, zip(name), dest);
					fail(name);
				} catch (IOException expected) {
				}
			}
		}
		// Nothing may have been written outside the destination by any refused entry.
		assertFalse(new File(tmp.getRoot(), "x").exists());
		assertFalse(new File(tmp.getRoot(), "sibling").exists());
		assertFalse(new File(tmp.getRoot(), "out2").exists());
	}

}
