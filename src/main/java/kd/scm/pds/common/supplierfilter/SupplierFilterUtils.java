/*
 * Builds the supplier query filter that a supplier selection form uses, by walking supplier
 * schemes (`src_supplierscheme`) and accumulating their conditions in a shared `SupplierContext`.
 * `getSupplierQFilter` chooses the schemes, either from a pick scheme with per-scheme quotas or
 * from all schemes matching the view. For each scheme it calls `setQueryConditionVisible` and
 * `getSupplierQFilterByScheme`. The latter turns the scheme's grid, field-match and extension
 * filters into a condition on supplier ids via `buildSupplierQFilter` and `linkSupplierQFilter`.
 * In random mode it then draws supplier ids up to the requested count. The remaining public
 * methods read project objects, the auto-query flag, the invite supplier type and the scheme F7
 * filter for related forms.
 */
package kd.scm.pds.common.supplierfilter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.expertfilter.schemefilter.ExpertSchemeContext;
import kd.scm.pds.common.extfilter.ExtFilterFactory;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.extfilter.FilterGridUtils;
import kd.scm.pds.common.extfilter.PdsQFilterHelper;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;
import kd.scm.pds.common.selecttool.PdsSelectUtils;
import kd.scm.pds.common.selecttool.SupplierContext;
import kd.scm.pds.common.supplierscheme.SupplierSchemeUtils;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.RandomUtils;
import kd.scm.pds.common.util.SupplierUtil;

/**
 * 供应商筛选工具类
 * 
 *
 */
public class SupplierFilterUtils {

