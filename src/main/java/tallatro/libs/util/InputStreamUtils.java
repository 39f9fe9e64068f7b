/*
 * Reads a whole stream as UTF-8 text into a String, 1024 characters at a time, and closes the
 * reader at the end.
 */
package tallatro.libs.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public class InputStreamUtils {

	public static String slurp(final InputStream inputStream) {		
		final int BUFFER_SIZE = 1024;
		final char[] buffer = new char[BUFFER_SIZE];
		final StringBuilder out = new StringBuilder();
		Reader in;
	
		try {
			in = new InputStreamReader(inputStream, "UTF-8");
			try {
				for (;;) {
					int rsz = in.read(buffer, 0, buffer.length);
					// read returns -1 only at end of stream; a shorter read just appends what
					// arrived and loops again.
					if (rsz < 0) {
						break;
					}
					out.append(buffer, 0, rsz);
				}
			} catch (IOException ex) {
				// a read error keeps what was read so far
			} finally {
				try {
					in.close();
				} catch (IOException ex) {
					// ignored
				}
			}
		} catch (UnsupportedEncodingException ex2) {
			// ignored, an empty string is returned
		} 	
		
		return out.toString();
	}
}
