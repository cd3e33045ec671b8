/* Stand-in for the host's API (the host cannot be had); see README. */
package sapphire;

public class SapphireException extends Exception {

	public SapphireException(String message) {
		super(message);
	}

	public SapphireException(String message, Throwable cause) {
		super(message, cause);
	}
}
