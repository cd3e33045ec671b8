/*
 * Keeps one Indexer per database id in a static registry; each is built from the indexer config
 * file and the sdc table, and each owns an IndexerTask. createInstance loads the policy and
 * registers the indexer, and refreshInstance reloads it in place. index reads rows over a JNDI
 * connection and writes Lucene documents keyed by a composite id, while unlock and reset act on
 * the index directory. loadPolicy, index and the file work in reset all lock the indexer, so for
 * one database these do not overlap.
 */
package com.lorlatec.sapphire.modules.search;

import com.lorlatec.sapphire.gwt.shared.util.StringUtil;
import com.lorlatec.sapphire.platform.Configuration;
import com.lorlatec.sapphire.platform.SapphireDatabase;
import com.lorlatec.sapphire.services.IndexerTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.FSDirectory;

import sapphire.SapphireException;
import sapphire.util.ConnectionInfo;
import sapphire.xml.PropertyList;

/**
 * The search indexer of one database. Its policy comes from &lt;home&gt;/indexer/indexerconfig.props
 * (&lt;databaseid&gt;.indexingpolicy remote|local|none, .searchingpolicy, .interval in seconds and
 * .sdcs, a ";" list); each SDC's table and key columns from its sdc row. The Lucene index is in
 * &lt;home&gt;/indexer/index/&lt;databaseid&gt;, a document for each primary row, note and attachment.
 */
public class Indexer {

	/**
	 * Insertion-ordered, so getIndexers lists databases in the order they were first created.
	 * Creating again for the same id replaces the entry but keeps its position.
	 */
	private static final LinkedHashMap<String, Indexer> indexers = new LinkedHashMap<String, Indexer>();

	private final SapphireDatabase sapphireDatabase;
	private final Configuration configuration;
	private String indexingPolicy;
	private String searchPolicy;
	private String[] indexedSDCs;
	private LinkedHashMap<String, PropertyList> sdcPolicies;
	private IndexerTask indexerTask;

	private Indexer(SapphireDatabase sapphireDatabase, Configuration configuration) {
		this.sapphireDatabase = sapphireDatabase;
		this.configuration = configuration;
	}

	/**
	 * The policy is loaded before the indexer is registered, so a failing load leaves any earlier
	 * indexer of that database registered.
	 */
	public static synchronized Indexer createInstance(SapphireDatabase database, Configuration configuration) throws SapphireException {
		Indexer indexer = new Indexer(database, configuration);
		indexer.loadPolicy();
		indexers.put(database.getDatabaseId(), indexer);
		return indexer;
	}

	/** Reads the policy of the database's indexer again and replaces its crawler task. */
	public static synchronized Indexer refreshInstance(String databaseid) throws SapphireException {
		// Throws for an unknown id rather than creating a new indexer.
		Indexer indexer = getInstance(databaseid);
		indexer.loadPolicy();
		return indexer;
	}

	public static synchronized Indexer getInstance(String databaseid) throws SapphireException {
		Indexer indexer = indexers.get(databaseid);
		if (indexer == null) throw new SapphireException("No indexer for database '" + databaseid + "'");
		return indexer;
	}

	public static synchronized Indexer[] getIndexers() {
		return indexers.values().toArray(new Indexer[0]);
	}

