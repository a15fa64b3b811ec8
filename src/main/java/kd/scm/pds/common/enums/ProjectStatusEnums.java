package kd.scm.pds.common.enums;

import kd.scm.pds.common.bridge.MultiLangEnumBridge;

/**
 * @description: 采购清单状态（entrystatus、entrystatus2）
 *
 */
public enum ProjectStatusEnums {

    TOQUOTE(new MultiLangEnumBridge("待报价", "ProjectStatusEnums_0", "scm-pds-common"), "A"),
    QUOTED(new MultiLangEnumBridge("已报价", "ProjectStatusEnums_1", "scm-pds-common"), "B"),
    OPENED(new MultiLangEnumBridge("已开标", "ProjectStatusEnums_2", "scm-pds-common"), "C"),
    CLOSED(new MultiLangEnumBridge("已关闭", "ProjectStatusEnums_3", "scm-pds-common"), "D"),
    DECIDED(new MultiLangEnumBridge("已定标", "ProjectStatusEnums_4", "scm-pds-common"), "E"),
    SIGNED(new MultiLangEnumBridge("已签约", "ProjectStatusEnums_5", "scm-pds-common"), "F"),
    TERMINATED(new MultiLangEnumBridge("已终止", "ProjectStatusEnums_6", "scm-pds-common"), "G"),
    INVALID(new MultiLangEnumBridge("已作废", "ProjectStatusEnums_7", "scm-pds-common"), "H");

    //多语
    private MultiLangEnumBridge bridge;
    //值
    private String value;

    ProjectStatusEnums(MultiLangEnumBridge bridge, String value) {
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
     * The single-letter code. Codes rise with the stage in declaration order, so a filter such as entrystatus >= OPENED keeps the opened and later rows.
     */
    public String getValue() {
        return value;
    }
}
