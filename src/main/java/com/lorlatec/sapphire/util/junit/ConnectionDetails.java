/*
 * Reads the test settings once, when the class is first loaded, from lims.* system properties with
 * defaults. A test run can therefore point at another database or server with -D options, without
 * code changes.
 */
package com.lorlatec.sapphire.util.junit;

/**
 * Where tests reach the test database and the server: system properties, with defaults for a
 * database lims (user lims, password lims) on this machine.
 */
public class ConnectionDetails {

	/**
	 * A Y/N flag kept as text, defaulting to N.
	 */
	public static final String CACH_CONNECTION = System.getProperty("lims.cachconnection", "N");
	public static final String TESTDB_DATABASEID = System.getProperty("lims.databaseid", "lims");
	public static final String TESTDB_DBMS = System.getProperty("lims.dbms", "PostgreSQL");
	public static final String TESTDB_SERVERNAME = System.getProperty("lims.dbserver", "localhost");
	public static final String TESTDB_PORT = System.getProperty("lims.dbport", "5432");
	public static final String TESTDB_SID = System.getProperty("lims.dbsid", "");
	public static final String TESTDB_SQLDATABASE = System.getProperty("lims.sqldatabase", "lims");
	public static final String TESTDB_USERNAME = System.getProperty("lims.dbuser", "lims");
	public static final String TESTDB_PASSWORD = System.getProperty("lims.dbpassword", "lims");
	/**
	 * A relative path, so it is resolved against the working directory of the test run.
	 */
	public static final String REMOTEACCESSKEY = System.getProperty("lims.rakfile", "home/lims.rak");
	/**
	 * Has no default, so it is null unless lims.home is given.
	 */
	public static final String SAPPHIRE_HOME = System.getProperty("lims.home");
	public static final String SAPPHIRE_USERNAME = System.getProperty("lims.user", "admin");
	public static final String SAPPHIRE_PASSWORD = System.getProperty("lims.password", "admin");
}
