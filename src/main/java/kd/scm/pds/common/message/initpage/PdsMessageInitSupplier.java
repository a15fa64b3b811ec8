/*
 * Fills a message bill's participating-supplier entry and letter entry from the suppliers of its
 * source bill, and does nothing once the bill is submitted or audited. The supplier ids already on
 * the bill go into the context first. getSupDataBySrcBill then reads a decision, sourcing project
 * or bid publication into groups keyed by letter type, and stores the full set of sendable
 * supplier ids in the context. Rows whose supplier is outside that set are deleted, existing rows
 * get their letter type updated, and missing suppliers are appended with contact details. The
 * context's id sets are shared across these steps, so the first letter-type group that claims a
 * supplier decides its type.
 */
package kd.scm.pds.common.message.initpage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.PdsLettersTypeEnum;
import kd.scm.pds.common.message.IPdsMessageInitPage;
import kd.scm.pds.common.message.PdsMessageContext;
import kd.scm.pds.common.message.PdsMessageUtils;
import kd.scm.pds.common.suplinkman.PdsLinkManFacade;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SupplierUtil;
import kd.scm.pds.common.util.TemplateUtil;

import org.apache.commons.lang3.StringUtils;

public class PdsMessageInitSupplier implements IPdsMessageInitPage {
    private static final long serialVersionUID = 1L;

    @Override
    public void process(PdsMessageContext context) {
        initSupplier(context);
    }

    /**
     * 初始化供应商数据
     */
    private void initSupplier(PdsMessageContext context) {
        // 获取参与供应商数据
        AbstractFormDataModel model = (AbstractFormDataModel) context.getView().getModel();
        // Submitted or audited bills keep their entries untouched; every other status, including a
        // blank one, goes on to rebuild them.
        String billStatus = model.getDataEntity().getString("billstatus");
        if (BillStatusEnum.SUBMIT.getVal().equals(billStatus) || BillStatusEnum.AUDIT.getVal().equals(billStatus)) {
            return;
        }
        DynamicObjectCollection rows = model.getEntryEntity("supplierentry");
        // Collects the primary keys of suppliers already on the entry and ignores rows without a
        // supplier; taking the keySet of the grouping removes duplicates. The set later stops
        // these suppliers from being added again, and it grows as new rows are queued.
        context.setSupplierIdsSet(new HashSet<>((rows.stream().filter(col -> col.get("supplier") != null).collect(Collectors
                .groupingBy(col -> ((DynamicObject) col.get("supplier")).getPkValue())))
                .keySet()));
        // 通过类型获取供应商
        Map<String, List<DynamicObject>> lettersType_supObjMap = getSupGroupDataMap(context);
        // 删除不在要发送的供应商列表里的参与供应商信息
        delCantSendSupEntry(context);
        // 更新已有供应商数据中的函件类型
        IPageCache cache = context.getView().getPageCache();
        // The flag starts at 0 and updateSendSupEntry raises it to 1 when any group changes an
        // existing row's letter type.
        cache.put("isupdate", "0");
        // All groups are updated before any are added, so rows appended by setSupplierData are
        // never revisited by the update pass.
        for (Map.Entry<String, List<DynamicObject>> lettersType_supObjEntry : lettersType_supObjMap.entrySet()) {
            this.updateSendSupEntry(context, lettersType_supObjEntry.getValue(), lettersType_supObjEntry.getKey());
        }
        // 对不存在的供应商进行新增
        for (Map.Entry<String, List<DynamicObject>> lettersType_supObjEntry : lettersType_supObjMap.entrySet()) {
            // Each group adds only suppliers missing from the shared supplier id set, so a
            // supplier in two groups is added once, with the type of the group iterated first.
            this.setSupplierData(context, lettersType_supObjEntry.getValue(), lettersType_supObjEntry.getKey());
        }
        // 刷新参与供应商分录视图
        context.getView().updateView("supplierentry");
    }

    /**
     * 根据不同的单据得到参与供应商数据分组关系，key为函件类型，value为对应的供应商数据
     *
     * @param context 消息context
     */
    protected Map<String, List<DynamicObject>> getSupGroupDataMap(PdsMessageContext context) {
        IDataModel model = context.getView().getModel();
        // A null or blank id stops the lookup. The src_decision and src_bidpublish branches parse
        // this id as a long.
        String srcBillId = model.getDataEntity().getString("srcbillid");
        Map<String, List<DynamicObject>> lettersType_supObjMap = new HashMap<>();
        // 判断来源单据ID不能为空
        if (StringUtils.isBlank(srcBillId)) {
            // An empty map means no supplier rows are added or updated, though the deletion step
            // still runs.
            return lettersType_supObjMap;
        }
        // 获取来源单据类型
        String billType = PdsMessageUtils.getSrcBillType(model.getDataEntity());
        lettersType_supObjMap = this.getSupDataBySrcBill(context, srcBillId, billType);
        return lettersType_supObjMap;
    }

