/*
 * Packs a list of files into one flat zip archive.
 */
package com.nordetix.livewp.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	/** a flat zip of the files (folders among them are left out) */
	public static void zipFiles(File[] files, File zipFile) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			for (File file : files) {
				// Folders and the zip itself are skipped, so the archive can be written into the
				// folder being packed.
				if (!file.isFile() || file.equals(zipFile)) {
					continue;
				}
				// Entries are bare file names, so two files with the same name make putNextEntry
				// throw.
				out.putNextEntry(new ZipEntry(file.getName()));
				InputStream in = new FileInputStream(file);
				try {
					FileUtil.copy(in, out);
				} finally {
					in.close();
				}
				out.closeEntry();
			}
		} finally {
			out.close();
		}
	}
}
