/*
 * Reads and prepares purchase-list rows (src_purlistf7) of a sourcing project. Row queries filter
 * by project and return a few id columns, and each matching Ids method reduces those rows to a
 * set. getValidPurilstCount groups the valid rows further to count suppliers per list.
 * getPurilstEndIds instead walks audited bid-change bills. clearDiscardedValue and
 * getOriginalPurlistQFilter help callers that change or query rows themselves.
 */
package kd.scm.pds.common.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.enums.ProjectStatusEnums;

public class PdsPurlistUtils {

	/**
	 * 查找项目已审核的 SYS080 模板变更单，取 src_materialend 组件中无供应商分录行的清单ID
	 * @param projectId 项目ID
	 * @return 清单ID集合
	 */
	public static Set<Long> getPurilstEndIds(long projectId) {
		Set<Long> allIdSet = new HashSet<>(16);
		QFilter qfilters = new QFilter("project", "=", projectId);
		qfilters.and("template.number","=","SYS080");
		qfilters.and("billstatus","=", BillStatusEnum.AUDIT.getVal());
		DynamicObject[] bidChangeObjs = PdsCommonUtils.loadBillObjsByQFilter("src_bidchange", qfilters);
		if(null == bidChangeObjs){
			// A HashSet is returned in every case, empty when no bill matches.
			return allIdSet;
		}
		for(DynamicObject bidChangeObj:bidChangeObjs){
			// Component data is fetched by each bill's id; a bill without src_materialend data is
			// skipped.
			DynamicObject endChgObj = TemplateUtil.getComponentData(bidChangeObj.getString("id"), "src_materialend");
			if(null == endChgObj){
				continue;
			}
			DynamicObjectCollection chgEntryRows = endChgObj.getDynamicObjectCollection("entryentity");
			if(chgEntryRows.size() == 0){
				continue;
			}
			// Only entries with no supplier (supplier id 0) add their purchase-list id, and ids
			// from several bills merge into allIdSet.
			Set<Long> idSet = chgEntryRows.stream().filter(e -> e.getLong("supplier.id") == 0).map(e -> e.getLong("purlist.id")).collect(Collectors.toSet());
			allIdSet.addAll(idSet);
		}
		return allIdSet;
	}

	/**
	 * 获取采购清单f7原始单据清单行
	 * @param projectId 项目ID
	 */
	public static DynamicObjectCollection getInitPurilstRows(long projectId){
		QFilter qfilter = new QFilter("project", "=", projectId);
		qfilter.and("billtype", "=", "1");
		return QueryServiceHelper.query("src_purlistf7", "id,purlist.id", qfilter.toArray());
	}

	/**
	 * 获取采购清单f7原始单据清单ID
	 * @param projectId 项目ID
	 */
	public static Set<Long> getInitPurilstIds(long projectId){
		DynamicObjectCollection rows = getInitPurilstRows(projectId);
		// Maps each purlistf7 row's own id, not its purlist.id.
		return rows.stream().map(e -> e.getLong("id")).collect(Collectors.toSet());
	}

	/**
	 * 获取指定项目中清单状态在 statusSet 内的有效采购清单行
	 * 有效的采购清单行：非废标行，供应商不为空
	 * @param projectId 项目ID
	 * @param statusSet 清单行状态
	 */
	public static DynamicObjectCollection getValidPurilstRows(long projectId, Set<String> statusSet){
		QFilter qfilter = new QFilter("project", "=", projectId);
		// A valid row has a supplier, is not discarded, has a secondary status that is neither
		// terminated nor invalid, and has a status within statusSet.
		qfilter.and("supplier", ">", 0L);
		qfilter.and("isdiscarded", "=", "0");
		qfilter.and("entrystatus2", "!=", ProjectStatusEnums.TERMINATED.getValue());
		qfilter.and("entrystatus2", "!=", ProjectStatusEnums.INVALID.getValue());
		qfilter.and("entrystatus", "in", statusSet);
		return QueryServiceHelper.query("src_purlistf7", "id,purlist.id,supplier.id", qfilter.toArray());
	}

	/**
	 * 获取指定项目供应商投标或评选中的所有清单ID
	 * 有效的采购清单行：非废标行，供应商不为空
	 * @param projectId 项目ID
	 * @param statusSet 清单行状态
	 */
	public static Set<Long> getValidPurilstIds(long projectId, Set<String> statusSet){
		DynamicObjectCollection rows = getValidPurilstRows(projectId, statusSet);
		return rows.stream().map(e -> e.getLong("purlist.id")).collect(Collectors.toSet());
	}


