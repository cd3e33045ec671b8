/* Stand-in for the host's API (the host cannot be had); see README. */
package sapphire.accessor;

import com.lorlatec.sapphire.DBUtil;
import com.lorlatec.sapphire.platform.SapphireDatabase;
import com.lorlatec.sapphire.services.SapphireConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;
import java.util.UUID;

import sapphire.SapphireException;
import sapphire.util.ConnectionInfo;

/**
 * The host's sessions, kept in this process. A logon opens a JDBC connection on the database that
 * the rak file (a properties file: databaseid, dbms, server, database, user, password) names;
 * with no rak file, on the database of the sessions already open. There is no sign-in service:
 * any user that is not empty is let on.
 */
public class ConnectionProcessor {

	private static final HashMap<String, SapphireConnection> sessions = new HashMap<String, SapphireConnection>();
	private static final HashMap<String, Properties> sessionSettings = new HashMap<String, Properties>();

	private final String connectionid;

	public ConnectionProcessor() {
		this((String) null);
	}

	public ConnectionProcessor(File rakFile) {
		this((String) null);
	}

	public ConnectionProcessor(File rakFile, String connectionid) {
		this(connectionid);
	}

	public ConnectionProcessor(String connectionid) {
		this.connectionid = connectionid;
	}

	/** Opens a session and gives its id; null for an empty user. */
	public String getConnectionid(File rakFile, String userid, String password) throws SapphireException {
		if (userid == null || userid.length() == 0) return null;
		Properties settings = rakFile != null ? readRakFile(rakFile) : openSettings();
		SapphireDatabase database = new SapphireDatabase();
		database.setDatabaseId(settings.getProperty("databaseid"));
		database.setDbms(settings.getProperty("dbms"));
		database.setDbServer(settings.getProperty("server"));
		database.setSqlDatabase(settings.getProperty("database"));
		DBUtil db = new DBUtil();
		db.setDatabase(settings.getProperty("server"), settings.getProperty("database"), settings.getProperty("user"), settings.getProperty("password"));
		try {
			db.getConnection().setAutoCommit(true);
		}
		catch (SQLException e) {
			throw new SapphireException("Failed to open a session: " + e.getMessage(), e);
		}
		SapphireConnection session = new SapphireConnection(db.getConnection(), database);
		String id = UUID.randomUUID().toString();
		session.setConnectionId(id);
		session.setConnectionInfo(new ConnectionInfo(database));
		synchronized (sessions) {
			sessions.put(id, session);
			sessionSettings.put(id, settings);
		}
		return id;
	}

	private static Properties readRakFile(File rakFile) throws SapphireException {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(rakFile)) {
			settings.load(in);
		}
		catch (IOException e) {
			throw new SapphireException("Failed to read remote access key " + rakFile + ": " + e.getMessage(), e);
		}
		return settings;
	}

	private static Properties openSettings() throws SapphireException {
		synchronized (sessions) {
			if (sessionSettings.isEmpty()) throw new SapphireException("No rak file and no open session to take the database from");
			return sessionSettings.values().iterator().next();
		}
	}

	public ConnectionInfo getConnectionInfo(String connectionid) throws SapphireException {
		return session(connectionid).getConnectionInfo();
	}

	/** The session of this processor's connection id. */
	public SapphireConnection getSapphireConnection() throws SapphireException {
		return session(connectionid);
	}

	/** Ends a session and closes its connection. */
	public void clearConnection(String connectionid) {
		SapphireConnection session;
		synchronized (sessions) {
			session = sessions.remove(connectionid);
			sessionSettings.remove(connectionid);
		}
		if (session != null) {
			try {
				session.getConnection().close();
			}
			catch (SQLException e) {
				// the session is gone either way
			}
		}
	}

	static SapphireConnection session(String connectionid) throws SapphireException {
		synchronized (sessions) {
			SapphireConnection session = sessions.get(connectionid);
			if (session == null) throw new SapphireException("No session for connection id " + connectionid);
			return session;
		}
	}
}
