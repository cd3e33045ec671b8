/*
 * Checks how SendServerCommands delivers a list of command maps to the providerURL of a Server.
 * The first test starts a JDK HttpServer on a free local port, points a Server at it, runs the
 * sender in the calling thread through run(), and then inspects the request lines it recorded. The
 * second test points at a port with nothing listening and reads the captured log instead. The
 * commands helper builds the input that both tests share: one map per name, each holding a
 * "command" and a "databaseid" of "lims".
 */
package com.lorlatec.sapphire.admin.system.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorlatec.sapphire.LogCapture;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class SendServerCommandsTest {

	private static ArrayList<HashMap<String, Object>> commands(String... names) {
		ArrayList<HashMap<String, Object>> commands = new ArrayList<HashMap<String, Object>>();
		for (String name : names) {
			HashMap<String, Object> command = new HashMap<String, Object>();
			command.put("command", name);
			command.put("databaseid", "lims");
			commands.add(command);
		}
		return commands;
	}

	@Test
	public void eachCommandArrivesAsAGetOfSc() throws Exception {
		List<String> received = new ArrayList<String>();
		// Port 0 lets the operating system pick a free port, and a backlog of 0 means the system
		// default.
		HttpServer listener = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		listener.createContext("/", exchange -> {
			// The recorded line is the method plus the full URI with its query, so the path, the
			// parameters and the order of arrival can all be checked afterwards.
			received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			// A length of -1 sends headers with no body, which is all the sender needs.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		listener.start();
		try {
			Server server = new Server();
			// Only the base URL is set; the assertions below expect the sender itself to add the
			// /sc path and the query.
			server.providerURL = "http://localhost:" + listener.getAddress().getPort();
			new SendServerCommands(server, commands("ResetCache", "Ping")).run();
		}
		finally {
			// Stopping in finally frees the port even when run() throws.
			listener.stop(0);
		}
		assertEquals(2, received.size());
		for (int i = 0; i < 2; i++) {
			String request = received.get(i);
			assertTrue(request, request.startsWith("GET /sc?"));
			// Splitting the query on "&" makes the check independent of parameter order; for
			// example "GET /sc?command=Ping&databaseid=lims&sendtootherservers=N" yields three
			// parameters.
			List<String> params = Arrays.asList(request.substring("GET /sc?".length()).split("&"));
			// Request 0 must carry ResetCache, so commands go out in list order.
			// sendtootherservers=N is expected even though no command map contains it.
			assertTrue(request, params.containsAll(Arrays.asList(i == 0 ? "command=ResetCache" : "command=Ping", "databaseid=lims", "sendtootherservers=N")));
		}
	}

	@Test
	public void unreachableServerIsLogged() throws Exception {
		int port;
		// Opening and at once closing a ServerSocket on port 0 gives a port that was just free and
		// now has nothing listening, so the sender's connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Server server = new Server();
		server.providerURL = "http://localhost:" + port;
		try (LogCapture log = new LogCapture()) {
			new SendServerCommands(server, commands("ResetCache")).run();
			// run() is expected to return normally, and the failure shows up only as this ERROR
			// line in the log.
			assertTrue(log.toString(), log.toString().contains("ERROR SendServerCommand Failed to ping or kill redundant servers"));
		}
	}
}
