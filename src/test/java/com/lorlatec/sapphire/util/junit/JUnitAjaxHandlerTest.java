/*
 * Exercises JUnitAjaxHandler through the ajax command of WebRequests, using RemoteSample as the
 * test class to list and to run on the server. It also calls JUnitProcessor directly for the
 * search of class files. Answers are plain strings: a method list with an HTML table, "green" or
 * "red" for a run, or an "Error:" text with status 500 when the session is gone. An unknown class
 * instead raises a ServletException whose cause names the class, and the server's stack trace is
 * written to the log.
 */
package com.lorlatec.sapphire.util.junit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.verify;

import com.lorlatec.sapphire.LogCapture;
import com.lorlatec.sapphire.WebRequests;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Test;

import sapphire.accessor.ConnectionProcessor;

/** The remote JUnit runner: the ajax request, JUnitProcessor and the server-side JUnitPropertyHandler. */
public class JUnitAjaxHandlerTest {

	private static final String HANDLER = JUnitAjaxHandler.class.getName();
	private static final String SAMPLE = RemoteSample.class.getName();
	private WebRequests rc;

	@Before
	public void setUp() throws Exception {
		rc = new WebRequests();
		// Resets the static BaseTestCase.rakFile before each test, so a value left by an earlier
		// run does not carry over.
		BaseTestCase.rakFile = null;
	}

	@Test
	public void listsTheTestMethods() throws Exception {
		String answer = rc.get("command", "ajax", "ajaxclass", HANDLER, "mode", "gettestmethods", "classname", SAMPLE);
		// The answer has the method names joined by ";", then "||", then a table in which each
		// cell id is the class name, "_" and the method name.
		assertTrue(answer, answer.startsWith("testCreateSample;testWrongCount||<table><tr><td name=\"methods_" + SAMPLE
				+ "\" methodname=\"testCreateSample\" id=\"" + SAMPLE + "_testCreateSample\">testCreateSample</td></tr>"));
	}

	@Test
	public void runsOneTestOnTheServer() throws Exception {
		// testCreateSample passes and reports green; testWrongCount expects a count of 3, fails,
		// and reports red.
		assertEquals("green", rc.get("command", "ajax", "ajaxclass", HANDLER, "mode", "runtest", "classname", SAMPLE, "methodname", "testCreateSample"));
		assertEquals("red", rc.get("command", "ajax", "ajaxclass", HANDLER, "mode", "runtest", "classname", SAMPLE, "methodname", "testWrongCount"));
	}

	@Test
	public void cancelStopsTheRun() throws Exception {
		rc.get("command", "ajax", "ajaxclass", HANDLER, "mode", "cancel");
		// cancel stores false under JUNITRUNNING in the servlet context.
		verify(rc.context).setAttribute(JUnitAjaxHandler.JUNITRUNNING, false);
	}

	@Test
	public void anUnknownClassLogsTheServerStackTrace() throws Exception {
		try (LogCapture log = new LogCapture()) {
			try {
				rc.get("command", "ajax", "ajaxclass", HANDLER, "mode", "gettestmethods", "classname", "no.such.TestClass");
				fail("an unknown class must fail");
			}
			catch (ServletException e) {
				// The handler's message is in the cause of the ServletException, not in the
				// exception itself.
				assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("Invalid Class: no.such.TestClass"));
			}
			// The log must hold "Server stack trace:" followed on the next line by the
			// ClassNotFoundException.
			assertTrue(log.toString(), log.toString().contains("Server stack trace:\njava.lang.ClassNotFoundException: no.such.TestClass"));
		}
	}

	@Test
	public void aSessionThatIsGoneAnswersTheError() throws Exception {
		// Clearing the session's connection first makes the following runtest request fail.
		new ConnectionProcessor().clearConnection(rc.getConnectionid());
		String answer = rc.get("command", "ajax", "ajaxclass", HANDLER, "mode", "runtest", "classname", SAMPLE, "methodname", "testCreateSample");
		assertTrue(answer, answer.startsWith("Error: Failed to process runtest"));
		verify(rc.response).setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	}

	@Test
	public void findsTheTestClassesUnderAFolder() throws Exception {
		File root = Files.createTempDirectory("classes").toFile();
		// Only .class files whose names start with Test should be found; Other.class and
		// TestNotes.txt are there to be skipped, and folders become the package prefix.
		String[] files = { "a/b/TestOne.class", "a/TestTwo.class", "a/Other.class", "a/TestNotes.txt" };
		for (String name : files) {
			new File(root, name).getParentFile().mkdirs();
			new File(root, name).createNewFile();
		}
		JUnitProcessor processor = new JUnitProcessor(rc.getConnectionid());
		ArrayList found = processor.getTestClasses(root.getPath(), "");
		// The class names come back in no fixed order, so they are sorted before the comparison.
		Collections.sort(found);
		assertEquals(Arrays.asList("a.TestTwo", "a.b.TestOne"), found);
		// The lowercase filter "one" still selects a.b.TestOne, so the match ignores case.
		assertEquals(Arrays.asList("a.b.TestOne"), processor.getTestClasses(root.getPath(), "one"));
		// A root given relative to the working directory must give the same result as the absolute
		// path.
		String relativeRoot = new File("").getAbsoluteFile().toPath().relativize(root.toPath()).toString();
		assertEquals(Arrays.asList("a.b.TestOne"), processor.getTestClasses(relativeRoot, "one"));
	}
}
