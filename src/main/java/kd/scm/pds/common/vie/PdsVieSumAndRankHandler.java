/*
 * Sums each supplier's quoted local amounts, untaxed and taxed, over all quote rows, both overall
 * and per supplier-and-package. It then ranks those totals and writes the totals and ranks back
 * onto the quote rows. When the data was submitted by a supplier, it also writes them onto the
 * stored quote detail records. process creates the shared maps and passes them through
 * calcSumAmount, sortSumAmount, updateVieHall and updateVieDetail in that order, because each step
 * reads what the previous one filled.
 */
package kd.scm.pds.common.vie;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsSortUtils;

/**
 * 比价表--计算金额和排名处理类
 *
 */
public class PdsVieSumAndRankHandler implements IPdsVieProcess {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(PdsVieContext context) {
		Map<String, List<DynamicObject>> quoteData = context.getQuoteData();
		// 没报价信息，不处理，即：没待比价信息，不处理
		if (null == quoteData || quoteData.size() == 0) {
			// With no quote rows nothing is summed, ranked or written.
			return;
		}
		// 存放[供应商]--金额对应关系
		// 含金额、含税金额
		Map<String, Map<String, BigDecimal>> proSumMap = new HashMap<>(32);
		// 排序用，取金额、含税金额其中之一即可排序
		Map<String, BigDecimal> proAmountMap = new HashMap<>(32);

		// 存放[供应商、包件]--金额对应关系
		// 含金额、含税金额
		Map<String, Map<String, BigDecimal>> pkgSumMap = new HashMap<>(32);
		// 供应商、包件金额-排序用
		Map<Long, Map<String, BigDecimal>> pkgId_SumMap = new HashMap<>(32);

		// 存放排序号
		Map<String, Integer> sortedProMap = new HashMap<>(32);
		// Ranks use the same keys as the matching sum maps, so a row's rank and totals are looked
		// up with one key.
		Map<String, Integer> sortedPkgMap = new HashMap<>(32);

		// 存放供应商报价明细Id，更新供应商报价明细用
		Set<Long> vieDetailIds = new HashSet<>(32);

		// 计算金额
		calcSumAmount(context, proSumMap, proAmountMap, pkgSumMap, pkgId_SumMap, vieDetailIds);

		// 排序
		sortSumAmount(context, proAmountMap, pkgId_SumMap, sortedProMap, sortedPkgMap);

		// 更新比价大厅数据
		updateVieHall(context, proSumMap, pkgSumMap, sortedProMap, sortedPkgMap);
		
		// Without a supplier commit only the in-memory quote rows change and no detail record is
		// loaded or saved.
		if(PdsVieHelper.isSupplierCommitData(context)) {
			// 更新供应商提交的数据
			// 供应商报价明细数据
			updateVieDetail(context, proSumMap, pkgSumMap, sortedProMap, sortedPkgMap, vieDetailIds);
		}
	}

	/**
	 * 1.计算供应商金额 2.计算供应商不同包件金额
	 * 
	 * @param context
	 * @param proSumMap
	 * @param proAmountMap
	 * @param pkgSumMap
	 * @param pkgId_SumMap
	 * @param vieDetailIds
	 *            供应商比价明细Id
	 */
	public void calcSumAmount(PdsVieContext context, Map<String, Map<String, BigDecimal>> proSumMap,
			Map<String, BigDecimal> proAmountMap, Map<String, Map<String, BigDecimal>> pkgSumMap,
			Map<Long, Map<String, BigDecimal>> pkgId_SumMap, Set<Long> vieDetailIds) {
		// 税种
		String taxType = context.getVieBillObj().getString("taxtype");
		for (Map.Entry<String, List<DynamicObject>> entry : context.getQuoteData().entrySet()) {
			for (DynamicObject row : entry.getValue()) {
				String prokey = row.getString("supplier"); // 供应商
				calcSumMap(row, prokey, proSumMap, proAmountMap, taxType);

				// The key is the supplier value plus "_" plus the package id, e.g. "S1_1001", so
				// one supplier gets a separate total per package.
				String pkgkey = getSupPkgKey(row, "2", true); // 供应商、包件，获取到金额
				long pkgId = row.getLong("purlist.package.id");
				// Each package keeps its own order map so suppliers are ranked only against others
				// quoting the same package; the map is created on first use, and the put below
				// stores the new map.
				Map<String, BigDecimal> pkgAmountMap = pkgId_SumMap.get(pkgId);
				if (null == pkgAmountMap) {
					pkgAmountMap = new HashMap<>(32);
				}
				calcSumMap(row, pkgkey, pkgSumMap, pkgAmountMap, taxType);
				pkgId_SumMap.put(pkgId, pkgAmountMap);

				// These ids are later used to load the detail records that updateVieDetail
				// updates.
				vieDetailIds.add(row.getLong("id")); // 供应商待比价明细
			}
		}
	}

