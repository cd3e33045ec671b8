package com.lorlatec.sapphire;

import com.lorlatec.sapphire.services.SapphireConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import sapphire.SapphireException;

/**
 * JDBC access on one connection: a session's (setConnection(SapphireConnection)), which stays open, or
 * one handed in (setConnection(String, Connection)) or opened here (setDatabase), which releaseConnection closes.
 */
public class DBUtil {

	private Connection connection;
	private boolean ownConnection = false;
	private ResultSet resultSet;
	private final ArrayList<Statement> statements = new ArrayList<Statement>();

	public void setConnection(String dbms, Connection connection) {
		this.connection = connection;
		this.ownConnection = true;
	}

	public void setConnection(SapphireConnection sapphireConnection) {
		setConnection(sapphireConnection.getSapphireDatabase().getDbms(), sapphireConnection.getConnection());
		this.ownConnection = false;
	}

	/** Opens a PostgreSQL database; server may be "host" or "host:port". */
	public void setDatabase(String server, String database, String user, String password) throws SapphireException {
		open("jdbc:postgresql://" + server + "/" + database + "?stringtype=unspecified", user, password);
	}

	/** Opens an Oracle database by its SID. */
	public void setDatabase(String server, String port, String sid, String user, String password) throws SapphireException {
		open("jdbc:oracle:thin:@" + server + ":" + port + ":" + sid, user, password);
	}

	private void open(String url, String user, String password) throws SapphireException {
		try {
			connection = DriverManager.getConnection(url, user, password);
			ownConnection = true;
		}
		catch (SQLException e) {
			throw new SapphireException("Failed to connect to " + url + ": " + e.getMessage(), e);
		}
	}

	public Connection getConnection() {
		return connection;
	}

	/** Runs a query whose rows getNext and getString then read. */
	public ResultSet createResultSet(String sql) throws SapphireException {
		try {
			Statement statement = connection.createStatement();
			statements.add(statement);
			resultSet = statement.executeQuery(sql);
			return resultSet;
		}
		catch (SQLException e) {
			throw new SapphireException("Failed to execute query '" + sql + "': " + e.getMessage(), e);
		}
	}

	public boolean getNext() throws SapphireException {
		try {
			return resultSet != null && resultSet.next();
		}
		catch (SQLException e) {
			throw new SapphireException("Failed to read the next row: " + e.getMessage(), e);
		}
	}

	/** The column's value in the current row, "" when null. */
	public String getString(String column) throws SapphireException {
		try {
			String value = resultSet.getString(column);
			return value == null ? "" : value;
		}
		catch (SQLException e) {
			throw new SapphireException("Failed to read column " + column + ": " + e.getMessage(), e);
		}
	}

	/** The number in the first column of the query's first row. */
	public int getCount(String sql) throws SapphireException {
		try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			return rs.next() ? rs.getInt(1) : 0;
		}
		catch (SQLException e) {
			throw new SapphireException("Failed to execute query '" + sql + "': " + e.getMessage(), e);
		}
	}

	public void executeSQL(String sql) throws SapphireException {
		executeUpdate(sql);
	}

	public int executeUpdate(String sql) throws SapphireException {
		try (Statement statement = connection.createStatement()) {
			statement.execute(sql);
			return statement.getUpdateCount();
		}
		catch (SQLException e) {
			throw new SapphireException("Failed to execute '" + sql + "': " + e.getMessage(), e);
		}
	}

	/** Runs a statement with its values bound to the ? markers in order. */
	public int executePreparedUpdate(String sql, Object[] values) throws SapphireException {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			return statement.executeUpdate();
		}
		catch (SQLException e) {
			throw new SapphireException("Failed to execute '" + sql + "': " + e.getMessage(), e);
		}
	}

	public void closeResultSets() {
		for (Statement statement : statements) {
			try {
				statement.close();
			}
			catch (SQLException e) {
				// already closed
			}
		}
		statements.clear();
		resultSet = null;
	}

	public void reset() {
		closeResultSets();
	}

	/** Closes the connection unless it is a session's, which stays open. */
	public void releaseConnection() {
		closeResultSets();
		if (ownConnection && connection != null) {
			try {
				connection.close();
			}
			catch (SQLException e) {
				// nothing more to release
			}
		}
		connection = null;
	}
}