	/**
	 * 供应商获取
	 * 
	 * @param view 表单视图
	 * @param context 供应商筛选上下文
	 */
	public static void getSupplierQFilter(IFormView view, SupplierContext context) {
		Map<String, List<DynamicObject>> basedataMap = null;
		List<DynamicObject> schemeObjs = new ArrayList<>(4);
		Map<Long, Integer> schemeCountMap = new HashMap<>(4);
		// Schemes come from the pick scheme's entry rows when one is set. Otherwise they come from
		// a query on `src_supplierscheme` restricted by the view's scheme filter.
		if (null != context.getPickSchemeObj()) {
			DynamicObjectCollection rows = context.getPickSchemeObj().getDynamicObjectCollection("entryentity");
			if (rows.size() == 0) {
				return;
			}
			schemeObjs = (List) rows.stream().map(e -> e.getDynamicObject("scheme")).collect(Collectors.toList());
			// A positive "sumvalue" splits the random count by each row's percent, rounded half
			// up. For example, a count of 10 with percents 33/33/34 gives 3/3/3, leaving restCount
			// 1. Once restCount drops to 0 or below, later rows get no quota entry, which reads as
			// 0 further down.
			if (context.getPickSchemeObj().getBigDecimal("sumvalue").compareTo(BigDecimal.ZERO) > 0) {
				int restCount = context.getRandomCount();
				long firstSchemeId = rows.get(0).getLong("scheme.id");
				for (DynamicObject row : rows) {
					if (restCount > 0) {
						int schemeCount = PdsCommonUtils.object2Integer(new BigDecimal(context.getRandomCount())
								.multiply(row.getBigDecimal("percent")).divide(new BigDecimal(100), 0,  RoundingMode.HALF_UP));
						schemeCountMap.put(row.getLong("scheme.id"), schemeCount);
						restCount -= schemeCount;
					}
				}
				// The rounding difference, positive or negative, is added to the first row's
				// scheme. In the 33/33/34 example the first scheme ends with 4. With percents
				// 60/60 and a count of 10, the first scheme gets 6 - 2 = 4.
				if (restCount != 0) {
					schemeCountMap.put(firstSchemeId, schemeCountMap.get(firstSchemeId) + restCount);
				}
			} else {
				// Without a positive "sumvalue", every scheme gets the full random count as its
				// own quota.
				for (DynamicObject row: rows) {
					schemeCountMap.put(row.getLong("scheme.id"), context.getRandomCount());
				}
			}
		} else {
			QFilter schemeQfilter = SupplierSchemeUtils.getSchemeFilter(view);
			if (null == schemeQfilter) {
				return;
			}
			// Because of this sort order, the first row in each base-data group has the highest
			// "matchfield", and only that row is used for its group.
			String orderBy = "basedata.number,matchfield desc,number";
			DynamicObjectCollection rows = QueryServiceHelper.query("src_supplierscheme",
					"id,number,matchfield,basedata.number,basedata.name,fieldid,maindata.number",
					schemeQfilter.toArray(), orderBy);
			if (null == rows || rows.size() == 0) {
				return;
			}
			basedataMap = rows.stream().collect(Collectors.groupingBy(e -> e.getString("basedata.number")));
			for (Map.Entry<String, List<DynamicObject>> entry : basedataMap.entrySet()) {
				schemeObjs.add(entry.getValue().get(0));
			}
		}
		// The view must be on the context before getFilterParameter, which reads the project
		// object from it. The empty flag is reset so that only later scheme processing can set it.
		context.setView(view);
		context.setEmpty(false);
		getFilterParameter(context);
		Set<Long> basedataIds = new HashSet<>(schemeObjs.size());
		int restCount = 0;
		// Every scheme reached is recorded in basedataIds, including ones skipped by continue.
		// Schemes after the point where the loop breaks are not recorded.
		for (DynamicObject schemeObj : schemeObjs) {
			basedataIds.add(schemeObj.getLong("id"));
			setQueryConditionVisible(context, schemeObj);
			getSupplierQFilterByScheme(context, schemeObj);
			// A scheme whose supplier query found nothing, or which produced no condition, is
			// passed over.
			if (context.isEmpty() || null == context.getUltimateQFilter()) {
				continue;
			}
			if (context.isAllSupplier()) {
				// The tool object's "isbymasterid" flag decides whether supplier ids are read and
				// excluded by master id or by id.
				boolean isByMasterId = context.getToolObj().getBoolean("isbymasterid");
				String idField = isByMasterId ? "masterid" : "id";
				// Suppliers already chosen by earlier schemes are excluded, so the same supplier
				// is not drawn twice.
				QFilter qfilter = new QFilter(idField, "not in", context.getFormalSupplierIds())
						.and(context.getUltimateQFilter());
				DynamicObjectCollection rows = QueryServiceHelper.query(context.getMainDataType(), idField, qfilter.toArray());
				Set<Long> supplierIds = rows.stream()
						.filter(e -> e.getLong(idField) > 0)
						.map(e -> e.getLong(idField)).collect(Collectors.toSet());
				if (null != supplierIds && supplierIds.size() > 0) {
					// The quota is this scheme's share plus any shortfall carried over from
					// earlier schemes. A scheme missing from the quota map gets the full random
					// count when there is no pick scheme, and 0 otherwise, so it is skipped.
					int schemeCount = restCount + schemeCountMap.getOrDefault(schemeObj.getLong("id"),
							null == context.getPickSchemeObj() ? context.getRandomCount() : 0);
					if (schemeCount == 0) {
						continue;
					}
					// More candidates than the quota are sampled down at random. Fewer candidates
					// carry the gap forward. For example, a quota of 5 with 3 candidates passes
					// restCount 2 to the next scheme.
					if (supplierIds.size() > schemeCount) {
						restCount = 0;
						supplierIds = RandomUtils.getRandomElement(supplierIds, schemeCount);
					} else if (supplierIds.size() == schemeCount) {
						restCount = 0;
					} else {
						restCount = schemeCount - supplierIds.size();
					}
					context.getFormalSupplierIds().addAll(supplierIds);
					// The loop stops only once the total chosen reaches the random count;
					// otherwise the next scheme tops it up.
					if (context.getFormalSupplierIds().size() < context.getRandomCount()) {
						continue;
					}
				} else {
					continue;
				}
			} else {
				// Outside random mode the loop moves on while the accumulated condition still
				// matches some supplier. It stops at the first scheme after which nothing matches.
				if (QueryServiceHelper.exists(context.getMainDataType(), context.getUltimateQFilter().toArray())) {
					continue;
				}
			}
			break;
		}
		// Writes the ids of the schemes reached into the model's "scheme" multi-basedata field.
		MultiBasedataUtils.setMultiBasedataForModel(view.getModel(), basedataIds, "scheme");
	}

