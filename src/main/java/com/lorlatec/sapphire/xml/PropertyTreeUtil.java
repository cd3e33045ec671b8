package com.lorlatec.sapphire.xml;

import com.lorlatec.sapphire.DBUtil;

import sapphire.SapphireException;

public class PropertyTreeUtil {

	/** Sets the value of a property tree at a node: updates its propertytree row, or inserts one. */
	public static void setPropertyTreeValue(DBUtil database, String nodeid, String propertytreeid, String value) throws SapphireException {
		Object[] keys = { value, propertytreeid, nodeid };
		if (database.executePreparedUpdate("UPDATE propertytree SET valuetree = ? WHERE propertytreeid = ? AND nodeid = ?", keys) == 0) {
			database.executePreparedUpdate("INSERT INTO propertytree (valuetree, propertytreeid, nodeid) VALUES (?, ?, ?)", keys);
		}
	}
}
