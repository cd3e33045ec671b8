/*
 * Sends a list of command maps to one server as HTTP GET requests on its /sc endpoint, as a
 * Runnable so it can run on its own thread. Each map is turned into the query string after
 * sendtootherservers is forced to N, and each reply code is logged. Requests go one at a time in
 * list order, and the first exception ends the loop, so later commands are not sent.
 */
package com.lorlatec.sapphire.admin.system.automation;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import sapphire.util.LogContext;
import sapphire.util.Logger;

public class SendServerCommands implements Runnable  {

	private final Server server;
	private final ArrayList<HashMap<String, Object>> commands;
	protected Logger logger = new Logger(new LogContext("SendServerCommand", "                    "));
	
	public SendServerCommands(Server server, ArrayList<HashMap<String, Object>> commands) {
		this.server = server;
		this.commands = commands;
	}
	
	@Override
	public void run() {
		HttpURLConnection conn = null;
		
		try {
			for (HashMap<String, Object> command : commands) {
				
				// This writes into the caller's own map, because the constructor stores the list
				// and its maps without copying them.
				command.put("sendtootherservers", "N");
				String commandqueryString = buildQueryString(command);
				String urlString = server.providerURL + "/sc?" + commandqueryString;
				URL url = new URL(urlString);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				conn.setRequestMethod("GET");
				conn.connect();
				
				// An HTTP error status such as 500 comes back as a number rather than an
				// exception, so it is only logged and the next command is still sent.
				int code = conn.getResponseCode();
				logger.info("Send Server Commands returned code " + code + ". Command " + commandqueryString);
				conn.disconnect();
			}
		}
		catch(Exception e) {
			logger.error("Failed to ping or kill redundant servers" + e.getMessage());
		}
		finally {
			if (conn != null) conn.disconnect();
		}
	}

	@SuppressWarnings("rawtypes")
	private String buildQueryString(HashMap<String, Object> command) {
		Iterator itr = command.keySet().iterator();
		StringBuilder sb = new StringBuilder();
        
		while(itr.hasNext()) {
			Object key = itr.next();
			sb.append("&" + key + "=" + URLEncoder.encode(String.valueOf(command.get(key)), StandardCharsets.UTF_8));
		}
        
		// Strips the leading ampersand: keys a and b with values 1 and x y give a=1&b=x+y, in map
		// iteration order. Keys are not encoded, and an empty map gives an empty string.
		return sb.length() > 1 ? sb.substring(1) : "";
	}
	
}
