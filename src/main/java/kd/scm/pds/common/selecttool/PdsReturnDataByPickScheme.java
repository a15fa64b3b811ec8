/*
 * Turns a supplier pick scheme into invited-bidder supplier records, or into supplier values on a
 * parent form's entry rows. returnData first validates the invite data. In add mode it writes
 * supplier sets straight into the parent view's entry. Otherwise it deletes the existing records
 * for the bill and rebuilds them by invite scope: project, package or purchase list. Each scope
 * gathers the chosen supplier rows, looks up each supplier's link man, and maps each supplier to
 * the packages and purchase lists it covers. It then creates records according to the manage type,
 * collects every new or loaded object in one list, and saves them together.
 */
package kd.scm.pds.common.selecttool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.suplinkman.PdsLinkManFacade;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsPurlistUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 根据选择方案生成邀请投标供应商
 *
 */
public class PdsReturnDataByPickScheme implements IPdsReturnData<SupplierContext> {

    private static final long serialVersionUID = 1L;

    @Override
    public void returnData(SupplierContext ctx) {
        // Without a pick scheme there is nothing to generate, so the context is left as it is.
        if (null == ctx.getPickSchemeObj()) {
            return;
        }
        // verifyInviteData has already shown the error and marked the context as failed, so this
        // only stops here.
        if (!this.verifyInviteData(ctx)) {
            return;
        }
        
        // Add mode skips the delete step, so existing invite records stay and only the parent
        // form's rows change.
        if (ctx.isAddSupplier()) {
            createAddSupplier(ctx);
            return;
        }
        
        // Existing records for the bill are deleted before the switch. The delete runs even when
        // the invite type matches no case, so regenerating never stacks duplicates.
        deleteSupplier(ctx);
        List<DynamicObject> inviteSupList = new ArrayList<>();
        String manageType = ctx.getView().getModel().getDataEntity().getString("managetype");
        String inviteType = ctx.getView().getModel().getDataEntity().getString("invitetype");
        // Per the method comments, invite type "1" is project level, "2" is package level and "3"
        // is purchase-list level.
        switch (inviteType) {
            case "1":
                createSupplierByProject(ctx, manageType, inviteSupList);
                break;
            case "2":
                createSupplierByPackage(ctx, manageType, inviteSupList);
                break;
            case "3":
                createSupplierByPurlist(ctx, manageType, inviteSupList);
                break;
            default:
                break;
        }
    }
    
    /**
     * 项目级邀请投标供应商邀请
     * 
     * @param ctx
     * @param manageType
     * @param inviteSupList
     */
    public void createSupplierByProject(SupplierContext ctx, String manageType, List<DynamicObject> inviteSupList) {
        // 获取投标供应商信息列表，只考虑项目级
        List<DynamicObject> supInfoList = getSupplierInfoList(ctx, null, "");
        // 添加邀请的供应商联系人、手机号
        Set<Long> supplierIds = supInfoList.stream().map(e -> e.getLong("supplier.id")).collect(Collectors.toSet());
        // Keyed by supplier id. Suppliers missing from this map get no link man or phone.
        Map<Long, Map<String, String>> linkersMap = PdsLinkManFacade.getSupplierLinkMans(supplierIds);
        
        // 设置供应商的供应范围:包、物料清单
        Map<Long, Set<Long>> sup_packageMap = new HashMap<>();
        Map<Long, Set<Long>> sup_purlistMap = new HashMap<>();
        // At project level every supplier is given the project's whole package set and
        // purchase-list set, so both scope maps hold the same values for each supplier.
        Set<Long> packageIds = getPackageIds(ctx).stream().collect(Collectors.toSet());
        Set<Long> purlistIds = getPurlistIds(ctx).stream().collect(Collectors.toSet());
        for (DynamicObject supInfo : supInfoList) {
            long supplierId = supInfo.getLong("supplier.id");
            PdsCommonUtils.putMap_SetValue(sup_packageMap, supplierId, packageIds);
            PdsCommonUtils.putMap_SetValue(sup_purlistMap, supplierId, purlistIds);
        }
        
        // Manage type "1" makes one record per supplier with package 0. Type "2" makes one record
        // per package and supplier pair, so 3 packages and 4 suppliers give 12 records. Type "3"
        // writes the suppliers into the item-supplier bill instead.
        switch (manageType) {
            case "1":
                for (DynamicObject supInfo : supInfoList) {
                    createInviteSupplier(ctx, supInfo, 0L, inviteSupList, "", sup_packageMap, sup_purlistMap, linkersMap);
                }
                break;
            case "2":
                for (long packageId : packageIds) {
                    for (DynamicObject supInfo : supInfoList) {
                        createInviteSupplier(ctx, supInfo, packageId, inviteSupList, "", sup_packageMap, sup_purlistMap, linkersMap);
                    }
                }
                break;
            case "3":
                createItemSupplier(ctx, supInfoList, inviteSupList, null, "");
                break;
            default:
                break;
        }
        // Saves whatever the chosen branch collected. For manage type "3" that is the loaded
        // item-supplier bill, if one was found.
        PdsCommonUtils.saveDynamicObjects(inviteSupList);
    }

