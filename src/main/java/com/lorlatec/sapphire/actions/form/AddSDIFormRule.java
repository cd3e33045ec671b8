/*
 * Inserts one sdiformrule row built from the action's properties and, when the SDC is ParamList or
 * WorkItem, sets createworksheetrule to 'Y' on the matching paramlist or workitem row. It returns
 * 1 when every statement succeeds and 2 after logging the first one that throws.
 */
package com.lorlatec.sapphire.actions.form;

import java.util.HashMap;

import sapphire.action.BaseAction;
import sapphire.xml.PropertyList;

/**
 * Adds the form rule of an SDI (an sdiformrule row). A ParamList or a WorkItem with a form rule
 * gets createworksheetrule 'Y'.
 */
public class AddSDIFormRule extends BaseAction {

	@Override
	@SuppressWarnings("rawtypes")
	public int processAction(String actionid, String actionversionid, HashMap props) {
		PropertyList rule = new PropertyList();
		rule.putAll(props);
		String sdcid = rule.getProperty("sdcid");
		String keyid1 = rule.getProperty("keyid1");
		// An empty keyid2 or keyid3 is stored as the literal "(null)", and the ParamList update
		// matches on that same value. For example, a ParamList rule with keyid2 "1" and no keyid3
		// updates the row whose variantid is "(null)".
		String keyid2 = rule.getProperty("keyid2").length() > 0 ? rule.getProperty("keyid2") : "(null)";
		String keyid3 = rule.getProperty("keyid3").length() > 0 ? rule.getProperty("keyid3") : "(null)";
		try {
			database.executePreparedUpdate("INSERT INTO sdiformrule (sdcid, keyid1, keyid2, keyid3, formid, formversionid, forminstance, propsmatch) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] { sdcid, keyid1, keyid2, keyid3, rule.getProperty("formid"), rule.getProperty("formversionid"), rule.getProperty("forminstance"), rule.getProperty("propsmatch") });
			if ("ParamList".equals(sdcid)) {
				database.executePreparedUpdate("UPDATE paramlist SET createworksheetrule = 'Y' WHERE paramlistid = ? AND paramlistversionid = ? AND variantid = ?", new Object[] { keyid1, keyid2, keyid3 });
			}
			else if ("WorkItem".equals(sdcid)) {
				database.executePreparedUpdate("UPDATE workitem SET createworksheetrule = 'Y' WHERE workitemid = ?", new Object[] { keyid1 });
			}
		}
		catch (Exception e) {
			logger.error("Failed to add the form rule of " + sdcid + " " + keyid1, e);
			// The insert may already have run when an update throws; this path still returns 2.
			return 2;
		}
		return 1;
	}
}
