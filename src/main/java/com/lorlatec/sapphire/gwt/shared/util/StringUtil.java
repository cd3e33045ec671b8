package com.lorlatec.sapphire.gwt.shared.util;

import java.util.ArrayList;

/** Text helpers shared by the server and the GWT client, so without java.util.regex. */
public class StringUtil {

	/** Splits on a literal delimiter, keeping empty parts; null or "" gives no parts. */
	public static String[] split(String text, String delimiter) {
		ArrayList<String> parts = new ArrayList<String>();
		if (text != null && text.length() > 0) {
			int start = 0;
			int pos;
			while ((pos = text.indexOf(delimiter, start)) >= 0) {
				parts.add(text.substring(start, pos));
				start = pos + delimiter.length();
			}
			parts.add(text.substring(start));
		}
		return parts.toArray(new String[parts.size()]);
	}
}
