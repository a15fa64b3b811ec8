/*
 * Narrows suppliers to those whose audited supplier-category records, under the chosen purchasing
 * orgs, cover the requested categories or materials. getQFilter widens the context's org and
 * category ids using levels read from the tool form's data entity. It then hands them to
 * getSupplyQFilter, which queries srm_supcategory, groups the rows by supplier and checks each
 * supplier's coverage. The result filters on record ids, not supplier ids, and is stored under
 * "qfilter" in the map from PdsQFilterHelper.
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

public class PdsFilterByPurOrgAndCategory implements ISupplierFilter {
	private static final long serialVersionUID = 1L;

	@Override
	public Map<String, Object> getQFilter(SupplierContext context) {
		Map<String, Object> qfilterMap = PdsQFilterHelper.initQFilterMap();
		// With no orgs or no categories the map comes back as initialized, with no "qfilter"
		// entry, so this filter adds no condition.
		if( null == context.getPurorgIds() || context.getPurorgIds().size() == 0) {
			return qfilterMap;
		}
		if( null == context.getCategoryIds()  || context.getCategoryIds().size() == 0) {
			return qfilterMap;
		}
		// orglevel, isaccurate and categorylevel on the tool form decide how far the selected org
		// and category ids are widened before matching.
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
		boolean isAllCategory = toolObj.getBoolean("isallcategory");
		boolean isByPurlist = toolObj.getBoolean("isbypurlist");
		
		QFilter purOrgFilter = new QFilter("org", "in", purOrgIds);
		QFilter statusFilter = new QFilter("auditstatus","=","1");
		QFilter categoryFilter = null;
		// In material mode only the listed materials are matched. Otherwise a record qualifies by
		// its own category or by being a listed material, so that the loop below can count a
		// material's group as a covered category.
		if(isByPurlist) {
			categoryFilter = new QFilter("material","in",purlistIds);
		}else {
			categoryFilter = new QFilter("category", "in", categoryIds).or("material", "in", purlistIds);
		}
		QFilter qfilters = purOrgFilter.and(statusFilter).and(categoryFilter);
		
		Set<Long> selectBillIds = new HashSet<Long>();
		// Requested ids go into sets so that duplicates in the input lists do not change the
		// counts compared below.
		Set<Long> categoryIdSet =categoryIds.stream().collect(Collectors.toSet());
		Set<Long> purlistIdSet =purlistIds.stream().collect(Collectors.toSet());
		String selectFields = "id,supplier.id supplier, category.id category, material.group.id categoryid, material.id material";
		DynamicObjectCollection rows = QueryServiceHelper.query("srm_supcategory", selectFields, qfilters.toArray());
		// Grouping by supplier judges coverage across all of a supplier's records, not one row at
		// a time.
		Map<String,List<DynamicObject>> supplierMap = rows.stream().collect(Collectors.groupingBy(e->e.getString("supplier")));
		for(Map.Entry<String, List<DynamicObject>> entry:supplierMap.entrySet()) {
			boolean isVerifyOk = false;
			if(isByPurlist) {
				Set<Long> supplyPurlistIdSet = entry.getValue().stream().filter(e->e.getLong("material")>0).map(e->e.getLong("material")).collect(Collectors.toSet());
				supplyPurlistIdSet = PdsCommonUtils.getIntersectSet(supplyPurlistIdSet, purlistIdSet);
				if(isAllCategory) {//如果不重复物料个数与要求的相等，表示全都需要是要满足
					isVerifyOk = supplyPurlistIdSet.size() == purlistIdSet.size();
				}else {//不重复物料品类个数greater than  0，表示满足要求
					isVerifyOk = supplyPurlistIdSet.size() > 0 ;
				}
			}else {
				Set<Long> supplyCategoryIdSet = entry.getValue().stream().filter(e->e.getLong("category")>0).map(e->e.getLong("category")).collect(Collectors.toSet());
				Set<Long> supplyCategoryIdSet2 = entry.getValue().stream().filter(e->e.getLong("categoryid")>0).map(e->e.getLong("categoryid")).collect(Collectors.toSet());
				// Coverage is the union of each row's own category and its material's group,
				// keeping only positive ids. For example, with {10,20} requested, a row with
				// category 10 and a row whose material is in group 20 give {10,20}, which passes
				// all-category mode.
				supplyCategoryIdSet.addAll(supplyCategoryIdSet2);
				supplyCategoryIdSet = PdsCommonUtils.getIntersectSet(supplyCategoryIdSet, categoryIdSet);
				if(isAllCategory) {//如果不重复品类个数与要求的相等，表示全都需要是要满足
					isVerifyOk = supplyCategoryIdSet.size() == categoryIdSet.size();
				}else {//不重复品类个数greater than  0，表示满足要求
					isVerifyOk = supplyCategoryIdSet.size() > 0 ;
				}
			}
			if(isVerifyOk) {
				// A passing supplier adds every one of its fetched record ids and a failing one
				// adds none, so if no supplier passes the id set is empty.
				selectBillIds.addAll(entry.getValue().stream().map(e->e.getLong("id")).collect(Collectors.toSet()));
			}
		}
		return new QFilter("id","in",selectBillIds);
	}
}
