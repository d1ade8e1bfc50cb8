/*
 * Wraps a stream so that skip keeps calling the wrapped stream's skip until n bytes are skipped or
 * a call skips nothing.
 */
package com.jb.book.render;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 实现了真正按照指定偏移量跳过数据的输入流
 */
public class SkippingInputStream extends FilterInputStream {
	public SkippingInputStream(InputStream in) {
		super(in);
	}

	@Override
	public long skip(long n) throws IOException {
		long remain = n;
		while(remain > 0) {
			long cnt = in.skip(remain);
			// A zero result ends the loop, so the actual count is returned; asking for 100 with 60
			// bytes left returns 60.
			if(cnt == 0) {
				break;
			} else {
				remain -= cnt;
			}
		}
		return n - remain; 
	}
}
