/*
 * Test helpers that prepare and clear laboratory data through the inherited database handle and
 * action processor. Sample, param list, form and work item rows are removed by direct SQL.
 * Datasets, data items, entered values, form rules and SDI copies are made by running named
 * actions with property maps. addParam and dataEntry both address dataset 1 of a Sample key, so
 * they act on a dataset that an earlier addDataSet call for that sample provides.
 */
package com.lorlatec.sapphire.util.junit;

import com.lorlatec.sapphire.actions.form.AddSDIFormRule;

import java.util.HashMap;

import sapphire.SapphireException;
import sapphire.accessor.ActionException;
import sapphire.util.StringUtil;
import sapphire.xml.PropertyList;

public class BaseSDIDataActionTestCase extends BaseActionTestCase {
	
	protected final String importDir = "c:/temp/export";

	/**
	 * Constructor for BaseSDIDataActionTestCase.
	 * 
	 * @param name
	 */
	public BaseSDIDataActionTestCase(String name) {
		super(name);
	}

	/**
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();
	}

	/**
	 * @see junit.framework.TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Will delete the data sets for a given sampleid.
	 * 
	 * @param sid
	 * @throws Exception
	 */
	protected void deleteSampleData(String sid) throws Exception {
		// Only rows with sdcid Sample and this keyid1 are removed; the detail tables are cleared
		// before sdidata, which is deleted last.
		database.executeSQL("DELETE FROM sdidataapproval WHERE sdcid = 'Sample' AND keyid1 = '" + sid + "'");
		database.executeSQL("DELETE FROM sdidataitemlimits WHERE sdcid = 'Sample' AND keyid1 = '" + sid + "'");
		database.executeSQL("DELETE FROM sdidataitemspec WHERE sdcid = 'Sample' AND keyid1 = '" + sid + "'");
		database.executeSQL("DELETE FROM sdidataitem WHERE sdcid = 'Sample' AND keyid1 = '" + sid + "'");
		database.executeSQL("DELETE FROM sdidata WHERE sdcid = 'Sample' AND keyid1 = '" + sid + "'");
	}

	/**
	 * Will delete the data sets for a given paramlistid.
	 * 
	 * @param paramlistid
	 * @throws Exception
	 */
	protected void deleteParamListData(String paramlistid) throws Exception {
		// Removes rows for this param list across every SDC and key, whatever the version or
		// variant; as in the sample delete, sdidata goes last.
		database.executeSQL("DELETE FROM sdidataapproval WHERE paramlistid = '" + paramlistid + "'");
		database.executeSQL("DELETE FROM sdidataitemlimits WHERE paramlistid = '" + paramlistid + "'");		
		database.executePreparedUpdate("DELETE FROM sdidataitemspec WHERE paramlistid = ?", new Object[] { paramlistid });
		database.executeSQL("DELETE FROM sdidataitem WHERE paramlistid = '" + paramlistid + "'");
		database.executeSQL("DELETE FROM sdidata WHERE paramlistid = '" + paramlistid + "'");
	}
	
	protected void createParamList(String paramlistid, String versionid, String variantid) throws SapphireException {
		// Creation is skipped when a param list row already matches all three keys, so repeat
		// calls for existing keys change nothing.
		if (database.getCount("SELECT count(*) FROM paramlist where paramlistid='" + paramlistid + "' and paramlistversionid='" + versionid + "' and variantid='" + variantid + "'") == 0) {
			HashMap props = new HashMap();
			props.put("paramlistid", paramlistid);
			props.put("paramlistversionid", versionid);
			props.put("variantid", variantid);
			props.put("modifiableflag", "Y");
			createSDI("ParamList", "paramlist", "paramlistid", props);
		}
	}

	/**
	 * Will add a dataset to the sdidata table.
	 * 
	 * @param sid
	 * @param plid
	 * @param plvid
	 * @param vid
	 * @throws Exception
	 */
	protected void addDataSet(String sid, String plid, String plvid, String vid) throws Exception {
		// Shortcut that fixes the SDC to Sample.
		addDataSet("Sample", sid, plid, plvid, vid);
	}

	/**
	 * Will add a dataset to the sdidata table.
	 * 
	 * @param sdcid
	 * @param sid
	 * @param plid
	 * @param plvid
	 * @param vid
	 * @throws Exception
	 */
	protected void addDataSet(String sdcid, String sid, String plid, String plvid, String vid) throws Exception {
		HashMap props = new HashMap();
		props.put("sdcid", sdcid);
		props.put("keyid1", sid);
		props.put("paramlistid", plid);
		props.put("paramlistversionid", plvid);
		props.put("variantid", vid);

		// Runs AddDataSet, then checks sdidata; the check matches any dataset of this SDC and key,
		// not only the param list just added.
		actionProcessor.processAction("AddDataSet", "1", props);

		database.createResultSet("SELECT * FROM sdidata WHERE sdcid = '" + sdcid + "' AND keyid1 = '" + sid + "'");
		assertTrue("New dataset not found", database.getNext());
	}

