/*
 * Parses a version-check response: it skips a leading int, then reads an int parameter and two
 * strings into a PairControl passed to the listener, and any IOException reports failure code 2.
 */
package com.jb.ggbook.parser;

import com.jb.ggbook.protocol.model.PairControl;

import java.io.DataInputStream;
import java.io.IOException;

public class VersionInfoParser {

	public VersionInfoParser(DataInputStream dis, ParserListener listener) {
		try {
			listener.onParserStart();

			dis.readInt();

			int param = dis.readInt();

			String upgradeVersion = dis.readUTF();
			String versionSize = dis.readUTF();

			listener.onParserDataSuccess(new PairControl(param,
					upgradeVersion, versionSize));
		} catch (IOException e) {
			listener.onParserFailure((byte) 2);
			e.printStackTrace();
		} finally {
			listener.onParserFinish();
		}

	}

}
