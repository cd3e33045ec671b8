/* Stand-in for the host's API (the host cannot be had); see README. Nothing calls more than its constructors. */
package sapphire.accessor;

import java.io.File;

public class DAMProcessor {

	public DAMProcessor(File rakFile, String connectionid) {
	}

	public DAMProcessor(String connectionid) {
	}
}
