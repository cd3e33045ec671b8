/*
 * Checks the helpers of BaseTestCase for creating and deleting SDIs, users and units, and for
 * files, imports and policies. It also checks the actionProcessor and properties map that
 * BaseActionTestCase's set-up gives each test. Files go under limstest in the JVM's temp
 * directory, and import.xml is a resource whose content contains TSTIMP. After each helper call
 * the result is checked by counting rows through database.getCount.
 */
package com.lorlatec.sapphire.util.junit;

import com.lorlatec.sapphire.xml.PropertyTree;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import sapphire.xml.PropertyList;

/** The SDI, unit, file, import and policy helpers of BaseTestCase, and BaseActionTestCase's set-up. */
public class TestSDIHelpers extends BaseActionTestCase {

	/**
	 * Shared by testFiles and testImportFile.
	 */
	private final String dir = new File(System.getProperty("java.io.tmpdir"), "limstest").getPath();

	public TestSDIHelpers(String name) {
		super(name);
	}

	private int count(String sql) throws Exception {
		return database.getCount(sql);
	}

	public void testActionProcessorAndFreshProperties() throws Exception {
		assertNotNull(actionProcessor);
		assertTrue(properties.isEmpty());
		properties.put("sdcid", "Sample");
		// Tear-down sets properties to null, and set-up gives a new empty map.
		tearDown();
		assertNull(properties);
		setUp();
		assertTrue(properties.isEmpty());
	}

	public void testCreateSDIWithGivenKeys() throws Exception {
		assertEquals("TST1", createSDI("Sample", "TST1"));
		assertEquals(1, count("SELECT count(*) FROM s_sample WHERE s_sampleid = 'TST1'"));

		PropertyList edit = new PropertyList();
		edit.setProperty("sampledesc", "edited");
		// Repeating a key with a property list edits the existing row: there is still one TST1,
		// now with sampledesc set to edited.
		assertEquals("TST1", createSDI("Sample", "TST1", "", "", edit, false));
		assertEquals(1, count("SELECT count(*) FROM s_sample WHERE s_sampleid = 'TST1' AND sampledesc = 'edited'"));
		assertEquals("TST2", createSDI("Sample", "TST2", false));

		// For WorkItem the third argument ends up as the version, workitemversionid 2.
		assertEquals("TSTW", createSDI("WorkItem", "TSTW", "2"));
		assertEquals(1, count("SELECT count(*) FROM workitem WHERE workitemid = 'TSTW' AND workitemversionid = '2'"));
		deleteSDI("Sample", "TST2");
		assertEquals(0, count("SELECT count(*) FROM s_sample WHERE s_sampleid = 'TST2'"));
	}

	public void testCreateSDIWithMadeKeys() throws Exception {
		// A null key lets the helper make a key and return it.
		String made = createSDI("Sample", null);
		assertEquals(1, count("SELECT count(*) FROM s_sample WHERE s_sampleid = '" + made + "'"));

		HashMap props = new HashMap();
		props.put("copies", "3");
		props.put("sampledesc", "copy");
		// With copies set to 3, the result splits on ";" into three keys, and every new row gets
		// the sampledesc.
		String keys = createSDI("Sample", "s_sample", "s_sampleid", props);
		assertEquals(3, keys.split(";").length);
		assertEquals(3, count("SELECT count(*) FROM s_sample WHERE sampledesc = 'copy' AND s_sampleid IN ('" + keys.replace(";", "','") + "')"));
		// The caller's map is not filled with newkeyid1.
		assertFalse(props.containsKey("newkeyid1"));

		String sample = createSample();
		// createSample uses the description "New test sample".
		assertEquals(1, count("SELECT count(*) FROM s_sample WHERE s_sampleid = '" + sample + "' AND sampledesc = 'New test sample'"));
	}

	public void testCreateUserRecreatesIt() throws Exception {
		assertEquals("tstuser", createUser("tstuser", "first"));
		// Creating the user again replaces it, leaving one row with the new password and security
		// type A.
		assertEquals("tstuser", createUser("tstuser", "second", "A"));
		assertEquals(1, count("SELECT count(*) FROM sysuser WHERE sysuserid = 'tstuser' AND password = 'second' AND securitytypeflag = 'A'"));
	}