	/**
	 * 供应商、包件排序
	 * 
	 * @param context
	 * @param proAmountMap
	 * @param pkgId_SumMap
	 * @param sortedProMap
	 * @param sortedPkgMap
	 */
	public void sortSumAmount(PdsVieContext context, Map<String, BigDecimal> proAmountMap,
			Map<Long, Map<String, BigDecimal>> pkgId_SumMap, Map<String, Integer> sortedProMap,
			Map<String, Integer> sortedPkgMap) {
		// Any vietype other than "B" passes false to the sort.
		boolean isDesc = "B".equals(context.getVieBillObj().getString("vietype")); // 降序排序
		// The totals are sorted by value, then turned into a key-to-rank map.
		sortedProMap.putAll(PdsSortUtils.getRankFromSortedList(PdsSortUtils.mapSortByValue(proAmountMap, isDesc)));
		// Ranks from every package go into one map; the package id in each key keeps the packages'
		// entries from overwriting each other.
		for (Map.Entry<Long, Map<String, BigDecimal>> entry : pkgId_SumMap.entrySet()) {
			sortedPkgMap.putAll(
					PdsSortUtils.getRankFromSortedList(PdsSortUtils.mapSortByValue(entry.getValue(), isDesc)));
		}
	}

	/**
	 * 更新比价大厅数据。具体数据：排名、金额、含税金额
	 * 
	 * @param context
	 * @param proSumMap
	 * @param pkgSumMap
	 * @param sortedProMap
	 * @param sortedPkgMap
	 */
	public void updateVieHall(PdsVieContext context, Map<String, Map<String, BigDecimal>> proSumMap,
			Map<String, Map<String, BigDecimal>> pkgSumMap, Map<String, Integer> sortedProMap,
			Map<String, Integer> sortedPkgMap) {
		for (Map.Entry<String, List<DynamicObject>> entry : context.getQuoteData().entrySet()) {
			for (DynamicObject row : entry.getValue()) {
				// true makes the key use the supplier field, as calcSumAmount did, so these rows
				// find their own totals.
				updateVlue(row, proSumMap, pkgSumMap, sortedProMap, sortedPkgMap, true);
			}
		}
	}

	/**
	 * 更新供应商待比价明细。具体数据： 1.供应商包件排名、供应商包件金额、含税金额 2.供应商排名、供应商金额、含税金额
	 * 
	 * @param context
	 * @param proSumMap
	 * @param pkgSumMap
	 * @param sortedProMap
	 * @param sortedPkgMap
	 * @param vieDetailIds
	 */
	public void updateVieDetail(PdsVieContext context, Map<String, Map<String, BigDecimal>> proSumMap,
			Map<String, Map<String, BigDecimal>> pkgSumMap, Map<String, Integer> sortedProMap,
			Map<String, Integer> sortedPkgMap, Set<Long> vieDetailIds) {
		// 加载供应商报价明细
		QFilter qfilter = new QFilter("id", "in", vieDetailIds);
		// Only these fields are loaded, which covers the supplier and package id used for keys and
		// the six fields written.
		String selectfields = "supplier,purlist,prorank,proamount,protaxamount,pkgrank,pkgamount,pkgtaxamount";
		DynamicObject[] rows = BusinessDataServiceHelper.load("src_vie_detailf7", selectfields, qfilter.toArray());
		for (DynamicObject row : rows) {
			// false builds the key from supplier.id, since these rows are detail records rather
			// than quote rows.
			updateVlue(row, proSumMap, pkgSumMap, sortedProMap, sortedPkgMap, false);
		}
		// 保存供应商报价详情
		PdsCommonUtils.saveDynamicObjects(rows);
	}

