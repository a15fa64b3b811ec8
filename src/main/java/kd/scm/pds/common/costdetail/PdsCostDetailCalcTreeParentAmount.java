/*
 * Recomputes each parent row in the entryentity tree as the sum of its descendants, bottom-up, and
 * derives its price from that sum. It runs only for TreeEntryType and TreeEntryProp triggers.
 * getParamMap captures the tax type, the precision and the field names. initEntryValue zeroes
 * parent amounts and reuses each row's "number" field as a pending counter. getAmountMap sweeps
 * the rows repeatedly, folding ready rows into a total keyed by parent id. updateEntryValue then
 * writes those totals and prices back, and the grid is refreshed.
 */
package kd.scm.pds.common.costdetail;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCostDetailUtils;

/**
 * description: 成本明细-计算树形父分录金额
 */
public class PdsCostDetailCalcTreeParentAmount implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        String entityType = context.getEntryEntityId();
        switch (entityType) {
            case "TreeEntryType":
            case "TreeEntryProp":
                // 树形分录
                this.calcTreeParentAmount(context, "entryentity");
                break;
            default:
                break;
        }
    }

    /**
     * description: 子分录求和父分录
     *
     * @param context    参数
     * @param entityName 实体名称
     * @return void
     */
    protected void calcTreeParentAmount(ExtPluginContext context, String entityName) {
        // The entityName argument supplies the rows, while the refresh below always targets
        // entryentity.
        DynamicObjectCollection rows = context.getView().getModel().getEntryEntity(entityName);
        Map<String, String> paramMap = this.getParamMap(context);
        // step1.去除父分录金额
        this.initEntryValue(paramMap, rows);
        // step2.获取变更的金额map
        Map<Long, DynamicObject> entryId_ObjectMap = PdsCostDetailUtils.getEntryId_ObjectMap(rows);
        Map<Long, BigDecimal> amountMap = this.getAmountMap(paramMap, rows, entryId_ObjectMap);
        // Values are written straight onto the row objects, so the grid is refreshed explicitly
        // with updateView afterwards.
        context.getView().getModel().beginInit();
        // step3.更新父分录的单价和金额
        this.updateEntryValue(paramMap, rows, amountMap);
        context.getView().getModel().endInit();
        context.getView().updateView("entryentity");
    }

    /**
     * description: 获取此次触发，需要用到的参数
     *
     * @param context 上下文
     * @return java.util.Map<java.lang.String,java.lang.String>
     */
    private Map<String, String> getParamMap(ExtPluginContext context) {
        // Precision is stored as a string in this shared map and parsed back in updateEntryValue.
        Map<String, String> paramMap = new HashMap<>(8);
        String taxType = context.getView().getModel().getDataEntity().getString("taxtype");
        paramMap.put("taxtype", taxType);
        DynamicObject currency = context.getView().getModel().getDataEntity().getDynamicObject("currencyid");
        int priceprecision = currency == null ? 6 : currency.getInt("priceprecision");
        paramMap.put("priceprecision", String.valueOf(priceprecision));

        // Tax type "2" maps the logical keys price/amount to the plain fields, and any other value
        // maps them to taxprice/taxamount.
        if ("2".equals(taxType)) {
            paramMap.put("price", "price");
            paramMap.put("amount", "amount");
        } else {
            paramMap.put("price", "taxprice");
            paramMap.put("amount", "taxamount");
        }
        return paramMap;
    }

    /**
     * description: 清空父分录金额，并初始化统计标记
     *
     * @param paramMap 参数
     * @param rows     行
     * @return void
     */
    private void initEntryValue(Map<String, String> paramMap, DynamicObjectCollection rows) {
        for (DynamicObject row : rows) {
            // Only rows with children are zeroed; leaf amounts are the inputs to the roll-up.
            if (row.getInt("childcount") > 0) {
                row.set(paramMap.get("amount"), 0);
            }
            // 临时标记number，需要更新的父分录
            if (row.getLong("pid") == 0L) {
                // 顶层分录不参与统计
                row.set("number", -1);
            } else {
                row.set("number", row.getInt("childcount"));
            }
        }
    }

    /**
     * description: 获取变更的金额
     *
     * @param paramMap       参数
     * @param rows           行
     * @param entryId_ObjMap id_obj
     * @return java.util.Map<java.lang.Long,java.math.BigDecimal>
     */
    private Map<Long, BigDecimal> getAmountMap(Map<String, String> paramMap, DynamicObjectCollection rows, Map<Long, DynamicObject> entryId_ObjMap) {
        Map<Long, BigDecimal> amountMap = new HashMap<>(rows.size());
        boolean isChanged = true;
        // Sweeps repeat until one full pass finds no row at 0, so deeper levels settle over later
        // passes. Example: top row P with leaves A=10 and B=5; P is zeroed and marked -1, and the
        // first pass gives map[P]=5 and then 15. The second pass changes nothing, so the loop
        // stops.
        while (isChanged) {
            isChanged = false;
            for (int i = rows.size() - 1; i >= 0; i--) {
                // step1.找到叶子节点
                DynamicObject row = rows.get(i);
                if (row.getInt("number") == 0) {
                    // step2.统计其父金额
                    long id = row.getLong("id");
                    long pId = row.getLong("pid");
                    BigDecimal amount = row.getBigDecimal(paramMap.get("amount"));
                    // step3.节点自身金额加上其子节点已统计的金额
                    if (null != amountMap.get(id)) {
                        // For a parent row, its own amount is already zero, so this carries its
                        // children's total on to its own parent.
                        amount = amount.add(amountMap.get(id));
                    }
                    // step4.叶子金额统计到父金额map里
                    if (amountMap.get(pId) == null) {
                        amountMap.put(pId, amount);
                    } else {
                        // 有可能有多行
                        amountMap.put(pId, amountMap.get(pId).add(amount));
                    }
                    // step5.标记当前行已统计
                    row.set("number", -1);
                    // step6.找到叶子的父分录，如果存在且未统计，则置为0，下次循环统计
                    DynamicObject pRow = entryId_ObjMap.get(pId);
                    if (null != pRow && pRow.getInt("number") > 0) {
                        // The parent becomes ready once any of its children has been folded, so it
                        // can be picked up by the rest of this pass or the next one.
                        pRow.set("number", 0);
                    }
                    isChanged = true;
                }
            }
        }
        return amountMap;
    }

    /**
     * description: 更新父分录的单价和金额
     *
     * @param paramMap  参数
     * @param rows      行
     * @param amountMap map
     * @return void
     */
    private void updateEntryValue(Map<String, String> paramMap, DynamicObjectCollection rows, Map<Long, BigDecimal> amountMap) {
        int priceprecision = Integer.parseInt(paramMap.get("priceprecision"));
        // 从尾向前搜，更新所有父分录的金额
        for (int i = rows.size() - 1; i >= 0; i--) {
            DynamicObject row = rows.get(i);
            if (row.getInt("childcount") > 0) {
                BigDecimal qty = PdsCostDetailUtils.getQtyAndRatio(row.getBigDecimal("qty"), row.getBigDecimal("ratio"));
                BigDecimal amount = amountMap.get(row.getLong("id"));
                // Example: total 15, effective quantity 2, precision 2 gives price 7.50; the
                // amount is stored unrounded.
                row.set(paramMap.get("price"), amount.divide(qty, priceprecision, RoundingMode.HALF_DOWN));
                row.set(paramMap.get("amount"), amount);
            }
        }
    }

}
