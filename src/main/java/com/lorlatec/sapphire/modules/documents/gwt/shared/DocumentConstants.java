/*
 * Holds the string and integer constants that document code uses for map keys, status codes,
 * field, datasource and search types, review item codes, operation names and binding positions. As
 * interface fields they are implicitly public, static and final, so implementers and static
 * importers can use them unqualified. Values are unique only within their own group, because
 * several groups reuse the same short code or word. A value therefore means something only next to
 * the key or column it was read from.
 */
package com.lorlatec.sapphire.modules.documents.gwt.shared;

public interface DocumentConstants {
	
	// generic fields
	String DOCUMENTID = "documentid";
	String DOCUMENTVERSIONID = "documentversionid";
	
	// document status values
	String STATUS_PENDING = "PD";
	String STATUS_DRAFT = "DR";
	/**
	 * Each DDE value is its plain counterpart with DDE in front: DR becomes DDEDR, SM becomes
	 * DDESM, and enteredtext becomes ddeenteredtext.
	 */
	String STATUS_DDEDRAFT = "DDEDR";
	String STATUS_SUBMIT = "SM";
	String STATUS_DDESUBMIT = "DDESM";
	String STATUS_PENDINGAPPROVAL = "PA";
	String STATUS_PENDINGRECONCILIATION = "PR";
	String STATUS_PENDINGPROCESSING = "PP";
	String STATUS_DONE = "DN";
	String STATUS_CANCELLED = "CN";
	String STATUS_REJECTED = "RJ";
	String STATUS_ERROR = "ER";
	String STATUS_LOCKED = "LK";
	
	// SDC ids
	String DOCUMENTSDC = "LV_Document";
	String FORMSDC = "LV_Form";
	
	// document-level review item
	String DOCUMENT_REVIEWITEM = "__document";
	
	//document elements
	String DATASOURCES = "datasources";
	String PAGES = "pages";
	String SECTIONS = "sections";
	String GROUPS = "groups";
	String GROUPVALUES = "groupvalues";
	String ELEMENTS = "elements";
	String FIELDS = "fields";
	String FIELDVALUES = "fieldvalues";
	// field attributes
	String FIELDID = "fieldid";
	String FIELDINSTANCE = "fieldinstance";
	/**
	 * FIELDTYPE, ELEMENTTYPE, DATASOURCETYPE and SEARCHTYPE all map to the same key, type. Which
	 * set of values applies depends on whether the map describes a field, an element, a datasource
	 * or a search.
	 */
	String FIELDTYPE = "type";
	String FIELDDATATYPE = "datatype";
	String ENTEREDTEXT = "enteredtext";
	String DDEENTEREDTEXT = "ddeenteredtext";
	String REPEATABLE = "repeatable";
	// field types
	String FIELDTYPE_DISPLAY = "display";
	String FIELDTYPE_TEXT = "text";
	String FIELDTYPE_TEXTAREA = "textarea";
	/**
	 * FIELDTYPE_DATE and FIELDDATATYPE_DATE are both date, and FIELDTYPE_FILE and
	 * FIELDDATATYPE_FILE are both file. The value alone does not say whether it was read from the
	 * type key or the datatype key.
	 */
	String FIELDTYPE_DATE = "date";
	String FIELDTYPE_LOOKUP = "lookup";
	String FIELDTYPE_PASSWORD = "password";
	String FIELDTYPE_HIDDEN = "hidden";
	String FIELDTYPE_FORMATTEDTEXT = "formattedtext";
	String FIELDTYPE_CHECKBOX = "checkbox";
	String FIELDTYPE_RADIOBUTTON = "radiobutton";
	String FIELDTYPE_DROPDOWN = "dropdown";
	String FIELDTYPE_FILE = "file";
	// field data types
	String FIELDDATATYPE_STRING = "string";
	String FIELDDATATYPE_NUMBER = "number";
	String FIELDDATATYPE_DATE = "date";
	String FIELDDATATYPE_DATEONLY = "dateonly";
	String FIELDDATATYPE_FILE = "file";
	
	// section attributes
	String SECTION_REPEATS = "repeats";
	
	// element types
	String ELEMENTTYPE = "type";
	
	// datasource types
	String DATASOURCETYPE = "type";
	String DATASOURCETYPE_DATASET = "dataset";
	String DATASOURCETYPE_WORKITEM = "workitem";
	String DATASOURCETYPE_QCBATCH = "qcbatch";
	String DATASOURCETYPE_SDI = "sdi";
	
