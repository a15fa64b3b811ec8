/*
 * Answers qualification-review questions for a sourcing project by querying the bid-opening
 * entities filtered on billid.
 */
package kd.scm.pds.common.util;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PdsAptitudeUtils {

    /**
     * 是否开启商务/技术标资格审查
     *
     * @param billObj  单据对象
     * @param openType 商务/技术标
     * @return 开启:true 默认返回false
     */
    public static boolean isOpenApt(DynamicObject billObj, String openType) {
        // The openType column must be true. Bills opened by supplier check src_supplieropen for
        // rows that are tendered, not discarded and whose isaptitude is not "2". Other bills check
        // src_bidopenpackage.
        long pkValue = PdsCommonUtils.object2Long(billObj.getPkValue());
        QFilter aptFilter = new QFilter("billid", "=", pkValue);
        aptFilter.and(openType, "=", true);
        if (PdsCommonUtils.isOpenBySupplier(billObj)) {
            aptFilter.and("istender", "=", "1");
            aptFilter.and("isdiscard", "=", "0");
            aptFilter.and("isaptitude", "!=", "2");
            return QueryServiceHelper.exists("src_supplieropen", aptFilter.toArray());
        }
        return QueryServiceHelper.exists("src_bidopenpackage", aptFilter.toArray());
    }

    /**
     * 获取未通过资格审查的供应商
     *
     * @param projectId 寻源项目id
     * @param manageType 项目管理方式
     * @return key:供应商id/供应商id_包号id
     */
    public static Set<String> getAptitudeInvalidSupplierIds(long projectId, String manageType) {
        QFilter aptFilter = new QFilter("billid", "=", projectId);
        // Rows with isaptitude "2" are the ones returned as having failed review.
        aptFilter.and("isaptitude", "=", "2");
        DynamicObjectCollection rows = QueryServiceHelper.query("src_bidopensupplier", "supplier.id,package.id", aptFilter.toArray());
        // Manage type "2" keys by supplier and package, so supplier 101 in package 7 gives
        // "101_7". Other types key by supplier alone, and the set merges that supplier's packages
        // into one key.
        if ("2".equals(manageType)) {
            return rows.stream().map(e -> e.getString("supplier.id") + '_' + e.getString("package.id")).collect(Collectors.toSet());
        }
        return rows.stream().map(e -> e.getString("supplier.id")).collect(Collectors.toSet());
    }

}
