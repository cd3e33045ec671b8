package com.lorlatec.sapphire.util.junit;

import com.lorlatec.sapphire.DBUtil;
import com.lorlatec.sapphire.EncryptDecrypt;
import com.lorlatec.sapphire.admin.system.SystemProcessor;
import com.lorlatec.sapphire.admin.webadmin.WebAdminProcessor;
import com.lorlatec.sapphire.platform.Configuration;
import com.lorlatec.sapphire.platform.SapphireDatabase;
import com.lorlatec.sapphire.scheduler.SchedulerAdminProcessor;
import com.lorlatec.sapphire.services.SapphireConnection;
import com.lorlatec.sapphire.xml.ImportXML;
import com.lorlatec.sapphire.xml.PropertyTree;
import com.lorlatec.sapphire.xml.PropertyTreeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.HashMap;

import junit.framework.TestCase;

import sapphire.SapphireException;
import sapphire.accessor.ActionException;
import sapphire.accessor.ActionProcessor;
import sapphire.accessor.ConfigurationProcessor;
import sapphire.accessor.ConnectionProcessor;
import sapphire.accessor.DAMProcessor;
import sapphire.accessor.QueryProcessor;
import sapphire.accessor.SDCProcessor;
import sapphire.accessor.SDIProcessor;
import sapphire.accessor.SequenceProcessor;
import sapphire.accessor.TranslationProcessor;
import sapphire.util.ActionBlock;
import sapphire.util.StringUtil;
import sapphire.xml.PropertyList;

/** Base class for all test classes.  Provides the setUp and tearDown methods to establish
 * a connection to the server and get connection details from ConnectionDetails
 *
 */
public abstract class BaseTestCase extends TestCase {

	/** Database connection used for testing
	 */
	public static DBUtil database;

	/** SapphireConnection that will be used to establish connection to server
	 */
	protected SapphireConnection sapphireConnection;


	/** Connection id of connection object on server
	 */
	protected String connectionid = null;

	/** Connection processor to make connection to server
	 */
	protected static ConnectionProcessor connectionProcessor = null;

	/** Remote access key file
	 */
	protected static File rakFile;
	
	/** Boolean that tells if we are running independently of a server, or as part of a test suite run with a server already instantiated
	 */
	boolean standAlone = true;
	
	protected static Configuration configuration;
	
	public static HashMap userConnectionCache = new HashMap();
	static boolean cachConnection = "Y".equals(ConnectionDetails.CACH_CONNECTION);
	
    /** In the event this class extends a test case, pass the name to the super class constructor
     *
     * @param string name of test
     */
    public BaseTestCase(String string) {
    	super(string);
    }
    
	public void initInternal(SapphireConnection sapphireConnection, DBUtil database, Configuration configuration) {
    	standAlone = false;
    	this.sapphireConnection = sapphireConnection;
    	this.configuration = configuration;
    	this.connectionid = sapphireConnection.getConnectionId();
    	this.database = database;
    	connectionProcessor = new ConnectionProcessor();

	}

