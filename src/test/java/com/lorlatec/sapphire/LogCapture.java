/*
 * Adds a writer appender to the log4j root logger on construction and removes it on close. A
 * try-with-resources block therefore collects every line logged inside it, and toString returns
 * them. Each line has the form "LEVEL category message", for example "ERROR ExecuteSQL Failed
 * ...".
 */
package com.lorlatec.sapphire;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;

/** Collects what log4j writes while a test runs. */
public class LogCapture implements AutoCloseable {

	private final StringWriter log = new StringWriter();
	private final WriterAppender appender = new WriterAppender(new PatternLayout("%p %c %m%n"), log);

	public LogCapture() {
		Logger.getRootLogger().addAppender(appender);
	}

	@Override
	public String toString() {
		return log.toString();
	}

	@Override
	public void close() {
		Logger.getRootLogger().removeAppender(appender);
	}
}
