/*
 * Handles a hyperlink click on an entryentity row by making sure a cost-detail record exists for
 * the current bill and is in step with the clicked row and the parent document. The record is
 * loaded by bill id, or created with both id and purlist set to the bill id. When the row's
 * costdetail is "0", header values are copied from the row and the view, and the status is reset
 * to SAVE. For allowed parent entities, except the tnd_vie_online view, the parent's bill status
 * is copied over. The record is saved only if something was set.
 */
package kd.scm.pds.common.costdetail;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsCostDetailUtils;

/**
 * description: 成本明细-创建
 */
public class PdsCostDetailCreateBill implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        this.createCostDetailBill(context);
    }

    /**
     * description: 创建
     *
     * @param context 参数
     * @return void
     */
    protected void createCostDetailBill(ExtPluginContext context) {
        // 表格行
        DynamicObject row = context.getView().getModel().getEntryRowEntity("entryentity", context.getHyperLinkClickEvent().getRowIndex());
        // Set by each branch that writes a field, so an unchanged record is not saved again.
        boolean isChanged = false;
        QFilter qfilter = new QFilter("id", "=", context.getBillId());
        String selectFields = "id,purlist,category,currency,taxtype,project,suppliertype,supplier,billstatus,org";
        DynamicObject costDetailObj = BusinessDataServiceHelper.loadSingle(context.getEntityId(), selectFields, qfilter.toArray());
        if (null == costDetailObj) {
            // Giving the new record the bill's id lets later clicks load it with the same filter.
            costDetailObj = BusinessDataServiceHelper.newDynamicObject(context.getEntityId());
            costDetailObj.set("id", context.getBillId());
            costDetailObj.set("purlist", context.getBillId());
            isChanged = true;
        }
        // costdetail为0时，设置主表信息
        if ("0".equals(row.getString("costdetail"))) {
            // The ".id" paths store only the referenced objects' ids on the record.
            costDetailObj.set("project", row.get("project.id"));
            // Tax type comes from the current view's header, not from the clicked row.
            costDetailObj.set("taxtype", context.getView().getModel().getValue("taxtype"));
            costDetailObj.set("supplier", row.get("supplier.id"));
            costDetailObj.set("category", row.get("category.id"));
            costDetailObj.set("currency", row.get("currency.id"));
            costDetailObj.set("billstatus", BillStatusEnum.SAVE.getVal());
            costDetailObj.set("org", row.get("org.id"));
            isChanged = true;
        }
        // 允许的父实体，同步父单据状态
        if (PdsCostDetailUtils.allowSetCostDetailEntitys().contains(context.getPentitykey())
                && !"tnd_vie_online".equals(context.getView().getEntityId())) {
            String pBillStatus = context.getView().getParentView().getModel().getDataEntity().getString("billstatus");
            // The status is also written when the record has none yet.
            if (null == costDetailObj || null == costDetailObj.getString("billstatus") || !costDetailObj.getString("billstatus").equals(pBillStatus)) {
                costDetailObj.set("billstatus", pBillStatus);
                isChanged = true;
            }
        }
        if (isChanged) {
            PdsCommonUtils.saveDynamicObjects(costDetailObj);
        }
    }

}
