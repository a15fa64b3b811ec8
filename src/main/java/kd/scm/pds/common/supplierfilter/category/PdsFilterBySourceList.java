/*
 * Matches suppliers the same way as the supplier-category filter, but against source lists.
 * getQFilter widens the org and category ids by the tool form's levels. getSupplyQFilter queries
 * pm_sourcelist entries, groups them by supplier and keeps the suppliers that cover some or all of
 * the requested categories or materials. The filter it returns lists pm_sourcelist ids and is
 * placed under "qfilter" with an empty description.
 */
package kd.scm.pds.common.supplierfilter.category;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extfilter.PdsQFilterHelper;
import kd.scm.pds.common.selecttool.SupplierContext;
import kd.scm.pds.common.supplierfilter.ISupplierFilter;
import kd.scm.pds.common.util.OrgAndUserUtils;
import kd.scm.pds.common.util.PdsCategoryUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

public class PdsFilterBySourceList implements ISupplierFilter {
	private static final long serialVersionUID = 1L;

	@Override
	public Map<String, Object> getQFilter(SupplierContext context) {
		Map<String, Object> qfilterMap = PdsQFilterHelper.initQFilterMap();
		// Missing or empty org or category ids leave the map as initialized, so this filter adds
		// no condition.
		if( null == context.getPurorgIds() || context.getPurorgIds().size() == 0) {
			return qfilterMap;
		}
		if( null == context.getCategoryIds()  || context.getCategoryIds().size() == 0) {
			return qfilterMap;
		}
		DynamicObject toolObj = context.getView().getModel().getDataEntity(true);
		List<Long> purOrgIds = OrgAndUserUtils.getAllLevelPurOrgIds(context.getPurorgIds(),toolObj.getString("orglevel"));
		boolean isAccurate = toolObj.getBoolean("isaccurate");
		List<Long> categoryIds = PdsCategoryUtils.getAllCategoryIdsByLevel(context.getCategoryIds(), toolObj.getInt("categorylevel"), isAccurate);
		
		QFilter qfilters = getSupplyQFilter(purOrgIds, categoryIds,context.getPurlistIds(),toolObj);
		qfilterMap.put("qfilter", qfilters);
		qfilterMap.put("description", "");
		return qfilterMap;
	}

	public QFilter getSupplyQFilter(List<Long> purOrgIds, List<Long> categoryIds,List<Long> purlistIds,DynamicObject toolObj) {
		boolean isAllCategory = toolObj.getBoolean("isallcategory"); //是否全包
		boolean isByPurlist = toolObj.getBoolean("isbypurlist"); //是否按物料
		
		QFilter purOrgFilter = new QFilter("org", "in", purOrgIds);
		// The status condition applies to entry rows, so only entries with frozen status "A" are
		// fetched and counted below.
		QFilter statusFilter = new QFilter("entryentity.frozenstatus","=","A");//正常寻源清单
		QFilter categoryFilter = null;
		if(isByPurlist) {
			categoryFilter = new QFilter("entryentity.materialmasterid","in",purlistIds);
		}else {
			// Outside material mode an entry matches by its material category or by a listed
			// material, so a material's group can still count toward category coverage.
			categoryFilter = new QFilter("entryentity.materialsort", "in", categoryIds).or("entryentity.materialmasterid", "in", purlistIds);
		}
		QFilter qfilters = purOrgFilter.and(statusFilter).and(categoryFilter);
		
		Set<Long> selectBillIds = new HashSet<Long>();
		Set<Long> categoryIdSet =categoryIds.stream().collect(Collectors.toSet());
		Set<Long> purlistIdSet =purlistIds.stream().collect(Collectors.toSet());
		// These fields reach into entryentity, so each row is one entry, and a source list with
		// several matching entries appears several times under the same supplier.
		String selectFields = "id,supplier.id supplier,entryentity.materialsort.id category, entryentity.materialmasterid.group.id categoryid,entryentity.materialmasterid.id material";
		DynamicObjectCollection rows = QueryServiceHelper.query("pm_sourcelist", selectFields, qfilters.toArray());
		Map<String,List<DynamicObject>> supplierMap = rows.stream().collect(Collectors.groupingBy(e->e.getString("supplier")));
		for(Map.Entry<String, List<DynamicObject>> entry:supplierMap.entrySet()) {
			boolean isVerifyOk = false;
			if(isByPurlist) {
				// Only positive material ids are kept and then intersected with the requested set.
				// In all mode the intersection must be as large as that set: with {1,2,3}
				// requested and entries for 1 and 3, the size is 2 and the supplier fails.
				// Otherwise a single match passes.
				Set<Long> supplyPurlistIdSet = entry.getValue().stream().filter(e->e.getLong("material")>0).map(e->e.getLong("material")).collect(Collectors.toSet());
				supplyPurlistIdSet = PdsCommonUtils.getIntersectSet(supplyPurlistIdSet, purlistIdSet);
				if(isAllCategory) {//表示全部包需要满足
					isVerifyOk = supplyPurlistIdSet.size() == purlistIdSet.size();
				}else {//greater than 0即满足条件
					isVerifyOk = supplyPurlistIdSet.size() > 0 ;
				}
			}else {
				Set<Long> supplyCategoryIdSet = entry.getValue().stream().filter(e->e.getLong("category")>0).map(e->e.getLong("category")).collect(Collectors.toSet());
				Set<Long> supplyCategoryIdSet2 = entry.getValue().stream().filter(e->e.getLong("categoryid")>0).map(e->e.getLong("categoryid")).collect(Collectors.toSet());
				// The entry's own material category and its material's group are merged before
				// intersecting, so either one can satisfy a requested category.
				supplyCategoryIdSet.addAll(supplyCategoryIdSet2);
				supplyCategoryIdSet = PdsCommonUtils.getIntersectSet(supplyCategoryIdSet, categoryIdSet);
				if(isAllCategory) {//表示全部包需要满足
					isVerifyOk = supplyCategoryIdSet.size() == categoryIdSet.size();
				}else {//greater than 0即满足条件
					isVerifyOk = supplyCategoryIdSet.size() > 0 ;
				}
			}
			if(isVerifyOk) {
				// Collecting into a set drops the repeated header ids that come from source lists
				// with several entries.
				selectBillIds.addAll(entry.getValue().stream().map(e->e.getLong("id")).collect(Collectors.toSet()));
			}
		}
		return new QFilter("id","in",selectBillIds);
	}
}