	// search types
	String SEARCHTYPE = "type";
	/**
	 * newform is also the value of OPERATION_NEWFORM and LASTREQUEST_NEWFORM, and textsearch,
	 * query and queryform recur in the SEARCH_ group. One string can therefore match constants
	 * from several groups.
	 */
	String SEARCHTYPE_NEWFORM = "newform";
	String SEARCHTYPE_OPENFORM = "openform";
	String SEARCHTYPE_SEARCHFORM = "searchform";
	String SEARCHTYPE_DOCUMENTSEARCH = "documentsearch";
	String SEARCHTYPE_TEXTSEARCH = "textsearch";
	String SEARCHTYPE_QUERY = "query";
	String SEARCHTYPE_QUERYFORM = "queryform";
	
	
	// review items
	String REVIEWITEM_ID = "reviewitemid";
	String REVIEWITEM_OBJECTID = "reviewitemobjectid";
	String REVIEWITEM_INSTANCE = "reviewiteminstance";
	String REVIEWITEM_TYPE = "reviewitemtype";
	String REVIEWITEM_TEXT = "reviewitemtext";
	String REVIEWITEM_STATUS = "reviewitemstatus";
	String REVIEWITEM_ASSIGNTO = "reviewitemassignto";
	/**
	 * From here on the key values drop the reviewitem prefix that the constant names keep; for
	 * example, REVIEWITEM_RESOLVEDBY is resolvedby.
	 */
	String REVIEWITEM_RESOLVEDSTATUS = "resolvedstatus";
	String REVIEWITEM_RESOLVEDBY = "resolvedby";
	String REVIEWITEM_RESOLVEDDT = "resolveddt";
	String REVIEWITEM_RESOLVEDTEXT = "resolvedtext";
	String REVIEWITEM_ANNOTATIONTYPE = "annotationtype";
	String REVIEWITEM_NOTIFYSTATUS = "notificationstatus";
	String REVIEWITEM_CREATEBY = "createby";
	String REVIEWITEM_CREATEDT = "createdt";
	// review item types
	String REVIEWITEMTYPE_MANDATORY = "Y";
	String REVIEWITEMTYPE_VALIDATION = "V";
	String REVIEWITEMTYPE_RECONCILIATION = "R";
	String REVIEWITEMTYPE_FOLLOWUP = "F";
	String REVIEWITEMTYPE_ANNOTATION = "A";
	String REVIEWITEMTYPE_EXTERNAL = "X";
	String REVIEWITEMTYPE_NONE = "N";
	// notify status
	String NOTIFYSTATUS_NONE = "N";
	String NOTIFYSTATUS_SENDNOTIFY = "SN";
	String NOTIFYSTATUS_SENDDONE = "SD";
	String NOTIFYSTATUS_RETURNNOTIFY = "RN";
	String NOTIFYSTATUS_RETURNDONE = "RD";
	
	// review item status values
	String REVIEWITEMSTATUS_PASS = "P";
	String REVIEWITEMSTATUS_FAIL = "F";
	String REVIEWITEMSTATUS_ACK = "A";
	String REVIEWITEMSTATUS_RECONCILED = "R";
	
	// reviewitem resolved status values
	String RESOLVESTATUS_RESOLVED = "R";
	String RESOLVESTATUS_USER1 = "U1";
	String RESOLVESTATUS_USER2 = "U2";
	String RESOLVESTATUS_OVERRIDE = "O";
	
	// field status values
	String FIELDSTATUS_PASS = "P";
	String FIELDSTATUS_FAIL = "F";
	String FIELDSTATUS_ERROR = "E";
	
	// attachment types
	String ATTACHMENT_DOCUMENTANNOTATION = "DocumentAnnotation";
	String ATTACHMENT_FIELDANNOTATION = "FieldAnnotation";
	String ATTACHMENT_FILEFIELD = "FileField";

	// DUE attributes
	String DUE_DEFAULT = "DUE_Default";
	String DUE_OVERRIDE = "DUE_Override";
	String DUE_PARAMSREQD = "DUE_ParamsReqd";
	String DUE_CONFIRMLOAD = "DUE_ConfirmLoad";
	String DUE_DOCMGREDIT = "DUE_DocMgrEdit";
	