	/**
	 * Will add a data item to dataset 1 of the given sample.
	 * 
	 * @param sampleid
	 * @param paramlistid
	 * @param paramlistversionid
	 * @param variantid
	 * @param paramid
	 * @param paramType
	 * @param replicates
	 * @param extraProps
	 * @throws ActionException
	 */
	protected void addParam(String sampleid, String paramlistid, String paramlistversionid, String variantid, String paramid, String paramType, int replicates, HashMap extraProps) throws ActionException {
		PropertyList props = new PropertyList();
		// Extra properties are copied first, so the fixed keys below replace any entry with the
		// same name.
		if (extraProps != null) props.putAll(extraProps);
		props.put("sdcid", "Sample");
		props.put("keyid1", sampleid);
		props.put("paramlistid", paramlistid);
		props.put("paramlistversionid", paramlistversionid);
		props.put("variantid", variantid);
		props.put("dataset", "1");
		props.put("paramid", paramid);
		props.put("paramtype", paramType);
		// The count becomes text, for example 3 gives "3".
		props.put("numreplicate", "" + replicates);
		props.put("separator", "!");
		props.put("paramlistcheck", "N");
		props.put("propsmatch", "Y");

		// Datatypes keeps a value supplied by the caller and defaults to A only when its value is
		// empty.
		if (props.getProperty("datatypes").length() == 0) props.put("datatypes", "A");
		
		actionProcessor.processAction("AddDataItem", "1", props);
	}

	/**
	 * Will enter values for data items in dataset 1 of the given sample.
	 * 
	 * @param sampleid
	 * @param paramlistid
	 * @param paramlistversionid
	 * @param variantid
	 * @param params
	 * @param paramtypes
	 * @param replicates
	 * @param values
	 * @throws ActionException
	 */
	protected void dataEntry(String sampleid, String paramlistid, String paramlistversionid, String variantid, String params, String paramtypes, String replicates, String values) throws ActionException {

		//number of params being entered
		int size = StringUtil.split(params, ";").length;

		// Each shared key is repeated once per param and the leading separator is stripped: params
		// "pH;Temp" with sample S1 give keyid1 "S1;S1" and dataset "1;1".
		HashMap props = new HashMap();
		props.put("sdcid", "Sample");
		props.put("keyid1", StringUtil.repeat(";" + sampleid, size).substring(1));
		props.put("paramlistid", StringUtil.repeat(";" + paramlistid, size).substring(1));
		props.put("paramlistversionid", StringUtil.repeat(";" + paramlistversionid, size).substring(1));
		props.put("variantid", StringUtil.repeat(";" + variantid, size).substring(1));
		props.put("dataset", StringUtil.repeat(";1", size).substring(1));
		// Param ids, types, replicate ids and values pass through unchanged, so the caller must
		// line up their semicolon lists with params.
		props.put("paramid", params);
		props.put("paramtype", paramtypes);
		props.put("replicateid", replicates);
		props.put("enteredtext", values);

		actionProcessor.processAction("EnterDataItem", "1", props);
	}
	
	protected void addSDIForms(String sdcid, String keyid1, String keyid2, String keyid3, String formid, String formversionid, String forminstance, String propsmatch) throws Exception {
		PropertyList props = new PropertyList();
		
		props.setProperty("sdcid", sdcid);
		props.setProperty("keyid1", keyid1);
		props.setProperty("keyid2", keyid2);
		props.setProperty("keyid3", keyid3);
		props.setProperty("formid", formid);
		props.setProperty("formversionid", formversionid);
		props.setProperty("forminstance", forminstance);
		props.setProperty("propsmatch", propsmatch);
		
		// Runs the AddSDIFormRule class directly, through a processor obtained from
		// getActionProcessor rather than the field.
		getActionProcessor().processActionClass(AddSDIFormRule.class.getName(), props);
	}
	
