package kd.scm.pds.common.util;

import java.util.HashSet;
import java.util.Set;

import kd.scm.pds.common.enums.PdsLettersTypeEnum;

/**
 * 寻源参数工具类
 */
public class PdsParameterUtils {

    /**
     * 中标结果值集合
     *
     * The src_purlistf7 "result" codes that mean the supplier was awarded: the win code "1". A new
     * set on each call, so callers may change it.
     */
    public static Set<String> getResultValueSet() {
        Set<String> resultValueSet = new HashSet<>(2);
        resultValueSet.add(PdsLettersTypeEnum.WIN.getVal());
        return resultValueSet;
    }
}