    /** Setup method called before each test is run.  As part of setup, the database is connected to and
     * the rak file set up for use in later tests.
     */
    protected void setUp() throws Exception {
	
	// A stand-alone run opens its own database and server login here; after initInternal the suite
	// supplies both. With caching on, the first DBUtil stays in the static field and every later
	// test reuses it.
	if (standAlone && (database == null || ! cachConnection)) {
	        database = new DBUtil();
    	    try {
	            if (! "ORA".equalsIgnoreCase(ConnectionDetails.TESTDB_DBMS)) {
	            	database.setDatabase(ConnectionDetails.TESTDB_SERVERNAME, 
	                                ConnectionDetails.TESTDB_SQLDATABASE, 
	                                ConnectionDetails.TESTDB_USERNAME, 
	                                ConnectionDetails.TESTDB_PASSWORD);
	            } else {
	            	database.setDatabase(ConnectionDetails.TESTDB_SERVERNAME, 
	                                ConnectionDetails.TESTDB_PORT,
	                                ConnectionDetails.TESTDB_SID, 
	                                ConnectionDetails.TESTDB_USERNAME, 
	                                ConnectionDetails.TESTDB_PASSWORD);
	            }
	            // Each statement commits as soon as it runs, so rows written by the helpers below
	            // need no explicit commit.
	            database.getConnection().setAutoCommit(true);
	            rakFile = new File(ConnectionDetails.REMOTEACCESSKEY);
	
		        // The static processor is replaced on every fresh setup and is the one used to log
		        // in below.
		        connectionProcessor = new ConnectionProcessor(rakFile);
	            if (ConnectionDetails.SAPPHIRE_HOME != null) {
	                // Set only when configured; otherwise any existing SAPPHIRE_HOME property is
	                // left as it is.
	                System.setProperty("SAPPHIRE_HOME", ConnectionDetails.SAPPHIRE_HOME);
	            }
	        } catch (Throwable t) {
	            t.printStackTrace();
	        	// Any failure, checked or not, is rethrown unchecked with only its message. The
	        	// stack trace is printed above because the cause is not attached.
	        	throw new RuntimeException(t.getMessage());
	        	}
	        }
	    // Runs in every mode. With caching on and this user already cached, it reuses the stored
	    // connection id instead of logging in again.
	    connectToSapphire();
    }

    /** The tearDown method is called after every test.  The connection to the server is closed, and the database
     * connection is reset to be ready for the next test.
     */
    protected void tearDown() throws Exception {
    	// With caching on, the server connection and the Configuration outlive tearDown so the
    	// next test can take them from userConnectionCache.
    	if (standAlone && connectionProcessor != null && ! cachConnection) {
    		connectionProcessor.clearConnection(connectionid);
    		// Clearing the singleton lets the next fresh login create a new Configuration instead
    		// of falling back to the old one.
    		Configuration.clearInstance();
    	}
    	if (database != null) {
    		// The reset runs in every mode. Only releasing the JDBC connection is skipped when
    		// caching is on.
    		database.reset();
    		if (! cachConnection) {
    			database.releaseConnection();
    		}
    	}
    }

	protected void connectToSapphire() throws Exception {
		connectToSapphire(ConnectionDetails.SAPPHIRE_USERNAME, ConnectionDetails.SAPPHIRE_PASSWORD);
	}
	