	/**
	 * 指定项目供应商投标或评选中的所有清单及被选供应商数量
	 * @param projectId 项目ID
	 * @param statusSet 清单行状态
	 */
	public static Map<Long, Integer> getValidPurilstCount(long projectId, Set<String> statusSet){
		DynamicObjectCollection rows = getValidPurilstRows(projectId, statusSet);
		if(rows.size() == 0){
			return Collections.emptyMap();
		}
		// Example: rows (list 1, supplier 7), (1, 7), (1, 9) and (2, 7) group to {1: 2, 2: 1},
		// since each list counts distinct suppliers.
		Map<Long, List<DynamicObject>> purlistMap = rows.stream().collect(Collectors.groupingBy(e->e.getLong("purlist.id")));
		Map<Long, Integer> countMap = new HashMap<Long, Integer>(8);
		for(Map.Entry<Long, List<DynamicObject>> entry: purlistMap.entrySet()){
			Set<Long> supIdSet = entry.getValue().stream().map(e->e.getLong("supplier.id")).collect(Collectors.toSet());
			countMap.put(entry.getKey(), supIdSet.size());
		}
		return countMap;
	}

	/**
	 * 获取指定项目供应商指定状态的中清单行
	 * @param projectId 项目ID
	 * @param supplierId 供应商ID
	 * @param isdiscarded 废标标记
	 * @return 清单行
	 *
	 */
	public static DynamicObjectCollection getIsDiscardedPurilstRows(long projectId, long supplierId, boolean isdiscarded){
		QFilter qfilter = new QFilter("project", "=", projectId);
		qfilter.and("supplier", "=", supplierId);
		qfilter.and("isdiscarded", "=", isdiscarded);
		// Only rows whose status is at least the opened status are returned.
		qfilter.and("entrystatus", ">=", ProjectStatusEnums.OPENED.getValue());
		// Only purlist.id is selected, so getIsDiscardedPurilstIds yields list ids.
		return QueryServiceHelper.query("src_purlistf7","purlist.id",qfilter.toArray());
	}

	/**
	 * 获取指定项目供应商指定状态的中清单行ID
	 * @param projectId 项目ID
	 * @param supplierId 供应商ID
	 * @param isdiscarded 废标标记
	 * @return 清单行ID
	 */
	public static Set<Long> getIsDiscardedPurilstIds(long projectId, long supplierId, boolean isdiscarded){
		DynamicObjectCollection rows = getIsDiscardedPurilstRows(projectId, supplierId, isdiscarded);
		return rows.stream().map(e -> e.getLong("purlist.id")).collect(Collectors.toSet());
	}

	/**
	 * 清空采购清单废标数据相关字段值
	 * @param row 清单f7行
	 */
	public static void clearDiscardedValue(DynamicObject row){
		// Marks the row discarded, zeroes its price, tax, discount, fee, ratio and quantity
		// values, and clears its tax item, rank and results. It only changes the object in memory,
		// so saving is up to the caller.
		row.set("isdiscardbid","1");
		row.set("isdiscarded","1");
		row.set("price",0);
		row.set("amount",0);
		row.set("taxitem",null);
		row.set("taxrate",0);
		row.set("tax",0);
		row.set("taxprice",0);
		row.set("taxamount",0);
		row.set("dctrate",0);
		row.set("dctamount",0);
		row.set("feerate",0);
		row.set("rebate",0);
		row.set("decrease",0);
		row.set("actprice",0);
		row.set("acttaxprice",0);
		row.set("transcost",0);
		row.set("rank",0);
		row.set("sysresult",null);
		row.set("preresult",null);
		row.set("preorderratio",0);
		row.set("precfmqty",0);
		row.set("result",null);
		row.set("orderratio",0);
		row.set("cfmqty",0);
	}

	/**
	 * 原始单据行过滤条件
	 * @param projectId 项目ID
	 */
	public static QFilter getOriginalPurlistQFilter(long projectId){
		// Original rows are those with bill type "1" and isbizitem "0". The filter is returned
		// unqueried, so callers can add conditions first.
		QFilter qfilter = new QFilter("project", "=", projectId);
		qfilter.and("billtype","=", "1");
		qfilter.and("isbizitem","=", "0");
		return qfilter;
	}
}
