/*
 * Runs the ExecuteSQL action through the server's action API, logging on before each test and
 * clearing the connection after it. One test checks the inserted row directly in the test database
 * and then removes it. The other checks that a bad statement both raises an ActionException and
 * writes an ERROR line to the log.
 */
package com.lorlatec.opal.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorlatec.sapphire.DBUtil;
import com.lorlatec.sapphire.LogCapture;
import com.lorlatec.sapphire.util.junit.ConnectionDetails;

import java.io.File;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sapphire.accessor.ActionException;
import sapphire.accessor.ActionProcessor;
import sapphire.accessor.ConnectionProcessor;

public class CommonTest {

	private final File rakFile = new File(ConnectionDetails.REMOTEACCESSKEY);
	private String connectionid;

	@Before
	public void logon() throws Exception {
		// Logs on with the rak file as admin/admin; ActionProcessor needs the returned connection
		// id.
		connectionid = new ConnectionProcessor(rakFile).getConnectionid(rakFile, "admin", "admin");
	}

	@After
	public void logoff() {
		new ConnectionProcessor().clearConnection(connectionid);
	}

	@Test
	public void executeSQLWritesTheRow() throws Exception {
		HashMap<String, String> props = new HashMap<String, String>();
		props.put("sql", "INSERT INTO units (unitsid, unitsdesc) VALUES ('EXECSQL', 'from ExecuteSQL')");
		new ActionProcessor(connectionid).processAction("ExecuteSQL", "1", props);

		DBUtil db = new DBUtil();
		db.setDatabase(ConnectionDetails.TESTDB_SERVERNAME, ConnectionDetails.TESTDB_SQLDATABASE, ConnectionDetails.TESTDB_USERNAME, ConnectionDetails.TESTDB_PASSWORD);
		try {
			assertEquals(1, db.getCount("SELECT count(*) FROM units WHERE unitsid = 'EXECSQL'"));
			// Removing the row lets the test insert it again on the next run. The finally block
			// releases the connection whether or not the count check passes.
			db.executeSQL("DELETE FROM units WHERE unitsid = 'EXECSQL'");
		}
		finally {
			db.releaseConnection();
		}
	}

	@Test
	public void badStatementIsLoggedAndRaised() throws Exception {
		HashMap<String, String> props = new HashMap<String, String>();
		props.put("sql", "INSERT INTO nosuchtable VALUES (1)");
		// The capture is open while the action runs, so the action's error line lands in it, and
		// closing it removes the appender again.
		try (LogCapture log = new LogCapture()) {
			try {
				new ActionProcessor(connectionid).processAction("ExecuteSQL", "1", props);
				fail("a bad statement must raise an ActionException");
			}
			catch (ActionException e) {
				// The exception's message doubles as the failure text, so a mismatch shows what
				// was actually raised.
				assertTrue(e.getMessage(), e.getMessage().contains("return code 2"));
			}
			assertTrue(log.toString(), log.toString().contains("ERROR ExecuteSQL Failed to execute sql 'INSERT INTO nosuchtable"));
		}
	}
}
