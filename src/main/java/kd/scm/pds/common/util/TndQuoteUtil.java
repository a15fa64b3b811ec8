/*
 * Works with quote bills and their purchase list data. getQuoteBillEntryId gathers entry, purchase
 * list and package IDs from the bill's purchase list components into sets the caller passes in.
 * calcTotalAmount recomputes a bill's total and tax-inclusive total from its non-discarded
 * purchase list rows and saves them. The two copy methods fill a target bill from a source bill,
 * using the field lists returned by PdsCommonUtils.getPropertiesFromFieldMapper2. The methods
 * share no state, and calcTotalAmount is the only one that saves to the database.
 */
package kd.scm.pds.common.util;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;

public class TndQuoteUtil {

    /**
     * Fills the three sets owned by the caller instead of returning a value, so they must be
     * non-null and mutable, and IDs are added to what they already hold. A bill without a template
     * adds nothing.
     */
    public static void getQuoteBillEntryId(DynamicObject billObj, Set<Long> entryIds, Set<Long> purlistIds,
        Set<Long> packageIds) {
        DynamicObject template = billObj.getDynamicObject("template");
        if (null == template) {
            return;
        }
        // 获取投标单据所有组件标识
        List<String> compKeyList = TemplateUtil.getCompKeyListByTplEntry(billObj);
        // 获取采购清单组件标识
        Set<String> purlistCompKeyList = TemplateUtil.getPurListCompKeySet();
        DynamicObject compObj = null;
        // Of the template's component keys, only those in the purchase list set are read, each
        // loaded as a single record matched by the bill ID and that key.
        for (String compKey : compKeyList) {
            // 只取采购清单组件
            if (!purlistCompKeyList.contains(compKey)) {
                continue;
            }
            QFilter filter = TemplateUtil.getComponentQfilter(String.valueOf(billObj.getPkValue()), compKey);
            StringBuilder selectFields = new StringBuilder();
            selectFields.append("id");
            selectFields.append(',');
            selectFields.append("entryentity").append('.').append("purlist");
            selectFields.append(',');
            selectFields.append("entryentity").append('.').append("package");
            // Only id and the entry's purlist and package fields are loaded, which is all the loop
            // below reads.
            compObj = BusinessDataServiceHelper.loadSingle(compKey, selectFields.toString(),
                new QFilter[] {filter});
            if (null == compObj) {
                continue;
            }
            DynamicObjectCollection rows = null;
            // A component record whose type has no entryentity property is skipped before any rows
            // are read.
            DynamicProperty property = compObj.getDynamicObjectType().getProperty("entryentity");
            if (null == property) {
                continue;
            }
            rows = compObj.getDynamicObjectCollection("entryentity");
            // The sets drop duplicates, so a purchase list or package shared by several rows or
            // components appears once.
            for (DynamicObject row : rows) {
                entryIds.add(row.getLong("id"));
                purlistIds.add(SrmCommonUtil.getPkValue(row.getDynamicObject("purlist")));
                packageIds.add(SrmCommonUtil.getPkValue(row.getDynamicObject("package")));
            }
        }
    }

    /**
     * 计算报价单据的报价总额、报价含税总额
     * 
     * @param entityName
     * @param billId
     * @return
     */
    public static Map<String, BigDecimal> calcTotalAmount(String entityName, long billId) {
        // Both keys start at zero, so a caller always gets both totals even when no rows match.
        Map<String, BigDecimal> resultMap = new HashMap<String, BigDecimal>();
        resultMap.put("sumamount", BigDecimal.ZERO);
        resultMap.put("sumtaxamount", BigDecimal.ZERO);

        // 采购清单组件过滤单据分录，取出所有分录
        QFilter purlistFilter = new QFilter("parentid", QCP.equals, String.valueOf(billId))
            .and("isdiscarded", QCP.equals, "0"); // 废标不参与汇总

        StringBuilder selectFields = new StringBuilder();
        selectFields.append("amount"); // 报价金额
        selectFields.append(',').append("taxamount"); // 报价含税金额
        selectFields.append(',').append("currency"); // 币别

        DynamicObjectCollection purlistObjs = QueryServiceHelper.query("src_purlistf7",
            selectFields.toString(), new QFilter[] {purlistFilter});
        // With no rows the bill itself is neither loaded nor saved, so its stored totals stay as
        // they were.
        if (purlistObjs == null || purlistObjs.size() == 0) {
            return resultMap;
        }

        Long currencyId = 0L;
        BigDecimal sumAmount = BigDecimal.ZERO;
        BigDecimal sumTaxAmount = BigDecimal.ZERO;
        // Each row's currency overwrites the one before it, so the currency kept is that of the
        // last row returned. Example: rows of 100 and 50 with tax amounts 113 and 56.5 give
        // sumamount 150 and sumtaxamount 169.5.
        for (DynamicObject purlistObj : purlistObjs) {
            sumAmount = sumAmount.add(purlistObj.getBigDecimal("amount"));
            sumTaxAmount = sumTaxAmount.add(purlistObj.getBigDecimal("taxamount"));
            currencyId = purlistObj.getLong("currency");
        }

        // 更新主表数据
        DynamicObject billObj = BusinessDataServiceHelper.loadSingle(billId, entityName,
            "currency,project,sumamount,sumtaxamount");
        billObj.set("sumamount", sumAmount);
        billObj.set("sumtaxamount", sumTaxAmount);

        // The project's currency is used only when the rows gave zero and the bill has no
        // currency; if the rows gave zero but the bill already has a currency, the bill keeps it.
        if (currencyId == 0 && billObj.getDynamicObject("currency") == null) {
            currencyId = billObj.getLong("project.currency.id");
        }
        if (currencyId != 0) {
            billObj.set("currency", currencyId); // 更新币别
        }

        // The totals are written to the bill before they are returned, so calling this method also
        // saves to the database.
        SaveServiceHelper.save(new DynamicObject[] {billObj});

        resultMap.put("sumamount", sumAmount);
        resultMap.put("sumtaxamount", sumTaxAmount);
        return resultMap;
    }

