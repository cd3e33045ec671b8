package com.lorlatec.sapphire;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The build and version of this program, from build.properties as Maven filtered it. */
public class Build {

	private static final Properties build = new Properties();

	static {
		try (InputStream in = Build.class.getResourceAsStream("build.properties")) {
			if (in != null) build.load(in);
		}
		catch (IOException e) {
			// no build information
		}
	}

	public static String getBuild() {
		return build.getProperty("build", "");
	}

	public static String getVersion() {
		return build.getProperty("version", "");
	}
}
