package com.lorlatec.sapphire.xml;

import com.lorlatec.sapphire.DBUtil;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import sapphire.SapphireException;
import sapphire.util.StringUtil;

/**
 * Imports the rows of an XML file into their tables: each element under the root is a row of the
 * table it is named after, and its attributes are the row's columns, for example
 * &lt;import&gt;&lt;s_sample s_sampleid="S1" sampledesc="First"/&gt;&lt;/import&gt;.
 */
public class ImportXML {

	private final DBUtil database;
	private final File file;

	public ImportXML(DBUtil database, File file) {
		this.database = database;
		this.file = file;
	}

	public void importFiles() throws SapphireException {
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		}
		catch (Exception e) {
			throw new SapphireException("Failed to read " + file + ": " + e.getMessage(), e);
		}
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE) continue;
			NamedNodeMap attributes = node.getAttributes();
			ArrayList<String> columns = new ArrayList<String>();
			ArrayList<String> values = new ArrayList<String>();
			for (int i = 0; i < attributes.getLength(); i++) {
				columns.add(attributes.item(i).getNodeName());
				values.add(attributes.item(i).getNodeValue());
			}
			database.executePreparedUpdate("INSERT INTO " + node.getNodeName() + " (" + String.join(", ", columns) + ") VALUES ("
					+ StringUtil.repeat(", ?", columns.size()).substring(2) + ")", values.toArray());
		}
	}
}