    /**
     * 获取当前登录人担任指定业务角色的已审核项目ID
     * 
     * @return
     */
    public static Set<Long> getAgentProjectIds() {

        // Matches clarification members where the current user is the bidder, the role number is
        // one of the two listed and the project is audited; a project reached through several rows
        // appears once in the set.
        QFilter qfilters = new QFilter("bidder", QCP.equals, RequestContext.get().getCurrUserId());
        Set<String> bizRoles = new HashSet<>(2);
        bizRoles.add("SYS001");
        bizRoles.add("SYS018");
        qfilters.and("bizrole.number", QCP.in, bizRoles);
        qfilters.and("project.billstatus", QCP.equals, BillStatusEnum.AUDIT.getVal());
        DynamicObjectCollection rows = QueryServiceHelper.query("src_memberclarify",
            "project.id", qfilters.toArray());
        Set<Long> projectIds = rows.stream().map(e -> e.getLong("project.id")).collect(Collectors.toSet());
        return projectIds;
    }

    /**
     * 获取当前供应商、项目过滤
     * 
     * @param view
     * @return
     */
    public static QFilter getProjectAndSupplierFilter(IFormView view) {

        // Reads the project and supplier of the current model record, and a match requires both.
        QFilter qfilter =
            new QFilter("project", QCP.equals, SrmCommonUtil.getPkValue(view.getModel().getDataEntity().getDynamicObject("project")));
        qfilter.and("supplier", QCP.equals, SrmCommonUtil.getPkValue(view.getModel().getDataEntity().getDynamicObject("supplier")));
        return qfilter;
    }

    /**
     * 源、目标单据复制时，对prop做过滤
     * 
     * @param sourceBillObj
     * @param targetBillObj
     */
    public static void copyDynamicObjectValue(DynamicObject sourceBillObj, DynamicObject targetBillObj) {

        String sourceEntity = sourceBillObj.getDataEntityType().getName();
        // A purchase list bill is looked up in the field mapper as a project, and the record
        // loaded below is read from src_project using the purchase list's primary key.
        if ("src_purlist".equals(sourceEntity)) {
            sourceEntity = "src_project";
        }
        List<String> properties = PdsCommonUtils.getPropertiesFromFieldMapper2(sourceEntity,
            targetBillObj.getDataEntityType().getName());
        // No mapped fields means there is nothing to copy, so the target is left unchanged.
        if (null == properties || properties.size() == 0) {
            return;
        }
        // 排除字段
        Set<String> excludedFields = new HashSet<>();
        // Values are taken from the record loaded from the database by primary key, not from the
        // passed sourceBillObj.
        DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(sourceBillObj.getPkValue(), sourceEntity);
        // An empty exclusion set excludes none of the mapped fields.
        PdsCommonUtils.copyDynamicObjectValue2(projectObj, targetBillObj, properties, excludedFields, -1, "");
    }

    /**
     * 根据目标单据作为过滤条件，取源头单据，进行复制
     * 
     * @param sourceBillObj
     * @param targetBillObj
     */
    public static void copyDynamicObjectValueByTarget(DynamicObject sourceBillObj, DynamicObject targetBillObj) {
        // 根据目标单据过滤源头单据
        QFilter qfilter = new QFilter("targetbill", "=", targetBillObj.getDataEntityType().getName());
        qfilter.and("enable", "=", "1");
        DynamicObjectCollection rows = QueryServiceHelper.query("pds_fieldmapper", "sourcebill.number",
            qfilter.toArray(), "number");
        long billId = PdsCommonUtils.object2Long(sourceBillObj.getPkValue());
        for (DynamicObject row : rows) {
            String sourceEntity = row.getString("sourcebill.number");
            // A mapping is used only if its source entity holds a record with the source bill's
            // ID, so one ID can match several source entities.
            if (!QueryServiceHelper.exists(sourceEntity, new QFilter[] {new QFilter("id", QCP.equals, billId)})) {
                continue;
            }
            List<String> properties = PdsCommonUtils.getPropertiesFromFieldMapper2(sourceEntity,
                targetBillObj.getDataEntityType().getName());
            if (null == properties || properties.size() == 0) {
                // An empty field list skips this mapping, so mappings after it are still tried.
                continue;
            }
            DynamicObject billObj = BusinessDataServiceHelper.loadSingle(billId, sourceEntity);
            // 排除字段
            Set<String> excludedFields = new HashSet<>();
            // Copying runs for each matching mapping in number order, so a field mapped by several
            // of them ends up with the value from the last one; the target is changed in memory
            // only and is not saved here.
            PdsCommonUtils.copyDynamicObjectValue2(billObj, targetBillObj, properties, excludedFields, -1, "");
        }
    }
}
