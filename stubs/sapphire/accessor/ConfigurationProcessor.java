/* Stand-in for the host's API (the host cannot be had); see README. Nothing calls more than its constructors. */
package sapphire.accessor;

import java.io.File;

public class ConfigurationProcessor {

	public ConfigurationProcessor(File rakFile, String connectionid) {
	}

	public ConfigurationProcessor(String connectionid) {
	}
}
