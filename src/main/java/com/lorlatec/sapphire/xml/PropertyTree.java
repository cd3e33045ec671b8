/*
 * A PropertyList with an id that serializes itself as XML. toXMLString wraps the entries in a
 * propertytree element, and appendProperties recurses through them. Nested lists become
 * propertylist elements, and collections become a collection element holding one unnamed
 * propertylist per item. Any other value becomes a property element with its text; names and text
 * go through escape.
 */
package com.lorlatec.sapphire.xml;

import java.util.Map;

import sapphire.xml.PropertyList;
import sapphire.xml.PropertyListCollection;

/** A tree of properties, such as a policy, kept as XML in the propertytree table. */
public class PropertyTree extends PropertyList {

	private final String id;

	public PropertyTree(String id) {
		this.id = id;
	}

	public String toXMLString() {
		StringBuilder xml = new StringBuilder();
		xml.append("<propertytree id=\"").append(escape(id)).append("\">");
		appendProperties(xml, this);
		return xml.append("</propertytree>").toString();
	}

	private static void appendProperties(StringBuilder xml, PropertyList properties) {
		for (Map.Entry<String, Object> property : properties.entrySet()) {
			String name = escape(property.getKey());
			Object value = property.getValue();
			if (value instanceof PropertyList) {
				xml.append("<propertylist id=\"").append(name).append("\">");
				appendProperties(xml, (PropertyList) value);
				xml.append("</propertylist>");
			}
			else if (value instanceof PropertyListCollection) {
				xml.append("<collection id=\"").append(name).append("\">");
				for (PropertyList item : (PropertyListCollection) value) {
					xml.append("<propertylist>");
					appendProperties(xml, item);
					xml.append("</propertylist>");
				}
				xml.append("</collection>");
			}
			else {
				// Other values are converted with String.valueOf, so null is written as the text
				// "null".
				xml.append("<property id=\"").append(name).append("\">").append(escape(String.valueOf(value))).append("</property>");
			}
		}
	}

	private static String escape(String text) {
		// & is replaced first so that the & in entities added afterwards is not escaped again. For
		// example, a<b becomes a&lt;b, not a&amp;lt;b.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
