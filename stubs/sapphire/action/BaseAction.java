/* Stand-in for the host's API (the host cannot be had); see README. */
package sapphire.action;

import com.lorlatec.sapphire.DBUtil;

import java.util.HashMap;

import sapphire.util.Logger;

/** An action that the action processor runs on the session's database. */
public abstract class BaseAction {

	protected DBUtil database;
	protected Logger logger;

	/** Called by the action processor before processAction. */
	public final void setup(DBUtil database, Logger logger) {
		this.database = database;
		this.logger = logger;
	}

	/** @return 1 on success */
	public abstract int processAction(String actionid, String actionversionid, HashMap props);
}
