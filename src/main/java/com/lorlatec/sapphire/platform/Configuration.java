/*
 * Holds the server's settings as one process-wide instance: createInstance builds it once from a
 * map of startup properties, getInstance hands it out, and clearInstance drops it so that a later
 * createInstance can build it anew. The constructor copies the startup properties and derives the
 * platform code from their "serverinfo" entry. The home directory, host name, cluster flags and
 * database list are filled in afterwards through setters. Static helpers resolve the home from a
 * servlet context, then the system properties, then the environment, and map a platform code to
 * its display name. The three static instance methods synchronize on the class, so creating and
 * fetching the instance never interleave.
 */
package com.lorlatec.sapphire.platform;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletContext;

import sapphire.SapphireException;
import sapphire.xml.PropertyList;

/** The server's configuration: one instance, made from the startup properties. */
public class Configuration {

	public static final int PLATFORM_UNKNOWN = 0;
	public static final int PLATFORM_STANDALONE = 1;
	public static final int PLATFORM_JETTY = 2;
	public static final int PLATFORM_TOMCAT = 3;
	/**
	 * Indexed by the PLATFORM_ constants, so the order of these names must match their values.
	 */
	private static final String[] PLATFORM_NAMES = { "Unknown", "Standalone", "Jetty", "Tomcat" };
	private static final String SAPPHIRE_HOME = "SAPPHIRE_HOME";

	private static Configuration instance;

	private final PropertyList platformProperties = new PropertyList();
	private final int platform;
	private final ArrayList<SapphireDatabase> sapphireDatabases = new ArrayList<SapphireDatabase>();
	private String serverHostName;
	private String sapphireHome;
	private boolean cluster;
	private boolean primaryServer;
	private boolean valid;

	private Configuration(HashMap startupProps) {
		platformProperties.putAll(startupProps);
		String serverInfo = platformProperties.getProperty("serverinfo").toLowerCase();
		// The lowercased server info must equal "standalone" exactly, while the other platforms
		// are found by substring. Jetty is tested before Tomcat, so an info string that contains
		// both words maps to PLATFORM_JETTY. For example, "Apache Tomcat/x" gives PLATFORM_TOMCAT,
		// and anything unmatched gives PLATFORM_UNKNOWN.
		platform = serverInfo.equals("standalone") ? PLATFORM_STANDALONE : serverInfo.contains("jetty") ? PLATFORM_JETTY : serverInfo.contains("tomcat") ? PLATFORM_TOMCAT : PLATFORM_UNKNOWN;
	}

	/** Makes the one instance; throws when it exists already. */
	public static synchronized Configuration createInstance(HashMap startupProps) throws SapphireException {
		// A second call throws instead of replacing the instance. BaseController.getConfiguration
		// catches this and falls back to getInstance.
		if (instance != null) throw new SapphireException("Configuration instance already exists");
		instance = new Configuration(startupProps);
		return instance;
	}

	public static synchronized Configuration getInstance() {
		return instance;
	}

	public static synchronized void clearInstance() {
		instance = null;
	}

	/** The home: the context parameter, else the system property, else the environment variable SAPPHIRE_HOME. */
	public static String getSapphireHome(ServletContext servletContext) {
		String source = getSapphireHomeSource(servletContext);
		// The source is decided first, so the value is read from exactly the place the source
		// names. With no context parameter and no system property, the environment is read, and
		// the result is null when the variable is unset there too.
		return source.equals("context") ? servletContext.getInitParameter(SAPPHIRE_HOME) : source.equals("system") ? System.getProperty(SAPPHIRE_HOME) : System.getenv(SAPPHIRE_HOME);
	}

	/** Where the home comes from: "context", "system" or "environment". */
	public static String getSapphireHomeSource(ServletContext servletContext) {
		if (servletContext != null && servletContext.getInitParameter(SAPPHIRE_HOME) != null) return "context";
		return System.getProperty(SAPPHIRE_HOME) != null ? "system" : "environment";
	}

	public static String getPlatformName(int platform) {
		// A code outside the table, such as -1 or 7, yields "Unknown" instead of throwing.
		return platform >= 0 && platform < PLATFORM_NAMES.length ? PLATFORM_NAMES[platform] : PLATFORM_NAMES[PLATFORM_UNKNOWN];
	}

	public int getPlatform() {
		return platform;
	}

	public String getJNDIDataSourcePrefix() {
		return "java:comp/env/jdbc/";
	}

	/** A copy of the platform properties. */
	public PropertyList getPlatformProperties() {
		PropertyList copy = new PropertyList();
		// A fresh list is filled with putAll, so adding or removing entries on the returned list
		// leaves the configuration's own list as it was.
		copy.putAll(platformProperties);
		return copy;
	}

	public String getSapphireHome() { return sapphireHome; }
	public void setSapphireHome(String sapphireHome) { this.sapphireHome = sapphireHome; }
	public void setServerHostName(String serverHostName) { this.serverHostName = serverHostName; }
	public void setCluster(boolean cluster) { this.cluster = cluster; }
	public void setPrimaryServer(boolean primaryServer) { this.primaryServer = primaryServer; }
	public void setValid(boolean valid) { this.valid = valid; }

	public void addSapphireDatabase(SapphireDatabase sapphireDatabase) {
		sapphireDatabases.add(sapphireDatabase);
	}
}
