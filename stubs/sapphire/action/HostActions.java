/* Stand-in for the host's API (the host cannot be had); see README. */
package sapphire.action;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import sapphire.SapphireException;
import sapphire.util.StringUtil;

/**
 * The host's SDI actions, on the tables that the sdc rows (sdcid, tableid, keycolid1..3) and the
 * sdclink rows (sdcid, linkid, tableid) name: AddSDI, AddOrEditSDI, DeleteSDI, AddSDIDetail,
 * AddDataSet, AddDataItem and EnterDataItem. Props that name a column of the table are stored.
 */
public class HostActions extends BaseAction {

	private static final String[] DATAKEYS = { "sdcid", "keyid1", "keyid2", "keyid3", "paramlistid", "paramlistversionid", "variantid", "dataset" };

	@Override
	public int processAction(String actionid, String actionversionid, HashMap props) {
		try {
			if (actionid.equals("AddSDI")) addSDI(props);
			else if (actionid.equals("AddOrEditSDI")) addOrEditSDI(props);
			else if (actionid.equals("DeleteSDI")) deleteSDI(props);
			else if (actionid.equals("AddSDIDetail")) addSDIDetail(props);
			else if (actionid.equals("AddDataSet")) addDataSet(props);
			else if (actionid.equals("AddDataItem")) addDataItem(props);
			else if (actionid.equals("EnterDataItem")) enterDataItem(props);
			else throw new SapphireException("Unknown action " + actionid);
			return 1;
		}
		catch (Exception e) {
			logger.error(actionid + " failed: " + e.getMessage(), e);
			return 2;
		}
	}

	/** tableid and keycolid1..3 of an SDC. */
	private String[] sdc(String sdcid) throws SQLException, SapphireException {
		List<String[]> rows = query("SELECT tableid, keycolid1, keycolid2, keycolid3 FROM sdc WHERE sdcid = ?", sdcid);
		if (rows.isEmpty()) throw new SapphireException("Unknown SDC " + sdcid);
		return rows.get(0);
	}

	private static String prop(HashMap props, String name) {
		Object value = props.get(name);
		return value == null ? "" : String.valueOf(value);
	}

	/** The SDI's key i (1 to 3): keyid<i>, else the key column's own prop; keys 2 and 3 default to "(null)". */
	private static String key(HashMap props, String[] sdc, int i) {
		String value = prop(props, "keyid" + i);
		if (value.length() == 0 && sdc[i] != null) value = prop(props, sdc[i]);
		return value.length() == 0 && i > 1 ? "(null)" : value;
	}

	private void addSDI(HashMap props) throws SQLException, SapphireException {
		String[] sdc = sdc(prop(props, "sdcid"));
		LinkedHashMap<String, Object> template = new LinkedHashMap<String, Object>();
		if (prop(props, "templatekeyid1").length() > 0) {
			HashMap<String, String> keys = new HashMap<String, String>();
			for (int i = 1; i <= 3; i++) {
				String key = prop(props, "templatekeyid" + i);
				keys.put("keyid" + i, key.length() > 0 ? key : "(null)");
			}
			List<LinkedHashMap<String, Object>> rows = rows("SELECT * FROM " + sdc[0] + " WHERE " + keyWhere(sdc, keys), keyValues(sdc, keys));
			if (rows.isEmpty()) throw new SapphireException("Template " + prop(props, "templatekeyid1") + " not found");
			template = rows.get(0);
		}
		int copies = prop(props, "copies").length() > 0 ? Integer.parseInt(prop(props, "copies")) : 1;
		String keyid1 = key(props, sdc, 1);
		ArrayList<String> newkeys = new ArrayList<String>();
		for (int n = 0; n < (keyid1.length() > 0 ? 1 : copies); n++) {
			String key = keyid1.length() > 0 ? keyid1 : newKey(sdc, prop(props, "sdcid"));
			LinkedHashMap<String, Object> row = new LinkedHashMap<String, Object>(template);
			row.putAll(columnProps(sdc[0], props));
			row.put(sdc[1], key);
			for (int i = 2; i <= 3; i++) {
				if (sdc[i] != null) row.put(sdc[i], key(props, sdc, i));
			}
			insert(sdc[0], row);
			newkeys.add(key);
		}
		props.put("newkeyid1", String.join(";", newkeys));
		props.put("newkeyid2", key(props, sdc, 2));
		props.put("newkeyid3", key(props, sdc, 3));
	}