    /** Provides a connection to the server, and retrieves the connectionid for use in later tests.
     * @param userId user id for connecting on the server
     * @param password password for connecting on the server
     *
     * @throws Exception
     */
    protected void connectToSapphire(String userId, String password) throws Exception {

    	// The cache is keyed by user id and holds the connection id. It also holds the
    	// SapphireConnection under "<userId>_SapphireConnection". With caching off, every call
    	// logs in again even if an entry exists.
    	if (userConnectionCache.get(userId) != null && cachConnection){
    		connectionid = (String) userConnectionCache.get(userId);
    		sapphireConnection = (SapphireConnection) userConnectionCache.get(userId + "_" + "SapphireConnection");
    	} else {
	        // A null or empty id counts as a failed login and is raised as a SapphireException.
	        connectionid = connectionProcessor.getConnectionid(rakFile, userId, password);
	        if (connectionid == null || connectionid.length() == 0) {
	        	throw new SapphireException("Unable to get connectionid for user:"+ userId+" on "+ConnectionDetails.TESTDB_DATABASEID);
	        }
	        SapphireDatabase sapphireDatabase = new SapphireDatabase();
	        sapphireDatabase.setDatabaseId(ConnectionDetails.TESTDB_DATABASEID);
	        sapphireDatabase.setDbms(ConnectionDetails.TESTDB_DBMS);
	        sapphireDatabase.setDbServer(ConnectionDetails.TESTDB_SERVERNAME);
	        sapphireDatabase.setPort(ConnectionDetails.TESTDB_PORT);
	        sapphireDatabase.setSid(ConnectionDetails.TESTDB_SID);
	        sapphireDatabase.setDbConnectionKey(EncryptDecrypt.encrypt(ConnectionDetails.TESTDB_USERNAME + "|" + ConnectionDetails.TESTDB_PASSWORD));
	
	        // Built on the same JDBC connection the helpers use for their direct SQL.
	        sapphireConnection = new SapphireConnection(database.getConnection(), sapphireDatabase);
	        sapphireConnection.setConnectionInfo(connectionProcessor.getConnectionInfo(connectionid));
	        sapphireConnection.setTool("JUNIT");
	        sapphireConnection.setConnectionId(connectionid);
	        
	        HashMap startupProps = new HashMap();
	        startupProps.put("serverinfo", "standalone");
	        startupProps.put("hostname", InetAddress.getLocalHost().getHostName());
	        try {
	        	configuration = Configuration.createInstance(startupProps);
	        } catch (SapphireException se) {
	        	// Configuration instance could not be created; reuse the existing one
	        	configuration = Configuration.getInstance();
	        }
	        // These settings apply to whichever instance was obtained above, new or reused.
	        configuration.setCluster(false);
	        configuration.setPrimaryServer(true);
	        configuration.addSapphireDatabase(sapphireDatabase);
	        configuration.setValid(true);
	        // Stored even with caching off; the entries are only read back when caching is on.
	        userConnectionCache.put(userId, connectionid);
	        userConnectionCache.put(userId + "_" + "SapphireConnection", sapphireConnection);
	        
	        // Cache processors
	        getActionProcessor();
	        // Return values are discarded. These calls only fill userConnectionCache, and only
	        // when caching is on; otherwise each builds a processor and drops it.
	        getConnectionProcessor();
	        getSchedulerAdminProcessor();
	        getWebAdminProcessor();
	        getDAMProcessor();
	        getSDCProcessor();
	        getSDIProcessor();
	        getSequenceProcessor();
	        getTranslationProcessor();
	        getQueryProcessor();
	        getConfigurationProcessor();
	        
    	} 
    }
    
    protected ActionProcessor getActionProcessor() {
    	// Processors are cached under "<connectionid>_<ClassName>", so they follow the connection
    	// id, not the user. A new login gets new processors. Stand-alone runs build them with the
    	// rak file; inside a suite only the connection id is passed.
    	ActionProcessor actionProcessor = (ActionProcessor)userConnectionCache.get(connectionid + "_" + "ActionProcessor");
		    if (actionProcessor == null) {
		    	actionProcessor = standAlone ? new ActionProcessor(rakFile, connectionid) : new ActionProcessor(connectionid);
			    if (cachConnection) {
			    	userConnectionCache.put(connectionid + "_" + "ActionProcessor",actionProcessor);
			    }
		    }
		return actionProcessor;
    	
    }
    
    protected ConnectionProcessor getConnectionProcessor() {
    	// This local shadows the static connectionProcessor used for login, which is left
    	// untouched.
    	ConnectionProcessor connectionProcessor = (ConnectionProcessor)userConnectionCache.get(connectionid + "_" + "ConnectionProcessor");
    		if (connectionProcessor == null) {
    			connectionProcessor = standAlone ? new ConnectionProcessor(rakFile, connectionid) : 
    					new ConnectionProcessor(connectionid);
    			if (cachConnection) {
    				userConnectionCache.put(connectionid + "_" + "ConnectionProcessor",connectionProcessor);
    			}
    		}
    	return connectionProcessor;
    }
    
