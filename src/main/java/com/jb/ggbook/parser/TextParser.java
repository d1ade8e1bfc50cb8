/*
 * Reads one UTF string and delivers it as a TextResponse. A null stream returns with no callbacks,
 * and a read error reports failure 5 before finish.
 */
package com.jb.ggbook.parser;

import com.jb.ggbook.api.response.model.TextResponse;

import java.io.DataInputStream;
import java.io.IOException;

public class TextParser {
	public TextParser(DataInputStream in, ParserListener callback) {
		if (null == in) {
			return;
		}
		callback.onParserStart();
		try {
			String text = in.readUTF();
			callback.onParserDataSuccess(new TextResponse(text));
		} catch (IOException e) {
			callback.onParserFailure((byte) 5);
			e.printStackTrace();
		} finally {
			callback.onParserFinish();
		}
	}
}
