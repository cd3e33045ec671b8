/* Stand-in for the host's API (the host cannot be had); see README. */
package sapphire.accessor;

import com.lorlatec.sapphire.DBUtil;
import com.lorlatec.sapphire.services.SapphireConnection;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import sapphire.SapphireException;
import sapphire.action.BaseAction;
import sapphire.util.ActionBlock;
import sapphire.util.LogContext;
import sapphire.util.Logger;

/**
 * Runs actions in this process on the session's database. The action table names the class of
 * each action id; props that the action writes stay in the caller's map.
 */
public class ActionProcessor {

	private final String connectionid;

	public ActionProcessor(File rakFile, String connectionid) {
		this(connectionid);
	}

	public ActionProcessor(String connectionid) {
		this.connectionid = connectionid;
	}

	public void processAction(String actionid, String actionversionid, HashMap props) throws ActionException {
		SapphireConnection session = session();
		String javaclass;
		try (PreparedStatement statement = session.getConnection().prepareStatement("SELECT javaclass FROM action WHERE actionid = ?")) {
			statement.setString(1, actionid);
			ResultSet rs = statement.executeQuery();
			if (!rs.next()) throw new ActionException("Unknown action " + actionid);
			javaclass = rs.getString(1);
		}
		catch (ActionException e) {
			throw e;
		}
		catch (Exception e) {
			throw new ActionException("Failed to find action " + actionid + ": " + e.getMessage(), e);
		}
		run(session, javaclass, actionid, actionversionid, props);
	}

	public void processActionClass(String className, HashMap props) throws ActionException {
		run(session(), className, className, "1", props);
	}

	public void processActionBlock(ActionBlock block) throws ActionException {
		for (Map.Entry<String, String[]> action : block.actions.entrySet()) {
			processAction(action.getValue()[0], action.getValue()[1], block.props.get(action.getKey()));
		}
	}

	private SapphireConnection session() throws ActionException {
		try {
			return ConnectionProcessor.session(connectionid);
		}
		catch (SapphireException e) {
			throw new ActionException(e.getMessage(), e);
		}
	}

	private static void run(SapphireConnection session, String javaclass, String actionid, String actionversionid, HashMap props) throws ActionException {
		int rc;
		synchronized (session) {
			DBUtil database = new DBUtil();
			database.setConnection(session);
			try {
				BaseAction action = (BaseAction) Class.forName(javaclass).getDeclaredConstructor().newInstance();
				action.setup(database, new Logger(new LogContext(actionid, "")));
				rc = action.processAction(actionid, actionversionid, props);
			}
			catch (Exception e) {
				throw new ActionException("Action " + actionid + " failed: " + e.getMessage(), e);
			}
			finally {
				database.reset();
			}
		}
		if (rc != 1) throw new ActionException("Action " + actionid + " failed with return code " + rc);
	}
}
