/* Stand-in for the host's API (the host cannot be had); see README. */
package sapphire.util;

import java.util.HashMap;
import java.util.LinkedHashMap;

/** Named actions that an ActionProcessor runs in the order they were set. */
public class ActionBlock {

	public final LinkedHashMap<String, String[]> actions = new LinkedHashMap<String, String[]>();
	public final HashMap<String, HashMap> props = new HashMap<String, HashMap>();

	public void setAction(String name, String actionid, String actionversionid, HashMap actionProps) {
		actions.put(name, new String[] { actionid, actionversionid });
		props.put(name, actionProps);
	}

	/** A property of a named action after the block ran, "" when absent. */
	public String getActionProperty(String name, String property) {
		HashMap actionProps = props.get(name);
		Object value = actionProps == null ? null : actionProps.get(property);
		return value == null ? "" : String.valueOf(value);
	}
}
