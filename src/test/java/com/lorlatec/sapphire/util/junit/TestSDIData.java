/*
 * Checks the helpers of BaseSDIDataActionTestCase against the test database by calling each helper
 * and then counting rows with SQL through count. The records use fixed keys such as TSTD1, TSTPL,
 * TSTWI and TSTF1, so each test first deletes or recreates what it needs rather than expecting an
 * empty table. Several helpers are called twice to show that repeating them does not duplicate
 * rows.
 */
package com.lorlatec.sapphire.util.junit;

import java.util.HashMap;

/** The data, form, copy and work item helpers of BaseSDIDataActionTestCase. */
public class TestSDIData extends BaseSDIDataActionTestCase {

	public TestSDIData(String name) {
		super(name);
	}

	/**
	 * Also used with max(), so this reads the single number a query returns, not only counts.
	 */
	private int count(String sql) throws Exception {
		return database.getCount(sql);
	}

	public void testDataSetsParamsAndDataEntry() throws Exception {
		createSDI("Sample", "TSTD1");
		// Removes data left by an earlier run, so the dataset numbers below start from scratch.
		deleteSampleData("TSTD1");
		createParamList("TSTPL", "1", "1");
		createParamList("TSTPL", "1", "1");
		// Creating the same param list twice still leaves one row.
		assertEquals(1, count("SELECT count(*) FROM paramlist WHERE paramlistid = 'TSTPL'"));

		addDataSet("TSTD1", "TSTPL", "1", "1");
		addDataSet("TSTD1", "TSTPL", "1", "1");
		// Each addDataSet adds a new dataset number, so two calls give a maximum of 2.
		assertEquals(2, count("SELECT max(dataset) FROM sdidata WHERE keyid1 = 'TSTD1'"));

		// Three replicates of pH with no extra properties get the default datatypes A.
		addParam("TSTD1", "TSTPL", "1", "1", "pH", "Standard", 3, null);
		HashMap extra = new HashMap();
		extra.put("datatypes", "N");
		// The extra map overrides datatypes, but its keyid1 does not move the row; temp is still
		// found under TSTD1.
		extra.put("keyid1", "ignored");
		addParam("TSTD1", "TSTPL", "1", "1", "temp", "Standard", 1, extra);
		assertEquals(3, count("SELECT count(*) FROM sdidataitem WHERE keyid1 = 'TSTD1' AND paramid = 'pH' AND datatypes = 'A'"));
		assertEquals(1, count("SELECT count(*) FROM sdidataitem WHERE keyid1 = 'TSTD1' AND paramid = 'temp' AND datatypes = 'N'"));

		// The semicolon lists run in parallel as param, variant, replicate and value; "1;3;1"
		// enters pH replicates 1 and 3 and temp replicate 1.
		dataEntry("TSTD1", "TSTPL", "1", "1", "pH;pH;temp", "Standard;Standard;Standard", "1;3;1", "7.1;7.3;21");
		database.createResultSet("SELECT paramid, replicateid, enteredtext FROM sdidataitem WHERE keyid1 = 'TSTD1' ORDER BY paramid, replicateid");
		// Replicate 2 of pH was not entered, so its text reads back empty.
		String[] expected = { "pH 1 7.1", "pH 2 ", "pH 3 7.3", "temp 1 21" };
		for (int i = 0; i < expected.length; i++) {
			assertTrue(database.getNext());
			assertEquals(expected[i], database.getString("paramid") + " " + database.getString("replicateid") + " " + database.getString("enteredtext"));
		}

		deleteSampleData("TSTD1");
		// deleteSampleData removes both the sdidata rows and the sdidataitem rows of the sample.
		assertEquals(0, count("SELECT count(*) FROM sdidata WHERE keyid1 = 'TSTD1'") + count("SELECT count(*) FROM sdidataitem WHERE keyid1 = 'TSTD1'"));
		addDataSet("TSTD1", "TSTPL", "1", "1");
		addParam("TSTD1", "TSTPL", "1", "1", "pH", "Standard", 1, null);
		// deleteParamListData removes data by param list, whatever SDI holds it.
		deleteParamListData("TSTPL");
		assertEquals(0, count("SELECT count(*) FROM sdidata WHERE paramlistid = 'TSTPL'") + count("SELECT count(*) FROM sdidataitem WHERE paramlistid = 'TSTPL'"));
	}

	public void testEnteringAMissingItemFails() throws Exception {
		createSDI("Sample", "TSTD2");
		try {
			// TSTD2 has no data set, so the EnterDataItem action fails with an ActionException
			// that names it.
			dataEntry("TSTD2", "TSTPL", "1", "1", "pH", "Standard", "1", "7");
			fail("entering data into no data item must fail");
		}
		catch (sapphire.accessor.ActionException e) {
			assertTrue(e.getMessage().contains("EnterDataItem"));
		}
	}