	protected void deleteSDIForms(String sdcId, String keyId1, String keyId2, String keyId3) throws Exception {
		// An empty keyid2 or keyid3 is matched against the literal text (null) in sdiformrule.
		database.executeUpdate("delete from sdiformrule where sdcid='" + sdcId + "' and keyid1='" + keyId1 +  
							   "' and keyid2 = '" +  (keyId2.length() > 0 ? keyId2 : "(null)")+ "' and keyid3 = '" + (keyId3.length() > 0 ? keyId3 : "(null)")   + "'");
		
		if ("ParamList".equals(sdcId)) {
			// For param lists, createworksheetrule is cleared using the raw keys, empty ones
			// included; for work items only workitemid is matched.
			database.executeUpdate("update paramlist set createworksheetrule='' where paramlistid='" + keyId1 + "' and paramlistversionid='" + keyId2 + "' and variantid='" + keyId3 + "'");
		}
		else
			if ("WorkItem".equals(sdcId)) {
				database.executeUpdate("update workitem set createworksheetrule='' where workitemid='" + keyId1 + "' ");	
			}
		
	}
	
	protected void deleteFormAndDocuments(String formId) throws SapphireException {

		// formId may hold several ids separated by semicolons; replaceAll turns "F1;F2" into
		// F1','F2, which gives in ('F1','F2'). Review items and fields go before their documents,
		// and forms go last.
		database.executeUpdate("delete from documentreviewitem where documentid in (select documentid from document where formid in ('" + StringUtil.replaceAll(formId, ";", "','") + "') )");
		database.executeUpdate("delete from documentfield where documentid in (select documentid from document where formid in ('" + StringUtil.replaceAll(formId, ";", "','") + "') )");
		database.executeUpdate("delete from document where formid in ('" + StringUtil.replaceAll(formId, ";", "','") + "') ");
		database.executeUpdate("delete from form where formid in ('" + StringUtil.replaceAll(formId, ";", "','") + "') ");

	}
	
	protected void copySDI(String sdcId, String sourceKeyId1, String sourceKeyId2, String sourceKeyId3,
						   String targetKeyId1, String targetKeyId2, String targetKeyId3
						   ) throws Exception {
		PropertyList props = new PropertyList();
		props.setProperty("sdcid", sdcId);
		props.setProperty("keyid1", targetKeyId1);
		props.setProperty("keyid2", targetKeyId2);
		props.setProperty("keyid3", targetKeyId3);
		props.setProperty("templatekeyid1", sourceKeyId1);
		props.setProperty("templatekeyid2", sourceKeyId2);
		props.setProperty("templatekeyid3", sourceKeyId3);
		props.setProperty("overrideautokey", "Y");
		// Adds the target SDI using the source keys as its template, with overrideautokey Y passed
		// alongside the explicit target keys.
		getActionProcessor().processAction("AddSDI", "1", props);
	}
	
    protected void createWorkItem(String workitemid, String workitemVersionId) throws SapphireException {
      // Item rows are removed first because their exists subquery finds them through the
      // sdiworkitem rows that the next line deletes.
      database.executeUpdate("delete from sdiworkitemitem where exists ( select 0 from sdiworkitem where sdiworkitemitem.workitemid=sdiworkitem.workitemid AND sdiworkitemitem.workiteminstance = sdiworkitem.workiteminstance  AND sdiworkitem.workitemid='" + workitemid + "' and sdiworkitem.workitemversionid='" + workitemVersionId + "')");
      database.executeUpdate("delete from sdiworkitem where workitemid='" + workitemid + "' and workitemversionid='" + workitemVersionId + "'");
      PropertyList props = new PropertyList();
      props.setProperty("workitemtypeflag", "W");
      // Recreates the work item with workitemtypeflag W once its earlier instances are gone.
      createSDI("WorkItem", workitemid, workitemVersionId, "", props);
    }
    
    protected void addWII(String workitemid, String workitemversionid, String workitemitemid, String sdcid, String paramlist, String version, String variant, String forceNew) throws SapphireException {
        // Inserts straight into workitemitem with bound parameters; the param list, version and
        // variant fill keyid1 to keyid3.
        database.executePreparedUpdate("INSERT INTO workitemitem( workitemid, workitemversionid, workitemitemid, sdcid, keyid1, keyid2, keyid3, forcenewflag ) values ( ?, ?, ?, ?, ?, ?, ?, ? )",
                new String[] { workitemid, workitemversionid, workitemitemid, sdcid, paramlist, version, variant, forceNew });
    }

    protected void addWII(String workitemid, String workitemversionid, String workitemitemid, String sdcid, String paramlist, String version, String variant, String forceNew, String mandatoryFlag) throws SapphireException {
        // Same insert, with an extra mandatoryflag column.
        database.executePreparedUpdate("INSERT INTO workitemitem( workitemid, workitemversionid, workitemitemid, sdcid, keyid1, keyid2, keyid3, forcenewflag, mandatoryflag ) values ( ?, ?, ?, ?, ?, ?, ?, ?, ? )",
                new String[] { workitemid, workitemversionid, workitemitemid, sdcid, paramlist, version, variant, forceNew, mandatoryFlag });
    }

}
