/*
 * Types of question and answer entries, each pairing a localized label with a one-digit stored
 * code from 1 to 7, or 9 for other. The static lookups scan constants in declaration order by
 * code, so codes must stay unique.
 */
package kd.scm.pds.common.enums;

import java.util.Objects;

import kd.scm.pds.common.bridge.MultiLangEnumBridge;

public enum QuestionTypeEnums {

    SUP_QUERY(new MultiLangEnumBridge( "供应商提问", "QuestionTypeEnums_0", "scm-pds-common"), "1"),
    PUR_REPLY(new MultiLangEnumBridge( "采购方回复", "QuestionTypeEnums_1", "scm-pds-common"), "2"),
    PUR_CLARIFY(new MultiLangEnumBridge( "采购方澄清", "QuestionTypeEnums_2", "scm-pds-common"), "3"),
    PUR_QUERY(new MultiLangEnumBridge( "采购方提问", "QuestionTypeEnums_3", "scm-pds-common"), "4"),
    SUP_REPLY(new MultiLangEnumBridge( "供应商回复", "QuestionTypeEnums_4", "scm-pds-common"), "5"),
    SUP_CLARIFY(new MultiLangEnumBridge( "供应商澄清", "QuestionTypeEnums_5", "scm-pds-common"), "6"),
    PUR_PRICECLARIFY(new MultiLangEnumBridge( "采购方价格澄清", "QuestionTypeEnums_7", "scm-pds-common"), "7"),
    UNKNOW(new MultiLangEnumBridge( "其他", "QuestionTypeEnums_6", "scm-pds-common"), "9");


    //多语
    private MultiLangEnumBridge bridge;
    //值
    private String value;

    QuestionTypeEnums(MultiLangEnumBridge bridge, String value) {
        this.bridge = bridge;
        this.value = value;
    }

    public String getName() {
        return bridge.loadKDString();
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the constant name, not the localized label: "2" gives "PUR_REPLY"; an unknown code
     * or null gives null.
     */
    public static String getName(String value) {
        QuestionTypeEnums[] es = QuestionTypeEnums.values();
        for (QuestionTypeEnums e : es) {
            if (Objects.equals(e.getValue(), value)) {
                return e.name();
            }
        }
        return null;
    }

    /**
     * Any unmatched code, including null, falls back to UNKNOW rather than null.
     */
    public static QuestionTypeEnums getEnums(String value) {
        QuestionTypeEnums[] es = QuestionTypeEnums.values();
        for (QuestionTypeEnums e : es) {
            if (Objects.equals(e.getValue(), value)) {
                return e;
            }
        }

        return UNKNOW;
    }

}
