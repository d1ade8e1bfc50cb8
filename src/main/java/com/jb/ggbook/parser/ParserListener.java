package com.jb.ggbook.parser;

import com.jb.ggbook.protocol.Control;

/**
 * The parsers here call onParserFinish after every onParserStart, including after onParserFailure;
 * failure codes used are 1 chunk, 2 version info, 3 item list, 4 entry list, 5 text and JSON,
 * 6 shelf config, 7 image.
 */
public interface ParserListener {
	
	void onParserStart();

	void onParserDataSuccess(Control control);

	void onParserFinish();

	void onParserFailure(byte failureType);
}
