/* Stand-in for the host's API (the host cannot be had); see README. */
package sapphire.xml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** A map of named properties: text values, nested PropertyLists and PropertyListCollections. */
public class PropertyList extends HashMap<String, Object> {

	public PropertyList() {
	}

	public PropertyList(JSONObject json) {
		for (String key : json.keySet()) {
			Object value = json.get(key);
			if (value instanceof JSONObject) {
				put(key, new PropertyList((JSONObject) value));
			}
			else if (value instanceof JSONArray) {
				PropertyListCollection collection = new PropertyListCollection();
				JSONArray array = (JSONArray) value;
				for (int i = 0; i < array.length(); i++) {
					collection.add(new PropertyList(array.getJSONObject(i)));
				}
				put(key, collection);
			}
			else {
				put(key, value == JSONObject.NULL ? "" : String.valueOf(value));
			}
		}
	}

	/** The value as text, "" when absent. */
	public String getProperty(String key) {
		return getProperty(key, "");
	}

	public String getProperty(String key, String defaultValue) {
		Object value = get(key);
		return value == null ? defaultValue : String.valueOf(value);
	}

	public void setProperty(String key, Object value) {
		put(key, value);
	}

	public PropertyListCollection getCollection(String key) {
		return (PropertyListCollection) get(key);
	}

	public PropertyList getPropertyList(String key) {
		return (PropertyList) get(key);
	}

	public String toJSONString(boolean indent) {
		JSONObject json = toJSON(this);
		return indent ? json.toString(2) : json.toString();
	}

	private static JSONObject toJSON(Map<String, Object> map) {
		JSONObject json = new JSONObject();
		for (Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Object> entry = it.next();
			Object value = entry.getValue();
			if (value instanceof PropertyList) {
				json.put(entry.getKey(), toJSON((PropertyList) value));
			}
			else if (value instanceof PropertyListCollection) {
				JSONArray array = new JSONArray();
				for (PropertyList item : (PropertyListCollection) value) {
					array.put(toJSON(item));
				}
				json.put(entry.getKey(), array);
			}
			else {
				json.put(entry.getKey(), value == null ? "" : String.valueOf(value));
			}
		}
		return json;
	}
}
