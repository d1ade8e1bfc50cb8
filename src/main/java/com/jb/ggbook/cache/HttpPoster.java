/*
 * Builds and sends form-encoded POST requests and returns the open connection so the caller can
 * read the response. post sets fixed headers, the timeouts and the method, then writes the body
 * from buildBody. buildBody starts with contentdown=1, adds vps when ReaderSettings.vps is
 * non-empty, always adds channel=sdkmsn, and then appends the caller's key/value pairs.
 */
package com.jb.ggbook.cache;

import com.jb.ggbook.ui.ReaderSettings;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class HttpPoster {
	public static HttpURLConnection open(String strUrl)
			throws IOException {
		// Uses a 20-second connect and read timeout and sends only the default body fields.
		return HttpPoster.post(strUrl, 20000, null, null);
	}

	public static HttpURLConnection post(String strUrl, int timeout,
			List keys, List values) throws IOException {
		URL url = new URL(strUrl);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		HttpPoster.setHeaders(con);
		con.setConnectTimeout(timeout); // (单位：毫秒)
		con.setReadTimeout(timeout); // (单位：毫秒)
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setAllowUserInteraction(true);
		byte[] bytes = buildBody(keys, values);
		OutputStream os = null;
		// If the write fails, the connection is disconnected and the exception rethrown, so the
		// caller gets either a sent request or an exception.
		try {
			os = con.getOutputStream();
			os.write(bytes);
			os.flush();
			os.close();
		} catch (IOException e) {
			if (os != null) {
				try {
					os.close();
				} catch (IOException ignored) {
				}
			}
			con.disconnect();
			throw e;
		}
		return con;
	}

	private static void setHeaders(URLConnection con) {
		con
				.setRequestProperty(
						"User-Agent",
						"Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.3) Gecko/2008092510 Ubuntu/8.04 (hardy) Firefox/3.0.3");
		con.setRequestProperty("GET", "/down.zip HTTP/1.1");
		con.setRequestProperty("Accept",
				"image/gif,image/x-xbitmap,application/msword,*/*");
		con.setRequestProperty("Connection", "Keep-Alive");
	}

	public static byte[] buildBody(List keys, List values) {

		StringBuffer buffer = new StringBuffer();
		buffer.append("contentdown");
		buffer.append('=');
		buffer.append(1);
		if (ReaderSettings.vps.length() != 0) {
			buffer.append('&');
			buffer.append("vps");
			buffer.append('=');
			buffer.append(ReaderSettings.vps);
		}
		if ("sdkmsn".length() != 0) {
			buffer.append('&');
			buffer.append("channel");
			buffer.append('=');
			buffer.append("sdkmsn");
		}
		if (keys != null && values != null) {
			int keyCount = keys.size();
			// Extra pairs are added only when both lists have the same non-zero size, and a
			// mismatch drops all of them. Keys and values are appended unchanged: keys [gg] with
			// values [x] add &gg=x.
			if (keyCount == values.size() && keyCount > 0) {
				for (int i = 0; i < keyCount; ++i) {
					buffer.append('&');
					buffer.append((String) keys.get(i));
					buffer.append('=');
					buffer.append((String) values.get(i));
				}
			}
		}
		// getBytes() encodes with the platform default charset.
		return buffer.toString().getBytes();
	}
}
