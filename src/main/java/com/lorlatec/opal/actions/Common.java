/*
 * Runs a named action for the action framework: the id ExecuteSQL sends the props entry sql to the
 * database and returns the resulting code.
 */
package com.lorlatec.opal.actions;

import java.util.HashMap;

import sapphire.action.BaseAction;

public class Common extends BaseAction {

	@Override
	@SuppressWarnings("rawtypes")
	public int processAction(String actionid, String actionversionid, HashMap props) {
		// Any other action id does nothing and still returns 1.
		int rc = 1;
		
		if (actionid.equals("ExecuteSQL")) rc = doExecuteSQL(props);
		
		return rc;
	}

	// returns 1 on success, 2 on failure
	private int doExecuteSQL(HashMap props) {
		int result = 1;
		
		try { 
			database.executeSQL((String)props.get("sql")); 
		}
		catch (Exception e) { 
			logger.error("Failed to execute sql '" + props.get("sql") + "'", e);
			result = 2;
		}
		
		return result;
	}
}