    /**
     * 包级邀请投标供应商生成
     * 
     * @param ctx
     * @param manageType
     * @param inviteSupList
     */
    public void createSupplierByPackage(SupplierContext ctx, String manageType, List<DynamicObject> inviteSupList) {
        // Each row here carries an isselect flag, a packageid and a nested subentryentity of
        // supplier rows whose fields start with "sub".
        DynamicObjectCollection pkgRows = ctx.getView().getModel().getEntryEntity("entryentity2");
        // 获取所有选中包的所有不重复供应商信息
        List<DynamicObject> supInfoList = new ArrayList<>();
        Map<Long, Set<Long>> sup_packageMap = new HashMap<>();
        Map<Long, Set<Long>> sup_purlistMap = new HashMap<>();
        // Returns one row per supplier id, keeping the first occurrence. It also fills both scope
        // maps from every selected row.
        supInfoList = getAllSupplierInfoList(ctx, pkgRows, "sub", sup_packageMap, sup_purlistMap);
        
        // 添加邀请的供应商联系人、手机号
        Set<Long> supplierIds = supInfoList.stream().map(e -> e.getLong("subsupplier.id")).collect(Collectors.toSet());
        Map<Long, Map<String, String>> linkersMap = PdsLinkManFacade.getSupplierLinkMans(supplierIds);
        
        switch (manageType) {
            case "1":
                for (DynamicObject supInfo : supInfoList) {
                    createInviteSupplier(ctx, supInfo, 0L, inviteSupList, "sub", sup_packageMap, sup_purlistMap, linkersMap);
                }
                break;
            case "2":
                // Each selected package's own supplier rows are read again. A supplier listed
                // under two packages therefore gets two records, each carrying that row's package
                // id.
                for (DynamicObject pkgRow : pkgRows) {
                    if (!pkgRow.getBoolean("isselect")) {
                        continue;
                    }
                    supInfoList = getSupplierInfoList(ctx, pkgRow.getDynamicObjectCollection("subentryentity"), "sub");
                    for (DynamicObject supInfo : supInfoList) {
                        createInviteSupplier(ctx, supInfo, pkgRow.getLong("packageid.id"), inviteSupList, "sub", sup_packageMap, sup_purlistMap, linkersMap);
                    }
                }
                break;
            case "3":
                // Gets the deduplicated list, so every entry of the item-supplier bill receives
                // the same supplier set.
                createItemSupplier(ctx, supInfoList, inviteSupList, null, "sub");
                break;
            default:
                break;
        }
        PdsCommonUtils.saveDynamicObjects(inviteSupList);
    }

