package com.lorlatec.sapphire.util.logger;

public class LogUtil {

	/**
	 * The messages of a throwable, each followed by its stack frames unless messagesOnly, joined
	 * by the separator; with causes, the throwables that caused it follow.
	 */
	public static String getStackTraceMessages(Throwable t, String separator, boolean causes, boolean messagesOnly) {
		StringBuilder sb = new StringBuilder();
		for (Throwable cause = t; cause != null; cause = causes ? cause.getCause() : null) {
			if (cause != t) sb.append(separator).append("Caused by: ");
			sb.append(cause);
			if (!messagesOnly) {
				for (StackTraceElement frame : cause.getStackTrace()) {
					sb.append(separator).append("    at ").append(frame);
				}
			}
		}
		return sb.toString();
	}
}