    /**
     * 根据来源单据ID以及单据类型获取对应的供应商数据
     *
     * @param context   消息context
     * @param srcBillId 来源单据ID
     * @param billType  来源单据类型
     * @return 返回以函件类型为key，value为供应商
     */
    protected Map<String, List<DynamicObject>> getSupDataBySrcBill(PdsMessageContext context, String srcBillId,
            String billType) {
        Map<String, List<DynamicObject>> lettersType_supObjMap = new HashMap<>();
        if ("src_decision".equals(billType)) {
            // Reads purchase-list rows of this project that have entry status C and a result other
            // than a single space, ordered by result.
            QFilter filter = new QFilter("project", "=", Long.parseLong(srcBillId));
            filter.and("entrystatus", "=", "C");
            filter.and("result", "!=", " ");
            String selectFiled = "result,suppliertype,supplier";
            DynamicObjectCollection supplierEntryColl = QueryServiceHelper.query("src_purlistf7",
                    selectFiled, new QFilter[] {filter}, "result");
            for (DynamicObject obj : supplierEntryColl) {
                // Results UNKNOW, NOTRECOMMEND and 7 are rewritten to FAIL on the queried rows, so
                // these suppliers join the FAIL group below.
                String result = obj.getString("result");
                if (result.equals(PdsLettersTypeEnum.UNKNOW.getVal())
                        || result.equals(PdsLettersTypeEnum.NOTRECOMMEND.getVal()) || result.equals("7")) {
                    obj.set("result", PdsLettersTypeEnum.FAIL.getVal());
                }
            }
            // The page's custom parameter decides the letter type, and the first row of the
            // supplier entry is the fallback. With an empty entry the type stays blank, which
            // takes the else branch.
            String letterType = PdsCommonUtils
                    .object2String(PdsCommonUtils.getCustomParamValue(context.getView(), "letterstype"), "");
            // 未获取到函件类型参数时，取参与供应商分录首行的函件类型
            if (StringUtils.isBlank(letterType)) {
                DynamicObjectCollection rows = context.getView().getModel()
                        .getEntryEntity("supplierentry");
                if (null != rows && rows.size() > 0) {
                    letterType = rows.get(0).getString("supletterstype");
                }
            }
            // For a pre-win letter only WIN rows count. They form both the sendable set and a
            // single group keyed PREWIN, so suppliers already on the bill that did not win are
            // deleted later.
            if (PdsLettersTypeEnum.PREWIN.getVal().equals(letterType)) {
                context.setAllSupplierIdsSet((supplierEntryColl.stream()
                        .filter(row -> PdsLettersTypeEnum.WIN.getVal().equals(row.getString("result")))
                        .collect(Collectors.groupingBy(col -> col.get("supplier")))).keySet());
                lettersType_supObjMap = supplierEntryColl.stream()
                        .filter(row -> PdsLettersTypeEnum.WIN.getVal().equals(row.getString("result")))
                        .collect(Collectors.groupingBy(row -> PdsLettersTypeEnum.PREWIN.getVal()));
            } else {
                // Otherwise every queried supplier is sendable and rows are grouped by their
                // result, so each result becomes a letter type; for example, a row with result WIN
                // lands in the WIN group.
                context.setAllSupplierIdsSet(
                        (supplierEntryColl.stream().collect(Collectors.groupingBy(col -> col.get("supplier")))).keySet());
                lettersType_supObjMap = supplierEntryColl.stream()
                        .collect(Collectors.groupingBy(row -> row.getString("result")));
            }
            // The copy keeps the HashMap order for the other groups, and removing and re-putting
            // FAIL places it last. Updates and additions therefore handle every other group first,
            // and a supplier that also has a FAIL row takes the other type. Without a FAIL group
            // the plain HashMap is returned.
            Map<String, List<DynamicObject>> newLettersType_supObjMap = new LinkedHashMap<>();
            newLettersType_supObjMap.putAll(lettersType_supObjMap);
            if (null != lettersType_supObjMap.get(PdsLettersTypeEnum.FAIL.getVal())) {
                // 将淘汰供应商分组移到最后
                newLettersType_supObjMap.remove(PdsLettersTypeEnum.FAIL.getVal());
                newLettersType_supObjMap.put(PdsLettersTypeEnum.FAIL.getVal(),
                        lettersType_supObjMap.get(PdsLettersTypeEnum.FAIL.getVal()));
                return newLettersType_supObjMap;
            }
        } else if ("src_project".equals(billType)) { // 寻源项目数据
            String selectFiled = "entrysupplier.suppliertype,entrysupplier.supplier,entrysupplier.isinvite,entrysupplier.isaptitude";
            // The invitation component is located through a filter built from the source bill id;
            // when none exists an empty map is returned without a message.
            QFilter filter = TemplateUtil.getComponentQfilter(srcBillId, "src_supplier_invite");
            DynamicObject supplierCompData = BusinessDataServiceHelper.loadSingle("src_supplier_invite",
                    selectFiled, new QFilter[] {filter});
            if (supplierCompData == null) {
                return lettersType_supObjMap;
            }
            DynamicObjectCollection supplierEntryColl = supplierCompData.getDynamicObjectCollection("entrysupplier");
            if (supplierEntryColl.size() == 0) {
                context.getView().showTipNotification(ResManager.loadKDString("无回标详情供应商，无法通知供应商。",
                        "PdsMessageInitSupplier_0", "scm-pds-common", new Object[0]));
                return lettersType_supObjMap;
            }
            // Suppliers with isaptitude 2 are left out of the sendable set. Only invited suppliers
            // are grouped for adding, all under the INVITE key.
            context.setAllSupplierIdsSet(
                    supplierEntryColl.stream().filter(e -> !"2".equals(e.getString("isaptitude")))
                            .collect(Collectors.groupingBy(col -> ((DynamicObject) col.get("supplier")).getPkValue()))
                            .keySet());
            lettersType_supObjMap = supplierEntryColl.stream().filter(col -> col.getBoolean("isinvite"))
                    .collect(Collectors.groupingBy(row -> PdsLettersTypeEnum.INVITE.getVal()));
        } else if ("src_bidpublish".equals(billType)) { // 采购公告
            String selectFiled = "suppliertype,supplier,isinvite,isaptitude";
            // Matches supplier rows linked to the publication either through entryparentid,
            // compared as a string, or through billid, compared as a long.
            QFilter filter = new QFilter("entryparentid", "=", srcBillId);
            filter.or("billid", "=", Long.parseLong(srcBillId));
            DynamicObject[] supplierCompDatas = BusinessDataServiceHelper.load("src_bidopensupplier",
                    selectFiled, new QFilter[] {filter});
            if (supplierCompDatas == null || supplierCompDatas.length == 0) {
                context.getView().showTipNotification(ResManager.loadKDString("无回标详情供应商，无法通知供应商。",
                        "PdsMessageInitSupplier_0", "scm-pds-common", new Object[0]));
                return lettersType_supObjMap;
            }
            // Here the sendable set takes every loaded supplier, while the isaptitude 2 filter
            // applies only to the INVITE group that is added.
            context.setAllSupplierIdsSet(Arrays.asList(supplierCompDatas).stream()
                    .collect(Collectors.groupingBy(col -> ((DynamicObject) col.get("supplier")).getPkValue()))
                    .keySet());
            lettersType_supObjMap = Arrays.asList(supplierCompDatas).stream()
                    .filter(e -> !"2".equals(e.getString("isaptitude")))
                    .collect(Collectors.groupingBy(row -> PdsLettersTypeEnum.INVITE.getVal()));
        }
        // For any other bill type the map stays empty and this method does not set the sendable
        // set in the context.
        return lettersType_supObjMap;
    }

