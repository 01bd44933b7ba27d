/*
 * Stand-in for the JNI unzip helper of the native engine, which is not part of this project.
 * It does the real work with java.util.zip on the archives found under one base directory.
 */
package com.galnenia.iruna_alpha.Native;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.galnenia.iruna_alpha.ISFramework;

public class NativeUnzip {

	/** Run side: where the archives and downloaded files are; null means the app's files dir. */
	public static File baseDir;

	private static File baseDir() {
		return baseDir != null ? baseDir : ISFramework.getInstance().getFilesDir();
	}

	/** The bytes of one entry of a zip under the base directory; empty when zip or entry is absent. */
	public static byte[] getZipedFile(String zipName, String entryPath) {
		File file = new File(baseDir(), zipName);
		if (!file.isFile()) {
			return new byte[0];
		}
		try {
			ZipFile zip = new ZipFile(file);
			try {
				ZipEntry entry = zip.getEntry(entryPath);
				if (entry == null) {
					return new byte[0];
				}
				InputStream in = zip.getInputStream(entry);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				in.close();
				return out.toByteArray();
			} finally {
				zip.close();
			}
		} catch (Exception e) {
			return new byte[0];
		}
	}

	/** The files of a manifest (names separated by commas or line breaks); null for each one present. */
	public static String[] findMissingFiles(String manifest) {
		List<String> names = new ArrayList<String>();
		if (manifest != null) {
			for (String name : manifest.split("[,\r\n]")) {
				if (name.trim().length() > 0) {
					names.add(name.trim());
				}
			}
		}
		return createFileList(names.toArray(new String[0]));
	}

	/** The same list with null in place of every file already present under the base directory. */
	public static String[] createFileList(String[] files) {
		String[] missing = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			missing[i] = new File(baseDir(), files[i]).exists() ? null : files[i];
		}
		return missing;
	}
}
