/*
 * Reads source-type records from the pds_extdata entity. It returns either one record, found by id
 * or by number with every field that DynamicObjectUtil.getSelectfields lists, or the operate keys
 * of all enabled records in group C0104.
 */
package kd.scm.pds.common.util;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;

/**
 * desc: 极速寻源 寻源类型 基础资料工具类 <br>
 */
public class SourceTypeUtils {
    private static final String entityName = "pds_extdata";

    public static DynamicObject getSourceTypeObj(long sourceTypeId) {
        QFilter qfilter = new QFilter("id", "=", sourceTypeId);
        String selectFields = DynamicObjectUtil.getSelectfields(entityName, false);
        return QueryServiceHelper.queryOne(entityName, selectFields, qfilter.toArray());
    }

    public static DynamicObject getSourceTypeObj(String number) {
        QFilter qfilter = new QFilter("number", "=", number);
        String selectFields = DynamicObjectUtil.getSelectfields(entityName, false);
        return QueryServiceHelper.queryOne(entityName, selectFields, qfilter.toArray());
    }

    /**
     * Collecting into a Set drops duplicate operatekey values, so two enabled records that share a
     * key yield one entry. A query with no rows gives an empty set.
     */
    public static Set<String> getAllSourceTypeKey() {
        QFilter qfilter = new QFilter("group.number", "=", "C0104");
        qfilter.and("enable", "=", "1");
        String selectFields = "operatekey";
        DynamicObjectCollection rows = QueryServiceHelper.query(entityName, selectFields, qfilter.toArray());
        return rows.stream().map(e -> e.getString("operatekey")).collect(Collectors.toSet());
    }
}