    /**
     * 物料清单生成邀请投标供应商
     *
     * @param ctx
     * @param manageType 标段类型
     * @param inviteSupList 待保存邀请投标供应商
     */
    public void createSupplierByPurlist(SupplierContext ctx, String manageType, List<DynamicObject> inviteSupList) {
        List<DynamicObject> supInfoList = new ArrayList<>();
        Map<Long, Set<Long>> sup_packageMap = new HashMap<>();
        Map<Long, Set<Long>> sup_purlistMap = new HashMap<>();
        // 获取所有选中物料清单的所有不重复供应商信息
        DynamicObjectCollection purRows = ctx.getView().getModel().getEntryEntity("entryentity2");
        supInfoList = getAllSupplierInfoList(ctx, purRows, "sub", sup_packageMap, sup_purlistMap);
        Set<Long> supplierIds = supInfoList.stream().map(e -> e.getLong("subsupplier.id")).collect(Collectors.toSet());
        Map<Long, Map<String, String>> linkersMap = PdsLinkManFacade.getSupplierLinkMans(supplierIds);
        switch (manageType) {
            case "1":
                for (DynamicObject supInfo : supInfoList) {
                    createInviteSupplier(ctx, supInfo, 0L, inviteSupList, "sub", sup_packageMap, sup_purlistMap, linkersMap);
                }
                break;
            case "2":
                // A supplier gets a record for a project package only when its package scope
                // contains that id. The scope is filled only from rows whose package id is above
                // 0. For example, a supplier listed only under package 11 gets a record for 11 and
                // none for 12.
                List<Long> packageIds = getPackageIds(ctx);
                for (long packageId : packageIds) {
                    for (DynamicObject supInfo : supInfoList) {
                        long supplierId = supInfo.getLong("subsupplier.id");
                        if (null != sup_packageMap.get(supplierId) && sup_packageMap.get(supplierId).contains(packageId)) {
                            createInviteSupplier(ctx, supInfo, packageId, inviteSupList, "sub", sup_packageMap, sup_purlistMap, linkersMap);
                        }
                    }
                }
                break;
            case "3":
                // Passing a null supplier list selects the per-purchase-list branch of
                // createItemSupplier, which matches bill entries to each selected row.
                createItemSupplier(ctx, null, inviteSupList, purRows, "sub");
                break;
            default:
                break;
        }
        PdsCommonUtils.saveDynamicObjects(inviteSupList);
    }

    /**
     * 构建保存邀请投标供应商信息
     * 
     * @param ctx
     * @param supInfo 供应商信息
     * @param packageId 包id
     * @param inviteSupList  供应商信息集合
     * @param prefix  前缀
     * @param sup_packageMap 供应商供应包范围
     * @param sup_purlistMap 供应商供应物料清单范围
     * @param linkersMap 供应商下联系人
     */
    public void createInviteSupplier(SupplierContext ctx, DynamicObject supInfo, long packageId, List<DynamicObject> inviteSupList,
            String prefix, Map<Long, Set<Long>> sup_packageMap, Map<Long, Set<Long>> sup_purlistMap, Map<Long, Map<String, String>> linkersMap) {
        // The compkey custom parameter defaults to "src_supplier_invite" when absent.
        // deleteSupplier applies the same default, so it clears the entity and bill id that new
        // records are written to.
        String compKey = PdsCommonUtils.object2String(PdsCommonUtils.getCustomParamValue(ctx.getView(), "compkey"), "src_supplier_invite");
        String entityName = "src_supplier_select".equals(compKey) ? "src_enrollsupplier" : "src_supplierinvite";
        DynamicObject supObj = BusinessDataServiceHelper.newDynamicObject(entityName);
        // Change bills take their bill id from the param map; every other key uses the project id.
        long billid = "src_invitesupplier_chg".equals(compKey) ? PdsCommonUtils.object2Long(ctx.getParamMap().get("billid"))
                : ctx.getProjectId();
        List<String> properties = DynamicObjectUtil.getDynamicAllProperties(supObj);
        // Copies every matching property from the supplier row first. The explicit sets below then
        // override the copied values.
        PdsCommonUtils.copyDynamicObjectValue(supInfo, supObj, properties, new HashSet<>(), -1, "", "");
        // With prefix "" this reads supplier.id; with "sub" it reads subsupplier.id.
        long supplierId = supInfo.getLong(prefix + "supplier" + '.' + "id");
        supObj.set("billid", billid);
        supObj.set("suppliertype", "bd_supplier");
        supObj.set("supplier", supplierId);
        supObj.set("supname", supInfo.getString(prefix + "supplier" + '.' + "name"));
        // Package 0 means the record is not tied to any package.
        supObj.set("package", packageId);
        supObj.set("note",  supInfo.getString(prefix + "note"));
        // Only the invite entity receives the invite flag and the purchase-list fields.
        if (entityName.equals("src_supplierinvite")) {
            supObj.set("isinvite", supInfo.getBoolean(prefix + "isinvite"));
            if (null != sup_purlistMap && null != sup_purlistMap.get(supplierId)) {
                MultiBasedataUtils.setMultiBasedataForBillObj(supObj, sup_purlistMap.get(supplierId), "purlists");
                MultiBasedataUtils.setMultiBasedataForBillObj(supObj, sup_purlistMap.get(supplierId), "purlistscope");
                // The localized label takes the number of purchase lists in scope, so a scope of 3
                // ids shows a count of 3.
                String puristNote = String.format(ResManager.loadKDString("查看(%1$s)", "PdsReturnDataByPickScheme_1", "scm-pds-common"), sup_purlistMap.get(supplierId).size());
                supObj.set("purlistnote", puristNote);
            }  else {
                // Clears purchase-list values the property copy may have carried over when the
                // supplier has no scope.
                supObj.set("purlists", null);
                supObj.set("purlistscope", null);
                supObj.set("purlistnote", null);
            }
        }
        Map<String, String> linkerMap = linkersMap.get(supplierId);
        if (null != linkerMap) {
            supObj.set("linkman", linkerMap.get("linkman"));
            supObj.set("phone", linkerMap.get("phone"));
        } 
        // Only added to the list here; the caller saves the whole list in one call.
        inviteSupList.add(supObj);
    }
    