	/**
	 * 根据供应商方案获取供应商Id过滤条件
	 * 
	 * @param context 供应商筛选上下文
	 * @param schemeObj 供应商方案
	 */
	private static void getSupplierQFilterByScheme(SupplierContext context, DynamicObject schemeObj) {
		long schemeId = schemeObj.getLong("id");
		// Reloads the full scheme, because rows from the scheme query or the pick-scheme entries
		// carry only a few fields.
		schemeObj = BusinessDataServiceHelper.loadSingle(schemeId, "src_supplierscheme");
		Map<String, Object> qfilterMap = FilterGridUtils.getQFilter("src_supplierscheme", schemeId);
		// The condition and description from the scheme's filter grid seed the context. The
		// field-match and extension filters below work from them.
		context.setQfilter((QFilter) qfilterMap.get("qfilter"));
		context.setDescription(new StringBuilder(PdsCommonUtils.object2String(qfilterMap.get("description"), "")));

		ExtFilterUtils.getFieldMatchQFilter(context, schemeObj, context.getView().getModel().getDataEntity());
		List<ISupplierFilter> extFilters = ExtFilterFactory.getInstance().getExtFilterInstance("src_supplierscheme", schemeId);
		if (null != extFilters && extFilters.size() > 0) {
			for (ISupplierFilter extFilter : extFilters) {
				extFilter.buildQFilter(context);
			}
		}
		// Runs after the extension filters so that it reads the condition they leave on the
		// context, and before the description is built from the final context.
		buildSupplierQFilter(context, schemeObj);
		PdsQFilterHelper.buildQFilterDescription(context);
	}

