/*
 * Reads whole input streams, either as text with line breaks removed or as raw bytes, and closes
 * each stream once it is drained.
 */
package com.pellarel.muslim.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class IOUtil {

	public static String readTextFromInputStream(InputStream inputStream) {
		StringBuilder buffer;
		String line;
		String text = "";
		if (inputStream != null) {
			buffer = new StringBuilder();
			try {
				// Decodes with the platform default charset; readLine drops each line terminator,
				// so "a\nb" comes back as "ab".
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				while((line = reader.readLine()) != null){
					buffer.append(line);
				}
			} catch (IOException e){
				e.printStackTrace();
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// After an IOException the text read up to that point is still returned.
			text = buffer.toString();
		}
		return text;
	}

	public static byte[] getBytes(InputStream ins) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (; ;) {
			// Reads up to 1024 bytes per pass until read reports -1 at end of stream.
			int len = ins.read(buffer);
			if (len == -1) {
				break;
			}
			bos.write(buffer, 0, len);
		}
		ins.close();
		bos.flush();
		byte[] bytes = bos.toByteArray();
		bos.close();
		return bytes;
	}
}
