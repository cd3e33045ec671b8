/*
 * Plain holder for one database's description: an id plus the JNDI name, DBMS, server, SQL
 * database, connection key, port and SID. Each value is a string read and written through its own
 * getter and setter. Nothing is checked or defaulted, so any value never set reads as null, and
 * the port is kept as text rather than as a number.
 */
package com.lorlatec.sapphire.platform;

/** A database the server works on, as databaselist describes it. */
public class SapphireDatabase {

	/**
	 * Other code tells databases apart by this id; SapphireConnection.getDatabaseId and the
	 * crawler's error messages read it.
	 */
	private String databaseId;
	private String jndiname;
	private String dbms;
	private String dbServer;
	private String sqlDatabase;
	private String dbConnectionKey;
	private String port;
	private String sid;

	public String getDatabaseId() { return databaseId; }
	public void setDatabaseId(String databaseId) { this.databaseId = databaseId; }
	public String getJndiname() { return jndiname; }
	public void setJndiname(String jndiname) { this.jndiname = jndiname; }
	public String getDbms() { return dbms; }
	public void setDbms(String dbms) { this.dbms = dbms; }
	public String getDbServer() { return dbServer; }
	public void setDbServer(String dbServer) { this.dbServer = dbServer; }
	public String getSqlDatabase() { return sqlDatabase; }
	public void setSqlDatabase(String sqlDatabase) { this.sqlDatabase = sqlDatabase; }
	public String getDbConnectionKey() { return dbConnectionKey; }
	public void setDbConnectionKey(String dbConnectionKey) { this.dbConnectionKey = dbConnectionKey; }
	public String getPort() { return port; }
	public void setPort(String port) { this.port = port; }
	public String getSid() { return sid; }
	public void setSid(String sid) { this.sid = sid; }
}
