/*
 * Builds a packet in memory by writing through a DataOutputStream into a ByteArrayOutputStream:
 * ints are big-endian and strings are modified UTF-8 after a two-byte length, and toByteArray
 * returns everything written so far.
 */
package com.jb.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PacketWriter {
	ByteArrayOutputStream buffer;
	DataOutputStream out;
	
	public PacketWriter() {
		super();
		buffer = new ByteArrayOutputStream();
		out = new DataOutputStream(buffer);
	}
	
	/**
	 * Only the low 8 bits of v are written.
	 */
	public void writeByte(int v) throws IOException{
		out.write(v);
	}
	
	public void writeUTF(String str)throws IOException{
		out.writeUTF(str);
	}
	
	public void writeBytes(byte[] b,int off,int len) throws IOException{
		out.write(b,off,len);
	}
	
	public byte[] toByteArray(){
		return buffer.toByteArray();
	}
	
	public void close() throws IOException{
		out.close();
		buffer.close();
	}

	public void writeInt(int v) throws IOException{
		out.writeInt(v);
	}
}
