/* Stand-in for the host's API (the host cannot be had); see README. */
package sapphire.util;

import java.util.ArrayList;
import java.util.HashMap;

/** Rows of named columns. */
public class DataSet {

	private final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

	public int addRow() {
		rows.add(new HashMap<String, String>());
		return rows.size() - 1;
	}

	public int getRowCount() {
		return rows.size();
	}

	public void setString(int row, String column, String value) {
		rows.get(row).put(column, value);
	}

	/** The value of a column, "" when it has none. */
	public String getString(int row, String column) {
		String value = rows.get(row).get(column);
		return value == null ? "" : value;
	}
}