	public void testDeleteSDIByOneTwoAndThreeKeys() throws Exception {
		createSDI("WorkItem", "TSTD", "1");
		createSDI("WorkItem", "TSTD", "2");
		// Deleting with a version removes only that version; deleting without one removes the
		// rest.
		deleteSDI("WorkItem", "TSTD", "1");
		assertEquals(1, count("SELECT count(*) FROM workitem WHERE workitemid = 'TSTD'"));
		deleteSDI("WorkItem", "TSTD");
		assertEquals(0, count("SELECT count(*) FROM workitem WHERE workitemid = 'TSTD'"));

		// A ParamList is keyed by id, version and variant, so deleting variant A leaves B.
		createSDI("ParamList", "TSTP", "1", "A", null);
		createSDI("ParamList", "TSTP", "1", "B", null);
		deleteSDI("ParamList", "TSTP", "1", "A");
		assertEquals(1, count("SELECT count(*) FROM paramlist WHERE paramlistid = 'TSTP' AND variantid = 'B'"));
		assertEquals(0, count("SELECT count(*) FROM paramlist WHERE paramlistid = 'TSTP' AND variantid = 'A'"));
	}

	public void testUnitsAndConversions() throws Exception {
		database.executeSQL("DELETE FROM units WHERE unitsid IN ('tstmg', 'tstg')");
		// A stale conversion for tstmg is planted to show that createUnit removes it.
		database.executeSQL("INSERT INTO unitconversion (unitsid, tounits, expression) VALUES ('tstmg', 'old', 'x')");
		assertEquals("tstmg", createUnit("tstmg"));
		assertEquals(0, count("SELECT count(*) FROM unitconversion WHERE unitsid = 'tstmg'"));
		// A second createUnit still leaves a single units row.
		assertEquals("tstmg", createUnit("tstmg"));
		assertEquals(1, count("SELECT count(*) FROM units WHERE unitsid = 'tstmg'"));

		createUnit("tstg");
		assertEquals("tstmg", createUnitConversion("tstmg", "tstg", "x/1000"));
		// A duplicate conversion returns an empty string and adds no row.
		assertEquals("", createUnitConversion("tstmg", "tstg", "x/1000"));
		assertEquals(1, count("SELECT count(*) FROM unitconversion WHERE unitsid = 'tstmg' AND tounits = 'tstg'"));
	}

	public void testFiles() throws Exception {
		File file = createFile(dir, "note.txt", "a note");
		assertEquals("a note", new String(Files.readAllBytes(file.toPath())));
		// createTestFile copies the import.xml resource into dir.
		File copy = createTestFile(dir, "import.xml");
		assertTrue(new String(Files.readAllBytes(copy.toPath())).contains("TSTIMP"));
		deleteTestFile(file);
		deleteTestFile(copy);
		assertFalse(file.exists() || copy.exists());
		try {
			// A resource that does not exist makes createTestFile throw an IOException naming the
			// file.
			createTestFile(dir, "nosuch.xml");
			fail("a missing resource must fail");
		}
		catch (java.io.IOException e) {
			assertTrue(e.getMessage().contains("nosuch.xml"));
		}
	}

	public void testImportFile() throws Exception {
		// Removes earlier imports so the counts below are exact: two samples and one note numbered
		// 1.
		database.executeSQL("DELETE FROM s_sample WHERE s_sampleid LIKE 'TSTIMP%'");
		database.executeSQL("DELETE FROM sdinote WHERE keyid1 LIKE 'TSTIMP%'");
		importFile(dir, "import.xml");
		assertEquals(2, count("SELECT count(*) FROM s_sample WHERE s_sampleid LIKE 'TSTIMP%'"));
		assertEquals(1, count("SELECT count(*) FROM sdinote WHERE keyid1 = 'TSTIMP1' AND notenum = 1"));
	}

	public void testUpdatePolicy() throws Exception {
		PropertyTree policy = new PropertyTree("TSTPolicy");
		policy.setProperty("retention", "30");
		updatePolicy("TSTPolicy", policy);
		policy.setProperty("retention", "60");
		// A second update replaces the stored policy rather than adding another row.
		updatePolicy("TSTPolicy", policy);
		database.createResultSet("SELECT valuetree FROM propertytree WHERE nodeid = '(system)' AND propertytreeid = 'TSTPolicy'");
		assertTrue(database.getNext());
		// The policy is stored as XML in valuetree under the (system) node.
		assertEquals("<propertytree id=\"TSTPolicy\"><property id=\"retention\">60</property></propertytree>", database.getString("valuetree"));
		assertFalse(database.getNext());
	}
}
