/*
 * Wraps an input stream and watches the data passing through array reads for a
 * FIRST_BYTE/SECOND_BYTE byte pair. Once it sees the pair, isFrameFinded reports true and the
 * scanning stops.
 */
package valreria.vkmuz.media;

import java.io.IOException;
import java.io.InputStream;

public class MP3InputStream extends InputStream {
	private InputStream delegate;
	private volatile boolean frameFinded = false;
	private static final String TAG = "MP3InputStream";
private byte last=0;
	public static final byte FIRST_BYTE = -1;
	public static final byte SECOND_BYTE = -5;

	public MP3InputStream(InputStream input) {
		super();
		this.delegate = input;
	}

	@Override
	public int read() throws IOException {
		return delegate.read();
	}

	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount)
			throws IOException {
		// InputStream's default array read calls read() byte by byte, so the delegate supplies the
		// data while this method scans the returned bytes.
		int res = super.read(buffer, byteOffset, byteCount);
		if (!frameFinded && res > 0) {
			checkMP3Frame(buffer, byteOffset, res);
		}
		return res;
	}

	@Override
	public void close() throws IOException {
		delegate.close();
	}

	public boolean isFrameFinded() {
		return frameFinded;
	}

	private void checkMP3Frame(byte[] buffer, int byteOffset, int size) {
		// last holds the final byte of the previous chunk, so a pair split across two reads is
		// still found.
		if (last==FIRST_BYTE && buffer[byteOffset] == SECOND_BYTE) {
			frameFinded = true;
			return;
		}
		
		for (int i = 0; i < size - 1; i++) {
			if (buffer[byteOffset + i] == FIRST_BYTE
					&& buffer[byteOffset + i + 1] == SECOND_BYTE) {
				frameFinded = true;
				return;
			}
			
			
		}
		// This is reached only when no pair was found, which keeps last ready for the next chunk.
		last = buffer[byteOffset+size -  1];
	}
}
