/* Stand-in for the host's API (the host cannot be had); see README. */
package sapphire.util;

/** Names the log that a Logger writes to; the padding lines up the names in the log. */
public class LogContext {

	final String name;
	final String padding;

	public LogContext(String name, String padding) {
		this.name = name;
		this.padding = padding;
	}
}
