package com.lorlatec.sapphire.util.junit;

/**
 * Tests for the remote JUnit runner (JUnitAjaxHandler): one passes, one fails. The name keeps
 * them out of the build's own test run.
 */
public class RemoteSample extends BaseSDIDataActionTestCase {

	public RemoteSample(String name) {
		super(name);
	}

	public void testCreateSample() throws Exception {
		String sampleid = createSample();
		assertEquals(1, database.getCount("SELECT count(*) FROM s_sample WHERE s_sampleid = '" + sampleid + "'"));
	}

	public void testWrongCount() throws Exception {
		assertEquals(3, database.getCount("SELECT count(*) FROM sdc WHERE sdcid = 'Sample'"));
	}
}
