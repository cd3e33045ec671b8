/* Stand-in for the host's API (the host cannot be had); see README. */
package com.lorlatec.sapphire.admin.system;

import java.io.File;
import java.util.HashMap;

import sapphire.SapphireException;
import sapphire.util.LogContext;
import sapphire.util.Logger;

/** Sends system commands to the server. The stand-in keeps no caches, so ResetCache has nothing to clear. */
public class SystemProcessor {

	private final Logger logger = new Logger(new LogContext("SystemProcessor", ""));

	public SystemProcessor(File rakFile, String connectionid) {
	}

	public void processCommand(HashMap commandProps) throws SapphireException {
		logger.info("ResetCache for database " + commandProps.get("databaseid") + ": no caches to clear");
	}
}
