/* Stand-in for the host's API (the host cannot be had); see README. */
package sapphire.util;

public class StringUtil {

	/** Splits on a literal delimiter, keeping empty parts; "" gives no parts. */
	public static String[] split(String text, String delimiter) {
		return com.lorlatec.sapphire.gwt.shared.util.StringUtil.split(text, delimiter);
	}

	public static String repeat(String text, int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(text);
		}
		return sb.toString();
	}

	/** Replaces every occurrence of a literal text. */
	public static String replaceAll(String text, String find, String replacement) {
		return text.replace(find, replacement);
	}
}
