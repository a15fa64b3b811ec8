package kd.scm.pds.common.util;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.scm.pds.common.constant.SrcCommonConstant;

/**
 * 业务节点工具类
 */
public class PdsBizNodeUtils {

    /**
     * 是否为供应商节点
     *
     * True when a pds_biznode exists for the entity and the entity belongs to a supplier-side app:
     * one that PdsCommonUtils.isTnd accepts ("tnd" or "sw"), or the tender app id
     * SrcCommonConstant.TND_APP_ID.
     */
    public static boolean isSupplierNode(String entityKey) {
        if (null == entityKey || PdsCommonUtils.getNodeIdByEntityName(entityKey) == 0L) {
            return false;
        }
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityKey);
        if (null == entityType) {
            return false;
        }
        String appId = entityType.getAppId();
        return PdsCommonUtils.isTnd(appId, null) || SrcCommonConstant.TND_APP_ID.equals(appId);
    }
}