    /**
     * 已存在的参与供应商数据更新函类型
     */
    private void updateSendSupEntry(PdsMessageContext context, List<DynamicObject> supDataList, String lettersType) {
        IDataModel model = context.getView().getModel();
        DynamicObjectCollection entrycols =
                model.getDataEntity().getDynamicObjectCollection("supplierentry");
        // With no supplier rows there is nothing to update, and the letter entry is not checked
        // either.
        if (entrycols == null || entrycols.size() == 0) {
            return;
        }
        DynamicObjectCollection lettercols =
                model.getDataEntity().getDynamicObjectCollection("lettersentry");
        boolean isUpdate = false;
        for (DynamicObject supplierEntry : supDataList) {
            supplierEntry.get("suppliertype");
            Object entrySupplier = supplierEntry.get("supplier");
            Object entrySupplierId = null;
            // A supplier value may be a DynamicObject, whose id is read, or the id itself.
            if (entrySupplier instanceof DynamicObject) {
                entrySupplierId = ((DynamicObject) entrySupplier).get("id");
            } else {
                entrySupplierId = entrySupplier;
            }
            // The update id set handles each supplier once across all groups: a later group with
            // the same id is skipped, so the first group's type stands.
            if (!context.getUpdateSupplierIdsSet().add(entrySupplierId)) {
                continue;
            }
            for (DynamicObject entry : entrycols) {
                Object docsupplier = entry.get("supplier.id");
                Object doclettersType = entry.get("supletterstype");
                // Only the first row of this supplier whose type differs is changed. Rows already
                // holding the type are passed over, and the loop stops after one change.
                if (null != docsupplier && docsupplier.equals(entrySupplierId) && !lettersType.equals(doclettersType)) {
                    entry.set("supletterstype", lettersType);
                    isUpdate = true;
                    break;
                }
            }
            // The letter entry is matched on its own supplier field, independently of the supplier
            // entry, so a supplier present in only one entry is updated there alone.
            for (DynamicObject letterEntry : lettercols) {
                Object lettersupplier = letterEntry.get("letterssupplier.id");
                Object lelettersType = letterEntry.get("letterstype");
                if (null != lettersupplier && lettersupplier.equals(entrySupplierId) && !lettersType.equals(lelettersType)) {
                    letterEntry.set("letterstype", lettersType);
                    isUpdate = true;
                    break;
                }
            }
        }
        // A single changed row in either entry is enough to mark the page as updated.
        if (isUpdate) {
            IPageCache cache = context.getView().getPageCache();
            cache.put("isupdate", "1");
        }
    }

