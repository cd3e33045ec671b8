/* Stand-in for the host's API (the host cannot be had); see README. Nothing calls more than its constructors. */
package sapphire.accessor;

import java.io.File;

public class SDCProcessor {

	public SDCProcessor(File rakFile, String connectionid) {
	}

	public SDCProcessor(String connectionid) {
	}
}