	/**
	 * indexedSDCs, sdcPolicies and the task change only after every listed SDC has been looked up.
	 */
	private synchronized void loadPolicy() throws SapphireException {
		String databaseid = sapphireDatabase.getDatabaseId();
		Properties config = new Properties();
		File configFile = new File(configuration.getSapphireHome(), "indexer" + File.separator + "indexerconfig.props");
		try (InputStream in = new FileInputStream(configFile)) {
			config.load(in);
		}
		catch (IOException e) {
			throw new SapphireException("Failed to read " + configFile + ". Reason: " + e.getMessage(), e);
		}
		// A database with no entries gets policy none, no SDCs and an interval of 3600 seconds.
		indexingPolicy = config.getProperty(databaseid + ".indexingpolicy", "none");
		searchPolicy = config.getProperty(databaseid + ".searchingpolicy", "none");
		// For example, "A;B" gives two SDCs. An absent or empty value gives none, so the sdc query
		// never runs.
		String[] sdcs = StringUtil.split(config.getProperty(databaseid + ".sdcs", ""), ";");
		LinkedHashMap<String, PropertyList> policies = new LinkedHashMap<String, PropertyList>();
		try (Connection connection = getConnection(); PreparedStatement statement = connection.prepareStatement("SELECT tableid, keycolid1, keycolid2, keycolid3 FROM sdc WHERE sdcid = ?")) {
			for (String sdcid : sdcs) {
				statement.setString(1, sdcid);
				ResultSet rs = statement.executeQuery();
				// An SDC missing from the sdc table stops the whole load; the first catch rethrows
				// it unchanged rather than wrapping it.
				if (!rs.next()) throw new SapphireException("Unknown SDC '" + sdcid + "' in the policy of database '" + databaseid + "'");
				PropertyList policy = new PropertyList();
				policy.setProperty("sdcid", sdcid);
				policy.setProperty("tableid", rs.getString("tableid"));
				for (int i = 1; i <= 3; i++) {
					// A null key column becomes "". index then treats it as having no column: it
					// adds no filter and stores the key "(null)".
					policy.setProperty("keycolid" + i, rs.getString("keycolid" + i) == null ? "" : rs.getString("keycolid" + i));
				}
				policies.put(sdcid, policy);
				rs.close();
			}
		}
		catch (SapphireException e) {
			throw e;
		}
		catch (Exception e) {
			throw new SapphireException("Failed to read the SDCs of database '" + databaseid + "'. Reason: " + e.getMessage(), e);
		}
		indexedSDCs = sdcs;
		sdcPolicies = policies;
		if (indexerTask != null) indexerTask.cancel();
		// The interval is in seconds and is trimmed before parsing; for example, " 600 " gives
		// 600.
		indexerTask = new IndexerTask(this, Integer.parseInt(config.getProperty(databaseid + ".interval", "3600").trim()));
	}

	private Connection getConnection() throws Exception {
		// Looks up the DataSource on every call, under the configured prefix plus the database's
		// JNDI name. Each caller closes the connection with try-with-resources.
		return ((DataSource) new InitialContext().lookup(configuration.getJNDIDataSourcePrefix() + sapphireDatabase.getJndiname())).getConnection();
	}

	public boolean isIndexing() {
		// Any policy other than none, including an unrecognised word, counts as indexing.
		return !"none".equals(indexingPolicy);
	}

	public boolean isRemoteIndexer() {
		return "remote".equals(indexingPolicy);
	}

	public IndexerTask getIndexerTask() { return indexerTask; }
	public SapphireDatabase getSapphireDatabase() { return sapphireDatabase; }
	public String getIndexingPolicy() { return indexingPolicy; }
	public String getSearchPolicy() { return searchPolicy; }
	public String[] getIndexedSDCs() { return indexedSDCs; }
	public PropertyList getSDCPolicy(String sdcid) { return sdcPolicies.get(sdcid); }

	public File getIndexDir() {
		return new File(configuration.getSapphireHome(), "indexer" + File.separator + "index" + File.separator + sapphireDatabase.getDatabaseId());
	}

