/*
 * Reads one list control: a UTF name, a skipped int, a UTF url, and a counted run of entries of
 * four UTF strings and a byte each, built into ControlInfo objects. The whole list is delivered in
 * a single onParserDataSuccess call. An IOException reports failure 3 instead, and finish follows
 * either way.
 */
package com.jb.ggbook.parser;

import com.jb.ggbook.protocol.model.ControlInfo;
import com.jb.ggbook.protocol.model.ListControl;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ItemListParser {
	public ItemListParser(DataInputStream in, ParserListener callback) {
		try {
			callback.onParserStart();
			
			String name = in.readUTF();
			// Read only to advance the stream; the value is discarded.
			in.readInt();
			String url = in.readUTF();
			int count = in.readInt();
			List<ControlInfo> data = new ArrayList<ControlInfo>();
			for (int i = 0; i < count; i++) {
				String des = in.readUTF();
				String btn = in.readUTF();
				String img = in.readUTF();
				String zm = in.readUTF();
				byte zb = in.readByte();
				
				ControlInfo control = new ControlInfo(des, btn, img, zm, zb);
				data.add(control);
			}
			
			callback.onParserDataSuccess(new ListControl(name, url, data));
		} catch (IOException e) {
			callback.onParserFailure((byte) 3);
			e.printStackTrace();
		} finally {
			callback.onParserFinish();
		}
	}
}
