/*
 * Static helpers for cost-detail bills that keep no state between calls. Bill ids are gathered
 * into a set, and the matching bills are switched between audited and saved status. Parameters are
 * read from a bill, and the total-amount and purchase-list updates are handed to extension plugins
 * chosen by a class's simple name. Entry ids are mapped to row positions so that copied entries
 * keep their parent links. The file also builds localized row messages and opens the cost-detail
 * query page from a hyperlink click.
 */
package kd.scm.pds.common.util;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.costdetail.PdsCostDetailCalcTotalAmount;
import kd.scm.pds.common.costdetail.PdsCostDetailUpdatePurlist;
import kd.scm.pds.common.enums.QuoteTurnsEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;

import org.apache.commons.lang3.StringUtils;

public class PdsCostDetailUtils {

    /**
     * 处理成本明细引入单
     * @param entityName
     * @param rows
     * @param isAudit 审核/撤销
     */
    public static void handleCostDetail(String entityName,DynamicObject[] rows,boolean isAudit) {
    	// Duplicate ids collapse in the set before the shared private overload loads the bills.
    	Set<Long> idSet = Arrays.asList(rows).stream().map(e->e.getLong("id")).collect(Collectors.toSet());
    	handleCostDetail(entityName,idSet,isAudit);
    }
    
    /**
     * 处理成本明细引入单
     * @param entityName
     * @param rows
     * @param isAudit 审核/撤销
     */
    public static void handleCostDetail(String entityName,DynamicObjectCollection rows,boolean isAudit) {
    	// Same id collection as the array overload, so both entry points behave alike.
    	Set<Long> idSet = rows.stream().map(e->e.getLong("id")).collect(Collectors.toSet());
    	handleCostDetail(entityName,idSet,isAudit);
    }
    
    /**
     * 处理成本明细引入单
     * @param entityName
     * @param idSet
     * @param isAudit 审核/撤销
     */
    private static void handleCostDetail(String entityName,Set<Long> idSet,boolean isAudit) {
    	// Only the billstatus field is loaded, because that is the only field changed before
    	// saving.
    	QFilter qfilter = new QFilter("id", "in", idSet);
        DynamicObject[] costRows = BusinessDataServiceHelper.load(entityName, "billstatus", qfilter.toArray());
        // Saved status is the fallback, so passing false moves the bills back to saved and passing
        // true marks them audited.
        String billStatus = BillStatusEnum.SAVE.getVal();
        if(isAudit) {
        	billStatus = BillStatusEnum.AUDIT.getVal();
        }
        for(DynamicObject costRow : costRows) {
        	costRow.set("billstatus", billStatus);
        }
        // All changed rows are written in one call through PdsCommonUtils.
        PdsCommonUtils.saveDynamicObjects(costRows);
    }
    
    /**
     * 获取成本明细参数信息
     * @param billObj 业务实体信息
     * @return 参数信息
     */
    public static Map<String, Object> getParamMap(DynamicObject billObj) {
        // The project-dependent keys are added only when the bill has a project, so for a bill
        // without one, get on those keys returns null.
        Map<String, Object> paramMap = new HashMap<>(4);
        paramMap.put("category", billObj.get("category.id"));
        paramMap.put("purlist", billObj.get("purlist.id"));
        DynamicObject projectObj = billObj.getDynamicObject("project");
        if (null != projectObj) {
            paramMap.put("project", projectObj.get("id"));
            paramMap.put("sourcetype", projectObj.get("sourcetype.id"));
            paramMap.put("srctype", projectObj.get("srctype.id"));
        }
        return paramMap;
    }

	/**
	 * 计算总金额
	 * @param billObj
	 */
	public static void calcTotalAmount(DynamicObject billObj) {
		// The context carries the bill and its entity name; the plugin is looked up by the simple
		// name of PdsCostDetailCalcTotalAmount.
		ExtPluginContext context = new ExtPluginContext();
		context.setBillObj(billObj);
		context.setEntityId(billObj.getDataEntityType().getName());
		ExtPluginFactory.executeExtplugin(PdsCostDetailCalcTotalAmount.class.getSimpleName(), context, true);
	}
	
