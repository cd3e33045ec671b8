package com.lorlatec.sapphire;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/** Writes to the log4j loggers of a program; every logger name falls under the program's prefix. */
public class Trace {

	private static String loggerPrefix = "";

	public static void setLoggerPrefix(String prefix) {
		loggerPrefix = prefix;
	}

	private static Logger getLogger(String name) {
		return Logger.getLogger(name.startsWith(loggerPrefix) ? name : loggerPrefix + "." + name);
	}

	public static void logInfo(String logger, String message) {
		getLogger(logger).info(message);
	}

	/** Logs the message whatever level the logger is set to. */
	public static void logAlways(String logger, String message) {
		Logger log = getLogger(logger);
		log.callAppenders(new LoggingEvent(Trace.class.getName(), log, Level.INFO, message, null));
	}

	public static void logError(String logger, String message, Throwable t) {
		getLogger(logger).error(message, t);
	}
}
