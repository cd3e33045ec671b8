/*
 * Bundles a JDBC connection with the database it belongs to. The two are fixed at construction,
 * while the connection info, tool and connection id are set later through setters. The database id
 * is not stored here but read through to the SapphireDatabase on each call.
 */
package com.lorlatec.sapphire.services;

import com.lorlatec.sapphire.platform.SapphireDatabase;

import java.sql.Connection;

import sapphire.util.ConnectionInfo;

/** A logged on session: its JDBC connection, its database and its connection id. */
public class SapphireConnection {

	private final Connection connection;
	private final SapphireDatabase sapphireDatabase;
	private ConnectionInfo connectionInfo;
	private String tool;
	private String connectionId;

	public SapphireConnection(Connection connection, SapphireDatabase sapphireDatabase) {
		this.connection = connection;
		this.sapphireDatabase = sapphireDatabase;
	}

	public Connection getConnection() { return connection; }
	public SapphireDatabase getSapphireDatabase() { return sapphireDatabase; }
	/**
	 * Gives null for a database whose id was never set, as with the new SapphireDatabase() used in
	 * DBUtilTest. A null database makes this throw NullPointerException.
	 */
	public String getDatabaseId() { return sapphireDatabase.getDatabaseId(); }
	public ConnectionInfo getConnectionInfo() { return connectionInfo; }
	public void setConnectionInfo(ConnectionInfo connectionInfo) { this.connectionInfo = connectionInfo; }
	public void setTool(String tool) { this.tool = tool; }
	public String getConnectionId() { return connectionId; }
	public void setConnectionId(String connectionId) { this.connectionId = connectionId; }
}
