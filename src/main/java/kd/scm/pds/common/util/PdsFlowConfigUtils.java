package kd.scm.pds.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;

/**
 * 流程配置工具类
 */
public class PdsFlowConfigUtils {

    /**
     * 流程中是否存在指定的业务节点
     *
     * Whether the project's flow contains the business node with this number. The flow is the
     * pds_flowconfig row of the project's source flow (srctype). A node counts when it is on the main flow
     * (entrymainflow.biznode) or on a sub flow (entrysubflow.subbiznode). A blank node number or a
     * project without a flow gives false.
     */
    public static boolean existsSpecificNode(DynamicObject projectObj, String nodeNumber) {
        if (null == projectObj || null == nodeNumber || nodeNumber.trim().length() == 0) {
            return false;
        }
        long flowId = SrmCommonUtil.getPkValue(projectObj.getDynamicObject("srctype"));
        if (flowId == 0L) {
            return false;
        }
        QFilter mainFlowFilter = new QFilter("id", "=", flowId).and("entrymainflow.biznode.number", "=", nodeNumber);
        if (QueryServiceHelper.exists("pds_flowconfig", mainFlowFilter.toArray())) {
            return true;
        }
        QFilter subFlowFilter = new QFilter("id", "=", flowId).and("entrysubflow.subbiznode.number", "=", nodeNumber);
        return QueryServiceHelper.exists("pds_flowconfig", subFlowFilter.toArray());
    }
}
