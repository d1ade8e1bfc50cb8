/*
 * Chooses a parser or response reader by parserType and runs it on the stream. Each one does all
 * its work and fires its listener callbacks inside its constructor, so the created objects are not
 * kept. getInstance lazily creates one shared dispatcher.
 */
package com.jb.ggbook.parser;

import com.jb.ggbook.response.BitmapResponse;
import com.jb.ggbook.response.TextResponse;

import java.io.DataInputStream;

public class ParserDispatcher {

	private static ParserDispatcher instance;

	public static ParserDispatcher getInstance() {
		if (null == instance) {
			instance = new ParserDispatcher();
		}
		return instance;
	}

	public void dispatch(DataInputStream in, byte parserType,
			ParserListener listener) {
		// A null stream returns before any parser runs, so the listener gets no callbacks.
		if (null == in) {
			return;
		}
		// Types 5, 6, 8, 9, 12, 13 and 14 share JsonParser, which passes the type on to
		// LoginResponse. A type not listed here does nothing, and the listener hears nothing.
		switch (parserType) {
		case 2:
			new ByteChunkParser(in, listener);
			break;
		case 1:
			new EntryListParser(in, listener);
			break;
		case 4:
			new ItemListParser(in, listener);
			break;
		case 5:
		case 6:
		case 8:
		case 9:
		case 12:
		case 13:
		case 14:
			new JsonParser(in, listener, parserType);
			break;
		case 7:
			new BitmapResponse(in, listener);
			break;
		case 10:
			new VersionInfoParser(in, listener);
			break;
		case 11:
			new TextResponse(in, listener);
			break;
		case 3:
			new ShelfConfigParser(in, listener);
			break;
		case 15:
			new TextParser(in, listener);
			break;
		}
	}
}
