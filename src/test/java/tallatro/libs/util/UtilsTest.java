/*
 * Plain JUnit checks, with no Robolectric runner. EncodingUtils chooses ISO-8859-1 for a German
 * default locale and UTF-8 for others. InputStreamUtils.slurp returns a stream's whole text, keeps
 * the bytes read before any read error, and closes the stream in both cases.
 */
package tallatro.libs.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void germanUsesIsoLatin1AndOtherLanguagesUtf8() {
		// The default locale is JVM-wide, so it is restored in finally to keep other tests
		// unaffected.
		Locale saved = Locale.getDefault();
		try {
			Locale.setDefault(Locale.GERMANY);
			assertEquals(EncodingUtils.ISO88591, new EncodingUtils().getEncodingByLanguage());
			Locale.setDefault(Locale.FRANCE);
			assertEquals(EncodingUtils.UTF8, new EncodingUtils().getEncodingByLanguage());
		} finally {
			Locale.setDefault(saved);
		}
	}

	/** Serves the bytes, then either ends or fails; records close. */
	private static class Stream extends InputStream {
		final ByteArrayInputStream bytes;
		final boolean failAtEnd;
		boolean closed;

		Stream(String text, boolean failAtEnd) {
			bytes = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
			this.failAtEnd = failAtEnd;
		}

		@Override
		public int read() throws IOException {
			byte[] one = new byte[1];
			// Single-byte reads go through the array read, so they fail at the end too; the mask
			// keeps byte values between 0 and 255.
			return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			int n = bytes.read(b, off, len);
			// The error comes only after every byte has been served, so all the text has reached
			// the reader before the failure.
			if (n < 0 && failAtEnd) {
				throw new IOException("broken");
			}
			return n;
		}

		@Override
		public void close() {
			closed = true;
		}
	}

	private static String text() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 600; i++) {
			// Each round adds a 2-byte, a 3-byte and a 4-byte UTF-8 character plus a counter, so
			// decoding must keep multibyte sequences whole across reads.
			sb.append("\u00e4\u20ac\ud83d\ude00").append(i);
		}
		return sb.toString();
	}

	@Test
	public void slurpReadsLongMultibyteTextWholeAndCloses() {
		String text = text();
		// At over 1024 characters the text cannot arrive in one read of that size, so slurp must
		// join several reads.
		assertTrue(text.length() > 1024);
		Stream in = new Stream(text, false);
		assertEquals(text, InputStreamUtils.slurp(in));
		assertTrue(in.closed);
	}

	@Test
	public void slurpKeepsWhatWasReadBeforeAReadErrorAndCloses() {
		Stream in = new Stream("gr\u00fc\u00dfe", true);
		// The text read before the IOException is returned rather than lost.
		assertEquals("gr\u00fc\u00dfe", InputStreamUtils.slurp(in));
		assertTrue(in.closed);
	}
}