    /**
     * 将供应商的数据填列到单据上
     *
     * @param context     消息context
     * @param supDataList 供应商数据列表
     * @param lettersType 函件类型
     */
    private void setSupplierData(PdsMessageContext context, List<DynamicObject> supDataList, String lettersType) {
        AbstractFormDataModel model = (AbstractFormDataModel) context.getView().getModel();
        String srcBillId = model.getDataEntity().getString("srcbillid");
        // 构建供应商以及供应商类型集合
        TableValueSetter supEntryTs = new TableValueSetter();
        TableValueSetter letterEntryTs = new TableValueSetter();
        // The organisation of the bill's project is copied onto every new supplier row.
        long orgId = model.getDataEntity().getLong("project.org.id");
        // index counts only rows actually queued, so skipped suppliers leave no gaps in either
        // setter.
        int index = 0;
        for (DynamicObject supplierEntry : supDataList) {
            Object supplierType = supplierEntry.get("suppliertype");
            Object supplier = supplierEntry.get("supplier");
            // 构建供应商及供应商类型的过滤关系
            Object supplierId = null;
            // The id is resolved as in updateSendSupEntry. The check below adds it to the shared
            // supplier id set, which skips suppliers already listed and reserves new ones so a
            // later group cannot queue them again.
            if (supplier instanceof DynamicObject) {
                supplierId = ((DynamicObject) supplier).get("id");
            } else {
                supplierId = supplier;
            }
            // 去重操作,并且需要排除已经选择的供应商，在单据里已存在的供应商，是不需要重复构造数据进行新增的
            if (supplier != null && context.getSupplierIdsSet().add(supplierId)) {
                // 填充到参与供应商数据中
                supEntryTs.set("suppliertype", supplierType, index);
                supEntryTs.set("supplier", supplierId, index);
                supEntryTs.set("supletterstype", lettersType, index);
                supEntryTs.set("entryproject", srcBillId, index);
                // The current user is recorded as the publisher of each new supplier row.
                supEntryTs.set("purpublisher", RequestContext.get().getCurrUserId(), index);
                // 填充到函件数据中
                letterEntryTs.set("letterssuppliertype", supplierType, index);
                letterEntryTs.set("letterssupplier", supplierId, index);
                letterEntryTs.set("letterstype", lettersType, index);
                supEntryTs.set("org", orgId, index); // 创建组织，跟随单据
                index = index + 1;
            }
        }
        // 批量新增分录行
        model.batchCreateNewEntryRow("supplierentry", supEntryTs);
        // Both entries receive one row per newly queued supplier, in the same order.
        model.batchCreateNewEntryRow("lettersentry", letterEntryTs);
        // 填充联系人到供应商合同分录上
        setSupplierContractEntry(context);
    }

