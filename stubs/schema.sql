-- Stand-in for the host's tables: only the columns that the code reads or writes.

CREATE TABLE databaselist (databaselistid varchar(40) PRIMARY KEY, jndiname varchar(80), dbms varchar(20), dbserver varchar(80),
	sqldatabase varchar(80), dbconnectionkey varchar(200), statusflag char(1));
CREATE TABLE sdc (sdcid varchar(40) PRIMARY KEY, tableid varchar(40), keycolid1 varchar(40), keycolid2 varchar(40), keycolid3 varchar(40));
CREATE TABLE sdclink (sdcid varchar(40), linkid varchar(40), tableid varchar(40), PRIMARY KEY (sdcid, linkid));
CREATE TABLE action (actionid varchar(40) PRIMARY KEY, javaclass varchar(200));

CREATE TABLE s_sample (s_sampleid varchar(40) PRIMARY KEY, sampledesc varchar(200), sampletypeid varchar(40));
CREATE TABLE sysuser (sysuserid varchar(40) PRIMARY KEY, sysuserdesc varchar(200), password varchar(200), nameduserflag char(1),
	authenticationtypeflag char(1), securitytypeflag varchar(20));
CREATE TABLE units (unitsid varchar(40) PRIMARY KEY, unitsdesc varchar(200));
CREATE TABLE unitconversion (unitsid varchar(40), tounits varchar(40), expression varchar(200));
CREATE TABLE paramlist (paramlistid varchar(40), paramlistversionid varchar(40), variantid varchar(40), modifiableflag char(1),
	createworksheetrule char(1), PRIMARY KEY (paramlistid, paramlistversionid, variantid));
CREATE TABLE workitem (workitemid varchar(40), workitemversionid varchar(40), workitemtypeflag char(1), createworksheetrule char(1),
	PRIMARY KEY (workitemid, workitemversionid));
CREATE TABLE workitemitem (workitemid varchar(40), workitemversionid varchar(40), workitemitemid varchar(40), sdcid varchar(40),
	keyid1 varchar(40), keyid2 varchar(40), keyid3 varchar(40), forcenewflag char(1), mandatoryflag char(1));
CREATE TABLE sdiworkitem (sdcid varchar(40), keyid1 varchar(40), keyid2 varchar(40), keyid3 varchar(40), workitemid varchar(40),
	workitemversionid varchar(40), workiteminstance integer);
CREATE TABLE sdiworkitemitem (sdcid varchar(40), keyid1 varchar(40), keyid2 varchar(40), keyid3 varchar(40), workitemid varchar(40),
	workiteminstance integer, workitemitemid varchar(40));

CREATE TABLE sdidata (sdcid varchar(40), keyid1 varchar(40), keyid2 varchar(40), keyid3 varchar(40), paramlistid varchar(40),
	paramlistversionid varchar(40), variantid varchar(40), dataset integer);
CREATE TABLE sdidataitem (sdcid varchar(40), keyid1 varchar(40), keyid2 varchar(40), keyid3 varchar(40), paramlistid varchar(40),
	paramlistversionid varchar(40), variantid varchar(40), dataset integer, paramid varchar(40), paramtype varchar(40),
	replicateid integer, datatypes varchar(10), enteredtext varchar(200));
CREATE TABLE sdidataapproval (sdcid varchar(40), keyid1 varchar(40), keyid2 varchar(40), keyid3 varchar(40), paramlistid varchar(40),
	paramlistversionid varchar(40), variantid varchar(40), dataset integer, approvaltypeid varchar(40));
CREATE TABLE sdidataitemlimits (sdcid varchar(40), keyid1 varchar(40), keyid2 varchar(40), keyid3 varchar(40), paramlistid varchar(40),
	paramlistversionid varchar(40), variantid varchar(40), dataset integer, paramid varchar(40), limittypeid varchar(40));
CREATE TABLE sdidataitemspec (sdcid varchar(40), keyid1 varchar(40), keyid2 varchar(40), keyid3 varchar(40), paramlistid varchar(40),
	paramlistversionid varchar(40), variantid varchar(40), dataset integer, paramid varchar(40), specid varchar(40));

CREATE TABLE sdiformrule (sdcid varchar(40), keyid1 varchar(40), keyid2 varchar(40), keyid3 varchar(40), formid varchar(40),
	formversionid varchar(40), forminstance varchar(40), propsmatch char(1));
CREATE TABLE form (formid varchar(40), formversionid varchar(40), formdesc varchar(200));
CREATE TABLE document (documentid varchar(40), formid varchar(40), formversionid varchar(40));
CREATE TABLE documentfield (documentid varchar(40), fieldid varchar(40), fieldvalue varchar(200));
CREATE TABLE documentreviewitem (documentid varchar(40), reviewitemid varchar(40));
CREATE TABLE propertytree (propertytreeid varchar(40), nodeid varchar(40), valuetree text, PRIMARY KEY (propertytreeid, nodeid));
CREATE TABLE sdinote (sdcid varchar(40), keyid1 varchar(40), keyid2 varchar(40), keyid3 varchar(40), notenum integer, note text);
CREATE TABLE sdiattachment (sdcid varchar(40), keyid1 varchar(40), keyid2 varchar(40), keyid3 varchar(40), attachmentnum integer,
	filename varchar(200), attachmentdesc varchar(200));

INSERT INTO sdc VALUES ('Sample', 's_sample', 's_sampleid', NULL, NULL), ('User', 'sysuser', 'sysuserid', NULL, NULL),
	('Units', 'units', 'unitsid', NULL, NULL), ('ParamList', 'paramlist', 'paramlistid', 'paramlistversionid', 'variantid'),
	('WorkItem', 'workitem', 'workitemid', 'workitemversionid', NULL);
INSERT INTO sdclink VALUES ('Units', 'Converted Units', 'unitconversion');
INSERT INTO action VALUES ('ExecuteSQL', 'com.lorlatec.opal.actions.Common'), ('AddSDI', 'sapphire.action.HostActions'),
	('AddOrEditSDI', 'sapphire.action.HostActions'), ('DeleteSDI', 'sapphire.action.HostActions'),
	('AddSDIDetail', 'sapphire.action.HostActions'), ('AddDataSet', 'sapphire.action.HostActions'),
	('AddDataItem', 'sapphire.action.HostActions'), ('EnterDataItem', 'sapphire.action.HostActions');

-- sample data
INSERT INTO databaselist VALUES ('lims', 'lims', 'PostgreSQL', 'localhost', 'lims', '', 'A');
INSERT INTO s_sample VALUES ('S1', 'River water, north bank', 'Water'), ('S2', 'Soil core, plot 7', 'Soil');
INSERT INTO sysuser VALUES ('admin', 'Administrator', '', 'C', 'I', ''), ('jsmith', 'Jane Smith', '', 'C', 'I', '');
INSERT INTO sdinote VALUES ('Sample', 'S1', '(null)', '(null)', 1, 'Turbid on arrival'), ('Sample', 'S1', '(null)', '(null)', 2, 'Resampled after storm');
INSERT INTO sdiattachment VALUES ('Sample', 'S1', '(null)', '(null)', 1, 'chromatogram.pdf', 'Chromatogram of the first run');
