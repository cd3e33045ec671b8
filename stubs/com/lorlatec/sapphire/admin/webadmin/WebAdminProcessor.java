/* Stand-in for the host's API (the host cannot be had); see README. Nothing calls more than its constructors. */
package com.lorlatec.sapphire.admin.webadmin;

import java.io.File;

public class WebAdminProcessor {

	public WebAdminProcessor(File rakFile, String connectionid) {
	}

	public WebAdminProcessor(String connectionid) {
	}
}
