/*
 * Reads and writes UTF-8 text files, copies and deletes folder trees, and provides the stream copy
 * that the zip helpers reuse.
 */
package com.nordetix.livewp.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	public static void writeSdcardFile(String path, String text) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null) {
			// Missing parent folders are created; an existing file is overwritten.
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public static String readSdcardFile(String path) throws IOException {
		FileInputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			// The whole file is read into memory before it is decoded.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/** true when the folder of an unpacked wallpaper exists and holds files */
	public static boolean isWallpaperDownload(String dir) {
		if (dir == null) {
			return false;
		}
		String[] names = new File(dir).list();
		return names != null && names.length > 0;
	}

	public static void copyFolder(String from, String to) {
		File src = new File(from);
		File[] files = src.listFiles();
		// A missing or unreadable source returns without creating the target.
		if (files == null) {
			return;
		}
		new File(to).mkdirs();
		for (File file : files) {
			File target = new File(to, file.getName());
			if (file.isDirectory()) {
				// Subfolders are copied recursively into matching subfolders.
				copyFolder(file.getAbsolutePath(), target.getAbsolutePath());
			} else {
				try {
					InputStream in = new FileInputStream(file);
					OutputStream out = new FileOutputStream(target);
					try {
						copy(in, out);
					} finally {
						in.close();
						out.close();
					}
				} catch (IOException e) {
					// A file that fails is logged and skipped, and the rest of the copy goes on.
					LogUtil.e("FileUtil", "copy " + file + " failed: " + e.getMessage());
				}
			}
		}
	}

	public static void deleteFolder(File folder) {
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				// Children are deleted first because File.delete does not remove a folder that
				// still has entries.
				deleteFolder(file);
			}
		}
		// Also deletes a plain file, for which listFiles returns null.
		folder.delete();
	}

	public static void deleteFile(String path) {
		if (path != null) {
			deleteFolder(new File(path));
		}
	}

	/**
	 * Copies in 8 KB chunks until the end of the stream and leaves both streams open for the
	 * caller to close.
	 */
	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
