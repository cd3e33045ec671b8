/*
 * Timer task that, on each run, asks its indexer for the indexed SDC ids and sends one index
 * request per SDC, covering all of its datasets.
 */
package com.lorlatec.sapphire.services;

import com.lorlatec.sapphire.Trace;
import com.lorlatec.sapphire.modules.search.IndexRequest;
import com.lorlatec.sapphire.modules.search.Indexer;

import java.util.TimerTask;

/** The database crawler of an indexer: each run indexes every SDI of its SDCs. */
public class IndexerTask extends TimerTask {

	private final Indexer indexer;
	/**
	 * run never reads this value; it is only handed back by getInterval.
	 */
	private final int interval;

	public IndexerTask(Indexer indexer, int interval) {
		this.indexer = indexer;
		this.interval = interval;
	}

	@Override
	public void run() {
		String[] sdcs = indexer.getIndexedSDCs();
		for (int i = 0; i < sdcs.length; i++) {
			IndexRequest request = new IndexRequest();
			request.setSdcid(sdcs[i]);
			request.addAllDatasets();
			// A failure on one SDC is logged with the database id and skipped, so the remaining
			// SDCs in the same run are still indexed.
			try {
				indexer.index(request, null);
			}
			catch (Exception e) {
				Trace.logError("crawler", "Failed to index SDC " + sdcs[i] + " of database " + indexer.getSapphireDatabase().getDatabaseId() + ". Reason: " + e.getMessage(), e);
			}
		}
	}

	/** Seconds between two runs. */
	public int getInterval() {
		return interval;
	}
}
