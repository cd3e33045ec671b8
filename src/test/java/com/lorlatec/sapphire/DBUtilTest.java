/*
 * Tests DBUtil against the real test database named in ConnectionDetails. Each test opens a
 * connection, starts and ends with no units rows whose id begins with DBU, and releases the
 * connection afterwards. The tests cover writing and reading rows, SQL errors surfacing as
 * SapphireException with the offending name in the message, and which connections
 * releaseConnection closes.
 */
package com.lorlatec.sapphire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorlatec.sapphire.platform.SapphireDatabase;
import com.lorlatec.sapphire.services.SapphireConnection;
import com.lorlatec.sapphire.util.junit.ConnectionDetails;

import java.sql.Connection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sapphire.SapphireException;

public class DBUtilTest {

	private DBUtil db;

	/**
	 * Shared by setUp and by the release test, which needs extra connections of its own.
	 */
	static DBUtil open() throws SapphireException {
		DBUtil db = new DBUtil();
		db.setDatabase(ConnectionDetails.TESTDB_SERVERNAME, ConnectionDetails.TESTDB_SQLDATABASE, ConnectionDetails.TESTDB_USERNAME, ConnectionDetails.TESTDB_PASSWORD);
		return db;
	}

	@Before
	public void setUp() throws Exception {
		db = open();
		// Clearing before each test as well as after lets a test start clean even when an earlier
		// run stopped before tearDown.
		db.executeSQL("DELETE FROM units WHERE unitsid LIKE 'DBU%'");
	}

	@After
	public void tearDown() throws Exception {
		db.executeSQL("DELETE FROM units WHERE unitsid LIKE 'DBU%'");
		db.releaseConnection();
	}

	@Test
	public void writesAndReadsRows() throws Exception {
		db.executeSQL("INSERT INTO units (unitsid) VALUES ('DBU1')");
		// The quotes in O'Brien's go through a bound parameter, so they need no SQL escaping.
		assertEquals(1, db.executePreparedUpdate("INSERT INTO units (unitsid, unitsdesc) VALUES (?, ?)", new String[] { "DBU2", "O'Brien's unit" }));
		// Returns the number of changed rows, which is both DBU rows. DBU1 has no description, and
		// the read below expects "" for it, while DBU2's description gains the '!'.
		assertEquals(2, db.executeUpdate("UPDATE units SET unitsdesc = unitsdesc || '!' WHERE unitsid LIKE 'DBU%'"));
		assertEquals(2, db.getCount("SELECT count(*) FROM units WHERE unitsid LIKE 'DBU%'"));

		// Ordering by id puts DBU1 before DBU2. getNext steps through the rows and returns false
		// after the last one.
		db.createResultSet("SELECT unitsid, unitsdesc FROM units WHERE unitsid LIKE 'DBU%' ORDER BY unitsid");
		assertTrue(db.getNext());
		assertEquals("DBU1", db.getString("unitsid"));
		assertEquals("", db.getString("unitsdesc"));
		assertTrue(db.getNext());
		assertEquals("O'Brien's unit!", db.getString("unitsdesc"));
		assertFalse(db.getNext());
	}

	@Test
	public void sqlErrorsAreSapphireExceptions() {
		try {
			db.executeSQL("INSERT INTO nosuchtable VALUES (1)");
			fail("expected a SapphireException");
		}
		catch (SapphireException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("nosuchtable"));
		}
		try {
			db.createResultSet("SELECT nosuchcolumn FROM units");
			fail("expected a SapphireException");
		}
		catch (SapphireException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("nosuchcolumn"));
		}
	}

	@Test
	public void releaseClosesAllButTheSessionsConnection() throws Exception {
		// First case: a connection wrapped in a SapphireConnection belongs to the session, so
		// releaseConnection must leave it open, and the test closes it itself.
		Connection session = open().getConnection();
		DBUtil sessions = new DBUtil();
		sessions.setConnection(new SapphireConnection(session, new SapphireDatabase()));
		sessions.releaseConnection();
		assertFalse(session.isClosed());
		session.close();

		// Second case: a bare connection handed in with its DBMS name is released by closing it.
		Connection handed = open().getConnection();
		DBUtil handedIn = new DBUtil();
		handedIn.setConnection("PostgreSQL", handed);
		handedIn.releaseConnection();
		assertTrue(handed.isClosed());
	}
}