    protected SchedulerAdminProcessor getSchedulerAdminProcessor() {
    	SchedulerAdminProcessor schedulerAdminProcessor = (SchedulerAdminProcessor)userConnectionCache.get(connectionid + "_" + "SchedulerAdminProcessor");
    		if (schedulerAdminProcessor == null) {
    			schedulerAdminProcessor = standAlone ? new SchedulerAdminProcessor(rakFile, connectionid) : 
    					new SchedulerAdminProcessor(connectionid);
    			if (cachConnection) {
    				userConnectionCache.put(connectionid + "_" + "SchedulerAdminProcessor",schedulerAdminProcessor);
    			}
    		}
    	return schedulerAdminProcessor;
    }
    
    protected WebAdminProcessor getWebAdminProcessor() {
    	WebAdminProcessor webAdminProcessor = (WebAdminProcessor)userConnectionCache.get(connectionid + "_" + "WebAdminProcessor");
    		if (webAdminProcessor == null) {
    			webAdminProcessor = standAlone ? new WebAdminProcessor(rakFile, connectionid) : 
    					new WebAdminProcessor(connectionid);
    			if (cachConnection) {
    				userConnectionCache.put(connectionid + "_" + "WebAdminProcessor",webAdminProcessor);
    			}
    		}
    	return webAdminProcessor;
    }

    protected DAMProcessor getDAMProcessor() {
    	DAMProcessor dAMProcessor = (DAMProcessor)userConnectionCache.get(connectionid + "_" + "DAMProcessor");
    		if (dAMProcessor == null) {
    			dAMProcessor = standAlone ? new DAMProcessor(rakFile, connectionid) : 
    					new DAMProcessor(connectionid);
    			if (cachConnection) {
    				userConnectionCache.put(connectionid + "_" + "DAMProcessor",dAMProcessor);
    			}
    		}
    	return dAMProcessor;
    }
    
    protected SDCProcessor getSDCProcessor() {
    	SDCProcessor sDCProcessor = (SDCProcessor)userConnectionCache.get(connectionid + "_" + "SDCProcessor");
    		if (sDCProcessor == null) {
    			sDCProcessor = standAlone ? new SDCProcessor(rakFile, connectionid) : 
    					new SDCProcessor(connectionid);
    			if (cachConnection) {
    				userConnectionCache.put(connectionid + "_" + "SDCProcessor",sDCProcessor);
    			}
    		}
    	return sDCProcessor;
    }
    
    protected SDIProcessor getSDIProcessor() {
    	SDIProcessor sDIProcessor = (SDIProcessor)userConnectionCache.get(connectionid + "_" + "SDIProcessor");
    		if (sDIProcessor == null) {
    			sDIProcessor = standAlone ? new SDIProcessor(rakFile, connectionid) : 
    					new SDIProcessor(connectionid);
    			if (cachConnection) {
    				userConnectionCache.put(connectionid + "_" + "SDIProcessor",sDIProcessor);
    			}
    		}
    	return sDIProcessor;
    }
    
    protected SequenceProcessor getSequenceProcessor() {
    	SequenceProcessor sequenceProcessor = (SequenceProcessor)userConnectionCache.get(connectionid + "_" + "SequenceProcessor");
    		if (sequenceProcessor == null) {
    			sequenceProcessor = standAlone ? new SequenceProcessor(rakFile, connectionid) : 
    					new SequenceProcessor(connectionid);
    			if (cachConnection) {
    				userConnectionCache.put(connectionid + "_" + "SequenceProcessor",sequenceProcessor);
    			}
    		}
    	return sequenceProcessor;
    }
    
    protected TranslationProcessor getTranslationProcessor() {
    	TranslationProcessor translationProcessor = (TranslationProcessor)userConnectionCache.get(connectionid + "_" + "TranslationProcessor");
    		if (translationProcessor == null) {
    			translationProcessor = standAlone ? new TranslationProcessor(rakFile, connectionid) : 
    					new TranslationProcessor(connectionid);
    			if (cachConnection) {
    				userConnectionCache.put(connectionid + "_" + "TranslationProcessor",translationProcessor);
    			}
    		}
    	return translationProcessor;
    }

