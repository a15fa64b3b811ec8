package kd.scm.pds.common.enums;

import kd.scm.pds.common.bridge.MultiLangEnumBridge;
import kd.scm.pds.common.constant.SrcCommonConstant;

/**
 * @description: 函件类型（src_purlistf7 result 与函件分组）
 *
 */
public enum PdsLettersTypeEnum {

    UNKNOW(new MultiLangEnumBridge("未定", "PdsLettersTypeEnum_0", "scm-pds-common"), "0"),
    WIN(new MultiLangEnumBridge("中标", "PdsLettersTypeEnum_1", "scm-pds-common"), SrcCommonConstant.LETTERTYPE_WIN),
    FAIL(new MultiLangEnumBridge("未中标", "PdsLettersTypeEnum_2", "scm-pds-common"), SrcCommonConstant.LETTERTYPE_FAIL),
    INVITE(new MultiLangEnumBridge("邀请", "PdsLettersTypeEnum_3", "scm-pds-common"), SrcCommonConstant.LETTERTYPE_INVITE),
    NOTRECOMMEND(new MultiLangEnumBridge("不推荐", "PdsLettersTypeEnum_4", "scm-pds-common"), SrcCommonConstant.LETTERTYPE_NOTRECOMMEND),
    PREWIN(new MultiLangEnumBridge("预中标", "PdsLettersTypeEnum_5", "scm-pds-common"), SrcCommonConstant.LETTERTYPE_PREWIN);

    //多语
    private MultiLangEnumBridge bridge;
    //值
    private String value;

    PdsLettersTypeEnum(MultiLangEnumBridge bridge, String value) {
        this.bridge = bridge;
        this.value = value;
    }

    /**
     * Returns the translated label. getVal returns the stored code.
     */
    public String getName() {
        return bridge.loadKDString();
    }

    /**
     * The code, the same as the SrcCommonConstant LETTERTYPE_* value; UNKNOW "0" is the undecided result.
     */
    public String getVal() {
        return value;
    }
}
