/*
 * Chooses a text encoding from the default locale's language: ISO-8859-1 when it is German, UTF-8
 * for any other language.
 */
package tallatro.libs.util;

import java.util.Locale;

public class EncodingUtils {
	
	public static final String UTF8 = "UTF-8";
	public static final String ISO88591 = "ISO-8859-1";		

	public EncodingUtils() {}
	
	public String getEncodingByLanguage() {
		String encoding = UTF8;
		
		String local = Locale.getDefault().getLanguage();
		
		if (local.equals(Locale.GERMAN.getLanguage()))	{
			encoding = ISO88591;
		}
		
		return encoding;
	}
}