	/** A key that the table does not hold yet: the SDC id and a number. */
	private String newKey(String[] sdc, String sdcid) throws SQLException {
		int n = Integer.parseInt(query("SELECT count(*) FROM " + sdc[0]).get(0)[0]);
		while (!query("SELECT 1 FROM " + sdc[0] + " WHERE " + sdc[1] + " = ?", sdcid + "-" + n).isEmpty()) n++;
		return sdcid + "-" + n;
	}

	private void addOrEditSDI(HashMap props) throws SQLException, SapphireException {
		String[] sdc = sdc(prop(props, "sdcid"));
		String where = keyWhere(sdc, props);
		if (query("SELECT 1 FROM " + sdc[0] + " WHERE " + where, keyValues(sdc, props)).isEmpty()) {
			addSDI(props);
			return;
		}
		LinkedHashMap<String, Object> columns = columnProps(sdc[0], props);
		for (int i = 1; i <= 3; i++) columns.remove(sdc[i]);
		if (columns.isEmpty()) return;
		ArrayList<Object> values = new ArrayList<Object>(columns.values());
		for (String key : keyValues(sdc, props)) values.add(key);
		database.executePreparedUpdate("UPDATE " + sdc[0] + " SET " + String.join(" = ?, ", columns.keySet()) + " = ? WHERE " + where, values.toArray());
		props.put("newkeyid1", key(props, sdc, 1));
	}

	private void deleteSDI(HashMap props) throws SQLException, SapphireException {
		String[] sdc = sdc(prop(props, "sdcid"));
		database.executePreparedUpdate("DELETE FROM " + sdc[0] + " WHERE " + keyWhere(sdc, props), keyValues(sdc, props));
	}

	/** Matches key 1 and each other key that props give. */
	private static String keyWhere(String[] sdc, HashMap props) {
		StringBuilder where = new StringBuilder(sdc[1] + " = ?");
		for (int i = 2; i <= 3; i++) {
			if (sdc[i] != null && prop(props, "keyid" + i).length() > 0) where.append(" AND ").append(sdc[i]).append(" = ?");
		}
		return where.toString();
	}

	private static String[] keyValues(String[] sdc, HashMap props) {
		ArrayList<String> values = new ArrayList<String>();
		values.add(key(props, sdc, 1));
		for (int i = 2; i <= 3; i++) {
			if (sdc[i] != null && prop(props, "keyid" + i).length() > 0) values.add(prop(props, "keyid" + i));
		}
		return values.toArray(new String[0]);
	}

	private void addSDIDetail(HashMap props) throws SQLException, SapphireException {
		String[] sdc = sdc(prop(props, "sdcid"));
		List<String[]> link = query("SELECT tableid FROM sdclink WHERE sdcid = ? AND linkid = ?", prop(props, "sdcid"), prop(props, "linkid"));
		if (link.isEmpty()) throw new SapphireException("Unknown link " + prop(props, "linkid") + " of SDC " + prop(props, "sdcid"));
		LinkedHashMap<String, Object> row = columnProps(link.get(0)[0], props);
		for (int i = 1; i <= 3; i++) {
			if (sdc[i] != null) row.put(sdc[i], key(props, sdc, i));
		}
		insert(link.get(0)[0], row);
	}

	private void addDataSet(HashMap props) throws SQLException {
		LinkedHashMap<String, Object> row = dataKeys(props, 0);
		row.remove("dataset");
		String next = query("SELECT coalesce(max(dataset), 0) + 1 FROM sdidata WHERE " + String.join(" = ? AND ", row.keySet()) + " = ?",
				row.values().toArray(new String[0])).get(0)[0];
		row.put("dataset", next);
		insert("sdidata", row);
		props.put("dataset", next);
	}