    /**
     * 更新采购清单信息
     *
     * @param view
     */
    public static void updatePurlistValue(IFormView view) {
        DynamicObject billObj = view.getModel().getDataEntity();
        long costDetailId = billObj.getLong("costdetailtpl.id");
        // Without a selected cost-detail template there is nothing to push to the purchase list.
        if (costDetailId == 0) {
            return;
        }
        // For tnd_costdetail views the update is skipped when both sumamount and sumtaxamount are
        // exactly zero.
        if (view.getEntityId().equals("tnd_costdetail")
                && billObj.getBigDecimal("sumamount").compareTo(BigDecimal.ZERO) == 0
                && billObj.getBigDecimal("sumtaxamount").compareTo(BigDecimal.ZERO) == 0) {
            return;
        }
        // The plugin context is built from the view itself; the plugin is selected by the simple
        // name of PdsCostDetailUpdatePurlist.
        ExtPluginContext context = ExtPluginFactory.createContext(view, null, false);
        ExtPluginFactory.executeExtplugin(PdsCostDetailUpdatePurlist.class.getSimpleName(), context, true);
    }
    
    /**
     * 返回成本明细选择的单据id
     * 1、谈判单，返回源分录id
     * 2、标书成本明细非首轮时，返回源分录id
     * 3、其他情况，返回标的物料分录id
     * @param pEntityName 源单实体名称
     * @param entityName  子单实体名称
     * @param purlistObj  询比价单物料信息
     * @return  单据id
     */
    public static long getCostDetailBillId(String pEntityName, String entityName, DynamicObject purlistObj) {
        // Returns 0 unless the parent is a negotiation or decision bill, or the child is
        // tnd_costdetail. For example, parent src_decision, child tnd_costdetail and turns other
        // than NEGOTIATE00 gives srcentryid.
        if(!("src_negotiatebill".equals(pEntityName) || "src_decision".equals(pEntityName) || "tnd_costdetail".equals(entityName))) {
            return 0;
        }
        
        if("src_negotiatebill".equals(pEntityName)) {
        	return purlistObj.getLong("srcentryid");
        } else {
        	String turns = purlistObj.getString("turns");
        	// Turns equal to NEGOTIATE00 fall through to the purchase-list entry id, as do all
        	// non-tnd_costdetail children.
        	if("tnd_costdetail".equals(entityName) && !QuoteTurnsEnums.NEGOTIATE00.getValue().equals(turns)) {
        		return purlistObj.getLong("srcentryid");
        	} else {
	            // 成本明细选择的是询比价标的物料分录
	            return purlistObj.getLong("purlist.id");
        	}
        }
    }

    /**
     * 获取ENTRY ID与INDEX对应关系
     */
    public static Map<Long, Integer> getEntryId_IndexMap(DynamicObjectCollection rows) {
        // Maps each entry id to its zero-based row position; if an id repeats, the later position
        // overwrites the earlier one.
        Map<Long, Integer> entryId_IndexMap = new HashMap<>(rows.size());
        int index = 0;
        for(DynamicObject row : rows) {
            entryId_IndexMap.put(row.getLong("id"), index++);
        }
        return entryId_IndexMap;
    }

    /**
     * 获取INDEX与ENTRY ID对应关系
     */
    public static Map<Integer, Long> getIndex_EntryIdMap(DynamicObjectCollection rows) {
        // Inverse of the id-to-position map; positions are unique, so every row is kept.
        Map<Integer, Long> index_EntryIdMap = new HashMap<>(rows.size());
        int index = 0;
        for(DynamicObject row : rows) {
            index_EntryIdMap.put(index++, row.getLong("id"));
        }
        return index_EntryIdMap;
    }

    /**
     * 获取ENTRY ID与对象信息对应关系
     */
    public static Map<Long, DynamicObject> getEntryId_ObjectMap(DynamicObjectCollection rows) {
        // groupingBy keeps the first row for a repeated id, unlike getEntryId_IndexMap, which
        // keeps the last position.
        return rows.stream().collect(Collectors.groupingBy(e->e.getLong("id"),
                Collectors.collectingAndThen(Collectors.toList(), value-> value.get(0))));
    }

    /**
     * 设置父分录ID关系
     * @param compObj
     * @param newCompObj
     */
    public static void setParentEntryId(DynamicObject compObj,DynamicObject newCompObj) {
        DynamicObjectCollection rows = compObj.getDynamicObjectCollection("entryentity");
        // Nothing to remap when no row has a parent.
        if(!rows.stream().anyMatch(e->e.getLong("pid") > 0)) {
            return;
        }

        // pid holds an old entry id: old id maps to an old position, and the same position in the
        // new rows gives the new id. Example: old ids [101,102] with row 1 pid 101 give position
        // 0; new row 0 id 201 sets new row 1 pid to 201. Both collections must share row order.
        Map<Long,Integer> entryId_IndexMap = getEntryId_IndexMap(rows);
        DynamicObjectCollection newRows = newCompObj.getDynamicObjectCollection("entryentity");
        Map<Integer,Long> index_EntryIdMap = getIndex_EntryIdMap(newRows);
        for(int i = 0;i < rows.size();i++) {
            if(rows.get(i).getLong("pid") > 0) {
                newRows.get(i).set("pid", index_EntryIdMap.get(entryId_IndexMap.get(rows.get(i).getLong("pid"))));
            }
        }
    }

