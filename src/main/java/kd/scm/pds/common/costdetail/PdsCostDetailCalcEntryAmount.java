/*
 * Keeps the unit price and the amount of a cost-detail entry row in step after one of them is
 * edited. process picks the entry and the direction from the triggering entry id. When the header
 * type is "2", price is derived from amount. Otherwise amount is quantity times price, except on
 * tree rows with children, where price is again derived from amount. Tax type "2" works on
 * price/amount, and any other tax type on taxprice/taxamount. A sub-entry edit also rolls the sum
 * of all sub-row amounts into the current entryentity row.
 */
package kd.scm.pds.common.costdetail;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCostDetailUtils;

/**
 * description: 成本明细更新清单金额
 */
public class PdsCostDetailCalcEntryAmount implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        // The entry id only selects the branch; the entity id names the entry whose current row is
        // read, except in the default branch, which always uses entryentity.
        String entityType = context.getEntryEntityId();
        String entityName = context.getEntityId();
        switch (entityType) {
            case "EntryType":
            case "EntryProp":
                // A header type of "2" reverses the usual direction, so the amount drives the
                // price instead of the price driving the amount.
                if ("2".equals(context.getView().getModel().getDataEntity().getString("type"))) {
                    // 类型为2时，由金额反算单价
                    this.calcEntryPrice(context, entityName);
                } else {
                    this.calcEntryAmount(context, entityName, "");
                }
                break;
            case "TreeEntryType":
            case "TreeEntryProp":
                // Tree entries share calcEntryAmount, which itself checks childcount to decide
                // whether the row is a parent.
                this.calcEntryAmount(context, entityName, "");
                break;
            case "SubEntryType":
            case "SubEntryProp":
                // The order matters: the current sub row's amount must be written before
                // calcParentEntryAmount sums the sub rows, or the sum would miss the new value.
                this.calcEntryAmount(context, entityName, "sub");
                this.calcParentEntryAmount(context, entityName, "sub");
                break;
            default:
                // 默认entryentity
                this.calcEntryAmount(context, "entryentity", "");
        }
    }


    /**
     * description: 联动计算单价
     *
     * @param context    参数
     * @param entityName 实体标识
     * @return void
     */
    protected void calcEntryPrice(ExtPluginContext context, String entityName) {
        IDataModel model = context.getView().getModel();
        // Price precision comes from the header currency, with 6 places when no currency is set.
        int priceprecision = null == model.getDataEntity().getDynamicObject("currencyid") ? 6
                : model.getDataEntity().getInt("currencyid.priceprecision");
        int index = model.getEntryCurrentRowIndex(entityName);
        // With no current row in the entry there is nothing to recalculate.
        if (index < 0) {
            return;
        }
        // 当前行
        DynamicObject row = model.getEntryRowEntity(entityName, index);
        // The divisor is the quantity combined with the row's ratio by getQtyAndRatio.
        BigDecimal qty = PdsCostDetailUtils.getQtyAndRatio(row.getBigDecimal("qty"), row.getBigDecimal("ratio"));
        if ("2".equals(context.getView().getModel().getDataEntity().getString("taxtype"))) {
            // Example: amount 100, effective quantity 3, precision 2 gives 33.33; HALF_DOWN rounds
            // an exact tie such as 0.125 down to 0.12.
            BigDecimal value = row.getBigDecimal("amount").divide(qty, priceprecision, RoundingMode.HALF_DOWN);
            model.setValue("price", value);
        } else {
            BigDecimal value = row.getBigDecimal("taxamount").divide(qty, priceprecision, RoundingMode.HALF_DOWN);
            model.setValue("taxprice", value);
        }
    }

    /**
     * description: 联动计算金额
     *
     * @param context    参数
     * @param entityName 实体标识
     * @param prefix     前缀
     * @return void
     */
    protected void calcEntryAmount(ExtPluginContext context, String entityName, String prefix) {
        IDataModel model = context.getView().getModel();
        int priceprecision = null == model.getDataEntity().getDynamicObject("currencyid") ? 6
                : model.getDataEntity().getInt("currencyid.priceprecision");
        int index = model.getEntryCurrentRowIndex(entityName);
        if (index < 0) {
            return;
        }
        // 单据行
        DynamicObject row = model.getEntryRowEntity(entityName, index);
        // A prefix of "sub" switches every field to its sub-entry form, such as subqty, subratio,
        // subprice and subamount; an empty prefix keeps the plain names.
        BigDecimal qty = PdsCostDetailUtils.getQtyAndRatio(row.getBigDecimal(prefix + "qty"), row.getBigDecimal(prefix + "ratio"));
        // A tree row with children holds an aggregated amount, so only its price can be derived;
        // leaf rows and non-tree rows compute amount from price.
        if (("TreeEntryType".equals(context.getEntryEntityId()) || "TreeEntryProp".equals(context.getEntryEntityId())) && row.getLong("childcount") > 0) {
            // 树形分录有子行时，父行由金额反算单价
            if ("2".equals(context.getView().getModel().getDataEntity().getString("taxtype"))) {
                BigDecimal value = row.getBigDecimal(prefix + "amount").divide(qty, priceprecision, RoundingMode.HALF_DOWN);
                model.setValue(prefix + "price", value);
            } else {
                BigDecimal value = row.getBigDecimal(prefix + "taxamount").divide(qty, priceprecision, RoundingMode.HALF_DOWN);
                model.setValue(prefix + "taxprice", value);
            }
        } else {
            // 没有子行
            if ("2".equals(context.getView().getModel().getDataEntity().getString("taxtype"))) {
                // Example: effective quantity 4 and price 2.5 give amount 10.0; the product is
                // stored without rounding.
                BigDecimal value = qty.multiply(row.getBigDecimal(prefix + "price"));
                model.setValue(prefix + "amount", value);
            } else {
                BigDecimal value = qty.multiply(row.getBigDecimal(prefix + "taxprice"));
                model.setValue(prefix + "taxamount", value);
            }
        }
    }

    /**
     * description: 子分录更新父分录金额和单价
     *
     * @param context    参数
     * @param entityName 实体标识
     * @param prefix     前缀
     * @return void
     */
    protected void calcParentEntryAmount(ExtPluginContext context, String entityName, String prefix) {
        IDataModel model = context.getView().getModel();
        int priceprecision = null == model.getDataEntity().getDynamicObject("currencyid") ? 6
                : model.getDataEntity().getInt("currencyid.priceprecision");
        DynamicObjectCollection rows = model.getEntryEntity(entityName);
        BigDecimal sumAmount = BigDecimal.ZERO;
        // Tax type "2" uses the price/amount pair; any other value switches to taxprice/taxamount.
        String priceField = "price", amountField = "amount";
        if (!"2".equals(context.getView().getModel().getDataEntity().getString("taxtype"))) {
            priceField = "taxprice";
            amountField = "taxamount";
        }
        // Every row of the sub entry is summed, not just the edited one.
        for (DynamicObject row : rows) {
            sumAmount = sumAmount.add(row.getBigDecimal(prefix + amountField));
        }
        // The totals go to the current row of entryentity, the row that owns the sub entries.
        int index = model.getEntryCurrentRowIndex("entryentity");
        BigDecimal sumQty = PdsCostDetailUtils.getQtyAndRatio(model.getEntryRowEntity("entryentity", index).getBigDecimal("qty"),
                model.getEntryRowEntity("entryentity", index).getBigDecimal("ratio"));
        // Example: sub amounts 30 and 70 with a parent effective quantity of 4 give an average
        // price of 25.00 at precision 2.
        BigDecimal avgPrice = sumAmount.divide(sumQty, priceprecision, RoundingMode.HALF_DOWN);
        // 更新单价
        model.setValue(priceField, avgPrice, index);
        // 更新金额
        model.setValue(amountField, sumAmount, index);
    }

}