    /**
     * 为未填写联系人的参与供应商行填充供应商联系人信息。
     *
     * @param context 消息context
     */
    private void setSupplierContractEntry(PdsMessageContext context) {
        // Runs after each group's batch insert and scans every supplier row, so rows from earlier
        // calls that already have a linkman are left alone.
        DynamicObjectCollection supplierRows = context.getView().getModel()
                .getEntryEntity("supplierentry");
        // i follows the row position so the read and the fill use the same row.
        int i = 0;
        for (DynamicObject supplierRow : supplierRows) {
            String suppliertype = supplierRow.getString("suppliertype");
            DynamicObject supplier = supplierRow.getDynamicObject("supplier");
            // 获取指定行供应商联系人信息
            Object linkMan = context.getView().getModel().getValue("linkman", i);
            // A linkman that is blank or only whitespace counts as missing.
            if (null == linkMan || linkMan.toString().trim().length() == 0) {
                setSupplierContractInfo(context, suppliertype, supplier, i);
            }
            i = i + 1;
        }
    }

    private void setSupplierContractInfo(PdsMessageContext context, String suppliertype, DynamicObject newValue,
            int index) {
        HashMap<String, String> supMap = new HashMap<String, String>(8);
        // Only the src_supplier and bd_supplier types have a contact lookup; any other type leaves
        // the map empty, and nothing is written.
        switch (suppliertype) {
            case "src_supplier":// 寻源供应商
                supMap = PdsLinkManFacade.getRegSupplierLinkMan(newValue.get("id"));
                break;
            case "bd_supplier":// 引入供应商
                supMap = PdsLinkManFacade.getSupplierLinkMan(newValue.get("id"));
                break;
            default:
                break;
        }
        if (supMap.size() != 0) {
            IDataModel model = context.getView().getModel();
            model.beginInit();
            model.setValue("linkman", supMap.get("linkman"), index);
            model.setValue("duty", supMap.get("duty"), index);
            model.setValue("phone", supMap.get("phone"), index);
            model.setValue("email", supMap.get("email"), index);
            model.setValue("address", supMap.get("address"), index);
            // The supplier user for this row is set from the key of the bill's project and the key
            // of the supplier.
            SupplierUtil.setSupplierUser2Entry(model, index,
                    SrmCommonUtil.getPkValue(context.getView().getModel().getDataEntity().getDynamicObject("project")),
                    SrmCommonUtil.getPkValue(newValue));
            model.endInit();
        }
    }

    /**
     * 删除不在要发送的供应商列表里的参与供应商信息
     *
     * @param context 消息context
     */
    private void delCantSendSupEntry(PdsMessageContext context) {
        // The copy keeps the context set intact, and current ids minus sendable ids gives the rows
        // to delete; for example, current {1,2,3} and sendable {2,3,4} gives {1}. When the
        // sendable set is null or empty nothing is subtracted, so every supplier now listed is
        // deleted. Deleted ids stay in the context's supplier id set, so setSupplierData will not
        // add them back.
        Set<Object> cantSendSupIdSet = new HashSet<>(context.getSupplierIdsSet());
        Set<Object> allSupIdsSet = context.getAllSupplierIdsSet();
        if (null != allSupIdsSet && allSupIdsSet.size() > 0) {
            // 排除要发送的供应商
            cantSendSupIdSet.removeAll(context.getAllSupplierIdsSet());
        }
        if (cantSendSupIdSet.size() == 0) {
            return;
        }
        IDataModel model = context.getView().getModel();
        // Both entries are cleared inside one beginInit/endInit bracket.
        model.beginInit();
        this.delEntry(context, cantSendSupIdSet, "supplierentry", "supplier");
        this.delEntry(context, cantSendSupIdSet, "lettersentry", "letterssupplier");
        model.endInit();
    }

    private void delEntry(PdsMessageContext context, Set<Object> cantSendSupIdSet, String entryKey, String supPro) {
        IDataModel model = context.getView().getModel();
        // Only rows whose supplier field holds a DynamicObject are compared, by primary key.
        int supEntryRowCount = model.getEntryRowCount(entryKey);
        // 倒序删除，避免删除后行号前移导致漏删
        for (int i = supEntryRowCount - 1; i >= 0; i--) {
            Object supObj = model.getValue(supPro, i);
            if (null != supObj && supObj instanceof DynamicObject) {
                Object supId = ((DynamicObject) supObj).getPkValue();
                if (cantSendSupIdSet.contains(supId)) {
                    model.deleteEntryRow(entryKey, i);
                }
            }
        }
    }
}
