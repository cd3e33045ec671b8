/* Stand-in for the host's API (the host cannot be had); see README. Nothing calls more than its constructors. */
package com.lorlatec.sapphire.scheduler;

import java.io.File;

public class SchedulerAdminProcessor {

	public SchedulerAdminProcessor(File rakFile, String connectionid) {
	}

	public SchedulerAdminProcessor(String connectionid) {
	}
}