    protected QueryProcessor getQueryProcessor() {
    	QueryProcessor queryProcessor = (QueryProcessor)userConnectionCache.get(connectionid + "_" + "QueryProcessor");
    		if (queryProcessor == null) {
    			queryProcessor = standAlone ? new QueryProcessor(rakFile, connectionid) : new QueryProcessor(connectionid);
    			if (cachConnection) {
    				userConnectionCache.put(connectionid + "_" + "QueryProcessor",queryProcessor);
    			}
    		}
    	return queryProcessor;
    }
    
    protected ConfigurationProcessor getConfigurationProcessor() {
    	ConfigurationProcessor configurationProcessor = (ConfigurationProcessor)userConnectionCache.get(connectionid + "_" + "ConfigurationProcessor");
    		if (configurationProcessor == null) {
    			configurationProcessor = standAlone ? new ConfigurationProcessor(rakFile, connectionid) : 
    					new ConfigurationProcessor(connectionid);
    			if (cachConnection) {
    				userConnectionCache.put(connectionid + "_" + "ConfigurationProcessor",configurationProcessor);
    			}
    		}
    	return configurationProcessor;
    }    /** Create a new SDI.
     * Call AddSDI (or AddOrEditSDI) action given the SDC ID.  Properties can also be passed in to initialize to certain values.
     * If keyid1 is passed in use it for the new record
     * Return new keyid.
     *
     * @param sdcid SDC ID to create SDI for
     * @param keyid1 key 1 of the new SDI
     * @param delete whether to delete an existing SDI first
     * @return new key id
     * @throws SapphireException if something goes wrong on the server side
     */
    protected String createSDI(String sdcid, String keyid1, boolean delete) throws SapphireException {
    	// Passing delete = true removes an SDI with this key first, then adds it with AddSDI.
    	return createSDI(sdcid, keyid1, "", "", null, delete);
    }

    protected String createSDI(String sdcid, String keyid1) throws SapphireException {
    	return createSDI(sdcid, keyid1, "", "", null, true);
    }

    protected String createSDI(String sdcid, String keyid1, String keyid2) throws SapphireException {
    	// Goes through the five-argument overload, which always deletes first.
    	return createSDI(sdcid, keyid1, keyid2, "", null);
    }

    protected String createSDI(String sdcid, String keyid1, String keyid2, String keyid3, PropertyList extraProps) throws SapphireException {
    	return createSDI(sdcid, keyid1, keyid2, keyid3, extraProps, true);
    }

    protected String createSDI(String sdcid, String keyid1, String keyid2, String keyid3, PropertyList extraProps, boolean delete) throws SapphireException {
        // A null keyid1 becomes empty. With an empty keyid1 no DeleteSDI is queued and
        // overrideautokey is not set.
        if (keyid1 == null) keyid1 = "";
        PropertyList props = new PropertyList();
        props.setProperty("sdcid", sdcid);
        props.setProperty("keyid1", keyid1);
        props.setProperty("keyid2", keyid2);
        props.setProperty("keyid3", keyid3);
        // Extra properties are applied after the keys, so they can override sdcid and the keyid
        // values.
        if (extraProps != null) props.putAll(extraProps);

        ActionBlock ab = new ActionBlock();
        if (keyid1.length() > 0) {
        	if (delete)
        		ab.setAction("delete", "DeleteSDI", "1", props);
        	// Set only when an explicit keyid1 was given.
        	props.setProperty("overrideautokey", "Y");
        }
        if (delete)
        	ab.setAction("add", "AddSDI", "1", props);
        else
        	ab.setAction("add", "AddOrEditSDI", "1", props);
    	ActionProcessor ap = getActionProcessor();
        ap.processActionBlock(ab);
        // If the combined "newkeyid1;newkeyid2" lookup comes back empty, plain newkeyid1 is used
        // instead.
        String newkeyid1 = ab.getActionProperty("add", "newkeyid1;newkeyid2");
        if (newkeyid1.length() == 0)
            newkeyid1 = ab.getActionProperty("add", "newkeyid1");
        return newkeyid1;
    }
    
