/*
 * Holds lowercase string keys for component configuration, in two groups: selection keys and
 * per-field settings. Interface fields are implicitly public static final, so each is a
 * compile-time constant inlined into callers, and a changed value needs those callers recompiled.
 */
package kd.scm.pds.common.constant;

public interface PdsCompConfigConstant {
	String BIZNODE = "biznode";
	String BIZOBJECT = "bizobject";
	String COMPONENT = "component";
	String SOURCETYPE = "sourcetype";
	String PURDEPT = "purdept";
	String PURCHASER = "purchaser";
	String NEGOTIATETYPE = "negotiatetype";
	
	String FIELDID = "fieldid";
	String FIELDNAME = "fieldname";
	String DISPLAYNAME = "displayname";
	String ISVISIBLE = "isvisible";
	String ISEDITABLE = "iseditable";
	String ISMUSTINPUT = "ismustinput";
	String ISIMPORT = "isimport";
	String ISEXPORT = "isexport";
	String ISWRITEBACK = "iswriteback";
	String ISCLEARUP = "isclearup";
	String VALIDATORPLUGIN = "validatorplugin";
	String TBMAIN = "tbmain";
	String RELOADFIELD = "reloadfield";
	String COMPCONFIGID = "compconfigid";
	String OPERATE = "operate";
	String COMPCONFIG = "compconfig";
	String FIELD = "field";
	String COMPCFG = "compcfg";
	String COMPPAGECONFIG = "comppageconfig";
	String QUERYCOMPCONFIG = "querycompconfig";
}
