package kd.scm.pds.common.costdetail;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsCostDetailUtils;

/**
 * description: 成本明细-回写采购清单（报价）行金额
 * <p>
 * The context comes from the cost-detail view (ExtPluginFactory.createContext(view, null, false)).
 * The purchase-list row is the entryentity row of the parent view whose id is the cost detail's
 * purlist (or, failing that, the cost detail's own id, which PdsCostDetailCreateBill makes equal).
 */
public class PdsCostDetailUpdatePurlist implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    private static final String ENTRYENTITY = "entryentity";

    @Override
    public void process(ExtPluginContext context) {
        IFormView view = context.getView();
        DynamicObject billObj = context.getBillObj();
        if (null == view || null == billObj || null == view.getParentView()) {
            return;
        }
        IFormView parentView = view.getParentView();
        IDataModel parentModel = parentView.getModel();
        int index = getPurlistRowIndex(parentModel.getEntryEntity(ENTRYENTITY), billObj);
        if (index < 0) {
            return;
        }
        BigDecimal sumAmount = PdsCommonUtils.object2BigDecimal(billObj.get("sumamount"));
        BigDecimal sumTaxAmount = PdsCommonUtils.object2BigDecimal(billObj.get("sumtaxamount"));
        DynamicObject row = parentModel.getEntryRowEntity(ENTRYENTITY, index);
        BigDecimal qty = PdsCommonUtils.object2BigDecimal(row.get("qty"));
        int priceprecision = getPricePrecision(billObj);

        parentModel.setValue("amount", sumAmount, index);
        parentModel.setValue("taxamount", sumTaxAmount, index);
        // Prices follow from the totals only when the row has a quantity.
        if (qty.compareTo(BigDecimal.ZERO) != 0) {
            parentModel.setValue("price", sumAmount.divide(qty, priceprecision, RoundingMode.HALF_DOWN), index);
            parentModel.setValue("taxprice", sumTaxAmount.divide(qty, priceprecision, RoundingMode.HALF_DOWN), index);
        }
        // The row now has a cost detail.
        parentModel.setValue("costdetail", "1", index);
        parentView.updateView(ENTRYENTITY);
        view.sendFormAction(parentView);
    }

    private int getPurlistRowIndex(DynamicObjectCollection rows, DynamicObject billObj) {
        long purlistId = PdsCommonUtils.object2Long(PdsCostDetailUtils.getParamMap(billObj).get("purlist"));
        long billId = PdsCommonUtils.object2Long(billObj.getPkValue());
        int billIdIndex = -1;
        for (int i = 0; i < rows.size(); i++) {
            long rowId = rows.get(i).getLong("id");
            if (purlistId > 0 && rowId == purlistId) {
                return i;
            }
            if (billIdIndex < 0 && billId > 0 && rowId == billId) {
                billIdIndex = i;
            }
        }
        return billIdIndex;
    }

    /**
     * The price precision of the cost detail's currency ("currencyid" or "currency"), else 6 as in
     * PdsCostDetailCalcEntryAmount.
     */
    private int getPricePrecision(DynamicObject billObj) {
        for (String currencyKey : new String[] {"currencyid", "currency"}) {
            if (null == billObj.getDynamicObjectType().getProperty(currencyKey)) {
                continue;
            }
            Object currency = billObj.get(currencyKey);
            if (currency instanceof DynamicObject) {
                return ((DynamicObject) currency).getInt("priceprecision");
            }
        }
        return 6;
    }
}
