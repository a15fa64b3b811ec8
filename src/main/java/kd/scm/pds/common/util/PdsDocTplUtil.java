/*
 * Looks up enabled document templates in pds_doctpl by business node number, or by business object
 * with send type and optional letter type. Only the id field is loaded. The list lookups order
 * default templates first, then the most recently updated, then by number, and return the first
 * row or null. When a message context is given, getTplScopeFilter narrows the search by the
 * project's sourcing type, sourcing flow and purchasing organization.
 */
package kd.scm.pds.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.message.PdsMessageContext;

/**
 * 获取单据模板实体
 *
 */
public class PdsDocTplUtil {

    /**
     * 获取默认的单据模板
     */
    public static DynamicObject getDocTpl(String nodeNumber, String sendTypeNumber) {
        String selectFields = "id";
        QFilter filter = new QFilter("isdefault", "=", "1");
        filter.and("biznode.number", "=", nodeNumber);
        filter.and("sendtype.number", "=", sendTypeNumber);
        filter.and("enable", "=", "1");
        // Only enabled default templates of the given node and send type qualify.
        DynamicObject sendType = BusinessDataServiceHelper.loadSingle("pds_doctpl", selectFields, new QFilter[]{filter});
        return sendType;
    }

    /**
     * 获取单据模板，优先取默认模板
     */
    public static DynamicObject getDocTpl(PdsMessageContext context, String bizobject, String sendTypeNumber, String letterType) {
        String selectFields = "id";
        QFilter filter = new QFilter("biznode.bizobject", "=", bizobject);
        filter.and("sendtype.number", "=", sendTypeNumber);
        filter.and("letterstype", "=", letterType);
        filter.and("enable", "=", "1");
        
        // The scope is applied only with a context; a bill without a project adds no scope filter.
        QFilter scopeFilter = null == context ? null : getTplScopeFilter(context.getBillObj().getDynamicObject("project"));
        if (null != scopeFilter) {
            filter.and(scopeFilter);
        }
        
        BizLog.log("filter:" + filter.toString());
        
        // Default templates come first, then the latest updated, then by number; the first row is
        // returned.
        String orderBy = "isdefault desc, lastupdatetime desc, number";
        DynamicObject[] docTplObjs = BusinessDataServiceHelper.load("pds_doctpl", selectFields, new QFilter[]{filter}, orderBy);
        BizLog.log("docTplObjs size:" + docTplObjs.length);
        return docTplObjs.length > 0 ? docTplObjs[0] : null;
    }
    
    /**
     * 获取单据模板，优先取默认模板
     */
    public static DynamicObject getDocTpl(String bizobject, String sendTypeNumber, String letterType) {
        // Without a context no scope filter is applied.
        return getDocTpl(null, bizobject, sendTypeNumber, letterType);
    }

    /**
     * 获取默认的单据模板
     */
    public static DynamicObject getDocTplByBizobject(String bizobject, String sendTypeNumber) {
        String selectFields = "id";
        QFilter filter = new QFilter("isdefault", "=", "1");
        filter.and("biznode.bizobject", "=", bizobject);
        filter.and("sendtype.number", "=", sendTypeNumber);
        filter.and("enable", "=", "1");
        // The filter already requires isdefault, so the order is decided by update time and
        // number.
        String orderBy = "isdefault desc, lastupdatetime desc, number";
        DynamicObject[] docTplObjs = BusinessDataServiceHelper.load("pds_doctpl", selectFields, new QFilter[]{filter}, orderBy);
        return null == docTplObjs || docTplObjs.length == 0 ? null : docTplObjs[0];
    }
    
    
    /**
     * 获取模板适用范围过滤条件
     * @param projectObj
     */
    public static QFilter getTplScopeFilter(DynamicObject projectObj) {
        if (null == projectObj) {
            return null;
        }
        QFilter qfilter = null;
        
        long sourceTypeId = projectObj.getLong("sourcetype.id");
        // Each dimension is added only when ExtFilterUtils returns a filter for it.
        QFilter sourceTypeFilter = ExtFilterUtils.getMultiBaseDataFilter("sourcetype", sourceTypeId);
        if (null != sourceTypeFilter) {
            // The first non-null filter becomes the base, and later ones are joined to it with
            // and.
            qfilter = null == qfilter ? sourceTypeFilter : qfilter.and(sourceTypeFilter);
        }
        
        long sourceFlowId = projectObj.getLong("srctype.id");
        QFilter sourceFlowFilter = ExtFilterUtils.getMultiBaseDataFilter("srctype", sourceFlowId);
        if (null != sourceFlowFilter) {
            qfilter = null == qfilter ? sourceFlowFilter : qfilter.and(sourceFlowFilter);
        }
        
        long purOrgId = projectObj.getLong("org.id");
        QFilter purOrgFilter = ExtFilterUtils.getMultiBaseDataFilter("purorg", purOrgId);
        if (null != purOrgFilter) {
            qfilter = null == qfilter ? purOrgFilter : qfilter.and(purOrgFilter);
        }
        // Null when the project is null or no dimension produced a filter.
        return qfilter;
    }

}