	public void testSDIForms() throws Exception {
		createParamList("TSTPL", "1", "1");
		createWorkItem("TSTWI", "1");
		deleteSDIForms("ParamList", "TSTPL", "1", "1");
		// A work item has no second or third key, so empty strings are passed for them.
		deleteSDIForms("WorkItem", "TSTWI", "", "");
		addSDIForms("ParamList", "TSTPL", "1", "1", "TSTF", "1", "1", "Y");
		addSDIForms("WorkItem", "TSTWI", "", "", "TSTF", "1", "1", "N");
		assertEquals(1, count("SELECT count(*) FROM sdiformrule WHERE sdcid = 'ParamList' AND keyid1 = 'TSTPL' AND keyid2 = '1' AND keyid3 = '1' AND formid = 'TSTF'"));
		// The empty keys are stored as "(null)", and the last argument ends up in propsmatch.
		assertEquals(1, count("SELECT count(*) FROM sdiformrule WHERE sdcid = 'WorkItem' AND keyid2 = '(null)' AND keyid3 = '(null)' AND propsmatch = 'N'"));
		// Adding a form also sets createworksheetrule to Y on the owning param list or work item;
		// deleting the forms sets it back.
		assertEquals(1, count("SELECT count(*) FROM paramlist WHERE paramlistid = 'TSTPL' AND createworksheetrule = 'Y'"));
		assertEquals(1, count("SELECT count(*) FROM workitem WHERE workitemid = 'TSTWI' AND createworksheetrule = 'Y'"));

		deleteSDIForms("ParamList", "TSTPL", "1", "1");
		deleteSDIForms("WorkItem", "TSTWI", "", "");
		assertEquals(0, count("SELECT count(*) FROM sdiformrule WHERE keyid1 IN ('TSTPL', 'TSTWI')"));
		assertEquals(0, count("SELECT count(*) FROM paramlist WHERE paramlistid = 'TSTPL' AND createworksheetrule = 'Y'"));
		assertEquals(0, count("SELECT count(*) FROM workitem WHERE workitemid = 'TSTWI' AND createworksheetrule = 'Y'"));
	}

	public void testDeleteFormAndDocuments() throws Exception {
		String[] forms = { "TSTF1", "TSTF2", "TSTF3" };
		for (int i = 0; i < forms.length; i++) {
			database.executeSQL("INSERT INTO form (formid, formversionid) VALUES ('" + forms[i] + "', '1')");
			database.executeSQL("INSERT INTO document (documentid, formid) VALUES ('D" + forms[i] + "', '" + forms[i] + "')");
			database.executeSQL("INSERT INTO documentfield (documentid, fieldid) VALUES ('D" + forms[i] + "', 'f')");
			database.executeSQL("INSERT INTO documentreviewitem (documentid, reviewitemid) VALUES ('D" + forms[i] + "', 'r')");
		}
		// A semicolon list of form ids removes those forms with their documents, fields and review
		// items, leaving only TSTF3.
		deleteFormAndDocuments("TSTF1;TSTF2");
		assertEquals(1, count("SELECT count(*) FROM form WHERE formid LIKE 'TSTF%'"));
		assertEquals(1, count("SELECT count(*) FROM document WHERE formid LIKE 'TSTF%'"));
		assertEquals(1, count("SELECT count(*) FROM documentfield WHERE documentid LIKE 'DTSTF%'"));
		assertEquals(1, count("SELECT count(*) FROM documentreviewitem WHERE documentid LIKE 'DTSTF%'"));
		// Removes the remaining form so later runs start clean.
		deleteFormAndDocuments("TSTF3");
	}

	public void testCopySDI() throws Exception {
		createParamList("TSTSRC", "1", "1");
		database.executeSQL("UPDATE paramlist SET createworksheetrule = 'Y' WHERE paramlistid = 'TSTSRC'");
		// Deletes the target first so the copy can insert it.
		deleteSDI("ParamList", "TSTCPY");
		copySDI("ParamList", "TSTSRC", "1", "1", "TSTCPY", "2", "1");
		// The copy gets version 2 and variant 1, is marked modifiable, and keeps
		// createworksheetrule from the source.
		assertEquals(1, count("SELECT count(*) FROM paramlist WHERE paramlistid = 'TSTCPY' AND paramlistversionid = '2' AND variantid = '1' AND modifiableflag = 'Y' AND createworksheetrule = 'Y'"));
	}

	public void testWorkItems() throws Exception {
		database.executeSQL("INSERT INTO sdiworkitem (sdcid, keyid1, workitemid, workitemversionid, workiteminstance) VALUES ('Sample', 'S1', 'TSTWI', '1', 1)");
		database.executeSQL("INSERT INTO sdiworkitemitem (sdcid, keyid1, workitemid, workiteminstance, workitemitemid) VALUES ('Sample', 'S1', 'TSTWI', 1, 'i1')");
		// createWorkItem removes any sdiworkitem and sdiworkitemitem rows for that work item id
		// before creating it with type W.
		createWorkItem("TSTWI", "1");
		assertEquals(0, count("SELECT count(*) FROM sdiworkitem WHERE workitemid = 'TSTWI'") + count("SELECT count(*) FROM sdiworkitemitem WHERE workitemid = 'TSTWI'"));
		assertEquals(1, count("SELECT count(*) FROM workitem WHERE workitemid = 'TSTWI' AND workitemtypeflag = 'W'"));

		// Removes the work item's items so the two added below are the only ones.
		database.executeSQL("DELETE FROM workitemitem WHERE workitemid = 'TSTWI'");
		// Without the last flag, mandatoryflag stays NULL; the second call passes it as Y.
		addWII("TSTWI", "1", "1", "ParamList", "TSTPL", "1", "1", "N");
		addWII("TSTWI", "1", "2", "ParamList", "TSTPL", "1", "2", "Y", "Y");
		assertEquals(1, count("SELECT count(*) FROM workitemitem WHERE workitemid = 'TSTWI' AND keyid1 = 'TSTPL' AND keyid3 = '1' AND forcenewflag = 'N' AND mandatoryflag IS NULL"));
		assertEquals(1, count("SELECT count(*) FROM workitemitem WHERE workitemid = 'TSTWI' AND workitemitemid = '2' AND mandatoryflag = 'Y'"));
	}
}