    /** Create a new SDI.
     * Call AddSDI action given the SDC ID.  Properties can also be passed in to initialize to certain values.
     * Verify the SDI was created (record found in sdi table)
     * Return new keyid.
     *
     * @param sdcid SDC ID to create SDI for
     * @param tableid table holding the SDI records
     * @param keycolid1 key column of the table
     * @param properties properties to seed record creation
     * @return new key id
     * @throws SapphireException if something goes wrong on the server side
     */

    protected String createSDI(String sdcid, String tableid, String keycolid1, HashMap properties) throws SapphireException {
        ActionProcessor ap = getActionProcessor();
        // Copied so the caller's map is not changed; the action writes newkeyid1 back into this
        // copy.
        HashMap props = new HashMap (properties);
        props.put("sdcid", sdcid);
        ap.processAction("AddSDI", "1", props);
        String newkeyid1 = (String)props.get("newkeyid1");

        assertTrue("newkeyid1 not found in props", newkeyid1 != null && newkeyid1.length() > 0);
        // Several new keys come back separated by ';'. For example "S1;S2" becomes IN ('S1','S2'),
        // and two rows must be found.
        if (newkeyid1.contains(";")) {
            String[] keyids = StringUtil.split(newkeyid1, ";");
            database.createResultSet("SELECT * FROM " + tableid + " WHERE " + keycolid1 + " IN ('"
                                    + StringUtil.replaceAll(newkeyid1,";","','")+ "')");
            // This only proves there are at least as many rows as keys; it does not match each key
            // to a row.
            for (int i = 0; i < keyids.length; i++)
                if (! database.getNext())
                    fail("Failed to find all records for new SDIs");
        }
        else {
            database.createResultSet("SELECT * FROM " + tableid + " WHERE " + keycolid1 + " = '" + newkeyid1 + "'");
            assertTrue("New SDI for sdc " + sdcid + " not found, newkeyid1 = " + newkeyid1, database.getNext());
        }
        return newkeyid1;
    }

    /** Wrapper for create sample.  Sets some properties to make creation easier
     *
     * @return new sampleid
     * @throws SapphireException
     */
    protected String createSample() throws SapphireException {
        HashMap props = new HashMap();
        props.put("sampledesc", "New test sample");
        return createSDI("Sample", "s_sample", "s_sampleid", props);
    }
    
    /** Wrapper for createUser.  Calls the other version with an empty securitytypeflag.
     */
    protected String createUser (String sysuserid, String password) throws SapphireException {
        // An empty securitytypeflag is passed through to AddSDI as is.
        return createUser(sysuserid, password, "");
    }

    /** Create (or recreate) a test user (sysuserid).  Delete the user first if it exists, then
     * call AddSDI action to recreate new user.
     *
     * @param sysuserid id of new user (same as username)
     * @param password password of new user
     * @return sysuserid of new user
     * @throws SapphireException
     */
    protected String createUser (String sysuserid, String password, String securitytypeflag) throws SapphireException {
    	ActionProcessor ap = getActionProcessor();
        HashMap props = new HashMap();
        props.put("sdcid", "User");
        props.put("keyid1", sysuserid);
        // Deleting first lets the same sysuserid be reused across runs.
        ap.processAction("DeleteSDI", "1", props);

        props = new HashMap();
        props.put("sdcid", "User");
        props.put("keyid1", sysuserid);
        props.put("password", password);
        props.put("nameduserflag", "C");
        props.put("authenticationtypeflag","I");
        props.put("securitytypeflag", securitytypeflag);
        props.put("sysuserdesc", "New test user");
        ap.processAction("AddSDI", "1", props);

        database.createResultSet("SELECT * FROM sysuser WHERE sysuserid = '" + sysuserid + "'");
        assertTrue("New user not found", database.getNext());
        return sysuserid;
    }

