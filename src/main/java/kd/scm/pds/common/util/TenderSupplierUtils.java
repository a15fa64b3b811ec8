/*
 * Helpers for screens that handle the tenderer rows of a bidding project. They check whether any
 * tenderer row is still unhandled, map a push operation key to the flag field it sets, and cut a
 * user's grid selection down to the rows that can still be processed. getSelectedRowDatas ties the
 * others together: it takes the push flag from getIsPushFieldByOpKey, the opening flag from
 * getIsOpenField and the opened package set from getOpenPackageIds, all based on the parent view's
 * project record. getSupplier_PurlistIdSet separately groups purchase list IDs under a supplier or
 * supplier-and-package key.
 */
package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;

public class TenderSupplierUtils {

    /**
     * 判断投标供应商分录中是否存在未处理的投标供应商
     * 
     * @param rows
     * @param isHandleField
     * @return
     */
    public static boolean isExistsUnHandleTenderSupplier(DynamicObjectCollection rows, String isHandleField) {

        // A null or empty entry has nothing left to handle, so the result is false.
        if (null == rows || rows.size() == 0) {
            return false;
        }
        // Returns on the first row that is a tenderer and has isHandleField false; rows that are
        // not tenderers are ignored whatever that flag holds.
        for (DynamicObject row : rows) {
            // 是投标供应商并且没有处理
            if (row.getBoolean("istender") && !row.getBoolean(isHandleField)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据操作key,获取此操作对应的推送字段
     * 
     * @param operationKey
     * @return
     */
    public static String getIsPushFieldByOpKey(String operationKey) {

        String isPushField = null;
        // operationKey must not be null, because a switch on a null String throws
        // NullPointerException; any key outside the five cases leaves the result null.
        switch (operationKey) {
            case "aptpush": // 投标邀请函资格审查推送
                isPushField = "isaptpush";
                break;
            case "aptpush2": // 非投标邀请函资格审查推送
                isPushField = "isaptpush2";
                break;
            case "bidpush": // 开标仪式推送
                isPushField = "isbidpush";
                break;
            case "bidpublish": // 开标记录一览表公布推送
                isPushField = "isbidpublish";
                break;
            case "viepublish": // 第一次评审结果公布
                isPushField = "isviepublish";
                break;
        }
        return isPushField;
    }

    /**
     * 验证分录选中的行是否符合操作
     * 
     * @param context
     * @return
     */
    public static List<DynamicObject> getSelectedRowDatas(ExtPluginContext context) {

        IFormView parentView = context.getView().getParentView();
        // Without a parent view there is no project to read the flags from, so an empty list is
        // returned and no message is shown.
        if (null == parentView) {
            return Collections.emptyList();
        }
        EntryGrid entryGrid = context.getView().getControl("entryentity");
        int[] selectIndexs = entryGrid.getSelectRows();
        if (selectIndexs.length == 0) {
            context.getView()
                .showMessage(ResManager.loadKDString("请选中供应商再进行处理。", "TenderSupplierUtils_0", "scm-pds-common", new Object[0]));
            return Collections.emptyList();
        }
        // Both values come from the parent view's record: the flag name depends on its entity
        // name, and the package set is null when no package-level check applies.
        String isOpenField = getIsOpenField(parentView.getModel().getDataEntity().getDataEntityType().getName());
        Set<Long> openPackageIds = getOpenPackageIds(parentView.getModel().getDataEntity());
        List<Integer> selectList = new ArrayList<>(8);
        IDataModel model = context.getView().getModel();
        for (int index = 0; index < selectIndexs.length; index++) {
            DynamicObject row = model.getEntryRowEntity("entryentity", selectIndexs[index]);
            // 已推送的行不能再操作
            if (row.getBoolean(getIsPushFieldByOpKey(context.getOperationKey()))) {
                continue;
            }
            // 开标的行 或 没有 已经生成开标主数据
            if (null == openPackageIds || openPackageIds.contains(row.getLong("package.id"))) {
                selectList.add(selectIndexs[index]);
                continue;
            }
            if (row.getBoolean(isOpenField)) {
                selectList.add(selectIndexs[index]);
            }
        }
        // Shown only when rows were selected but every one of them was filtered out.
        if (selectList.size() == 0) {
            context.getView().showMessage(
                ResManager.loadKDString("所选的数据都已处理 或所选标段未开标，不能进行处理。", "TenderSupplierUtils_2", "scm-pds-common", new Object[0]));
            return Collections.emptyList();
        }
        List<DynamicObject> selectedRowDatas = new ArrayList<>(16);
        // Rows are read again from the model by the kept indexes, in the order the grid returned
        // the selection.
        for (int index = 0; index < selectList.size(); index++) {
            DynamicObject row = model.getEntryRowEntity("entryentity", selectList.get(index));
            selectedRowDatas.add(row);
        }
        return selectedRowDatas;
    }

    /**
     * 获取已投标 且开标的 标段ID集合 , 如果是不分标段招标，则要选择标段开标，否则 分标段招标，供应商全部已开标，业务需要开标 再标段开的前提时进行的。
     * 
     * @param projectObj 项目
     * @return
     */
    public static Set<Long> getOpenPackageIds(DynamicObject projectObj) {

        // 不分标段招标
        if (!"2".equals(projectObj.getString("managetype"))) {
            // A null return tells getSelectedRowDatas to skip the package check; it is returned at
            // each early exit here and also when no package has been opened.
            return null;
        }
        // 全部供应商 开标， 作为前提
        if (PdsCommonUtils.isOpenBySupplier(projectObj)) {
            return null;
        }
        // 如果是 不分标段的 一个标段数据，则 取这个标段的 是否开标的属性
        // 以标段开标 ：供应商的开标控制在标段层面
        QFilter qfilters = new QFilter("billid", QCP.equals, SrmCommonUtil.getPkValue(projectObj));
        // Only opening records of this project whose flag, chosen by the project entity's name,
        // equals "1" are read.
        qfilters.and(getIsOpenField(projectObj.getDataEntityType().getName()), QCP.equals, "1");
        DynamicObjectCollection rows = QueryServiceHelper.query("src_bidopenpackage",
            "package.id", qfilters.toArray());
        if (null == rows || rows.size() == 0) {
            return null;
        }
        return rows.stream().map(e -> e.getLong("package.id")).collect(Collectors.toSet());
    }

    /**
     * 获取开标标识字段
     * 
     * @param entityName
     * @return
     */
    public static String getIsOpenField(String entityName) {
        // Any entity other than src_aptitudeaudit, src_aptitudeaudit2 included, maps to istecopen.
        if ("src_aptitudeaudit".equals(entityName)) {
            return "isaptopen";
        }
        if ("src_aptitudeaudit2".equals(entityName)) {
            return "istecopen";
        }
        return "istecopen";
    }

    /**
     * 获取供应商(标段) -> 采购清单ID 集合
     *
     * @param entityName entityName
     * @param projectId projectId
     * @param supplierId supplierId
     * @param isByPackage 是否分标段招标
     * @return ret
     */
    public static Map<String, Set<Long>> getSupplier_PurlistIdSet(String entityName, long projectId, long supplierId,
        boolean isByPackage) {
        Map<String, Set<Long>> supplier_PurlistIdSet = new HashMap<>(32);
        QFilter qfilter = new QFilter("billid", QCP.equals, projectId);
        // A supplierId of zero or less adds no supplier filter, so every supplier of the project
        // is loaded.
        if (supplierId > 0) {
            qfilter.and("supplier", QCP.equals, supplierId);
        }
        DynamicObject[] rows = BusinessDataServiceHelper.load(entityName,
            "package,suppliertype,supplier,purlists", qfilter.toArray());
        if (rows.length == 0) {
            return supplier_PurlistIdSet;
        }
        for (DynamicObject row : rows) {
            // Rows without purchase lists are skipped; rows that give the same key overwrite the
            // earlier entry, so the last loaded row wins.
            if (null == row.get("purlists")) {
                continue;
            }
            supplier_PurlistIdSet.put(PdsCommonUtils.getSup_Pkg_Key(row, isByPackage),
                MultiBasedataUtils.getBasedataIdSet(row, "purlists"));
        }
        return supplier_PurlistIdSet;
    }
}