	/**
	 * 供应商报价明细--存放[供应商、包件]--金额对应关系 比价大厅--存放[供应商]--金额对应关系
	 * 
	 * @param row
	 * @param key
	 * @param sumMap
	 * @param orderMap
	 * @param taxType
	 */
	public void calcSumMap(DynamicObject row, String key, Map<String, Map<String, BigDecimal>> sumMap,
			Map<String, BigDecimal> orderMap, String taxType) {
		// The first row for a key seeds the totals and later rows add to them, e.g. locamount 100
		// then 50 gives 150.
		Map<String, BigDecimal> valueMap = sumMap.get(key);
		if (null == valueMap) {
			valueMap = new HashMap<>(2);
			valueMap.put("locamount", row.getBigDecimal("locamount"));
			valueMap.put("loctaxamount", row.getBigDecimal("loctaxamount"));
		} else {
			valueMap.put("locamount", valueMap.get("locamount").add(row.getBigDecimal("locamount")));
			valueMap.put("loctaxamount", valueMap.get("loctaxamount").add(row.getBigDecimal("loctaxamount")));
		}
		// Put back on every call so a newly created map is stored under its key.
		sumMap.put(key, valueMap);
		// taxtype "2" ranks by the untaxed total, any other value by the taxed total; the order
		// map always holds the running total after this row.
		if ("2".equals(taxType)) { // 不含税
			orderMap.put(key, valueMap.get("locamount"));
		} else {
			orderMap.put(key, valueMap.get("loctaxamount"));
		}
	}

	/**
	 * 更新数据
	 * 
	 * @param row
	 * @param proSumMap
	 * @param pkgSumMap
	 * @param sortedProMap
	 * @param sortedPkgMap
	 * @param isVieHall
	 */
	public void updateVlue(DynamicObject row, Map<String, Map<String, BigDecimal>> proSumMap,
			Map<String, Map<String, BigDecimal>> pkgSumMap, Map<String, Integer> sortedProMap,
			Map<String, Integer> sortedPkgMap, boolean isVieHall) {
		// 供应商排名、供应商金额、供应商含税金额数据
		String prokey = getSupPkgKey(row, "1", isVieHall);
		Map<String, BigDecimal> proValueMap = proSumMap.get(prokey);
		// A row whose key has no total keeps its existing rank and amount fields.
		if (null != proValueMap) {
			row.set("prorank", sortedProMap.get(prokey));
			row.set("proamount", proValueMap.get("locamount"));
			row.set("protaxamount", proValueMap.get("loctaxamount"));
		}
		// 供应商包件排名、供应商包件金额、供应商包件含税金额数据
		String pkgkey = getSupPkgKey(row, "2", isVieHall);
		Map<String, BigDecimal> pkgValueMap = pkgSumMap.get(pkgkey);
		if (null != pkgValueMap) {
			// The rank is whatever sortSumAmount stored for this key, or null if none was stored.
			row.set("pkgrank", sortedPkgMap.get(pkgkey));
			row.set("pkgamount", pkgValueMap.get("locamount"));
			row.set("pkgtaxamount", pkgValueMap.get("loctaxamount"));
		}
	}

	/**
	 * isVieHall true:取供应商字段；false:取供应商id字段。sumType为"2"时追加包件id
	 * 
	 * @param row
	 * @param sumType
	 * @param isVieHall
	 * @return
	 */
	public String getSupPkgKey(DynamicObject row, String sumType, boolean isVieHall) {
		// The supplier-only key (sumType "1") must equal the key built in calcSumAmount, or the
		// lookups in updateVlue find nothing.
		String supPkgkey = isVieHall ? row.getString("supplier") : row.getString("supplier.id");
		if ("2".equals(sumType)) {
			supPkgkey += "_" + row.getString("purlist.package.id");
		}
		return supPkgkey;
	}

}
