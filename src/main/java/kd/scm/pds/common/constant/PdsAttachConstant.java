/*
 * Relative temp-file download and preview paths, each ending at the configKey parameter name.
 */
package kd.scm.pds.common.constant;

public class PdsAttachConstant {
	public static final String TEMPLEKEY_DOWNLOAD = "tempfile/download.do?configKey";
	public static final String TEMPLEKEY_PREVIEW = "tempfile/preview.do?configKey";
}