    /**
     * 按物料清单、项目生成投标供应商
     * 
     * @param ctx
     * @param inviteSupList
     * @param purRows 物料供应商选中分录
     * @param prefix 前缀
     */
    public void createItemSupplier(SupplierContext ctx, List<DynamicObject> supInfoList, List<DynamicObject> inviteSupList,
            DynamicObjectCollection purRows, String prefix) {
        // 获取物料清单供应商单据
        DynamicObject compObj = getItemSupplierCompObj(ctx);
        // compObj is null when the bill id or comp key is missing or no such bill exists.
        DynamicObjectCollection rows = null == compObj ? null : compObj.getDynamicObjectCollection("entryentity");
        // With no bill or no entries nothing is added, so the save that follows has no
        // item-supplier bill to write.
        if (null == rows || rows.size() == 0) {
            return;
        }
        // Project and package scopes: every bill entry gets the same full supplier set.
        if (null != supInfoList) {
            for (DynamicObject row : rows) {
                Set<Long> baseDataIdSet = supInfoList.stream()
                        .map(e -> e.getLong(prefix + "supplier" + '.' + "id")).collect(Collectors.toSet());
                MultiBasedataUtils.setMultiBasedataForBillObj(row, baseDataIdSet, "supplier");
            }
        } else {
            // Purchase-list scope: each selected row's suppliers go onto the bill entries with the
            // same purchase-list id. A later row with the same id overwrites an earlier one.
            for (DynamicObject purRow : purRows) {
                if (!purRow.getBoolean("isselect")) {
                    continue;
                }
                supInfoList = getSupplierInfoList(ctx, purRow.getDynamicObjectCollection("subentryentity"), "sub");
                for (DynamicObject row : rows) {
                    if (purRow.getLong("purlistid.id") == row.getLong("purlist.id")) {
                        Set<Long> baseDataIdSet = supInfoList.stream()
                                .map(e -> e.getLong(prefix + "supplier" + '.' + "id")).collect(Collectors.toSet());
                        MultiBasedataUtils.setMultiBasedataForBillObj(row, baseDataIdSet, "supplier");
                    }
                }
            }
        }
        // The whole bill goes into the list so it is saved with the others.
        inviteSupList.add(compObj);
    }
    
    public void createAddSupplier(SupplierContext ctx) {
        // The addsupplier parameter defaults to "3". Only "1" selects the project-level prefix "",
        // which reads suppliers from the tool object's own entry instead of each row's subentry.
        String prefix = "1".equals(PdsCommonUtils.object2String(ctx.getParamMap().get("addsupplier"), "3")) ? "" : "sub";
        IDataModel model = ctx.getView().getParentView().getModel();
        DynamicObjectCollection purRows = ctx.getView().getModel().getEntryEntity("entryentity2");
        List<DynamicObject> supInfoList = new ArrayList<>();
        for (DynamicObject purRow : purRows) {
            // With the project-level prefix the isselect check is bypassed, so every row is
            // processed.
            if (!purRow.getBoolean("isselect") && StringUtils.isNotBlank(prefix)) {
                continue;
            }
            if (StringUtils.isNotBlank(prefix)) {
                supInfoList = getSupplierInfoList(ctx, purRow.getDynamicObjectCollection("subentryentity"), "sub");
            } else {
                supInfoList = getSupplierInfoList(ctx, null, "");
            }
            
            // 供应商过滤，物料/包/项目必须至少满足一个
            long packageId1 = purRow.getLong("packageid.id");
            long purlistId1 = purRow.getLong("purlistid.id");
            // A parent row matches when it has the same purchase list, the same package or the
            // context's project. Unset ids read as 0, so two unset ids also count as equal.
            // setValue replaces the row's supplier values, so a later matching row overwrites an
            // earlier one.
            for (int index = 0; index < model.getEntryRowCount("entryentity"); index++) {
                DynamicObject row = model.getEntryRowEntity("entryentity", index);
                long purlistId2 = row.getLong("purlist.id");
                long packageId2 = row.getLong("package.id");
                long projectId2 = row.getLong("projectid.id");
                if (purlistId1 == purlistId2 || packageId1 == packageId2 || projectId2 == ctx.getProjectId()) {
                    Set<Long> supplierIds = supInfoList.stream().map(e -> e.getLong(prefix + "supplier" + '.' + "id")).collect(Collectors.toSet());
                    model.setValue("supplier",supplierIds.toArray(new Object[0]), index);
                }
            }
        }
        // Refreshes the parent entry, then sends the pending actions to the parent view so its
        // client shows the new values.
        ctx.getView().getParentView().updateView("entryentity");
        ctx.getView().sendFormAction(ctx.getView().getParentView());

    }
    