	/**
	 * 根据方案信息构建供应商关联的条件
	 * 
	 * @param context 上下文
	 * @param schemeObj 供应商方案对象
	 */
	private static void buildSupplierQFilter(SupplierContext context, DynamicObject schemeObj) {
		// The base-data condition is cached in the page cache under the base-data type as a
		// serialized string.
		if (null != context.getView() && null != context.getBaseDataType() && null != context.getQfilter()) {
			context.getView().getPageCache().put(context.getBaseDataType(), context.getQfilter().toSerializedString());
		}
		// 供应商字段
		String supplierField = schemeObj.getString("fieldid");
		if (StringUtils.isBlank(supplierField)) {
			supplierField = "supplier";
		}

		// Supplier category records reach the supplier through a nested field, so the configured
		// field is replaced by "supplier.supplier".
		if ("srm_supcategory".equals(context.getBaseDataType())) {
			supplierField = "supplier." + "supplier";
		}
		String supplierFieldId = supplierField + '.' + "id";
		// 组织字段
		String orgField = schemeObj.getString("orgfieldid");
		if (StringUtils.isBlank(orgField)) {
			orgField = "org";
		}
		String orgFieldId = orgField + '.' + "id";
		// When the base data is already the supplier master data, its condition applies directly
		// to supplier ids and needs no mapping.
		if ("bd_supplier".equals(context.getBaseDataType())
				|| context.getBaseDataType().equals(context.getMainDataType())) {
			linkSupplierQFilter(context, context.getQfilter());
		} else {
			// 方案取值主数据是其他主数据时，可能出现一个供应商有多条记录的情况，因此需要获取各条记录对应的供应商主数据id，
			// 这里根据条件查询组织及供应商两个字段的多条数据，本组织查不到时沿上级组织查找供应商，找不到则取记录中的供应商
			QFilter qfilter = context.getQfilter();
			if (qfilter == null) {
				return;
			}

			// Reads the supplier and org of every matching base-data record. No records marks the
			// context empty, so the caller skips this scheme.
			DynamicObjectCollection rows = QueryServiceHelper.query(context.getBaseDataType(), supplierFieldId + ',' + orgFieldId, qfilter.toArray());
			if (rows != null && rows.size() != 0) {
				Set<Long> supplierIds = (Set) rows.stream().filter(e -> e.getLong(supplierFieldId) > 0)
						.map(e -> e.getLong(supplierFieldId)).collect(Collectors.toSet());
				// Matches candidates on either id or masterid, so base records that point to a
				// master id still reach their per-org supplier records.
				QFilter supplierFlter = new QFilter("id", "in", supplierIds).or("masterid", "in", supplierIds);
				QFilter extFilter = SupplierUtil.getAddSupplierFilter(context.getToolObj(),
						null == context.getView().getParentView() ? context.getToolObj()
								: context.getView().getParentView().getModel().getDataEntity(),
						context.getProjectId(), 0L);
				if (null != extFilter) {
					supplierFlter.and(extFilter);
				}

				DynamicObjectCollection supRows = QueryServiceHelper.query(context.getMainDataType(),
						"id,masterid,org.id", supplierFlter.toArray());
				if (supRows != null && supRows.size() != 0) {
					Set<Long> selectSupplierIds = new HashSet<Long>(supRows.size());
					// Keys are "orgId_masterId" strings. When several supplier records share a
					// key, the id of the first one is used.
					Map<String, Long> orgId_masterIdMap = supRows.stream().filter(e -> e.getLong("masterid") > 0)
							.collect(Collectors.groupingBy(
									e -> e.getString("org.id") + '_' + e.getString("masterid"),
									Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0).getLong("id"))));
					Set<String> orgId_supplierIdSet = rows.stream().filter(e -> e.getLong(supplierFieldId) > 0)
							.map(e -> e.getString(orgFieldId) + '_' + e.getString(supplierFieldId))
							.collect(Collectors.toSet());
					List<Long> orgIdSet = rows.stream().filter(e -> e.getLong(supplierFieldId) > 0)
							.map(e -> e.getLong(orgFieldId)).distinct().collect(Collectors.toList());

					// The superior org lists are fetched for all distinct base-data orgs in a
					// single call.
					Map<Long, List<Long>> allSuperiorOrgIds = OrgUnitServiceHelper.getAllSuperiorOrgs("02", orgIdSet);
					// For each org/supplier pair, a supplier record in the same org with that
					// master id is used first. For example, key "100_7" yields the record whose
					// org is 100 and masterid is 7.
					for (String orgId_supplierId : orgId_supplierIdSet) {
						long supplierId = PdsCommonUtils.object2Long(orgId_masterIdMap.get(orgId_supplierId));
						if (supplierId > 0) {
							selectSupplierIds.add(supplierId);
						} else {
							long currentOrgId =PdsCommonUtils.object2Long(orgId_supplierId.split("\\_")[0]);
							long currentSupId =PdsCommonUtils.object2Long(orgId_supplierId.split("\\_")[1]);
							List<Long> superiorOrgIdList = allSuperiorOrgIds.get(currentOrgId);
							// Pairs whose org has no superior list are dropped, not replaced by
							// the raw supplier id.
							if (null == superiorOrgIdList || superiorOrgIdList.size() == 0) {
								continue;
							} else {
								// The superior list is scanned from its last element to its first.
								// The first org that has a supplier record with this master id
								// supplies the id.
								for (int i = superiorOrgIdList.size() - 1; i >= 0; i--) {
									String org_sup_Key = PdsCommonUtils.buildString(superiorOrgIdList.get(i), "_", currentSupId);
									supplierId = PdsCommonUtils.object2Long(orgId_masterIdMap.get(org_sup_Key));
									if (supplierId > 0) {
										break;
									}
								}
								if (supplierId > 0) {
									selectSupplierIds.add(supplierId);
								} else {
									// If no org in the list has such a record, the supplier id
									// stored on the base record itself is used.
									selectSupplierIds.add(currentSupId);
								}
							}
						}
					}
					QFilter supplierQfilter = new QFilter("id", "in", selectSupplierIds);
					linkSupplierQFilter(context, supplierQfilter);
				} else {
					// No supplier records match the collected ids, so the scheme yields nothing
					// and the caller skips it.
					context.setEmpty(true);
				}
			} else {
				context.setEmpty(true);
			}
		}
	}

	/**
	 * 方案涉及的筛选条件加合
	 * 
	 * @param context 供应商筛选上下文
	 * @param qfilter 加合的条件
	 */
	private static void linkSupplierQFilter(SupplierContext context, QFilter qfilter) {
		// A null condition leaves the accumulated filter unchanged.
		if (null == qfilter) {
			return;
		}
		if (context.getUltimateQFilter() == null) {
			context.setUltimateQFilter(qfilter);
		} else {
			// In random mode each scheme's condition replaces the previous one, because suppliers
			// are drawn per scheme. Otherwise the conditions are ANDed, so every scheme further
			// narrows the result.
			if (context.isAllSupplier()) {
				context.setUltimateQFilter(qfilter);
			} else {
				context.setUltimateQFilter(context.getUltimateQFilter().and(qfilter));
			}
		}
	}

	/**
	 * 显示方案取值的查询条件
	 * 
	 * @param context 供应商筛选上下文
	 * @param schemeObj 供应商方案
	 */
	private static void setQueryConditionVisible(SupplierContext context, DynamicObject schemeObj) {
		String baseDataType = schemeObj.getString("basedata.number");
		context.setBaseDataType(baseDataType);
		// Schemes without a main-data number default to the `bd_supplier` entity.
		String mainDataType = PdsCommonUtils.object2String(schemeObj.get("maindata.number"), "bd_supplier");
		context.setMainDataType(mainDataType);
		String baseDataName = schemeObj.getString("basedata.name");
		context.setBaseDataName(baseDataName);
		// 控制自定义字段
		PdsSelectUtils.setQueryConditionVisible(context.getView(), baseDataType, Boolean.TRUE);
		// 控制方案值
		ExtFilterUtils.setProperiesVisibleByScheme(schemeObj.getLong("id"), "src_supplierscheme", context.getView(),
				Boolean.TRUE);
	}
	
	/**
	 * 设置项目对象
	 * 
	 * @param context 专家筛选上下文
	 */
	public static void setProjectObj(ExpertSchemeContext context) {
		// The project object is the data entity of the view two levels up. The method stops
		// silently if either level is missing.
		IFormView componentView = context.getView().getParentView();
		if (Objects.isNull(componentView)) {
			return;
		}
		IFormView projectView = componentView.getParentView();
		if (Objects.isNull(projectView)) {
			return;
		}
		context.setProjectObj(projectView.getModel().getDataEntity());
	}
	
	/**
	 * 获取供应商筛选需要的单据中的参数
	 * 
	 * @param context 供应商筛选上下文
	 */
	public static void getFilterParameter(SupplierContext context) {
		context.setProjectObj(PdsCommonUtils.getProjectObj(context.getView()));
	}

	/**
	 * 判断是否自动查询
	 * 
	 * @param context 供应商筛选上下文
	 * 
	 * @return 是否自动筛选
	 */
	public static boolean isAutoQueryAndShow(SupplierContext context) {
		// Uses the same scheme filter and sort as the non-pick path of getSupplierQFilter.
		QFilter schemeQfilter = SupplierSchemeUtils.getSchemeFilter(context.getView());
		if (null == schemeQfilter) {
			return false;
		}
		String orderBy = "basedata.number,matchfield desc,number";
		DynamicObjectCollection rows = QueryServiceHelper.query("src_supplierscheme",
				"id,number,matchfield,basedata.number,basedata.name,fieldid", 
				schemeQfilter.toArray(), orderBy);
		if (null == rows || rows.size() == 0) {
			return false;
		}
		for (DynamicObject row : rows) {

			// Returns true as soon as any matching scheme has the "isautoquerySup" extension
			// parameter set for this project.
			if (ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("src_supplierscheme", 
					row.getLong("id"), "isautoquerySup", false, context.getProjectId()))) {
				return true;
			}
		}
		return false;
	}

    /**
     * 获取邀请供应商类型
     */
    public static String inviteSupplierType() {
    	Object invitetype = ParamUtil.getParamObj("0DUM2+6E41IA","invitetype");
        // Only the string values "4" and "5" map to an entity code. A missing, empty or other
        // value gives null.
        if (invitetype == null || "".equals(invitetype)) {
            return null;
        }
        if ("4".equals(invitetype)) {
        	return "bd_supplier";
        } else if ("5".equals(invitetype)) {
        	return "srm_supplier";
        } else {
        	return null;
        }
    }
    
    /**
     * 设置供应商F7选单过滤条件
     */
	public static void setSupplierF7Filter(BeforeF7SelectEvent evt, DynamicObject billObj, String number,
			Map<String, Object> paramMap) {
		ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
		SupplierContext context = new SupplierContext();
		context.setProjectObj(billObj);
		if (null != paramMap) {
			context.setParamMap(paramMap);
		}
		context.setNumber(number);
		List<Long> schemeIds = SchemeFilterUtils.getAllSchemeIds(context);
		// With no schemes found, the F7 list is left unfiltered unless paramMap carries
		// "ismustinput". In that case the filter is still applied with the empty id list.
		if (schemeIds.size() == 0) {
			if (null == paramMap || null == paramMap.get("ismustinput")) {
				return;
			}
		}
		QFilter qfilter = new QFilter("id", "in", schemeIds);
		showParameter.getListFilterParameter().setFilter(qfilter);
		String orderBy = "createtime desc,number";
		// An order set on the context during the scheme lookup replaces the default order of
		// newest first, then by number.
		if (context.getOrderBy().length() > 0) {
			orderBy = context.getOrderBy();
		}
		showParameter.getListFilterParameter().setOrderBy(orderBy);
	}
	
}
