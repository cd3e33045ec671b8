/* Stand-in for the host's API (the host cannot be had); see README. Nothing calls more than its constructors. */
package sapphire.accessor;

import java.io.File;

public class SequenceProcessor {

	public SequenceProcessor(File rakFile, String connectionid) {
	}

	public SequenceProcessor(String connectionid) {
	}
}
