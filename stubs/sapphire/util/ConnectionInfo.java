/* Stand-in for the host's API (the host cannot be had); see README. */
package sapphire.util;

import com.lorlatec.sapphire.platform.SapphireDatabase;

/** Which database a connection works on. */
public class ConnectionInfo {

	private final SapphireDatabase database;

	public ConnectionInfo(SapphireDatabase database) {
		this.database = database;
	}

	public String getDatabaseId() {
		return database.getDatabaseId();
	}
}
