/*
 * Boots IndexerController as a servlet container would, using a mocked ServletContext and
 * ServletConfig and a temporary SAPPHIRE_HOME seeded with the project's indexer props files. JNDI
 * is served by the Naming factory, so the controller's lookup of jdbc/lims gets a PostgreSQL data
 * source for the test database. start appends an indexing policy to the copied config before init;
 * get drives doGet and returns what was written to the mocked response's writer; operation calls
 * the static executeOperation for "index database". Results are read from the context's log calls,
 * the response mock, JSON answers and Lucene document counts taken from each Indexer's index
 * directory.
 */
package com.lorlatec.sapphire.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.lorlatec.sapphire.DBUtil;
import com.lorlatec.sapphire.WebRequests;
import com.lorlatec.sapphire.modules.search.Indexer;
import com.lorlatec.sapphire.platform.Configuration;
import com.lorlatec.sapphire.services.IndexerTask;
import com.lorlatec.sapphire.util.junit.ConnectionDetails;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.store.FSDirectory;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.postgresql.ds.PGSimpleDataSource;

import sapphire.xml.PropertyList;

/** The Indexer web application: its start, its commands and the index database operation. */
public class IndexerControllerTest {

	/** The container's JNDI: java:comp/env/jdbc/lims is the test database. */
	public static class Naming implements InitialContextFactory {
		/**
		 * A dynamic proxy implements the whole Context interface. close does nothing, a lookup of
		 * exactly java:comp/env/jdbc/lims returns a new data source built from ConnectionDetails,
		 * and every other method or name throws NamingException.
		 */
		public Context getInitialContext(Hashtable<?, ?> environment) {
			return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] { Context.class }, (proxy, method, args) -> {
				if (method.getName().equals("close")) return null;
				// String.valueOf lets a lookup by Name match as well as a lookup by String.
				if (!method.getName().equals("lookup") || !"java:comp/env/jdbc/lims".equals(String.valueOf(args[0]))) throw new NamingException("Not bound");
				PGSimpleDataSource dataSource = new PGSimpleDataSource();
				dataSource.setServerNames(new String[] { ConnectionDetails.TESTDB_SERVERNAME });
				dataSource.setDatabaseName(ConnectionDetails.TESTDB_SQLDATABASE);
				dataSource.setUser(ConnectionDetails.TESTDB_USERNAME);
				dataSource.setPassword(ConnectionDetails.TESTDB_PASSWORD);
				return dataSource;
			});
		}
	}

	/**
	 * JUnit 4 creates a new instance for each test method, so these mocks and this buffer start
	 * empty in every test.
	 */
	private final ServletContext context = mock(ServletContext.class);
	private final IndexerController controller = new IndexerController();
	private final StringWriter body = new StringWriter();
	private final HttpServletResponse response = mock(HttpServletResponse.class);
	private File home;

	@Before
	public void setUp() throws Exception {
		// This system property makes every new InitialContext in this JVM use Naming.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Naming.class.getName());
		// Drops any Configuration left by an earlier test, so that init reads this test's home.
		Configuration.clearInstance();
		home = Files.createTempDirectory("home").toFile();
		new File(home, "indexer").mkdirs();
		// The props files are copied from home/indexer relative to the working directory, so the
		// tests must run from the project root.
		for (String file : new String[] { "indexerconfig.props", "translations.props" }) {
			Files.copy(new File("home/indexer", file).toPath(), new File(home, "indexer/" + file).toPath());
		}
		when(context.getServerInfo()).thenReturn("jetty/test");
		// Everything the controller writes to the response ends up in body, which get reads and
		// then clears.
		when(response.getWriter()).thenReturn(new PrintWriter(body, true));
	}

	private void start(String policy) throws Exception {
		// The leading newline keeps the appended policy off the copied file's last line; for
		// example start("local") adds the line lims.indexingpolicy=local.
		Files.write(new File(home, "indexer/indexerconfig.props").toPath(), ("\nlims.indexingpolicy=" + policy + "\n").getBytes(), java.nio.file.StandardOpenOption.APPEND);
		// SAPPHIRE_HOME is stubbed only here; without it getInitParameter returns null, which the
		// no-home test relies on.
		when(context.getInitParameter("SAPPHIRE_HOME")).thenReturn(home.getPath());
		ServletConfig config = mock(ServletConfig.class);
		when(config.getServletContext()).thenReturn(context);
		controller.init(config);
	}

	private String get(Cookie cookie, String... nameValues) throws Exception {
		// Clearing the buffer first makes each call return only its own answer.
		body.getBuffer().setLength(0);
		controller.doGet(WebRequests.request(cookie, nameValues), response);
		return body.toString();
	}

	private static int documents(Indexer indexer) throws Exception {
		// Opens a new reader on the index directory each time; numDocs counts only documents that
		// are not deleted.
		try (DirectoryReader reader = DirectoryReader.open(FSDirectory.open(indexer.getIndexDir().toPath()))) {
			return reader.numDocs();
		}
	}

	@Test
	public void startCreatesTheIndexersAndSchedulesTheCrawler() throws Exception {
		start("remote");
		// Startup is expected to write a logging props file and at least one .log file into the
		// home.
		assertTrue(new File(home, "indexer/indexerlogging.props").exists());
		assertTrue(new File(home, "indexer/logs").list((dir, name) -> name.endsWith(".log")).length > 0);
		// The policy "remote" makes the lims indexer a remote indexer.
		assertTrue(Indexer.getInstance("lims").isRemoteIndexer());
		verify(context).log("LORLATECINDEXER: Indexing database 'lims' using database crawler");
		verify(context).log("LORLATECINDEXER: STARTED successfully");
	}

	@Test
	public void startWithoutHomeDisablesIndexingButAnswers() throws Exception {
		ServletConfig config = mock(ServletConfig.class);
		when(config.getServletContext()).thenReturn(context);
		controller.init(config);
		// Without a home, init logs that indexing is disabled, but doGet still serves the page
		// script.
		verify(context).log("LORLATECINDEXER: STARTUP ERRORS - INDEXING DISABLED");
		assertTrue(get(null).contains("<script>var indexerProps = {"));
	}

	@Test
	public void logonHomeAndLogoff() throws Exception {
		start("local");
		// A wrong password answers success N and sets no cookie.
		assertEquals("{\"success\":\"N\",\"error\":\"Invalid userid or password\"}", get(null, "command", "ajax", "requestcommand", "logon", "logon", "{\"userid\":\"admin\",\"password\":\"wrong\"}"));
		verify(response, never()).addCookie(any());
		// Commands other than logon need the lvi cookie; without it the answer is Not logged on
		// with status 401.
		assertEquals("{\"success\":\"N\",\"error\":\"Not logged on\"}", get(null, "command", "ajax", "requestcommand", "startindexers"));
		verify(response).setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		assertEquals("{\"success\":\"Y\"}", get(null, "command", "ajax", "requestcommand", "logon", "logon", "{\"userid\":\"admin\",\"password\":\"admin\"}"));
		ArgumentCaptor<Cookie> cookie = ArgumentCaptor.forClass(Cookie.class);
		verify(response).addCookie(cookie.capture());
		// A successful logon sets the cookie lvi with the userid as its value.
		assertEquals("lvi=admin", cookie.getValue().getName() + "=" + cookie.getValue().getValue());

		String page = get(cookie.getValue());
		assertTrue(page, page.contains("\"lvi\":\"admin\"") && page.contains("<script src=\"indexer/indexer.nocache.js\"></script>"));
		get(cookie.getValue(), "requestcommand", "logoff");
		verify(response).sendRedirect("indexer");
		// Logoff redirects to indexer and adds a second lvi cookie; a max age of 0 tells the
		// browser to delete it.
		verify(response, org.mockito.Mockito.times(2)).addCookie(cookie.capture());
		// getValue returns the last captured cookie, which here is the logoff cookie.
		assertEquals(0, cookie.getValue().getMaxAge());
	}

	@Test
	public void translationsHomeAndRestart() throws Exception {
		start("local");
		Cookie admin = new Cookie("lvi", "admin");
		// loadtranslations answers even without a cookie.
		assertTrue(get(null, "command", "ajax", "requestcommand", "loadtranslations").contains("\"Start indexers\":\"Start indexers\""));
		JSONObject indexer = new JSONObject(get(admin, "command", "ajax", "requestcommand", "loadhome")).getJSONArray("indexers").getJSONObject(0);
		assertEquals("lims", indexer.getString("databaseid"));
		assertEquals("local", indexer.getString("indexingpolicy"));
		// With the copied config, the second SDC listed for lims is User.
		assertEquals("User", indexer.getJSONArray("sdcs").getJSONObject(1).getString("sdcid"));

		IndexerTask task = Indexer.getInstance("lims").getIndexerTask();
		// The private static timer is read by reflection so the test can check that a restart
		// cancels it.
		Field timer = IndexerController.class.getDeclaredField("timer");
		timer.setAccessible(true);
		Timer lastTimer = (Timer) timer.get(null);
		// Appending lims.sdcs=Sample after startup shows that startindexers rereads the config,
		// because loadhome then lists a single SDC.
		Files.write(new File(home, "indexer/indexerconfig.props").toPath(), "\nlims.sdcs=Sample\n".getBytes(), java.nio.file.StandardOpenOption.APPEND);
		assertEquals("{\"started\":\"Y\"}", get(admin, "command", "ajax", "requestcommand", "startindexers"));
		assertEquals(1, new JSONObject(get(admin, "command", "ajax", "requestcommand", "loadhome")).getJSONArray("indexers").getJSONObject(0).getJSONArray("sdcs").length());
		// A restart replaces the crawler task.
		assertNotSame(task, Indexer.getInstance("lims").getIndexerTask());
		// TimerTask.cancel returns false when the task was already cancelled, so false here means
		// the old crawler can no longer run.
		assertFalse("the old crawler task is cancelled", task.cancel());
		// Timer.schedule throws IllegalStateException on a cancelled timer, which proves the
		// earlier timer is stopped.
		assertThrows("the last start's timer is cancelled", IllegalStateException.class, () -> lastTimer.schedule(new TimerTask() {
			public void run() {}
		}, 0));
	}

	@Test
	public void indexDatabaseOperation() throws Exception {
		start("local");
		Indexer indexer = Indexer.getInstance("lims");
		DBUtil db = new DBUtil();
		db.setDatabase(ConnectionDetails.TESTDB_SERVERNAME, ConnectionDetails.TESTDB_SQLDATABASE, ConnectionDetails.TESTDB_USERNAME, ConnectionDetails.TESTDB_PASSWORD);
		// Expected total: one document per sample and per user, plus one per note and per
		// attachment of those two SDCs; for example 10 samples, 3 users, 4 notes and 2 attachments
		// give 19.
		int rows = db.getCount("SELECT (SELECT count(*) FROM s_sample) + (SELECT count(*) FROM sysuser)"
				+ " + (SELECT count(*) FROM sdinote WHERE sdcid IN ('Sample', 'User')) + (SELECT count(*) FROM sdiattachment WHERE sdcid IN ('Sample', 'User'))");
		// For S1 alone, the 1 stands for S1's own primary document and is added to its notes and
		// attachments.
		int s1 = db.getCount("SELECT 1 + (SELECT count(*) FROM sdinote WHERE keyid1 = 'S1') + (SELECT count(*) FROM sdiattachment WHERE keyid1 = 'S1')");
		db.releaseConnection();

		String out = operation("databaseid", "lims", "sdcid", "(all)", "item", "primary;notes;attachment", "unlock", "Y", "reset", "Y");
		assertTrue(out, out.contains("Indexing SDC: Sample<br/>") && out.contains("Indexing SDC: User<br/>") && out.contains("Indexing complete"));
		assertEquals(rows, documents(indexer));

		// After indexing only S1 with reset Y, the index is expected to hold exactly S1's
		// documents.
		operation("databaseid", "lims", "sdcid", "Sample", "item", "sdi", "sdi", "S1", "reset", "Y");
		assertEquals(s1, documents(indexer));

		out = operation("databaseid", "nosuch", "sdcid", "(all)", "item", "primary");
		// An unknown databaseid does not throw; the output carries the error with HTML-escaped
		// quotes and a link to the stack trace.
		assertTrue(out, out.contains("index database installer failed. Reason: No indexer for database &#39;nosuch&#39;") && out.contains("Show full stack trace"));
	}

	/**
	 * Always sets operation to "index database", then adds the arguments as name and value pairs,
	 * so nameValues must have an even length.
	 */
	private String operation(String... nameValues) throws Exception {
		PropertyList params = new PropertyList();
		params.setProperty("operation", "index database");
		for (int i = 0; i < nameValues.length; i += 2) params.setProperty(nameValues[i], nameValues[i + 1]);
		StringWriter out = new StringWriter();
		// The output is written through a JspWriter that wraps the StringWriter.
		IndexerController.executeOperation(context, WebRequests.jspWriter(out), params);
		return out.toString();
	}

	@Test
	public void crawlerIndexesItsSDCs() throws Exception {
		start("local");
		Indexer indexer = Indexer.getInstance("lims");
		// Indexes everything first to get the full document count.
		operation("databaseid", "lims", "sdcid", "(all)", "item", "primary;notes;attachment", "reset", "Y");
		int all = documents(indexer);
		// Resetting the index with only the notes of Sample leaves it short of the full count.
		operation("databaseid", "lims", "sdcid", "Sample", "item", "notes", "reset", "Y");
		// One direct crawler run must bring the index back to the full count, so the crawler
		// covers every configured SDC and item.
		indexer.getIndexerTask().run();
		assertEquals(all, documents(indexer));
	}
}
