/*
 * Import result statuses, each with a localized description loaded through MultiLangEnumBridge on
 * every getDesc call.
 */
package kd.scm.pds.common.enums;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

public enum ImportStatus {
	
	SUCCESS(new MultiLangEnumBridge("成功","ImportStatus_0","scm-pds-common")),
	
	FAILED(new MultiLangEnumBridge("失败","ImportStatus_1","scm-pds-common")),

	IGNORED(new MultiLangEnumBridge("忽略","ImportStatus_2","scm-pds-common"));

	private final MultiLangEnumBridge desc;
	ImportStatus(MultiLangEnumBridge desc){
		this.desc = desc;
	}
	
	public String getDesc() {
		return desc.loadKDString();
	}
}
