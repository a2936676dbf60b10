/*
 * Copies files and byte arrays to files, downloads a URL into a file, deletes file trees and
 * extracts zip archives into a folder. Every byte transfer runs through the same 512 KiB buffer
 * loop, in write or in copy. Each inflate reads entries one at a time from a ZipInputStream and
 * checks each entry name with checkEntry before it creates any directory or file. It then streams
 * that entry's bytes with copy, which closes only the output, so the zip stream stays open for the
 * next entry.
 */
package org.beltavex.services.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {

	/**
	 * 复制文件
	 * 
	 * @param src
	 *            源文件
	 * @param des
	 *            目标文件
	 * @throws IOException
	 */
	public static void copyFile(File src, File des) throws IOException {
		FileInputStream in = new FileInputStream(src);
		try {
			// If opening the output throws, the outer finally still closes the input stream.
			OutputStream out = new FileOutputStream(des);
			try {
				FileUtil.write(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * 复制文件
	 *
	 * @param src
	 *            源文件
	 * @param des
	 *            目标文件
	 * @throws IOException
	 */
	public static void copyFile(byte[] src, File des) throws IOException {
		OutputStream out = new FileOutputStream(des);
		try {
			out.write(src);
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * 下载文件
	 * 
	 * @param src
	 *            远程地址
	 * @param dest
	 *            保存的文件
	 * @throws IOException
	 */
	public static void downLoadFile(URL src, File dest) throws IOException {
		InputStream in = src.openStream();
		try {
			OutputStream out = new FileOutputStream(dest);
			try {
				FileUtil.write(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	public static void write(InputStream in, OutputStream out) throws IOException {
		// 1024 * 512 = 524288 bytes are read per call.
		byte[] buffer = new byte[1024 * 512];
		// read returns -1 at end of stream, and only the first read bytes of the buffer are
		// written, since a read may fill it only in part.
		for (int read = -1; (read = in.read(buffer)) != -1;) {
			out.write(buffer, 0, read);
		}
		out.flush();
	}

	/**
	 * delete folder or file recursive
	 * 
	 * @param _file
	 * @throws IOException
	 */
	public static void deleteRecursive(File _file) throws IOException {
		// Children are deleted first because File.delete does not remove a directory that still
		// has contents.
		if (_file.isDirectory()) {
			File[] files = _file.listFiles();
			for (int i = 0, l = files.length; i < l; i++) {
				deleteRecursive(files[i]);
			}
		}
		_file.delete();
	}

	/**
	 * Rejects zip entries whose path would resolve outside the target folder
	 */
	private static void checkEntry(String _destDir, String name) throws IOException {
		// Canonical paths resolve ".." segments and symbolic links, so the comparison below uses
		// the real locations.
		File base = new File(_destDir).getCanonicalFile();
		File target = new File(_destDir, name).getCanonicalFile();
		// Path.startsWith compares whole name elements, so "/out2" is not inside "/out". With
		// destination "/out", the entry "../x" resolves to "/x" and is rejected.
		if (!target.toPath().startsWith(base.toPath())) {
			throw new IOException("Zip entry outside target directory: " + name);
		}
	}

	/**
	 * Inflate a zip file to another folder
	 *
	 * @param zipFile
	 * @param _destDir
	 * @throws IOException
	 */
	public static void inflate(File zipFile, String _destDir) throws IOException {
		FileInputStream fis = new FileInputStream(zipFile);
		ZipInputStream _in = new ZipInputStream(fis);
		try {
			File destDir = new File(_destDir);
			// mkdir creates only the last folder level, not missing parents.
			if (!destDir.exists()) destDir.mkdir();

			ZipEntry entry;
			while ((entry = _in.getNextEntry()) != null) {
				String name = entry.getName();
				// The check runs before anything is created for this entry, so a rejected name
				// stops extraction with no file written for it.
				checkEntry(_destDir, name);
				if (entry.isDirectory()) {
					File dir = new File(_destDir, name);
					if (!dir.exists()) dir.mkdirs();
				} else {
					// A forward slash is used first, and a backslash only when the name has no
					// forward slash. For "a/b\c.txt" the index is 1, so the parent folder is "a".
					int index_java = name.lastIndexOf("/");
					int index_win = name.lastIndexOf("\\");
					int index = -1;
					if (index_java != -1) {
						index = index_java;
					} else if (index_win != -1) {
						index = index_win;
					}
					if (index != -1) {
						File dir = new File(_destDir, name.substring(0, index));
						if (!dir.exists()) dir.mkdirs();
					}

					File file = new File(_destDir, name);
					// An existing directory at the target path is left alone, and the entry's data
					// is skipped.
					if (file.isDirectory()) continue;
					OutputStream out = new FileOutputStream(file);
					// The flags close the file but leave the zip stream open; the read loop in
					// copy stops at the end of the current entry.
					copy(_in, out, false, true);

					// getTime returns -1 when the entry has no time, so only positive values are
					// applied.
					long time = entry.getTime();
					if (time > 0) {
						file.setLastModified(time);
					}
				}
			}
		} finally {
			_in.close();
		}
	}

	/**
	 * read zip stream and inflate zip
	 *
	 * @param in
	 * @param _destDir
	 * @throws IOException
	 */
	public static void inflate(InputStream in, String _destDir) throws IOException {
		ZipInputStream _in = new ZipInputStream(in);
		try {
			File destDir = new File(_destDir);
			if (!destDir.exists()) destDir.mkdir();

			ZipEntry entry;
			while ((entry = _in.getNextEntry()) != null) {
				String name = entry.getName();
				checkEntry(_destDir, name);
				if (entry.isDirectory()) {
					File dir = new File(_destDir, name);
					if (!dir.exists()) dir.mkdirs();
				} else {
					int index_java = name.lastIndexOf("/");
					int index_win = name.lastIndexOf("\\");
					int index = -1;
					if (index_java != -1) {
						index = index_java;
					} else if (index_win != -1) {
						index = index_win;
					}
					if (index != -1) {
						File dir = new File(_destDir, name.substring(0, index));
						if (!dir.exists()) dir.mkdirs();
					}

					File file = new File(_destDir, name);
					if (file.isDirectory()) continue;
					OutputStream out = new FileOutputStream(file);
					copy(_in, out, false, true);

					long time = entry.getTime();
					if (time > 0) {
						file.setLastModified(time);
					}
				}
			}
		} finally {
			// Closing the zip stream also closes the stream the caller passed in.
			_in.close();
		}
	}

	/**
	 * copy the flow data <i>in</i> to <i>out</i>
	 *
	 * @param _in
	 * @param _out
	 * @param _closeInput
	 *            if close <i>_in</i> ,set <b>true</b> ,default =<b>false</b>
	 * @param _closeOutput
	 *            if close <i>_out</i> ,set <b>true</b> ,default =<b>false</b>
	 * @throws IOException
	 */
	public static void copy(InputStream _in, OutputStream _out, boolean _closeInput, boolean _closeOutput) throws IOException {
		byte[] buffer = new byte[1024 * 512];
		int read;
		try {
			while ((read = _in.read(buffer)) != -1) {
				_out.write(buffer, 0, read);
			}
			_out.flush();
		} finally {
			// The output is closed before the input, and each only when its flag is true.
			if (_closeOutput) _out.close();
			if (_closeInput) _in.close();
		}
	}

}
