/* Stand-in for the host's API (the host cannot be had); see README. */
package sapphire.util;

/** The host's logger, written to log4j under the context's name. */
public class Logger {

	private final org.apache.log4j.Logger log;

	public Logger(LogContext context) {
		log = org.apache.log4j.Logger.getLogger(context.name);
	}

	public void info(String message) {
		log.info(message);
	}

	public void error(String message) {
		log.error(message);
	}

	public void error(String message, Throwable t) {
		log.error(message, t);
	}

	public static void logStackTrace(Throwable t) {
		org.apache.log4j.Logger.getLogger(Logger.class).error(t.getMessage(), t);
	}
}
