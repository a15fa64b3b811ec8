package kd.scm.common.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 商务伙伴工具类
 */
public class BizPartnerUtil {

    /**
     * The bd_supplier ids whose business partner the current user is registered to
     * (bos_bizpartneruser rows of the user), in query order without duplicates. Empty when the
     * user belongs to no partner.
     */
    public static List<Long> getSupplierByUserOfBizPartner() {
        long userId = RequestContext.get().getCurrUserId();
        DynamicObjectCollection partnerRows = QueryServiceHelper.query("bos_bizpartneruser", "bizpartner",
                new QFilter("user", "=", userId).toArray());
        Set<Long> bizPartnerIds = new LinkedHashSet<>();
        for (DynamicObject row : partnerRows) {
            long bizPartnerId = row.getLong("bizpartner");
            if (bizPartnerId != 0L) {
                bizPartnerIds.add(bizPartnerId);
            }
        }
        List<Long> supplierIds = new ArrayList<>();
        if (bizPartnerIds.isEmpty()) {
            return supplierIds;
        }
        DynamicObjectCollection supplierRows = QueryServiceHelper.query("bd_supplier", "id",
                new QFilter("bizpartner", "in", bizPartnerIds).toArray());
        for (DynamicObject row : supplierRows) {
            Long supplierId = row.getLong("id");
            if (!supplierIds.contains(supplierId)) {
                supplierIds.add(supplierId);
            }
        }
        return supplierIds;
    }

    /**
     * The business partner id of bd_supplier supplierId, or 0 when the supplier is missing or has
     * no partner.
     */
    public static long getBizPartnerBySupplier(Long supplierId) {
        if (supplierId == null) {
            return 0L;
        }
        DynamicObject row = QueryServiceHelper.queryOne("bd_supplier", "bizpartner",
                new QFilter("id", "=", supplierId).toArray());
        return row == null ? 0L : row.getLong("bizpartner");
    }
}