	// operations
	String OPERATION_DOCUMENTMGR = "documentmgr";
	String OPERATION_CREATE = "create";
	String OPERATION_PENDING = "pending";
	String OPERATION_SAVE = "save";
	String OPERATION_DRAFT = "draft";
	String OPERATION_SUBMIT = "submit";
	String OPERATION_RESUBMIT = "resubmit";
	String OPERATION_FOLLOWUP = "followup";
	String OPERATION_RECONCILE = "reconcile";
	String OPERATION_APPROVE = "approve";
	String OPERATION_REJECT = "reject";
	String OPERATION_CHECK = "check";
	String OPERATION_CANCEL = "cancel";
	String OPERATION_LOCK = "lock";
	String OPERATION_UNLOCK = "unlock";
	/**
	 * Some values differ from their constant names: OPERATION_NEW is newdocument and
	 * OPERATION_VERSION is newversion. Code that matches raw strings must use these values.
	 */
	String OPERATION_NEW = "newdocument";
	String OPERATION_COPY = "copy";
	String OPERATION_VERSION = "newversion";
	String OPERATION_PRINT = "print";
	String OPERATION_ASSIGN = "assign";
	String OPERATION_EVALUATEFIELD = "evaluatefield";
	String OPERATION_VALIDATEFIELD = "validatefield";
	String OPERATION_LOADFIELDAUDIT = "loadfieldaudit";
	String OPERATION_LOADDOCUMENTAUDIT = "loaddocumentaudit";
	String OPERATION_NEWFORM = "newform";
	String OPERATION_LOADVALUES = "loadvalues";
	String OPERATION_LOADREFTYPEVALUES = "loadreftypevalues";
	String OPERATION_LOADFORMS = "loadforms";
	String OPERATION_LOADTHUMBNAIL = "loadthumbnail";
	String OPERATION_LOADSECTION = "loadsection";
	String OPERATION_LOADATTACHMENTS = "loadattachments";
	String OPERATION_LOADSDIDATA = "loadsdidata";
	String OPERATION_LOADFORMLET = "loadformlet";
	String OPERATION_OPENDOCUMENT = "opendocument";
	String OPERATION_SAVEREIVEWITEMS = "savereviewitems";
	String OPERATION_RSETPING = "rsetping";
	String OPERATION_CLEARRSET = "clearrset";
	String OPERATION_SEARCH = "search";
	String OPERATION_SETUSERCONFIG = "setuserconfig";
	String OPERATION_REBIND = "rebind";
	String OPERATION_PROCESSDOCUMENTS = "processdocuments";
	
	// last request values
	String LASTREQUEST_NEWFORM = "newform";
	String LASTREQUEST_SEARCHFORM = "searchform";
	String LASTREQUEST_OPENDOCUMENT = "opendocument";
	String LASTREQUEST_LOADFORMS = "loadforms";
	String LASTREQUEST_SEARCH = "search";
	
	// search types
	String SEARCH_RECENTDOCS = "recentdocs";
	String SEARCH_DRAFTDOCS = "draftdocs";
	String SEARCH_FOLLOWUPDOCS = "followupdocs";
	String SEARCH_RECONDOCS = "recondocs";
	String SEARCH_APPROVALDOCS = "approvaldocs";
	String SEARCH_FORM = "formsearch";
	String SEARCH_TEXT = "textsearch";
	String SEARCH_QUERY = "query";
	String SEARCH_QUERYFORM = "queryform";
	
	// Sapphire bindings
	int BINDING_PROPS = 28;
	
	/**
	 * Positions run from 0 to 27 without gaps, so BINDING_PROPS, which is 28, is exactly one more
	 * than the highest position. A binding with BINDING_PROPS entries therefore has one entry for
	 * each position.
	 */
	int BINDING_SDCID_POS = 0;
	int BINDING_KEYID1_POS = 1;
	int BINDING_KEYID2_POS = 2;
	int BINDING_KEYID3_POS = 3;
	
	int BINDING_PARAMLISTID_POS = 4;
	int BINDING_PARAMLISTVERSIONID_POS = 5;
	int BINDING_VARIANTID_POS = 6;
	int BINDING_DATASET_POS = 7;
	int BINDING_PARAMID_POS = 8;
	int BINDING_PARAMTYPE_POS = 9;
	int BINDING_REPLICATEID_POS = 10;
	
	int BINDING_SDIDATAITEMID_POS = 11;
	int BINDING_INSTRUMENTID_POS = 12;
	int BINDING_INSTRUMENTFIELDID_POS = 13;
	
	int BINDING_DATAENTRYTYPE_POS = 14;
	int BINDING_CALCEXCLUDE_POS = 15;
	int BINDING_DATARELEASED_POS = 16;
	int BINDING_MANDATORY_POS = 17;
	int BINDING_MAXLENGTH_POS = 18;
	
	int BINDING_ENTRYREFTYPEID_POS = 19;
	int BINDING_ENTRYSDCID_POS = 20;
	int BINDING_RELATIONID_POS = 21;
	
	int BINDING_REAGENTTYPEID_POS = 22;
	int BINDING_REAGENTCOMPONENT_POS = 23;
	
	int BINDING_SDIDATAID_POS = 24;
	int BINDING_COLUMNID_POS = 25;
	int BINDING_BINDS_POS = 26;
	/**
	 * As the last position, 27 equals BINDING_PROPS minus 1. Adding a position after it requires
	 * raising BINDING_PROPS to match, or the new position falls outside the binding.
	 */
	int BINDING_SPECCONDITION_POS = 27;
	
}
