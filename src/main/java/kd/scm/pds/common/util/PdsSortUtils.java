package kd.scm.pds.common.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 排序工具类
 */
public class PdsSortUtils {

    /**
     * The entries of the map sorted by value, ascending, or descending when desc is true. The sort
     * is stable, so entries with equal values keep the map's order.
     */
    public static List<Map.Entry<String, BigDecimal>> mapSortByValue(Map<String, BigDecimal> map, boolean desc) {
        return new ArrayList<>((desc ? PdsCommonUtils.sortDescend(map) : PdsCommonUtils.sortAscend(map)).entrySet());
    }

    /**
     * Key to rank for a list sorted by mapSortByValue. Ranks start at 1 and follow the list order;
     * equal values share the rank of the first of them, and the next value skips the shared places.
     * For example, values 10, 20, 20, 30 give ranks 1, 2, 2, 4.
     */
    public static Map<String, Integer> getRankFromSortedList(List<Map.Entry<String, BigDecimal>> sortedList) {
        Map<String, Integer> rankMap = new LinkedHashMap<>(sortedList.size());
        BigDecimal lastValue = null;
        int lastRank = 0;
        for (int i = 0; i < sortedList.size(); i++) {
            Map.Entry<String, BigDecimal> entry = sortedList.get(i);
            if (null == lastValue || lastValue.compareTo(entry.getValue()) != 0) {
                lastRank = i + 1;
                lastValue = entry.getValue();
            }
            rankMap.put(entry.getKey(), lastRank);
        }
        return rankMap;
    }
}
