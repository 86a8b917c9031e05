/*
 * Exposes a ByteBuffer's remaining bytes as an InputStream. Each read advances the buffer's
 * position, and reads return -1 once nothing remains.
 */
package com.galtato.gallery3d.exif;

import java.io.InputStream;
import java.nio.ByteBuffer;

class ByteBufferInputStream extends InputStream {
	private ByteBuffer mBuf;

	public ByteBufferInputStream(ByteBuffer buf) {
		mBuf = buf;
	}

	@Override
	public int read() {
		return !mBuf.hasRemaining() ? -1 : mBuf.get() & 0xff;
	}

	@Override
	public int read(byte[] bytes, int off, int len) {
		if (!mBuf.hasRemaining()) {
			return -1;
		}

		len = Math.min(len, mBuf.remaining());
		mBuf.get(bytes, off, len);
		return len;
	}
}
