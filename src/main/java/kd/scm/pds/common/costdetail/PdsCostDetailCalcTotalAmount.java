package kd.scm.pds.common.costdetail;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * description: 成本明细-计算表头总金额
 */
public class PdsCostDetailCalcTotalAmount implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        DynamicObject billObj = context.getBillObj();
        if (null == billObj) {
            return;
        }
        DynamicObjectCollection rows = billObj.getDynamicObjectCollection("entryentity");
        BigDecimal sumAmount = BigDecimal.ZERO;
        BigDecimal sumTaxAmount = BigDecimal.ZERO;
        boolean isTree = null != rows.getDynamicObjectType()
                && null != rows.getDynamicObjectType().getProperty("pid");
        for (DynamicObject row : rows) {
            // Parent rows of a tree already hold the sum of their children (see
            // PdsCostDetailCalcTreeParentAmount), so only top-level rows are added up.
            if (isTree && row.getLong("pid") > 0) {
                continue;
            }
            sumAmount = sumAmount.add(nullToZero(row.getBigDecimal("amount")));
            sumTaxAmount = sumTaxAmount.add(nullToZero(row.getBigDecimal("taxamount")));
        }
        // Only the object is changed; the caller saves it with the bill.
        billObj.set("sumamount", sumAmount);
        billObj.set("sumtaxamount", sumTaxAmount);
    }

    private BigDecimal nullToZero(BigDecimal value) {
        return null == value ? BigDecimal.ZERO : value;
    }
}
