/*
 * Parses an entry list into Control objects through ControlFactory and reports each one to the
 * listener between the start and finish callbacks. The constructor stores the listener and skips a
 * header. It then reads a counted list of entries, each with an int kind and an int count that are
 * interpreted per kind. Any exception reports failure code 4. A null stream returns before any
 * callback.
 */
package com.jb.ggbook.parser;

import com.jb.ggbook.protocol.Control;
import com.jb.ggbook.protocol.ControlFactory;
import com.jb.util.ByteDecoder;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public class EntryListParser {

	public EntryListParser(DataInputStream in, ParserListener listener) {
		if (null == in) {
			return;
		}
		this.listener = listener;
		try {
			listener.onParserStart();
			readHeader(in);
			readEntries(in);
		} catch (Exception e) {
			listener.onParserFailure((byte) 4);
			e.printStackTrace();
		} finally {
			listener.onParserFinish();
		}
	}

	/**
	 * Set in the constructor before readEntries needs it.
	 */
	private ParserListener listener;

	/**
	 * Reads and discards two UTF strings and a counted list of UTF pairs, only to position the
	 * stream at the entry list.
	 */
	private void readHeader(DataInputStream in) throws IOException {
		in.readUTF();
		in.readUTF();
		int size = in.readInt(); // size
		for (int i = 0; i < size; i++) {
			in.readUTF();
			in.readUTF();
		}
	}

	private static byte[] readBytes(DataInputStream in, int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid length: " + length);
		}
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

	/**
	 * Kinds 20001 to 29999 are followed by count raw bytes, which are decoded by ByteDecoder
	 * before ControlFactory builds the control.
	 */
	private boolean isStandardKind(int kind) {
		return kind >= 20001 &&
		       kind <= 29999;
	}
	
	/**
	 * For kinds 30001 to 30003, ControlFactory reads the payload from the stream itself, so count
	 * is not used to consume bytes.
	 */
	private boolean isExtendedKind(int kind) {
		return kind >= 30001 &&
		       kind <= 30003;
	}

	private void readEntries(DataInputStream in) throws IOException {
		int size = in.readInt(); // size
		for (int i = 0; i < size; i++) {
			Control control = null;
			int kind = in.readInt(); // kind
			int count = in.readInt(); // count
			if (isStandardKind(kind)) {
				byte[] bytes = readBytes(in, count);
				control = ControlFactory.createFromBytes(kind,
						ByteDecoder.decode(bytes));
			} else if (isExtendedKind(kind)) {
				control = ControlFactory.createFromStream(kind, in);
			}

			// For any other kind, control stays null and no payload bytes are read, but the null
			// is still passed to the listener.
			listener.onParserDataSuccess(control);
		}
	}

}
