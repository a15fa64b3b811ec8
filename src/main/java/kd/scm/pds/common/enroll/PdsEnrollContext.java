package kd.scm.pds.common.enroll;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.extplugin.ExtPluginContext;

/**
 * 报名（投标）处理上下文
 * <p>
 * The bill, project id, success flag and message come from ExtPluginContext (succed starts as
 * true).
 */
public class PdsEnrollContext extends ExtPluginContext {

    private long supplierId;

    /**
     * The supplier entry rows chosen for a batch publish.
     */
    private List<DynamicObject> selectSupplierList;

    /**
     * The operation key of a batch publish.
     */
    private String operation;

    public long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(long supplierId) {
        this.supplierId = supplierId;
    }

    public List<DynamicObject> getSelectSupplierList() {
        return selectSupplierList;
    }

    public void setSelectSupplierList(List<DynamicObject> selectSupplierList) {
        this.selectSupplierList = selectSupplierList;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }
}
