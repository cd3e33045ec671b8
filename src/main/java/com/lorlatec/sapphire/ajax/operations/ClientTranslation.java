package com.lorlatec.sapphire.ajax.operations;

import org.json.JSONObject;

import sapphire.util.DataSet;

public class ClientTranslation {

	/**
	 * The translations of a DataSet (columns key and value) as JavaScript that sets the variable
	 * translations, optionally within a script tag.
	 */
	public static String generateJSTranslations(String language, DataSet transTable, boolean scriptTag) {
		JSONObject translations = new JSONObject();
		for (int i = 0; transTable != null && i < transTable.getRowCount(); i++) {
			translations.put(transTable.getString(i, "key"), transTable.getString(i, "value"));
		}
		String js = "var translations = " + translations.toString() + ";";
		return scriptTag ? "<script>" + js + "</script>" : js;
	}
}
