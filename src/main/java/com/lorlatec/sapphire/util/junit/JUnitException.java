package com.lorlatec.sapphire.util.junit;

import java.io.PrintWriter;

/** A failure reported by the server, with the server's stack trace. */
public class JUnitException extends Exception {

	private final String serverStackTrace;

	public JUnitException(String message, String serverStackTrace) {
		super(message);
		this.serverStackTrace = serverStackTrace;
	}

	@Override
	public void printStackTrace(PrintWriter writer) {
		super.printStackTrace(writer);
		writer.println("Server stack trace:");
		writer.println(serverStackTrace);
	}
}
