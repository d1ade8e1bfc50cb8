/*
 * Reads a stream of named byte chunks and hands each one to the listener as a TextControl, with
 * the run framed by start and finish callbacks. A leading int of zero means no chunks follow.
 * Otherwise an int count comes next, then for each chunk a UTF name, an int length and that many
 * raw bytes. An IOException reports failure code 1, and the finally block still calls
 * onParserFinish.
 */
package com.jb.ggbook.parser;

import com.jb.ggbook.protocol.model.TextControl;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public class ByteChunkParser {

	public ByteChunkParser(DataInputStream in, ParserListener callback) {
		try {
			callback.onParserStart();
			
			// Returning here still runs the finally block, so the listener gets start and then
			// finish with no data.
			if (0 == in.readInt()) {
				return;
			}
			
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				
				String name = in.readUTF();
				int length = in.readInt();

				byte[] data = readBytes(in, length);
				
				callback.onParserDataSuccess(new TextControl(name, length, data));
			}
		} catch (IOException e) {
			callback.onParserFailure((byte) 1);
			e.printStackTrace();
		} finally {
			callback.onParserFinish();
		}
	}

	/**
	 * Copies exactly length bytes in reads of up to 8192, because a single read may return fewer.
	 * A negative length or an early end of stream throws, which the constructor reports as failure
	 * 1.
	 */
	private static byte[] readBytes(DataInputStream in, int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid length: " + length);
		}
		// Capping the initial capacity means a large declared length is not allocated before any
		// bytes arrive.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buffer = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			int n = in.read(buffer, 0, Math.min(buffer.length, remaining));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(buffer, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

}
