/*
 * Marks the selected supplier rows of a notice bill as published or unpublished and saves the
 * bill. process calls sendPortal for the "send" or "audit" operation, and unSendPortal for every
 * other operation. sendPortal reloads only the entry status fields and bill status by id, then
 * sets ticked rows to "C" with the current time and the bill's reply date. It also sets the bill
 * to the audit status before saving. unSendPortal changes the in-memory bill directly, resetting
 * ticked rows to "A", clearing both dates, and setting the save status.
 */
package kd.scm.pds.common.message.send;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.message.IPdsMessageSend;
import kd.scm.pds.common.message.PdsMessageContext;

/**
 * 自动发送门户系统类型信件
 *
 */
public class PdsMessageSendPortal implements IPdsMessageSend {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsMessageContext context) {
        if("send".equals(context.getOpKey()) || "audit".equals(context.getOpKey())) {
            sendPortal(context);
        } else {
            unSendPortal(context);
        }
    }

    private void sendPortal(PdsMessageContext context) {
        DynamicObject billObj = context.getBillObj();
        
        // 更新状态为 已发布 和 发布日期
        StringBuilder selectFieldsSb = new StringBuilder();
        
        // Produces
        // "supplierentry.entrystatus,supplierentry.senddate,supplierentry.issend,supplierentry.supreplydate,billstatus",
        // so only these fields are loaded and saved back.
        selectFieldsSb.append("supplierentry").append(".")
                .append("entrystatus");
        selectFieldsSb.append(",").append("supplierentry").append(".")
                .append("senddate");
        selectFieldsSb.append(",").append("supplierentry").append(".")
                .append("issend");
        selectFieldsSb.append(",").append("supplierentry").append(".")
                .append("supreplydate");
        selectFieldsSb.append(",").append("billstatus");

        QFilter fitler = new QFilter("id", "=", billObj.getPkValue());

        DynamicObject noticeObj = BusinessDataServiceHelper
                .loadSingle(billObj.getDataEntityType().getName(), selectFieldsSb.toString(),
                        fitler.toArray());

        // If no stored bill has this id, nothing is updated.
        if (null == noticeObj) {
            return;
        }
        
        DynamicObjectCollection rows = noticeObj
                .getDynamicObjectCollection("supplierentry");

        for (DynamicObject row : rows) {
            // Rows already at "C" are skipped, so they keep their original send date.
            if (row.getBoolean("issend")
                    && !"C".equals(row
                            .getString("entrystatus"))) {

                row.set("entrystatus", "C");
                row.set("senddate", TimeServiceHelper.now());
                // The reply date comes from the in-memory bill because the reloaded object does
                // not select it.
                row.set("supreplydate", billObj.get("replydate"));
            }
        }
        
        // The bill status is set even when no row changed.
        noticeObj.set("billstatus", BillStatusEnum.AUDIT.getVal());

        SaveServiceHelper.save(new DynamicObject[] { noticeObj });
    }

    private void unSendPortal(PdsMessageContext context) {
        DynamicObject billObj = context.getBillObj();
        
        // 更新状态为 未发布 和 清空发布日期
        DynamicObjectCollection rows = billObj
                .getDynamicObjectCollection("supplierentry");

        for (DynamicObject row : rows) {
            // Unticked rows and rows already at "A" keep their status and dates.
            if (row.getBoolean("issend")
                    && !"A".equals(row
                            .getString("entrystatus"))) {
                row.set("entrystatus", "A");
                row.set("senddate", null);
                row.set("supreplydate", null);
            }
        }
        
        billObj.set("billstatus", BillStatusEnum.SAVE.getVal());
        
        SaveServiceHelper.save(new DynamicObject[] { billObj });
    }
}