    /** Call DeleteSDI for SDC passed in, with keyid1 for delete key.
     *
     * @param sdcid SDC ID to delete from
     * @param keyid1 key 1
     * @throws ActionException
     */
    protected void deleteSDI(String sdcid, String keyid1) throws ActionException {
        HashMap props = new HashMap ();
        props.put("sdcid", sdcid);
        props.put("keyid1", keyid1);
        getActionProcessor().processAction("DeleteSDI", "1", props);
    }


    /** Call DeleteSDI for SDC passed in, with keyid1 and keyid2 for delete keys.
     *
     * @param sdcid SDC ID to delete from
     * @param keyid1 key 1
     * @param keyid2 key 2
     * @throws ActionException
     */
    protected void deleteSDI(String sdcid, String keyid1, String keyid2) throws ActionException {
        HashMap props = new HashMap ();
        props.put("sdcid", sdcid);
        props.put("keyid1", keyid1);
        props.put("keyid2", keyid2);
        getActionProcessor().processAction("DeleteSDI", "1", props);
    }

    /** Call DeleteSDI for SDC passed in, with keyid1, keyid2, and keyid3 for delete keys.
     *
     * @param sdcid SDC ID to delete from
     * @param keyid1 key 1
     * @param keyid2 key 2
     * @param keyid3 key 3
     * @throws ActionException
     */
    protected void deleteSDI(String sdcid, String keyid1, String keyid2, String keyid3) throws ActionException {
        PropertyList props = new PropertyList();
        props.put("sdcid", sdcid);
        props.put("keyid1", keyid1);
        props.put("keyid2", keyid2);
        props.put("keyid3", keyid3);
        getActionProcessor().processAction("DeleteSDI", "1", props);
    }

    /** Create a Units SDI with keyid1 = unitid if it does not exist yet, and verify it exists
     *
     * @param unitid unit id to create
     * @return unitid
     * @throws SapphireException
     */
    protected String createUnit(String unitid) throws SapphireException {

    	// Work is done only when the unit row is absent. Leftover conversions naming this unit on
    	// either side are removed before AddSDI.
    	if(database.getCount("SELECT count(*) FROM units WHERE unitsid='"+unitid+"'") == 0){
	        database.executeSQL("DELETE FROM unitconversion WHERE unitsid = '" + unitid + "'");
	        database.executeSQL("DELETE FROM unitconversion WHERE tounits = '" + unitid + "'");
	        database.executeSQL("DELETE FROM units WHERE unitsid = '" + unitid + "'");
    	
	        ActionProcessor ap = getActionProcessor();
	        HashMap props = new HashMap();
	        props.put("sdcid", "Units");
	        props.put("keyid1", unitid);
	        ap.processAction("AddSDI", "1", props);
    	}

        database.createResultSet("SELECT * FROM units WHERE unitsid = '" + unitid + "'");
        assertTrue("Unit not found", database.getNext());
        // Closed here so later queries on the shared DBUtil start from a fresh result set.
        database.closeResultSets();
        return unitid;
    }

