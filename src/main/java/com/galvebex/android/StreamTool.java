/*
 * Reads an InputStream through a 1024-byte buffer into one byte array until read returns -1, then
 * closes the stream.
 */
package com.galvebex.android;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StreamTool {
	/**
	 * Reads the stream to its end and returns all of its bytes.
	 */
	public static byte[] readInputStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		// The stream is closed here, so the caller must not read from it again; if a read throws,
		// the method leaves before reaching this close.
		inStream.close();
		return outStream.toByteArray();
	}
}
