/*
 * Runs inside BaseTestCase's own life cycle and calls tearDown and setUp by hand to check what
 * each of them does. Set-up provides a connectionid, a SapphireConnection on lims, the shared
 * Configuration and a database. Tear-down clears the Configuration, closes the connection and
 * clears the session, except when cachConnection keeps them in userConnectionCache. Each test
 * leaves a fresh set-up in place, so the framework's own tearDown after the test still has
 * something to tear down.
 */
package com.lorlatec.sapphire.util.junit;

import com.lorlatec.sapphire.DBUtil;
import com.lorlatec.sapphire.platform.Configuration;

import java.sql.Connection;

import sapphire.SapphireException;

/** setUp and tearDown of a stand-alone test, the connection cache and a failed logon. */
public class TestFramework extends BaseTestCase {

	public TestFramework(String name) {
		super(name);
	}

	public void testStandAloneSetUpAndTearDown() throws Exception {
		assertNotNull(connectionid);
		assertEquals(connectionid, sapphireConnection.getConnectionId());
		assertEquals("lims", sapphireConnection.getDatabaseId());
		assertSame(configuration, Configuration.getInstance());
		assertEquals(1, database.getCount("SELECT count(*) FROM sdc WHERE sdcid = 'Sample'"));

		// The old id and connection are kept so they can be checked after tear-down.
		String oldid = connectionid;
		Connection connection = database.getConnection();
		tearDown();
		assertNull(Configuration.getInstance());
		assertTrue(connection.isClosed());
		try {
			connectionProcessor.getConnectionInfo(oldid);
			fail("the session must be cleared");
		}
		catch (SapphireException e) {
			// cleared
		}
		setUp();
		// A new set-up gets a new connectionid.
		assertFalse(oldid.equals(connectionid));
	}

	public void testCachedConnectionIsReused() throws Exception {
		tearDown();
		// Starts from an empty cache with no database, so the first setUp below must create the
		// session.
		userConnectionCache.clear();
		database = null;
		cachConnection = true;
		try {
			setUp();
			String firstid = connectionid;
			DBUtil firstdb = database;
			tearDown();
			// In cached mode tear-down leaves the DBUtil connection open for reuse.
			assertFalse(firstdb.getConnection().isClosed());
			setUp();
			assertEquals(firstid, connectionid);
			// The second setUp takes the same session and the same DBUtil from the cache.
			assertSame(firstdb, database);
			assertNotNull(connectionProcessor.getConnectionInfo(firstid));
		}
		finally {
			// Tear-down in cached mode left the session, the connection, the cache and the
			// Configuration in place, so they are cleared by hand here before a normal set-up.
			cachConnection = false;
			connectionProcessor.clearConnection(connectionid);
			database.releaseConnection();
			userConnectionCache.clear();
			Configuration.clearInstance();
			setUp();
		}
	}

	public void testEmptyUserIsRefused() throws Exception {
		String id = connectionid;
		try {
			connectToSapphire("", "");
			fail("an empty user must be refused");
		}
		catch (SapphireException e) {
			// The empty user name shows up as nothing between "user:" and " on lims".
			assertTrue(e.getMessage(), e.getMessage().startsWith("Unable to get connectionid for user: on lims"));
		}
		finally {
			// Restores the id saved before the call, so tear-down works on the session this test
			// set up.
			connectionid = id;
		}
	}
}