    /**
     * 获取投标供应商
     * 
     * @param ctx  上下文
     * @param rows 投标供应商分录
     * @param prefix 前缀
     * @return
     */
    public List<DynamicObject> getSupplierInfoList(SupplierContext ctx, DynamicObjectCollection rows, String prefix) {
        // A null rows argument falls back to the tool object's top-level entry, which is the
        // project-level supplier list.
        rows = null != rows ? rows : ctx.getToolObj().getDynamicObjectCollection("entryentity");
        String isuninvite = ctx.getToolObj().getString("isuninvite"); // 是否管理不邀请供应商
        List<DynamicObject> supInfoList = new ArrayList<>();
        // The tool's isuninvite value "1" keeps only rows whose invite flag is set. Any other
        // value keeps all rows. The returned list is new but holds the same row objects.
        if ("1".equals(isuninvite)) { // 管理不邀请供应商
            supInfoList = rows.stream().filter(row -> row.getBoolean(prefix + "isinvite")).collect(Collectors.toList());
        } else {
            supInfoList = rows.stream().collect(Collectors.toList());
        }
        return supInfoList;
    }

    /**
     * 获取所有选中行不重复供应商列表
     * 
     * @param ctx
     * @param rows
     * @param prefix
     * @param sup_packageMap 供应商供应包范围
     * @param sup_purlistMap 供应商供应物料清单范围
     * @return
     */
    public List<DynamicObject> getAllSupplierInfoList(SupplierContext ctx, DynamicObjectCollection rows, String prefix, Map<Long, Set<Long>> sup_packageMap, Map<Long, Set<Long>> sup_purlistMap) {
        List<DynamicObject> allSupList = new ArrayList<>();
        Set<Long> allSupIds = new HashSet<>();
        // Unselected rows add neither suppliers nor scope entries.
        for (DynamicObject row : rows) {
            if (!row.getBoolean("isselect")) {
                continue;
            }
            long packageId = row.getLong("packageid.id");
            long purlistId = row.getLong("purlistid.id");
            // Supplier rows are always filtered with the "sub" flag fields, while the prefix
            // argument only chooses the id field.
            List<DynamicObject> subSupList = getSupplierInfoList(ctx, row.getDynamicObjectCollection("subentryentity"), "sub");
            for (DynamicObject subSup : subSupList) {
                long supplierId = subSup.getLong(prefix + "supplier" + '.' + "id");
                // HashSet.add returns false for an id already seen, so only the first row is kept.
                // The scope maps below are still updated for every occurrence. For example,
                // supplier 5 under package rows 11 and 12 appears once in the list, and its
                // package scope is {11, 12}.
                if (allSupIds.add(supplierId)) {
                    allSupList.add(subSup);
                }
                // 供应商供应范围（包）；供应物料清单
                if (packageId > 0) {
                    PdsCommonUtils.putMap_SetValue(sup_packageMap, supplierId, packageId);
                }
                if (purlistId > 0) {
                    PdsCommonUtils.putMap_SetValue(sup_purlistMap, supplierId, purlistId);
                }
            }
        }
        return allSupList;
    }
    
    /**
     * 获取项目下所有包
     * 
     * @param ctx
     * @return
     */
    public List<Long> getPackageIds (SupplierContext ctx) { 
        // Queries the ids of all packages of the context project, ordered by package name.
        QFilter qfilter = new QFilter("project", "=", ctx.getProjectId());
        DynamicObjectCollection rows = QueryServiceHelper.query("src_packagef7", "id", qfilter.toArray(), "packagename");
        return rows.stream().map(e -> e.getLong("id")).collect(Collectors.toList());
    }
    