    /**
     * 获取成本明细数量*比例
     * @param qty
     * @param ratio
     */
    public static BigDecimal getQtyAndRatio(BigDecimal qty,BigDecimal ratio) {
        // A zero quantity or ratio counts as one, so qty 0 and ratio 0.5 gives 0.5, and both zero
        // gives 1.
        qty = qty.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ONE : qty;
        ratio = ratio.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ONE : ratio;
        return qty.multiply(ratio);
    }
    
    /**
     * 拼装错误提示信息
     * @param parentIndex
     * @param index
     * @param fileldName
     */
    public static StringBuilder buildMessage(int parentIndex,int index,String fileldName) {
        StringBuilder sb = new StringBuilder();
        // parentIndex -1 marks a top-level entry row. Indexes are shown one-based, so parentIndex
        // 1 and index 2 read as entry row 2, sub-entry row 3.
        if(parentIndex == -1) {
            sb.append(String.format(ResManager.loadKDString("请填写“成本明细分录”第%1$s行：”%2$s“。", "PdsCostDetailUtils_0", "scm-pds-common", new Object[0]), index + 1,fileldName));
        } else {
            sb.append(String.format(ResManager.loadKDString("请填写”%3$s“：“成本明细分录”第%1$s行，“成本明细子分录”第%2$s行。", "PdsCostDetailUtils_1", "scm-pds-common", new Object[0]), parentIndex + 1,index + 1,fileldName));
        }
        // The trailing newline lets callers append several messages one after another.
        sb.append('\n');
        return sb;
    }
    
    
    /**
     * 查看成本明细
     * @param view
     * @param args
     */
    public static void costDetailQuery(final IFormView view, final HyperLinkClickArgs args){
        // Clicks on other fields are left to their normal handling.
        if (!StringUtils.equals("costdetail", args.getHyperLinkClickEvent().getFieldName())){
            return;
        }
        // Cancels the default hyperlink action so only the page below opens.
        args.setCancel(true);
        long entryId = ListSelectUtils.selectOne(view);
        
        QFilter purlistFilter = new QFilter("id", "=", entryId);
        // The purchase-list entry must have its costdetail flag set to 1; its project and supplier
        // then narrow the cost-detail lookup.
        purlistFilter.and("costdetail", "=", "1");
        DynamicObject purlistObj = QueryServiceHelper.queryOne("src_purlistf7",
                "project.id,supplier.id", purlistFilter.toArray());
        if (null == purlistObj) {
            view.showTipNotification(ResManager.loadKDString("该标的未设置成本明细。", "PdsCostDetailUtils_2", "scm-pds-common", new Object[0]));
            return;
        }
        // The cost detail is matched on purchase-list entry, project and supplier together.
        QFilter qfilter = new QFilter("purlist", "=", entryId);
        qfilter.and("project", "=", purlistObj.getLong("project.id"));
        qfilter.and("supplier", "=", purlistObj.getLong("supplier.id"));
        DynamicObject costObj = QueryServiceHelper.queryOne("src_costdetail", "id", qfilter.toArray());
        if (null == costObj) {
            view.showTipNotification(ResManager.loadKDString("该标的未设置成本明细。", "PdsCostDetailUtils_2", "scm-pds-common", new Object[0]));
            return;
        }
        // Any exception while opening the page is reported as a missing query permission.
        try{
            OpenFormUtils.openBillPage(view, "src_costdetailquery",
                    costObj.getLong("id"), BillOperationStatus.VIEW, ShowType.MainNewTabPage,
                    null, null);
        }catch (Exception e) {
            view.showTipNotification(ResManager.loadKDString("您没有成本明细查询权限，请授权后再查看。", "PdsCostDetailUtils_3", "scm-pds-common", new Object[0]));
        }
    }
    
    /**
     * 可设置成本明细实体
     */
    public static Set<String> allowSetCostDetailEntitys() {
        // A new set is built on each call, so callers may change it freely.
        Set<String> entitySet = new HashSet<String>(8);
        entitySet.add("src_project");
        entitySet.add("src_purlist");
        entitySet.add("src_negotiatebill");
        entitySet.add("tnd_tenderbill");
        entitySet.add("tnd_quotebill");
        return entitySet;
    }
    
}
