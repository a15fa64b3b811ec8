package kd.scm.pds.common.constant;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 函件消息常量
 *
 * A business type is the field prefix of one letter group on the message form: its send type is
 * "<bizType>sendtype", its title "<bizType>title" and its templates "<bizType><tplType>", for
 * example "winportaltpl". Each business type belongs to one letter type (SrcCommonConstant
 * LETTERTYPE_*): win to the win letter "1", backup to the candidate letter "2" and cultivate to
 * the develop letter "5". Letter types without a business type have no template fields.
 */
public class PdsMessageConstant {

    private static final String[] BIZ_TYPES = new String[] {"win", "backup", "cultivate"};

    private static final String[] TPL_TYPES = new String[] {"portaltpl", "emailtpl", "messagetpl", "yzjtpl",
            "weixintpl"};

    private static final Map<String, String> LETTERTYPE_BIZTYPE_MAP;

    private static final Map<String, String> BIZTYPE_LETTERTYPE_MAP;

    static {
        Map<String, String> letterTypeBizTypeMap = new HashMap<>(4);
        letterTypeBizTypeMap.put(SrcCommonConstant.LETTERTYPE_WIN, "win");
        letterTypeBizTypeMap.put(SrcCommonConstant.LETTERTYPE_CANDIDATE, "backup");
        letterTypeBizTypeMap.put(SrcCommonConstant.LETTERTYPE_DEVELOP, "cultivate");
        LETTERTYPE_BIZTYPE_MAP = Collections.unmodifiableMap(letterTypeBizTypeMap);

        Map<String, String> bizTypeLetterTypeMap = new HashMap<>(4);
        for (Map.Entry<String, String> entry : letterTypeBizTypeMap.entrySet()) {
            bizTypeLetterTypeMap.put(entry.getValue(), entry.getKey());
        }
        BIZTYPE_LETTERTYPE_MAP = Collections.unmodifiableMap(bizTypeLetterTypeMap);
    }

    /**
     * 函件类型 -> 业务类型
     */
    public static Map<String, String> LETTERTYPE_BIZTYPE_MAP() {
        return LETTERTYPE_BIZTYPE_MAP;
    }

    /**
     * 业务类型 -> 函件类型
     */
    public static Map<String, String> BIZTYPE_LETTERTYPE_MAP() {
        return BIZTYPE_LETTERTYPE_MAP;
    }

    /**
     * 业务类型（字段前缀）, a new array on each call.
     */
    public static String[] BIZ_TYPES() {
        return BIZ_TYPES.clone();
    }

    /**
     * 模板类型（字段后缀）: portal, email, message, yzj and weixin, a new array on each call.
     */
    public static String[] TPL_TYPES() {
        return TPL_TYPES.clone();
    }
}
