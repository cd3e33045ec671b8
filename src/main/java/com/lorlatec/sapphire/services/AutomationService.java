/*
 * Creates one LAM per database id on first request and caches it in a static map. getLAM is
 * synchronized, so concurrent callers asking for the same id always receive the same object.
 */
package com.lorlatec.sapphire.services;

import com.lorlatec.sapphire.admin.system.automation.LAM;

import java.util.HashMap;

/** Keeps one LAM per database. */
public class AutomationService {

	private static final HashMap<String, LAM> lams = new HashMap<String, LAM>();

	public static synchronized LAM getLAM(String databaseid) {
		LAM lam = lams.get(databaseid);
		if (lam == null) {
			lam = new LAM();
			lams.put(databaseid, lam);
		}
		return lam;
	}
}
