/*
 * Keeps packet responses as files under GGBook/Cache/1/ on external storage, each named by its
 * packet number. cacheStream copies packet 4460 to disk while passing it on, read reopens a saved
 * copy, and remove deletes one.
 */
package com.jb.ggbook.cache;

import android.os.Environment;

import com.jb.util.FileUtils;
import com.jb.util.PacketWriter;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;

public class LocalCache {
	private static final String cacheDir = 
		Environment.getExternalStorageDirectory().getAbsolutePath() 
		+ "/GGBook/Cache/1/";
	
	private static LocalCache instance = null;
	public static LocalCache getInstance() {
		if (instance == null) {
			instance = new LocalCache();
		}
		return instance;
	}

	public DataInputStream read(int packet) {
		DataInputStream dis = null;
		String cacheFile = cacheDir + packet;
		// Returns null when readBytes gives no data, so callers must handle a missing cache entry.
		byte[] array = FileUtils.readBytes(cacheFile);
		if (array != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(array);
			dis = new DataInputStream(bais);
		}
		return dis;
	}
	
	public DataInputStream cacheStream(int packet, DataInputStream input) {
		if (packet != 4460) return input;
		
		PacketWriter writer = new PacketWriter();
		
		try {
			writer.writeUTF(input.readUTF());
			// the second header string must be "ggbook"
			String channel = input.readUTF();
			// A wrong second string returns null before anything is written, and the input stream
			// is left partly consumed.
			if (!"ggbook".equals(channel)) return null;
			writer.writeUTF(channel);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		int num = -1;
		byte[] temp = new byte[1024];
		while (true) {
			try {
				num = input.read(temp);
				if (num != -1) {
					writer.writeBytes(temp, 0, num);
				} else {
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		// The input has now been read to its end, so a new stream over the copied bytes is
		// returned in its place, and callers must read from that.
		byte[] array = writer.toByteArray();
		String cacheFile = cacheDir + packet;
		FileUtils.writeBytes(array, cacheDir, cacheFile);

		ByteArrayInputStream bais = new ByteArrayInputStream(array);
		DataInputStream dis = new DataInputStream(bais);

		return dis;
	}

	public void remove(int packet) {
		String cacheFile = cacheDir + packet;
		File file = new File(cacheFile);
		if (file.exists() && file.isFile()) {
			file.delete();
		}
	}
}
