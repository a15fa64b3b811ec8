/*
 * Expands material group categories downward through parent links and queries supplier category
 * rows.
 */
package kd.scm.pds.common.util;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 
 * @ClassName: PdsCategoryUtils
 * @Description: 企业采购常用工具类
 */

public class PdsCategoryUtils {
	
	/**
	 * 获取直属和间接叶子节点分类id  +递归到分类级次
	 */
	public static List<Long> getAllCategoryIdsByLevel(List<Long> categoryIds, int level, boolean isAccurate) {
		// A level of zero or less returns the input list without querying; larger levels are
		// capped at 10.
		if (level <= 0) {
			return categoryIds;
		}
		List<Long> allCategoryIds = PdsCommonUtils.buildList(categoryIds);
		List<Long> parentCategoryIds = PdsCommonUtils.buildList(categoryIds);
		// 级次最多往下查找10级
		level = level > 10 ? 10 : level;
		// Each pass uses the previous pass's results as parents; level 3 with no grandchildren
		// stops after two queries.
		for (int i = 1; i <= level; i++) {
			QFilter qfilters = new QFilter("parent", "in", parentCategoryIds);
			parentCategoryIds = getCategoryIds(qfilters);
			if (parentCategoryIds.size() == 0) {
				break;
			}
			allCategoryIds.addAll(parentCategoryIds);
		}
		// Accurate mode keeps only gathered ids whose level equals the capped level, so level 15
		// filters on 10.
		if (isAccurate) {
			QFilter qfilters = new QFilter("id", "in", allCategoryIds);
			qfilters.and("level", "=", level);
			return getCategoryIds(qfilters);
		}
		return allCategoryIds;
	}
	
	/**
	 * 根据过滤条件取分类id
	 * 
	 * @param qfilters
	 * @return
	 */
	public static List<Long> getCategoryIds(QFilter qfilters) {
		// Rows are ordered by number, and repeated ids are dropped, keeping first-seen order.
		DynamicObjectCollection rows = QueryServiceHelper.query("bd_materialgroup", "id", qfilters.toArray(), "number");
		return rows.stream().map(e -> e.getLong("id")).distinct().collect(Collectors.toList());
	}
	
	/**
	 * 查询供应商关联分类
	 */
	public static DynamicObjectCollection getSupplierCategoryRows(QFilter qfilters){
		return QueryServiceHelper.query("srm_supcategory", "id,supplier.id,category.id", qfilters.toArray());
	}
}
