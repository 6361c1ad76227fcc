/*
 * Unpacks zip archives, either writing each entry to a file under a target directory or reading
 * every entry into a UTF-8 string. All three methods are static synchronized, so only one of them
 * runs at a time across the class; each closes the zip stream it wraps, which also closes the
 * stream passed in.
 */
package com.pellarel.muslim.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
	private static String TAG = "ZipUtil";

	public static synchronized void unzipFile(InputStream is, String dir) throws FileNotFoundException, IOException {
		byte[] data;
		FileOutputStream fos = null;
		ZipEntry ze;
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
		try {
			// The canonical root ends with a separator so a sibling such as /data/outx does not
			// pass the prefix test for /data/out.
			String destRoot = new File(dir + "/").getCanonicalPath();
			if (!destRoot.endsWith(File.separator)) {
				destRoot += File.separator;
			}
			while ((ze = zis.getNextEntry()) != null) {
				String filename = ze.getName();
				// Entry names are joined to dir as given, so a/b.txt is written to dir/a/b.txt.
				String path = dir + "/" + filename;
				// 跳过会写到目标目录之外的条目
				if (!new File(path).getCanonicalPath().startsWith(destRoot)) {
					continue;
				}
				fos = new FileOutputStream(path);
				data = new byte[1024];
				int count = -1;
				while ((count = zis.read(data)) != -1) {
					fos.write(data, 0, count);
				}
				fos.flush();
				fos.close();
			}
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A null file yields null, as does a missing file after the error is printed; other failures
	 * propagate.
	 */
	public static synchronized List<String> unzipFile(File file) throws Exception {
		List<String> list = null;
		if (file != null) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				// Delegates to the stream overload, so the entries come back as strings and
				// nothing is written to disk.
				list = unzipFile(fis);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return list;
	}

	public static synchronized List<String> unzipFile(InputStream is) throws Exception {
		List<String> list = new ArrayList<String>();
		ZipEntry ze;
		ByteArrayOutputStream bos;
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
		try {
			byte[] data = new byte[1024];
			while ((ze = zis.getNextEntry()) != null) {
				bos = new ByteArrayOutputStream();
				int count = -1;
				while (true) {
					count = zis.read(data);
					if (count == -1) {
						break;
					} else if (count == 0) {
						// A read that returns 0 bytes is treated as an error and ends the whole
						// extraction.
						throw new Exception("read count = 0!");
					}
					bos.write(data, 0, count);
				}
				bos.flush();
				if (bos != null) {
					// One string per entry in archive order; an entry with no data adds an empty
					// string.
					list.add(new String(bos.toString("utf-8")));
					bos.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// a truncated or corrupt archive is a failure, not a shorter list
			throw e;
		} finally {
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
}
