/*
 * Import modes, plus the key naming the mode setting.
 */
package kd.scm.pds.common.enums;

public enum ImportMode {
	OVERWRITE,IGNORED;
	
	public static final String IMPORT_MODE = "IMPORT_MODE";
}
