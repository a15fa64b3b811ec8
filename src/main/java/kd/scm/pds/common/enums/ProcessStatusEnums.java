package kd.scm.pds.common.enums;

import kd.scm.pds.common.bridge.MultiLangEnumBridge;

/**
 * @description: 业务状态（bizstatus）
 *
 */
public enum ProcessStatusEnums {

    NOTSTARTED(new MultiLangEnumBridge("未开始", "ProcessStatusEnums_0", "scm-pds-common"), "A"),
    PROCESSING(new MultiLangEnumBridge("进行中", "ProcessStatusEnums_1", "scm-pds-common"), "B"),
    PROCESSED(new MultiLangEnumBridge("已完成", "ProcessStatusEnums_2", "scm-pds-common"), "C"),
    CLOSED(new MultiLangEnumBridge("已终止", "ProcessStatusEnums_3", "scm-pds-common"), "D"),
    TERMINATED(new MultiLangEnumBridge("已废标", "ProcessStatusEnums_4", "scm-pds-common"), "E");

    //多语
    private MultiLangEnumBridge bridge;
    //值
    private String value;

    ProcessStatusEnums(MultiLangEnumBridge bridge, String value) {
        this.bridge = bridge;
        this.value = value;
    }

    /**
     * Returns the translated label. getValue returns the stored code.
     */
    public String getName() {
        return bridge.loadKDString();
    }

    /**
     * The single-letter code. A blank status and the first three codes mean the bill is still live; CLOSED and TERMINATED end it.
     */
    public String getValue() {
        return value;
    }
}