    /**
     * 获取项目下物料清单
     * 
     * @param ctx
     * @return
     */
    public List<Long> getPurlistIds(SupplierContext ctx) {
        // The filter comes from PdsPurlistUtils for the project's original purchase lists. Results
        // are ordered by purchase-list sequence.
        QFilter qfilter = PdsPurlistUtils.getOriginalPurlistQFilter(ctx.getProjectId());
        DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistf7", "purlist.id", qfilter.toArray(), "purlistseq");
        return rows.stream().map(e -> e.getLong("purlist.id")).collect(Collectors.toList());
    }
    
    /**
     * 获取物料清单供应商单据，单据存在时才加载
     * 
     * @param ctx  上下文
     * @return
     */
    public DynamicObject getItemSupplierCompObj(SupplierContext ctx) {
        // The billid and compkey custom parameters name the item-supplier bill; compkey is used
        // directly as the entity name.
        long billId = PdsCommonUtils.object2Long(PdsCommonUtils.getCustomParamValue(ctx.getView(), "billid"));
        String compKey = PdsCommonUtils.object2String(PdsCommonUtils.getCustomParamValue(ctx.getView(), "compkey"), "");
        // The exists query runs only with a positive id and a non-empty key. The bill is loaded
        // only if it is present; otherwise the method returns null.
        if (billId > 0 && StringUtils.isNotEmpty(compKey) && QueryServiceHelper.exists(compKey, new QFilter[]{new QFilter("id", "=", billId)})) {
            return BusinessDataServiceHelper.loadSingle(billId, compKey);
        }
        return null;
    }
    
    /**
     * 校验是否填写不邀请供应商备注
     * 
     * @param ctx
     * @return
     */
    public boolean verifyInviteData(SupplierContext ctx) {
        String inviteType = ctx.getView().getModel().getDataEntity().getString("invitetype");// 邀请范围
        // Only package and purchase-list scopes are checked; project scope always passes.
        if (!"2".equals(inviteType) && !"3".equals(inviteType)) {
            return true;
        } else {
            String isuninvite = ctx.getView().getModel().getDataEntity().getString("isuninvite");
            // The check applies only when the form's isuninvite value is "3".
            if (!"3".equals(isuninvite)){
                return true;
            }
            DynamicObjectCollection rows = ctx.getView().getModel().getEntryEntity("entryentity2");
            // Throwaway maps are passed because only the deduplicated selected supplier rows
            // matter here.
            List<DynamicObject> supRows = getAllSupplierInfoList(ctx, rows, "sub", new HashMap<Long, Set<Long>>(), new HashMap<Long, Set<Long>>());
            // A single row that is not invited and has a blank note stops the whole generation.
            if (supRows.stream().anyMatch(e -> !e.getBoolean("subisinvite") && StringUtils.isBlank(e.getString("subnote")))) {
                ctx.getView().showErrorNotification(ResManager.loadKDString("请在备注栏填写不邀请供应商的原因。", "PdsReturnDataByPickScheme_0",
                        "scm-pds-common"));
                // Marks the context as failed so the caller can tell that nothing was generated.
                ctx.setSucced(false);
                return false;
            }
        }
        return true;
    }
    
    /**
     * 根据单据id，先删除已经存在的邀请供应商记录
     * 
     * @param ctx  上下文
     */
    public void deleteSupplier(SupplierContext ctx) {
        String entityName = null;
        QFilter qfilter = null;
        // Uses the same compkey default as createInviteSupplier, so records built under that key
        // are the ones deleted.
        String compKey = PdsCommonUtils.object2String(PdsCommonUtils.getCustomParamValue(ctx.getView(), "compkey"), "src_supplier_invite");
        switch (compKey) {
            case "src_supplier_select" :
                entityName = "src_enrollsupplier";
                qfilter = new QFilter("billid", "=", ctx.getProjectId());
                break;
            case "src_supplier_invite" :
                entityName = "src_supplierinvite";
                qfilter = new QFilter("billid", "=", ctx.getProjectId());
                break;
            case "src_invitesupplier_chg" :
                entityName = "src_supplierinvite";
                qfilter = new QFilter("billid", "=", PdsCommonUtils.object2Long(ctx.getParamMap().get("billid")));
                break;
            // An unrecognized key deletes nothing and leaves existing records in place.
            default :
                return;
        }
        // Removes every record of the chosen entity whose billid equals the resolved bill id.
        DeleteServiceHelper.delete(entityName, qfilter.toArray());
    }
}
