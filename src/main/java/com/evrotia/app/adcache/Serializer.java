/*
 * Converts Serializable objects to Java serialization bytes and back, with a text form that maps
 * each byte to two letters from 'a' to 'p'. toHex and fromHex are inverses, as are
 * serializeToString and deserializeFromString. AdStatCache uses the text form for its preference
 * and the byte form in dumpToBytes.
 */
package com.evrotia.app.adcache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Serializer {

    public static byte[] serialize(Serializable obj) throws IOException {
        // A null object gives null here, while serializeToString gives "" instead.
        if (obj == null)
            return null;

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
        objectStream.writeObject(obj);
        // Closing flushes the object stream's buffered data, so toByteArray afterwards gets the
        // complete output.
        objectStream.close();

        return byteStream.toByteArray();
    }

    public static Object deserialize(byte[] bytes) throws IOException,
            ClassNotFoundException {
        if (bytes == null)
            return null;

        ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
        ObjectInputStream objectStream = new ObjectInputStream(byteStream);
        // Unlike AdStatCache.readRecords, this resolves whatever classes the stream names.
        return objectStream.readObject();
    }

    public static String serializeToString(Serializable obj)
            throws IOException {
        if (obj == null)
            return "";

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
        objectStream.writeObject(obj);
        objectStream.close();

        return toHex(byteStream.toByteArray());
    }

    public static Object deserializeFromString(String hex) throws IOException,
            ClassNotFoundException {
        if (hex == null || hex.length() == 0)
            return null;

        ByteArrayInputStream byteStream = new ByteArrayInputStream(fromHex(hex));
        ObjectInputStream objectStream = new ObjectInputStream(byteStream);
        return objectStream.readObject();
    }

    // 每个字节拆成两个半字节,分别映射为'a'~'p'
    public static String toHex(byte[] buf) {
        StringBuffer strbuf = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            // The high nibble comes first: byte 0x3C gives 'd' (3) then 'm' (12); masking handles
            // negative bytes, so 0xFF gives "pp".
            strbuf.append((char) (((buf[i] >> 4) & 0xF) + ((int) 'a')));
            strbuf.append((char) (((buf[i]) & 0xF) + ((int) 'a')));
        }
        return strbuf.toString();
    }

    public static byte[] fromHex(String buf) {
        // An odd-length string makes charAt(i + 1) run past the end and throw
        // StringIndexOutOfBoundsException.
        byte[] strbuf = new byte[buf.length() / 2];
        for (int i = 0; i < buf.length(); i += 2) {
            strbuf[i / 2] = (byte) ((((int) buf.charAt(i)) - ((int) 'a')) << 4);
            // For "pp": 15 shifted left by 4 is 240, stored as -16, and adding 15 gives -1, which
            // is byte 0xFF.
            strbuf[i / 2] += (((int) buf.charAt(i + 1)) - ((int) 'a'));
        }
        return strbuf;
    }
}