	private void addDataItem(HashMap props) throws SQLException {
		int replicates = prop(props, "numreplicate").length() > 0 ? Integer.parseInt(prop(props, "numreplicate")) : 1;
		for (int r = 1; r <= replicates; r++) {
			LinkedHashMap<String, Object> row = dataKeys(props, 0);
			row.put("paramid", prop(props, "paramid"));
			row.put("paramtype", prop(props, "paramtype"));
			row.put("replicateid", String.valueOf(r));
			row.put("datatypes", prop(props, "datatypes"));
			insert("sdidataitem", row);
		}
	}

	/** Enters each value of the ";" list enteredtext into the data item at the same place of the other lists. */
	private void enterDataItem(HashMap props) throws SQLException, SapphireException {
		String[] values = StringUtil.split(prop(props, "enteredtext"), ";");
		for (int i = 0; i < values.length; i++) {
			LinkedHashMap<String, Object> row = dataKeys(props, i);
			row.put("paramid", part(props, "paramid", i));
			row.put("paramtype", part(props, "paramtype", i));
			row.put("replicateid", part(props, "replicateid", i));
			ArrayList<Object> args = new ArrayList<Object>();
			args.add(values[i]);
			args.addAll(row.values());
			if (database.executePreparedUpdate("UPDATE sdidataitem SET enteredtext = ? WHERE " + String.join(" = ? AND ", row.keySet()) + " = ?", args.toArray()) == 0) {
				throw new SapphireException("No data item " + row);
			}
		}
	}

	/** The data keys at place i of their ";" lists. */
	private static LinkedHashMap<String, Object> dataKeys(HashMap props, int i) {
		LinkedHashMap<String, Object> row = new LinkedHashMap<String, Object>();
		for (String key : DATAKEYS) {
			String value = part(props, key, i);
			row.put(key, value.length() == 0 && key.startsWith("keyid") ? "(null)" : value);
		}
		return row;
	}

	/** Place i of a ";" list; a list of one value serves every place. */
	private static String part(HashMap props, String name, int i) {
		String[] parts = StringUtil.split(prop(props, name), ";");
		return parts.length == 0 ? "" : parts[parts.length == 1 ? 0 : i];
	}

	/** The props that name a column of the table. */
	private LinkedHashMap<String, Object> columnProps(String table, HashMap props) throws SQLException {
		LinkedHashMap<String, Object> columns = new LinkedHashMap<String, Object>();
		try (PreparedStatement statement = connection().prepareStatement("SELECT * FROM " + table + " WHERE 1 = 0")) {
			ResultSetMetaData meta = statement.executeQuery().getMetaData();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				String column = meta.getColumnName(i).toLowerCase();
				if (props.containsKey(column)) columns.put(column, prop(props, column));
			}
		}
		return columns;
	}

	private void insert(String table, LinkedHashMap<String, Object> row) throws SQLException {
		try {
			database.executePreparedUpdate("INSERT INTO " + table + " (" + String.join(", ", row.keySet()) + ") VALUES (" + StringUtil.repeat(", ?", row.size()).substring(2) + ")", row.values().toArray());
		}
		catch (SapphireException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	private Connection connection() {
		return database.getConnection();
	}

	private List<String[]> query(String sql, String... values) throws SQLException {
		ArrayList<String[]> result = new ArrayList<String[]>();
		for (LinkedHashMap<String, Object> row : rows(sql, values)) {
			result.add(row.values().stream().map(v -> v == null ? null : String.valueOf(v)).toArray(String[]::new));
		}
		return result;
	}

	private List<LinkedHashMap<String, Object>> rows(String sql, String... values) throws SQLException {
		ArrayList<LinkedHashMap<String, Object>> result = new ArrayList<LinkedHashMap<String, Object>>();
		try (PreparedStatement statement = connection().prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) statement.setString(i + 1, values[i]);
			ResultSet rs = statement.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				LinkedHashMap<String, Object> row = new LinkedHashMap<String, Object>();
				for (int i = 1; i <= meta.getColumnCount(); i++) row.put(meta.getColumnName(i).toLowerCase(), rs.getObject(i));
				result.add(row);
			}
		}
		return result;
	}
}