    /** Create a unitconversion record for the units passed in and the expression
     *
     * @param fromunitid from unit id
     * @param tounitid to units id
     * @param expression expression to convert between units
     * @return fromunitid, or an empty string if the conversion already exists
     * @throws SapphireException
     */
    protected String createUnitConversion(String fromunitid, String tounitid, String expression) throws SapphireException {
    	
    	// An existing conversion for this pair returns "" instead of fromunitid, so callers can
    	// tell a new record from an existing one. The expression is not compared here, only in the
    	// check below.
    	if(database.getCount("SELECT count(*) FROM unitconversion WHERE unitsid='"+fromunitid+"' AND tounits='"+tounitid+"'") > 0){
    		return "";
    	}
    	ActionProcessor ap = getActionProcessor();
        HashMap props = new HashMap();
        props.put("sdcid", "Units");
        props.put("keyid1", fromunitid);
        props.put("tounits", tounitid);
        props.put("expression", expression);
        props.put("linkid", "Converted Units");
        ap.processAction("AddSDIDetail", "1", props);
        String sql = "SELECT * FROM unitconversion "
            + "WHERE unitsid = '" + fromunitid + "'"
            + " AND tounits = '" + tounitid + "'"
            + " AND expression = '" + expression + "'";
        
        database.createResultSet(sql);
        assertTrue("Unitconversion not found", database.getNext());
        database.closeResultSets();
        return fromunitid;
    }

    /** Verifies file can be deleted.  If delete fails, the junit test fails.  Calls File.delete()
     *
     * @param file File to delete
     * @throws Exception
     */
    protected void deleteTestFile(File file) throws Exception {
        if (file.exists())
            if (! file.delete())
               fail("Could not delete test file");
    }


    /** Create a test data file from the directory and filename passed in.  Read data from resource stream
     * (data in the jar file). Write it to the directory passed in (dir) under filename passed in
     * @param dir Directory files will be written to
     * @param filename name of file to create
     * @return new file
     * @throws Exception
     */
    protected File createTestFile(String dir, String filename) throws Exception {
        InputStream inStream = this.getClass().getResourceAsStream(filename);
        if (inStream == null)
                throw new IOException("Resource stream for " + filename + " not found - file must exist in or below " + this.getClass().getPackage());
        // The whole resource is read to its end, then the stream is closed.
        byte[] buf;
        try (inStream) {
                buf = inStream.readAllBytes();
        }
        File file = new File(dir, filename);
        // Parent directories are created because filename may contain subdirectories, as resource
        // paths do.
        file.getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(buf);
        fos.close();
        return file;
    }


    /** Write data passed in to file in dir/fileName.  Write processor uses a byte array, so
     * convert the string to a byte array.
     * @param dir directory to write file to
     * @param filename name of file to write
     * @param fileContents contents to write to file
     * @return new file
     * @throws Exception
     */
    protected File createFile(String dir, String filename, String fileContents) throws Exception {
    	new File(dir).mkdirs();
        File file = new File(dir, filename);
        FileOutputStream fos = new FileOutputStream(file);
        // getBytes() with no argument encodes with the platform default charset.
        fos.write(fileContents.getBytes());
        fos.close();
        return file;
    }
    
    protected void importFile(String importDir, String filename) throws Exception {
    		File file = createTestFile(importDir, filename);
    		ImportXML importxml = new ImportXML(database, file);
    		importxml.importFiles();
    }
	
	protected void updatePolicy (String policyId, PropertyTree policy) throws SapphireException {
		// The policy is written straight into the "(system)" property tree. Caches are reset
		// afterward so the server rereads it.
		PropertyTreeUtil.setPropertyTreeValue(database, "(system)", policyId, policy.toXMLString());
		resetSystemCaches();
	}
	
	private void resetSystemCaches() throws SapphireException {
    	// A new SystemProcessor is built on each call from the rak file and the current connection
    	// id.
    	SystemProcessor systemProcessor = new SystemProcessor(rakFile, sapphireConnection.getConnectionId());
    	
        HashMap commandProps = new HashMap();
        commandProps.put("command", "ResetCache");
        commandProps.put("databaseid", ConnectionDetails.TESTDB_DATABASEID);
        // ResetCache is sent with the configured Sapphire user's credentials, not those of any
        // user a test logged in as.
        commandProps.put("userid", ConnectionDetails.SAPPHIRE_USERNAME);
        commandProps.put("password", ConnectionDetails.SAPPHIRE_PASSWORD);
        systemProcessor.processCommand(commandProps);
    }
}
