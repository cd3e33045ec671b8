/* Stand-in for the host's API (the host cannot be had); see README. */
package sapphire.accessor;

import sapphire.SapphireException;

public class ActionException extends SapphireException {

	public ActionException(String message) {
		super(message);
	}

	public ActionException(String message, Throwable cause) {
		super(message, cause);
	}
}
