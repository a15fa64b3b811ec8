/*
 * Opens the bill behind a hyperlink clicked in a list or an edit form. Each public entry point
 * first checks that the clicked field is the configured one and returns otherwise. It then finds
 * the target bill id, either by looking up a bill number in the target entity or by reading an id
 * field. That id goes to openTargetBill, which opens the bill read-only in a new main tab, or
 * shows a tip when the id is 0 or the entity is null. Only the list variants cancel the click
 * event.
 */
package kd.scm.pds.common.util;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class PdsHyperLinkUtils {

    /**
     * 服务单据列表行上超链接打开目标单据
     * @param currentView 当前列表界面
     * @param args 当前超链接事件参数
     * @param billNoField 行超链接字段标识
     * @param targetEntity 目标单据标识
     */
    public static void listOpenFormByEntryBillNo(IFormView currentView, HyperLinkClickArgs args, String billNoField, String targetEntity) {
        boolean clickEntryBillField = StringUtils.equals(billNoField, args.getHyperLinkClickEvent().getFieldName());
        if (!clickEntryBillField) {
            return;
        }
        // The cancel comes after the field check, so clicks on other fields keep their normal list
        // behaviour.
        args.setCancel(true);
        Object billNoObj = getEntryBillNoObj(currentView, args, billNoField);
        // A null bill number or a number with no match yields 0, which openTargetBill reports as a
        // missing bill.
        long billId = getTargetBillId(billNoObj, targetEntity);
        openTargetBill(currentView, targetEntity, billId);
    }


    /**
     * 服务单据编辑界面上超链接打开目标单据
     * @param currentView 当前界面
     * @param args 当前超链接事件参数
     * @param billNoField 行超链接字段标识
     * @param targetEntity 目标单据标识
     */
    public static void editOpenFormByEntryBillNo(IFormView currentView, HyperLinkClickEvent args, String billNoField, String targetEntity) {
        boolean clickEntryBillField = StringUtils.equals(billNoField, args.getFieldName());
        if (!clickEntryBillField) {
            return;
        }
        // The bill number is read from the clicked row of the edit model and then looked up by
        // billno in targetEntity.
        long billId = getTargetBillId(currentView.getModel().getValue(billNoField, args.getRowIndex()), targetEntity);
        openTargetBill(currentView, targetEntity, billId);
    }

    /**
     * 服务单据编辑界面上超链接打开目标单据
     * @param currentView 当前界面
     * @param args 当前超链接事件参数
     * @param billNoField 行超链接字段标识
     * @param targetEntity 目标单据标识
     * @param billTypeField 根据单据类型字段  决定打开哪个单据
     * @param billIdField 目标单据内码字段
     */
    public static void editOpenFormByEntryBillId(IFormView currentView, HyperLinkClickEvent args, String billTypeField,String billNoField, String billIdField, String targetEntity) {
        boolean clickEntryBillField = StringUtils.equals(billNoField, args.getFieldName());
        if (!clickEntryBillField) {
            return;
        }
        // The id is read directly from billIdField, so no bill-number query is made.
        long billId = PdsCommonUtils.object2Long(currentView.getModel().getValue(billIdField, args.getRowIndex()));
        if (null != billTypeField) {
            // When a bill-type field is given, its value on the clicked row picks the entity to
            // open, with the passed targetEntity as the default argument.
            targetEntity = PdsCommonUtils.object2String(currentView.getModel().getValue(billTypeField, args.getRowIndex()), targetEntity);
        }
        openTargetBill(currentView, targetEntity, billId);
    }

    /**
     * 获取列表当前选中分录行上超链接字段的单据编号
     * @param currentView 当前列表界面
     * @param args 当前超链接事件参数
     * @param billNoField 超链接字段标识
     * @return 单据编号，查不到时为 null
     */
    private static Object getEntryBillNoObj(IFormView currentView, HyperLinkClickArgs args, String billNoField) {
        // Expects the list control under the key "billlistap". The selected row supplies the
        // header id, the entry entity key and the entry id.
        BillList list = (BillList) currentView.getControl("billlistap");
        String currentEntity = list.getEntityId();
        String entryEntity = list.getCurrentSelectedRowInfo().getEntryEntityKey();
        long pkValue = PdsCommonUtils.object2Long(list.getCurrentSelectedRowInfo().getPrimaryKeyValue());
        long entryPkValue = PdsCommonUtils.object2Long(list.getCurrentSelectedRowInfo().getEntryPrimaryKeyValue());
        QFilter qfilter = new QFilter("id", "=", pkValue);
        // Filtering on both the header id and the entry id narrows the query to the one clicked
        // entry row.
        qfilter.and(entryEntity + '.' + "id", "=", entryPkValue);
        DynamicObject entryObj = QueryServiceHelper.queryOne(currentEntity, entryEntity + ',' + entryEntity + '.' + billNoField, qfilter.toArray());
        if (null == entryObj) {
            return null;
        }
        // The value is read under the entry-qualified key, the same form as the selected property.
        return entryObj.get(entryEntity + '.' + billNoField);
    }


    /**
     * 按单据编号查询目标单据内码，查不到时返回 0
     */
    private static long getTargetBillId(Object billno, String targetEntity) {
        if (null == billno) {
            return 0L;
        }
        QFilter targetfilter = new QFilter("billno", "=", billno);
        DynamicObject targetObj = QueryServiceHelper.queryOne(targetEntity, "id", targetfilter.toArray());
        if (null == targetObj) {
            return 0L;
        }
        return targetObj.getLong("id");
    }


    /**
     * 打开目标单据
     * @param currentView 当前界面
     * @param targetEntity 目标单据标识
     * @param billId 目标单据内码
     */
    public static void openTargetBill(IFormView currentView, String targetEntity, long billId) {
        // Both a non-zero id and a non-null entity are needed; otherwise a tip says the target
        // bill is missing or deleted.
        if (billId != 0L && null != targetEntity) {
            OpenFormUtils.openBillPage(currentView, targetEntity, billId, BillOperationStatus.VIEW, ShowType.MainNewTabPage, null, null);
        } else {
            currentView.showTipNotification(ResManager.loadKDString("目标单据不存在，或已被删除，无法打开。", "PdsHyperLinkUtils_0", "scm-pds-common", new Object[0]));
        }
    }

    /**
     * 超链接直接从列表打开目标单据
     * @param currentView 当前列表界面
     * @param args 当前超链接事件参数
     * @param billNoField 主单超链接字段标识
     * @param billIdField 目标单据内码字段
     * @param targetEntity 目标单据标识
     */
    public static void listOpenFormByBillId(IFormView currentView, HyperLinkClickArgs args, String billNoField, String billIdField, String targetEntity) {
        boolean clickEntryBillField = StringUtils.equals(billNoField, args.getHyperLinkClickEvent().getFieldName());
        if (!clickEntryBillField) {
            return;
        }
        args.setCancel(true);
        long billId = getTargetBillId(currentView, args, billIdField);
        // Unlike the other entry points, a zero id here opens nothing and shows no tip.
        if (billId > 0) {
            openTargetBill(currentView, targetEntity, billId);
        }
    }

    private static long getTargetBillId(IFormView currentView, HyperLinkClickArgs args, String billIdField){
        BillList list = (BillList) currentView.getControl("billlistap");
        String currentEntity = list.getEntityId();
        long pkValue = PdsCommonUtils.object2Long(list.getCurrentSelectedRowInfo().getPrimaryKeyValue());
        QFilter qfilter = new QFilter("id", "=", pkValue);
        // Reads the id referenced by billIdField on the header of the selected list row.
        DynamicObject billObj = QueryServiceHelper.queryOne(currentEntity, billIdField + '.' + "id", qfilter.toArray());
        if (null == billObj) {
            // 0 when the selected header row is not found, and the caller then opens nothing.
            return 0;
        }
        return billObj.getLong(billIdField + '.' + "id");
    }
}