	/** Writes a document for each row of the request's datasets; a row indexed before is replaced. */
	public synchronized void index(IndexRequest request, IndexerOperationProgress progress) throws SapphireException {
		PropertyList sdc = getSDCPolicy(request.getSdcid());
		if (sdc == null) throw new SapphireException("SDC '" + request.getSdcid() + "' is not indexed in database '" + sapphireDatabase.getDatabaseId() + "'");
		// An empty key value adds no filter, so with all three empty, every row of the dataset for
		// that SDC is indexed.
		String[] keys = { request.getKeyid1(), request.getKeyid2(), request.getKeyid3() };
		try (Connection connection = getConnection(); IndexWriter writer = openWriter(IndexWriterConfig.OpenMode.CREATE_OR_APPEND)) {
			for (String dataset : request.getDatasets()) {
				boolean primary = dataset.equals("primary");
				// Primary rows come from the SDC's own table and key columns. Notes and
				// attachments come from sdinote or sdiattachment, filtered by sdcid and by keyid1
				// to keyid3.
				String table = primary ? sdc.getProperty("tableid") : dataset.equals("notes") ? "sdinote" : "sdiattachment";
				ArrayList<String> keyColumns = new ArrayList<String>();
				for (int i = 1; i <= 3; i++) {
					keyColumns.add(primary ? sdc.getProperty("keycolid" + i) : "keyid" + i);
				}
				StringBuilder sql = new StringBuilder("SELECT * FROM " + table + (primary ? " WHERE 1 = 1" : " WHERE sdcid = ?"));
				ArrayList<String> values = new ArrayList<String>();
				if (!primary) values.add(request.getSdcid());
				for (int i = 0; i < 3; i++) {
					// A key is filtered only when both its value and its column are non-empty. For
					// example, keyid1 "S-1" on an SDC with one key column gives "... WHERE 1 = 1
					// AND <keycolid1> = ?" with "S-1" bound.
					if (keys[i].length() > 0 && keyColumns.get(i).length() > 0) {
						sql.append(" AND ").append(keyColumns.get(i)).append(" = ?");
						values.add(keys[i]);
					}
				}
				int count = 0;
				try (PreparedStatement statement = connection.prepareStatement(sql.toString())) {
					for (int i = 0; i < values.size(); i++) statement.setString(i + 1, values.get(i));
					ResultSet rs = statement.executeQuery();
					ResultSetMetaData meta = rs.getMetaData();
					while (rs.next()) {
						Document document = new Document();
						StringBuilder id = new StringBuilder(request.getSdcid());
						StringBuilder content = new StringBuilder();
						document.add(new StringField("sdcid", request.getSdcid(), Field.Store.YES));
						document.add(new StringField("dataset", dataset, Field.Store.YES));
						for (int i = 0; i < 3; i++) {
							// A key column that is empty, or null in the row, is stored as
							// "(null)", the same literal AddSDIFormRule stores for empty keys.
							String key = keyColumns.get(i).length() > 0 && rs.getString(keyColumns.get(i)) != null ? rs.getString(keyColumns.get(i)) : "(null)";
							document.add(new StringField("keyid" + (i + 1), key, Field.Store.YES));
							id.append(';').append(key);
						}
						// Every non-null column, keys included, goes into one content text, which
						// is tokenized but not stored.
						for (int i = 1; i <= meta.getColumnCount(); i++) {
							String value = rs.getString(i);
							if (value != null) content.append(value).append(' ');
						}
						// The id is sdcid;key1;key2;key3;dataset, plus the note or attachment
						// number for those datasets, for example "A;S-1;(null);(null);notes;2".
						// updateDocument deletes any document with that id first, so indexing
						// again replaces rather than duplicates.
						id.append(';').append(dataset);
						if (!primary) id.append(';').append(rs.getString(dataset.equals("notes") ? "notenum" : "attachmentnum"));
						document.add(new StringField("id", id.toString(), Field.Store.YES));
						document.add(new TextField("content", content.toString(), Field.Store.NO));
						writer.updateDocument(new Term("id", id.toString()), document);
						count++;
					}
				}
				// Reports the count per dataset after its rows are written; closing the writer at
				// the end of the try commits the documents.
				if (progress != null) progress.step(" - " + dataset + ": " + count + " indexed");
			}
		}
		catch (Exception e) {
			throw new SapphireException("Failed to index SDC '" + request.getSdcid() + "'. Reason: " + e.getMessage(), e);
		}
	}

	private IndexWriter openWriter(IndexWriterConfig.OpenMode mode) throws IOException {
		File indexDir = getIndexDir();
		// Creates the directory on first use so FSDirectory can open it.
		indexDir.mkdirs();
		return new IndexWriter(FSDirectory.open(indexDir.toPath()), new IndexWriterConfig(new StandardAnalyzer()).setOpenMode(mode));
	}

	/** Removes the write lock of the database's index. */
	public static void unlock(ConnectionInfo connectionInfo) throws SapphireException {
		// The result of delete is ignored, so a missing lock file is not an error.
		new File(getInstance(connectionInfo.getDatabaseId()).getIndexDir(), IndexWriter.WRITE_LOCK_NAME).delete();
	}

	/** Deletes the files of the database's index and, with recreate, makes a new empty index. */
	public static void reset(ConnectionInfo connectionInfo, boolean deleteIndex, boolean recreate) throws SapphireException {
		Indexer indexer = getInstance(connectionInfo.getDatabaseId());
		synchronized (indexer) {
			// listFiles returns null when the directory does not exist, and the loop then does
			// nothing; without deleteIndex, no file is removed.
			File[] files = indexer.getIndexDir().listFiles();
			for (int i = 0; deleteIndex && files != null && i < files.length; i++) {
				files[i].delete();
			}
			if (recreate) {
				try {
					// Opening in CREATE mode and closing at once leaves an empty index in place of
					// any existing one.
					indexer.openWriter(IndexWriterConfig.OpenMode.CREATE).close();
				}
				catch (IOException e) {
					throw new SapphireException("Failed to recreate the index of database '" + connectionInfo.getDatabaseId() + "'. Reason: " + e.getMessage(), e);
				}
			}
		}
	}
}
