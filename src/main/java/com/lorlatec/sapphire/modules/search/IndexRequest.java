/*
 * Describes one indexing run for Indexer.index: an SDC, up to three key values where "" adds no
 * filter, and an ordered set of dataset names without duplicates.
 */
package com.lorlatec.sapphire.modules.search;

import java.util.ArrayList;

/** What to index: an SDC, optionally one SDI of it by its keys, and which of its datasets. */
public class IndexRequest {

	/**
	 * These are the dataset names Indexer.index handles; any name other than primary or notes is
	 * read from sdiattachment.
	 */
	public static final String[] DATASETS = { "primary", "notes", "attachment" };

	private String sdcid = "";
	private String keyid1 = "";
	private String keyid2 = "";
	private String keyid3 = "";
	private final ArrayList<String> datasets = new ArrayList<String>();

	public String getSdcid() { return sdcid; }
	public void setSdcid(String sdcid) { this.sdcid = sdcid; }
	public String getKeyid1() { return keyid1; }
	public void setKeyid1(String keyid1) { this.keyid1 = keyid1; }
	public String getKeyid2() { return keyid2; }
	public void setKeyid2(String keyid2) { this.keyid2 = keyid2; }
	public String getKeyid3() { return keyid3; }
	public void setKeyid3(String keyid3) { this.keyid3 = keyid3; }

	public void addDataset(String dataset) {
		// Duplicates are ignored and the first-added order is kept, so each dataset is indexed
		// once per request.
		if (!datasets.contains(dataset)) datasets.add(dataset);
	}

	public void addAllDatasets() {
		for (String dataset : DATASETS) addDataset(dataset);
	}

	public ArrayList<String> getDatasets() {
		return datasets;
	}
}
