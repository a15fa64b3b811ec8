/*
 * Builds ORM query filters (QFilter) for extension filtering and reads type and organization ids
 * out of an ExtFilterContext. getExtQFilters takes the scheme filter from FilterGridUtils and ANDs
 * onto it whatever the plugins from ExtFilterFactory leave in a shared ExtFilterContext. The
 * public getFieldMatchQFilter walks a scheme's enabled field rows. For each row, buildQFilter adds
 * one condition and one description fragment to a map with the keys "qfilter" and "description",
 * and the finished result is merged into the context. The context getters try the param map first,
 * fall back to the bill or project object, and return 0 when nothing is found. The helper builders
 * add "empty value also matches" alternatives for string, basedata and multi-basedata fields.
 */
package kd.scm.pds.common.extfilter;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.actions.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.DateUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.constant.FieldTypeConstant;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsMetadataUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 扩展过滤相关公用方法
 */
public class ExtFilterUtils {
	/**
	 * Used only inside catch blocks, to record exceptions that the getters swallow before
	 * returning their fallback value.
	 */
	private static Log log = LogFactory.getLog(ExtFilterUtils.class);

	/**
	 * 获取过滤方案里已配置的字段
	 * 
	 * @param filterNumber 过滤方案编号
	 * @return Set 字段标识
	 */
	public static Set<String> getFilterFields(String filterNumber) {
		// A scheme matches either by its own number or by the number of its basedata reference; it
		// must also be audited and enabled.
		QFilter qFilter = (new QFilter("number", "=", filterNumber)).or("basedata.number", "=", filterNumber);
		qFilter.and("status", "=", BillStatusEnum.AUDIT.getVal());
		qFilter.and("enable", "=", "1");
		DynamicObjectCollection rows = QueryServiceHelper.query("pds_extfilter", "entryselect.fieldid", qFilter.toArray());
		// Returns null rather than an empty set when nothing matches, so callers must null-check,
		// as getMatchFields does.
		if (rows == null || rows.size() == 0) {
			return null;
		}
		// Each query row carries one entry field id; collecting into a set drops duplicates when
		// several rows name the same field.
		return (Set) rows.stream().map(row -> {
			return row.getString("entryselect.fieldid");
		}).collect(Collectors.toSet());
	}

	/**
	 * 根据过滤方案获取需要过滤字段的实际匹配个数
	 * 
	 * @param view 页面视图
	 * @param filterNumber 过滤方案编号
	 * @return int 实际匹配的字段个数
	 */
	public static int getMatchFields(IFormView view, String filterNumber) {
		// Counts the scheme fields whose current value on the form counts as filled.
		int count = 0;
		Set<String> fieldSet = getFilterFields(filterNumber);
		if (fieldSet == null || fieldSet.size() == 0) {
			return count;
		}
		for (String field : fieldSet) {
			Object obj = view.getModel().getValue(field);
			if (Objects.isNull(obj)) {
				continue;
			}
			// A Long id of 0 prints as "0" and is skipped here; a BigDecimal 0.00 prints as
			// "0.00", which is why the compareTo check below is also needed.
			if (String.valueOf(obj).equals("") || String.valueOf(obj).equals("0")) {
				continue;
			}
			if (obj instanceof BigDecimal && ((BigDecimal) obj).compareTo(BigDecimal.ZERO) == 0) {
				continue;
			}
			// An empty multi-select collection counts as unfilled.
			if (obj instanceof DynamicObjectCollection && ((DynamicObjectCollection) obj).size() == 0) {
				continue;
			}
			count++;
		}
		return count;
	}

	/**
	 * 获取插件中返回的扩展过滤条件qfilter
	 * 
	 * @return qfilter  过滤条件
	 */
	public static QFilter getExtFilterByPlugin(String entityName, String number, IFormView view, Map<String, Object> paramMap) {
		// A fresh context is built on each call; plugins read the params from it and write their
		// filter into it.
		ExtFilterContext context = new ExtFilterContext();
		// When a map is supplied it is modified: "entityname" and "number" are put into it,
		// overwriting any values already under those keys.
		if (null == paramMap) {
			paramMap = new HashMap(4);
		}
		paramMap.put("entityname", entityName);
		paramMap.put("number", number);
		context.setParamMap(paramMap);
		context.setView(view);
		// Plugins run in list order on the same context, so each one sees and may extend the
		// filter left by the previous ones.
		List<IExtFilterPlugin> extFilters = ExtFilterFactory.getInstance().getExtFilterInstance(entityName, number);
		if (null != extFilters && extFilters.size() > 0) {
			for (IExtFilterPlugin extFilter : extFilters) {
				extFilter.buildQFilter(context);
			}
		}
		// Null when no plugin set a filter.
		return context.getQfilter();
	}

	/**
	 * 获取扩展过滤条件(界面+插件)
	 * 
	 * @return qfilter  过滤条件
	 */
	public static QFilter getExtQFilters(String entityName, String number, IFormView view, Map<String, Object> paramMap) {
		// Stays null when neither the scheme nor the plugins produce a condition.
		QFilter qFilter = null;

		// 先取过滤方案
		Map<String, Object> qFilterMap = FilterGridUtils.getQFilter(entityName, number);
		// The map from FilterGridUtils is read without a null check; only its "qfilter" entry may
		// be absent.
		if (!Objects.isNull(qFilterMap.get("qfilter"))) {
			qFilter = (QFilter) qFilterMap.get("qfilter");
		}

		// 再取插件中配置的条件，两者合并
		QFilter plugQFilter = getExtFilterByPlugin(entityName, number, view, paramMap);
		if (plugQFilter != null) {
			if (qFilter == null) {
				qFilter = plugQFilter;
			} else {
				// and() adds to the scheme QFilter object in place rather than building a copy.
				qFilter.and(plugQFilter);
			}
		}
		return qFilter;
	}

	/**
	 * 根据扩展过滤条件配置动态获取qfilter
	 * 
	 * @param schemeObj  过滤方案
	 * @param valueObj   取值对象
	 * @return qfilterMap  过滤条件
	 */
	private static Map<String, Object> getFieldMatchQFilter(DynamicObject schemeObj, DynamicObject valueObj) {
		// Null here means that the scheme or the value object is missing; a returned map whose
		// "qfilter" is null means that no row yielded a condition.
		if (null == schemeObj || null == valueObj) {
			return null;
		}
		DynamicObjectCollection rows = schemeObj.getDynamicObjectCollection("entryentity_field");
		if (rows.size() == 0) {
			return null;
		}
		// Both keys start as null and are shared by every row; buildQFilter replaces them as
		// conditions accumulate.
		Map<String, Object> qfilterMap = new HashMap(2);
		qfilterMap.put("qfilter", null);
		qfilterMap.put("description", null);
		// Conditions are ANDed, and description fragments are appended, in the collection's row
		// order.
		for (DynamicObject row : rows) {
			// 字段是否启用
			if (!row.getBoolean("fieldenable")) {
				continue;
			}
			buildQFilter(schemeObj, valueObj, row, qfilterMap);
		}
		return qfilterMap;
	}

	/**
	 * Turns one scheme row into a condition: queryField is the field filtered on, and valueField
	 * is read from valueObj to supply the compared value.
	 */
	private static void buildQFilter(DynamicObject schemeObj, DynamicObject valueObj, DynamicObject row,
			Map<String, Object> qfilterMap) {
		String queryField = row.getString("queryfield");
		String queryFieldType = row.getString("queryfieldtype");
		String queryFieldName = row.getString("queryfieldname");
		String valueField = row.getString("valuefield");
		String valueFieldType = row.getString("valuefieldtype");
		String matchType = row.getString("matchtype");
		// Rows missing the query field, the value field or the match type are skipped without
		// error.
		if (StringUtils.isBlank(queryField) || StringUtils.isBlank(valueField) || StringUtils.isBlank(matchType)) {
			return;
		}
		// 若查询字段为多选基础资料，修改查询字段为基础字段[field->field.fbasedataid]
		if (FieldTypeConstant.getMulBasedataType().contains(queryFieldType)) {
			// For example, "supplier" becomes "supplier.fbasedataid", so the condition applies to
			// the ids held in the multi-select field.
			queryField = queryField + '.' + "fbasedataid";
		}
		// 若值字段为单行基础资料，则匹配类型强制转换=
		if (FieldTypeConstant.getBasedataType().contains(valueFieldType) || valueObj.get(valueField) instanceof DynamicObject) {
			matchType = "=";
		}
		// 若值字段为多选基础资料，则匹配类型强制转换为(包括、不包括)
		if ((FieldTypeConstant.getMulBasedataType().contains(valueFieldType) || valueObj.get(valueField) instanceof DynamicObjectCollection)
				&& (!matchType.equals("in") && !matchType.equals("not in"))) {
			if (matchType.equals("=") || matchType.equals("match") || matchType.equals("exists")) {
				matchType = "in";
			} else {
				matchType = "not in";
			}
		}
		// An empty or missing value means the row adds neither a condition nor a description.
		Map<String, Object> valueMap = getConditionValue(valueObj, valueField, valueFieldType);
		if (null == valueMap || null == valueMap.get("value")) {
			return;
		}

		// 生成qfilter
		QFilter qfilters = qfilterMap.get("qfilter") == null ? null : (QFilter) qfilterMap.get("qfilter");
		Object value = valueMap.get("value");
		if (matchType.equals("like")) {
			// For example, the value abc becomes "%abc%", giving a contains-match.
			value = ("%" + value + "%");
		}
		QFilter qfilter = new QFilter(queryField, matchType, value);
		// 该条件启用时，查询字段为空值的数据也视为匹配
		if (row.getBoolean("fieldenable")) {
			// The empty form differs by query field type: "is null" for multi-basedata, 0 for
			// basedata and number fields, null for dates, and blank strings for text; any other
			// type gets no alternative.
			if (FieldTypeConstant.getMulBasedataType().contains(queryFieldType)) {
				qfilter.or(queryField, "is null", (long) 0);

			} else if (FieldTypeConstant.getBasedataType().contains(queryFieldType)) {
				qfilter.or(queryField, "=", (long) 0);

			} else if (FieldTypeConstant.getNumberType().contains(queryFieldType)) {
				qfilter.or(queryField, "=", (long) 0);

			} else if (FieldTypeConstant.getDateType().contains(queryFieldType)) {
				qfilter.or(queryField, "=", null);

			} else if (FieldTypeConstant.getTextType().contains(queryFieldType)) {
				addStringNullFilter(queryField, qfilter);
			}
		}
		// The first row's condition becomes the accumulator, and later rows are ANDed into that
		// same object in place.
		if (null != qfilters) {
			qfilters.and(qfilter);
		} else {
			qfilters = qfilter;
		}
		if (null != qfilters) {
			qfilterMap.put("qfilter", qfilters);
		}

		// 生成描述
		StringBuilder descriptions = qfilterMap.get("description") == null ? null : (StringBuilder) qfilterMap.get("description");
		String matchTypeName = getMatchTypeName(matchType);
		Object descriptionValue = valueMap.get("description");
		// Each fragment starts with the localized " and " separator, followed by the field name,
		// the match label and the value text, so the full description begins with that separator
		// too.
		StringBuilder description = new StringBuilder(ResManager.loadKDString(" 并且 ", "ExtFilterUtils_0", "scm-pds-common", new Object[0]))
				.append(queryFieldName).append(' ').append(matchTypeName).append(' ').append(descriptionValue);
		if (null != descriptions) {
			descriptions.append(description);
		} else {
			descriptions = description;
		}
		if (null != descriptions) {
			qfilterMap.put("description", descriptions);
		}
	}

	/**
	 * Returns a localized label for "=", "in", "match", "like" and "ftlike"; any other type, such
	 * as "not in", is returned unchanged.
	 */
	private static String getMatchTypeName(String matchType) {
		String matchTypeName = matchType;
		switch (matchType) {
			case "=":
				matchTypeName = ResManager.loadKDString(" 等于 ", "ExtFilterUtils_1", "scm-pds-common", new Object[0]);
				break;
			case "in":
				matchTypeName = ResManager.loadKDString(" 包括 ", "ExtFilterUtils_2", "scm-pds-common", new Object[0]);
				break;
			case "match":
				matchTypeName = ResManager.loadKDString(" 匹配 ", "ExtFilterUtils_3", "scm-pds-common", new Object[0]);
				break;
			case "like":
			case "ftlike":
				matchTypeName = ResManager.loadKDString(" 相似 ", "ExtFilterUtils_4", "scm-pds-common", new Object[0]);
				break;
			default:
				break;
		}
		return matchTypeName;
	}

	/**
	 * Returns a map that may hold "value" and "description"; the map is empty when the field
	 * cannot be read or its value is null or an empty string.
	 */
	private static Map<String, Object> getConditionValue(DynamicObject valueObj, String valueField, String valueFieldType) {
		Map<String, Object> valueMap = new HashMap(2);
		Object value = null;
		try {
			value = valueObj.get(valueField);
		} catch (Exception e) {
			return valueMap;
		}
		// Only an empty string counts as empty here; a numeric 0 passes and is used as a value.
		if (null == value || value.toString().length() == 0) {
			return valueMap;
		}
		// For a single basedata value, the filter value is its primary key, and the description is
		// its name when its type has a "name" property.
		if (valueFieldType.equals("BasedataEdit") || value instanceof DynamicObject) {
			DynamicObject valObj = (DynamicObject) value;
			valueMap.put("value", SrmCommonUtil.getPkValue(valObj));
			DynamicProperty property = valObj.getDynamicObjectType().getProperty("name");
			if (null != property) {
				valueMap.put("description", valObj.getString("name"));
			}
		} else if (valueFieldType.equals("MulBasedataEdit") || valueObj.get(valueField) instanceof DynamicObjectCollection) {
			Set<Long> valueSet = MultiBasedataUtils.getBasedataIdSet(valueObj, valueField);
			if (valueSet.size() > 0) {
				valueMap.put("value", valueSet);
				List<String> selectNames =
						(List) ((DynamicObjectCollection) valueObj.get(valueField)).stream().map(row -> row.getString("fbasedataid.name"))
								.collect(Collectors.toList());
				String description = PdsQFilterHelper.buildNames(selectNames);
				valueMap.put("description", description);
			}
		} else {
			// For a plain field, the raw value serves both as the compared value and as the
			// description text.
			valueMap.put("value", value);
			valueMap.put("description", value);
		}
		return valueMap;
	}

	/**
	 * 根据扩展过滤条件配置动态获取qfilter
	 * 
	 * @param context  上下文
	 * @param schemeObj  过滤方案
	 * @param valueObj   取值对象
	 */
	public static void getFieldMatchQFilter(ExtFilterContext context, DynamicObject schemeObj, DynamicObject valueObj) {
		// Merges the scheme's field-match filter and its description into the context's existing
		// ones.
		Map<String, Object> fieldQFilterMap = getFieldMatchQFilter(schemeObj, valueObj);
		// There is nothing to merge when the scheme or the value object is missing, or when no row
		// yielded a condition.
		if (null == fieldQFilterMap || null == fieldQFilterMap.get("qfilter")) {
			return;
		}

		// 生成qfilter
		QFilter qfilter = context.getQfilter();
		if (null == qfilter) {
			context.setQfilter((QFilter) fieldQFilterMap.get("qfilter"));
		} else {
			// and() extends the context's existing QFilter in place and returns it, so the context
			// keeps the same object.
			context.setQfilter(qfilter.and((QFilter) fieldQFilterMap.get("qfilter")));
		}

		// 生成描述
		StringBuilder sb = context.getDescription();
		// Whenever the map holds a filter it also holds a description, because buildQFilter stores
		// both in the same pass; the toString call therefore has a non-null target.
		if (null == sb || sb.length() == 0) {
			context.setDescription(new StringBuilder(fieldQFilterMap.get("description").toString()));
		} else {
			Object description = fieldQFilterMap.get("description");
			if (null != description) {
				context.setDescription(sb.append(new StringBuilder(description.toString())));
			}
		}
	}

	/**
	 * 根据过滤方案设置字段的可见属性
	 * 
	 * @param schemdId 过滤方案id
	 * @param entityName   实体名称
	 * @param view  页面视图
	 * @param isVisible     可见属性
	 */
	public static void setProperiesVisibleByScheme(long schemdId, String entityName, IFormView view, Boolean isVisible) {
		// Returns silently when no record with this id exists in the given entity.
		if (!QueryServiceHelper.exists(entityName, schemdId)) {
			return;
		}
		Set<String> fields = new HashSet(16);
		DynamicObject schemeObj = BusinessDataServiceHelper.loadSingle(schemdId, entityName);
		DynamicObjectCollection rows = schemeObj.getDynamicObjectCollection("entryentity");
		if (rows.size() > 0) {
			// Only enabled entry rows with a non-empty "displayfields" value contribute; that
			// multi-combo value is split into field keys by PdsCommonUtils.
			List<DynamicObject> filteredRows =
					(List) rows.stream().filter(e -> e.getBoolean("entryenable") && !StringUtils.isEmpty(e.getString("displayfields")))
							.collect(Collectors.toList());
			for (DynamicObject row : filteredRows) {
				fields.addAll(PdsCommonUtils.getMulComboFieldValue(row, "displayfields"));
			}
		}
		// Every non-empty value field of the field-match rows is collected, whether or not the row
		// is enabled.
		rows = schemeObj.getDynamicObjectCollection("entryentity_field");
		if (rows.size() > 0) {
			List<DynamicObject> filteredRows =
					(List) rows.stream().filter(e -> !StringUtils.isEmpty(e.getString("valuefield"))).collect(Collectors.toList());
			for (DynamicObject row : filteredRows) {
				String field = row.getString("valuefield");
				if (null != field && field.length() > 0) {
					fields.add(field);
				}
			}
		}
		// The set removes duplicates, so each field is toggled once even if both entries name it.
		for (String field : fields) {
			view.setVisible(isVisible, new String[] {field});
		}
	}

	/**
	 * 设置目标字段的数据类型
	 * 
	 * @param view  页面视图
	 * @param entityName   实体名称
	 * @param newValue     字段新值
	 * @param fieldName    字段名称
	 * @param index        行索引
	 */
	public static void setPropertyType(IFormView view, String entityName, Object newValue, String fieldName, int index) {
		// Clearing the source field clears the derived type at the same row, and also the display
		// name when the target is "queryfieldtype".
		if (null == newValue || newValue.toString().length() == 0) {
			view.getModel().setValue(fieldName, (Object) null, index);
			if (fieldName.equals("queryfieldtype")) {
				view.getModel().setValue("queryfieldname", (Object) null, index);
			}
			return;
		}
		// newValue is a field key: the "protype" map gives its type, and the "pro" map gives its
		// display name.
		Map<String, String> proTypeMap = getProMapFromPageCache(view, entityName, "protype");
		view.getModel().setValue(fieldName, proTypeMap.get(newValue.toString()), index);
		if (fieldName.equals("queryfieldtype")) {
			Map<String, String> proMap = getProMapFromPageCache(view, entityName, "pro");
			view.getModel().setValue("queryfieldname", proMap.get(newValue.toString()), index);
		}
	}

	/**
	 * Caches each map in the page cache as JSON under the key entity name + "_" + type; any type
	 * other than "pro" loads the type map.
	 */
	private static Map<String, String> getProMapFromPageCache(IFormView view, String entityName, String type) {
		Map<String, String> proMap = new HashMap();
		String key = entityName + '_' + type;
		String proMapString = view.getPageCache().get(key);
		if (null != proMapString) {
			// On later calls the map is rebuilt from the cached JSON instead of reading metadata
			// again.
			proMap = SerializationUtils.fromJsonString(proMapString, proMap.getClass());
		} else {
			if (type.equals("pro")) {
				proMap = PdsMetadataUtil.getProMap(entityName, true);
			} else {
				proMap = PdsMetadataUtil.getProTypeMap(entityName, true);
			}
			view.getPageCache().put(key, SerializationUtils.toJsonString(proMap));
		}
		return proMap;
	}

	/**
	 * 从context中通用获取对应key的值
	 * 
	 * @param context 上下文
	 * @param key     key
	 * @return T 对应的值
	 */
	public static <T> T getParamValueFromContext(ExtFilterContext context, String key) {
		// The cast is unchecked; a value of the wrong type fails only at the caller's assignment,
		// with a ClassCastException.
		Map<String, Object> paramMap = context.getParamMap();
		if (null == paramMap) {
			return null;
		}
		Object obj = paramMap.get(key);
		if (null == obj) {
			return null;
		}
		return (T) obj;
	}

	/**
	 * 从context中获取项目对象
	 * 
	 * @param context 上下文
	 * @return DynamicObject 包含的业务对象
	 */
	public static DynamicObject getProjectObjFromContext(ExtFilterContext context) {
		// An object set directly on the context takes priority over the "project" param.
		DynamicObject projectObj = context.getProjectObj();
		if (null == projectObj) {
			projectObj = getParamValueFromContext(context, "project");
		}
		return projectObj;
	}

	/**
	 * 从context中获取项目类型ID
	 * 
	 * @param context 上下文
	 * @return sourceTypeId  项目类型ID
	 */
	public static long getSourceTypeIdFromContext(ExtFilterContext context) {
		// The "sourcetype" param wins whenever it converts to a positive id; otherwise the id is
		// read from the project object.
		long sourceTypeId = PdsCommonUtils.object2Long(getParamValueFromContext(context, "sourcetype"));
		if (sourceTypeId > 0L) {
			return sourceTypeId;
		}
		DynamicObject projectObj = getProjectObjFromContext(context);
		if (null == projectObj) {
			return 0L;
		}
		try {
			// Bills other than the project itself read the type through their "project" reference;
			// if that read throws, the error is logged and the earlier non-positive value is
			// returned.
			if (PdsCommonUtils.isNotProjectBill(projectObj.getDataEntityType().getName())) {
				sourceTypeId = SrmCommonUtil.getPkValue(projectObj.getDynamicObject("project.sourcetype"));
			} else {
				sourceTypeId = SrmCommonUtil.getPkValue(projectObj.getDynamicObject("sourcetype"));
			}
		} catch (Exception e) {
			log.error("###getSourceTypeIdFromContext:" + e.getMessage());
		}
		return sourceTypeId;
	}

	/**
	 * 从context中获取下游类型ID
	 * 
	 * @param context 上下文
	 * @return sourceFlowId  下游类型ID
	 */
	public static long getSourceFlowIdFromContext(ExtFilterContext context) {
		long sourceFlowId = PdsCommonUtils.object2Long(getParamValueFromContext(context, "srctype"));
		if (sourceFlowId > 0L) {
			return sourceFlowId;
		}
		DynamicObject projectObj = getProjectObjFromContext(context);
		if (null == projectObj) {
			return 0L;
		}
		// The property is checked before reading, so a missing field leaves the earlier value
		// instead of throwing.
		if (PdsCommonUtils.isNotProjectBill(projectObj.getDataEntityType().getName())) {
			DynamicProperty property = projectObj.getDynamicObjectType().getProperty("project");
			if (null != property) {
				sourceFlowId = SrmCommonUtil.getPkValue(projectObj.getDynamicObject("project.srctype"));
			}
		} else {
			DynamicProperty property = projectObj.getDynamicObjectType().getProperty("srctype");
			if (null != property) {
				sourceFlowId = SrmCommonUtil.getPkValue(projectObj.getDynamicObject("srctype"));
			}
		}
		return sourceFlowId;
	}

	/**
	 * 从context中获取申请类型ID
	 * 
	 * @param context 上下文
	 * @return reqTypeId  申请类型ID
	 */
	public static long getReqTypeIdFromContext(ExtFilterContext context) {
		// The "reqtype" param wins when positive; otherwise the id comes from the bill object
		// resolved by getReqObjFromContext.
		long reqTypeId = PdsCommonUtils.object2Long(getParamValueFromContext(context, "reqtype"));
		if (reqTypeId > 0L) {
			return reqTypeId;
		}
		DynamicObject billObj = getReqObjFromContext(context);
		if (null == billObj) {
			return 0L;
		}
		try {
			reqTypeId = SrmCommonUtil.getPkValue(billObj.getDynamicObject("reqtype"));
		} catch (Exception e) {
			log.error("###getPro exception:" + e.getMessage());
		}
		return reqTypeId;
	}

	/**
	 * 从context中获取采购计划类型
	 * 
	 * @param context 上下文
	 * @return planTypeId  采购计划类型ID
	 */
	public static long getPlanTypeIdFromContext(ExtFilterContext context) {
		long planTypeId = PdsCommonUtils.object2Long(getParamValueFromContext(context, "plantype"));
		if (planTypeId > 0L) {
			return planTypeId;
		}
		DynamicObject reqObj = getReqObjFromContext(context);
		if (null == reqObj) {
			return 0L;
		}
		try {
			planTypeId = SrmCommonUtil.getPkValue(reqObj.getDynamicObject("plantype"));
		} catch (Exception e) {
			log.error("###getPro exception:" + e.getMessage());
		}
		return planTypeId;
	}

	/**
	 * 从context中获取申请组织
	 * 
	 * @param context 上下文
	 * @return reqOrgId  申请组织
	 */
	public static long getReqOrgIdFromContext(ExtFilterContext context) {
		long reqOrgId = PdsCommonUtils.object2Long(getParamValueFromContext(context, "org"));
		if (reqOrgId > 0L) {
			return reqOrgId;
		}
		DynamicObject reqObj = getReqObjFromContext(context);
		if (null == reqObj) {
			return 0L;
		}
		try {
			reqOrgId = SrmCommonUtil.getPkValue(reqObj.getDynamicObject("org"));
		} catch (Exception e) {
			log.error("###getPro exception:" + e.getMessage());
		}
		return reqOrgId;
	}

	/**
	 * 从context中获取申请对象
	 * 
	 * @param context 上下文
	 * @return reqObj  申请对象
	 */
	public static DynamicObject getReqObjFromContext(ExtFilterContext context) {
		// The context's bill object takes priority over the "reqobj" param.
		DynamicObject reqObj = context.getBillObj();
		if (null == reqObj) {
			reqObj = getParamValueFromContext(context, "reqobj");
		}
		return reqObj;
	}

	/**
	 * 取绑定的appid
	 * 
	 * @param context 上下文
	 * @return String  单据实体名前三位
	 */
	public static String getAppId(ExtFilterContext context) {
		if (null == context.getBillObj()) {
			return "";
		}
		// Takes the first three characters of the entity name; for example, "src_bidchange" gives
		// "src".
		return context.getBillObj().getDataEntityType().getName().substring(0, 3);
	}

	/**
	 * 取变更类型ID，仅变更单据适用
	 * 
	 * @param billObj 单据对象
	 * @return long  变更类型id
	 */
	public static long getChangeTypeId(DynamicObject billObj) {
		if (billObj == null) {
			return 0L;
		}
		// Only the two bid-change entities carry a change type; any other entity gives 0.
		if (!billObj.getDataEntityType().getName().equals("src_bidchange") && !billObj.getDataEntityType().getName().equals("tnd_bidchange")) {
			return 0L;
		}
		DynamicObject obj = null;
		try {
			obj = billObj.getDynamicObject("template");
		} catch (Exception e) {
			log.error("###getPro exception:" + e.getMessage());
		}
		if (null == obj) {
			return 0L;
		}
		return SrmCommonUtil.getPkValue(obj);
	}

	/**
	 * 根据字段取项目类型或下游类型ID
	 * 
	 * @param billObj 单据对象
	 * @param fieldName  字段名称
	 * @return long  项目类型或下游类型ID
	 */
	public static long getSourceFlowOrSourceTypeId(DynamicObject billObj, String fieldName) {
		if (billObj == null) {
			return 0L;
		}
		DynamicObject projectObj = billObj;
		// Non-project bills read the field through their "project" reference; any failure on that
		// first read, including a missing project, is swallowed, and the code then tries
		// "projectf7".
		if (PdsCommonUtils.isNotProjectBill(billObj.getDataEntityType().getName())) {
			projectObj = billObj.getDynamicObject("project");
		}
		DynamicObject obj = null;
		try {
			obj = projectObj.getDynamicObject(fieldName);
		} catch (Exception e) {
		}
		if (null == obj) {
			try {
				projectObj = billObj.getDynamicObject("projectf7");
				if (null != projectObj) {
					obj = projectObj.getDynamicObject(fieldName);
				}
			} catch (Exception e) {
				log.error("###getPro exception:" + e.getMessage());
			}
		}
		return SrmCommonUtil.getPkValue(obj);
	}

	/**
	 * 取字符型过滤条件，为空附加null;适用=条件
	 * 
	 * @param keyFeld 字段名
	 * @param value   过滤值
	 * @return QFilter  过滤条件
	 */
	public static QFilter getStringFilter(String keyFeld, String value) {
		// For example, ("code", "A") matches rows whose code is "A" or is blank in any of the
		// forms added by addStringNullFilter.
		QFilter qfilter = new QFilter(keyFeld, "=", value);
		addStringNullFilter(keyFeld, qfilter);
		return qfilter;
	}

	/**
	 * 取字符型过滤条件，为空附加null;适用in条件
	 * 
	 * @param keyFeld  字段名
	 * @param valueSet 过滤值
	 * @return QFilter  过滤条件
	 */
	public static QFilter getStringFilter(String keyFeld, Set<String> valueSet) {
		QFilter qfilter = new QFilter(keyFeld, "in", valueSet);
		addStringNullFilter(keyFeld, qfilter);
		return qfilter;
	}

	/**
	 * 字符型字段 增加空 条件
	 * 
	 * @param keyFeld 字段名
	 * @param qfilter QFilter
	 */
	public static void addStringNullFilter(String keyFeld, QFilter qfilter) {
		// ORs four empty forms onto the given filter in place: "", a single space, null, and ",,".
		qfilter.or(keyFeld, "=", "");
		qfilter.or(keyFeld, "=", " ");
		qfilter.or(keyFeld, "is null", "");
		qfilter.or(keyFeld, "=", ",,");
	}

	/**
	 * 取基础资料型过滤条件，为空附加0;适用=条件
	 * 
	 * @param keyFeld  字段名
	 * @param value    过滤值
	 * @return QFilter  过滤条件
	 */
	public static QFilter getBaseDataFilter(String keyFeld, long value) {
		// An id of 0 is treated as unset, so rows without a value also pass.
		QFilter qfilter = new QFilter(keyFeld, "=", value);
		qfilter.or(keyFeld, "=", 0);
		return qfilter;
	}

	/**
	 * 取基础资料型过滤条件，为空附加0;适用in条件
	 * 
	 * @param keyFeld  字段名
	 * @param valueSet 过滤值
	 * @return QFilter  过滤条件
	 */
	public static QFilter getBaseDataFilter(String keyFeld, Set<Long> valueSet) {
		QFilter qfilter = new QFilter(keyFeld, "in", valueSet);
		qfilter.or(keyFeld, "=", 0);
		return qfilter;
	}

	/**
	 * 取多选基础资料型过滤条件，为空附加null;适用=条件
	 * 
	 * @param keyFeld  字段名
	 * @param value    过滤值
	 * @return QFilter  过滤条件
	 */
	public static QFilter getMultiBaseDataFilter(String keyFeld, long value) {
		// As the doc comment says, the pieces are combined so that rows whose multi-select
		// contains the value pass, and so do rows whose multi-select is empty.
		QFilter qfilter = new QFilter(keyFeld + '.' + "fbasedataid", "=", value);
		QFilter qfilter2 = new QFilter(keyFeld + '.' + "fbasedataid", "is not null", (long) 0);
		QFilter qfilter3 = new QFilter(keyFeld + '.' + "fbasedataid", "is null", (long) 0);
		return qfilter.and(qfilter2).or(qfilter3);
	}

	/**
	 * 取多选基础资料型过滤条件，为空附加null;适用IN条件
	 * 
	 * @param keyFeld  字段名
	 * @param valueSet 过滤值
	 * @return QFilter  过滤条件
	 */
	public static QFilter getMultiBaseDataFilter(String keyFeld, Set<Long> valueSet) {
		QFilter qfilter = new QFilter(keyFeld + '.' + "fbasedataid", "in", valueSet);
		QFilter qfilter2 = new QFilter(keyFeld + '.' + "fbasedataid", "is not null", (long) 0);
		QFilter qfilter3 = new QFilter(keyFeld + '.' + "fbasedataid", "is null", (long) 0);
		return qfilter.and(qfilter2).or(qfilter3);
	}

	/**
	 * 取多选基础资料型过滤条件，不能为空;适用全匹配条件
	 * 
	 * @param keyFeld  字段名
	 * @param value    过滤值
	 * @return QFilter  过滤条件
	 */
	public static QFilter getMultiBaseDataFilterAllMatch(String keyFeld, long value) {
		// Has no null alternative, so rows with an empty multi-select never pass.
		QFilter qfilter = new QFilter(keyFeld + '.' + "fbasedataid", "=", value);
		QFilter qfilter2 = new QFilter(keyFeld + '.' + "fbasedataid", "is not null", (long) 0);
		return qfilter.and(qfilter2);
	}

	/**
	 * 取多选基础资料型过滤条件，不能为空;适用全匹配条件
	 * 
	 * @param keyFeld  字段名
	 * @param valueSet 过滤值
	 * @return QFilter  过滤条件
	 */
	public static QFilter getMultiBaseDataFilterAllMatch(String keyFeld, Set<Long> valueSet) {
		QFilter qfilter = new QFilter(keyFeld + '.' + "fbasedataid", "in", valueSet);
		QFilter qfilter2 = new QFilter(keyFeld + '.' + "fbasedataid", "is not null", (long) 0);
		return qfilter.and(qfilter2);
	}

	/**
	 * 根据业务对象编码获取业务节点id
	 * 
	 * @param entityKey 业务对象编码
	 * @return id 业务节点id
	 */
	public static long getBizNodeId(String entityKey) {
		if (null == entityKey) {
			return 0;
		}
		// Looks up a single business node whose business object number equals the key; 0 means
		// that no node was found.
		QFilter nodeFilter = new QFilter("bizobject.number", "=", entityKey);
		DynamicObject nodeObj = QueryServiceHelper.queryOne("pds_biznode", "id", nodeFilter.toArray());
		if (null == nodeObj) {
			return 0L;
		}
		return nodeObj.getLong("id");
	}

	/**
	 * 取时间范围过滤器，起始日期取当天开始时间，截止日期取当天结束时间；两者都为空返回null
	 * 
	 * @param billObj 业务单据对象
	 * @param dateFromField  起始日期字段
	 * @param dateToField    截止日期字段
	 * @param filterField    过滤字段
	 * @return QFilter    时间范围过滤器
	 */
	public static QFilter getDateScopeFilter(DynamicObject billObj, String dateFromField, String dateToField, String filterField) {
		// billObj must not be null. The dates are widened to the start and end of their days, so
		// the same date in both fields covers that whole day.
		Date dateFrom = billObj.getDate(dateFromField);
		if (null != dateFrom) {
			dateFrom = DateUtil.formatStartDate(dateFrom);
		}
		Date dateTo = billObj.getDate(dateToField);
		if (null != dateTo) {
			dateTo = DateUtil.formatEndDate(dateTo);
		}
		if (null != dateFrom && null != dateTo) {
			return ((new QFilter(filterField, ">=", dateFrom)).and(filterField, "<=", dateTo));
		}
		if (null != dateFrom) {
			return (new QFilter(filterField, ">=", dateFrom));
		}
		if (null != dateTo) {
			return (new QFilter(filterField, "<=", dateTo));
		}
		return null;
	}

	/**
	 * 校验项目类型、下游类型是否适用插件
	 * 
	 * @param contextObj   上下文
	 * @param pluginName   插件名称
	 * @param pluginNumber 插件编码
	 * @return Boolean  是否生效
	 */
	public static boolean isMatchSourceTypeAndSourceFlow(Object contextObj, String pluginName, String pluginNumber) {
		// Both ids come from the converted context; if either resolves to 0, the plugin is treated
		// as applicable without any query.
		ExtFilterContext context = PdsCommonUtils.convertExtFilterContext(contextObj);
		long sourceTypeId = getSourceTypeIdFromContext(context);
		long sourceFlowId = getSourceFlowIdFromContext(context);
		if (sourceTypeId == 0L || sourceFlowId == 0L) {
			return true;
		}
		// 校验：下游类型和项目类型在插件配置的范围内
		QFilter pluginFilter = getPluginFilter(pluginName, pluginNumber);
		QFilter sourceTypeFilter = getMultiBaseDataFilter("sourcetype", sourceTypeId);
		pluginFilter.and(sourceTypeFilter);
		QFilter sourceFolwFilter = getMultiBaseDataFilter("srctype", sourceFlowId);
		pluginFilter.and(sourceFolwFilter);
		if (!QueryServiceHelper.exists("pds_extplugin", pluginFilter.toArray())) {
			return false;
		}

		// 校验：下游类型或项目类型不在插件排除的范围内
		QFilter pluginFilter2 = getPluginFilter(pluginName, pluginNumber);
		QFilter sourceTypeFilter2 = getMultiBaseDataFilterAllMatch("sourcetype2", sourceTypeId);
		QFilter sourceFolwFilter2 = getMultiBaseDataFilterAllMatch("srctype2", sourceFlowId);
		pluginFilter2.and(sourceTypeFilter2.or(sourceFolwFilter2));
		return !QueryServiceHelper.exists("pds_extplugin", pluginFilter2.toArray());
	}

	/**
	 * A null pluginNumber leaves the number unconstrained, so any enabled record with this plugin
	 * name matches.
	 */
	public static QFilter getPluginFilter(String pluginName, String pluginNumber) {
		QFilter pluginFilter = new QFilter("pluginname", "=", pluginName);
		pluginFilter.and("enable", "=", "1");
		if (null != pluginNumber) {
			pluginFilter.and("number", "=", pluginNumber);
		}
		return pluginFilter;
	}

	/**
	 * 取主实体或主实体的项目字段上的基础资料字段
	 * 
	 * @param billObj        业务对象
	 * @param fieldName      基础资料字段名称
	 * @return DynamicObject       基础资料对象
	 */
	public static DynamicObject getBaseObjFromBillObj(DynamicObject billObj, String fieldName) {
		if (billObj == null) {
			return null;
		}

		// 取项目对象
		DynamicObject projectObj = billObj;
		// Bills other than the project itself must have a "project" property holding a value;
		// otherwise the method returns null.
		if (PdsCommonUtils.isNotProjectBill(billObj.getDataEntityType().getName())) {
			DynamicProperty property = billObj.getDynamicObjectType().getProperty("project");
			if (null == property) {
				return null;
			}
			projectObj = billObj.getDynamicObject("project");
			if (null == projectObj) {
				return null;
			}
		}

		// 取项目对象上字段
		DynamicObject baseObj = null;
		DynamicProperty property = projectObj.getDynamicObjectType().getProperty(fieldName);
		// Only basedata properties are read; a field of any other property type is ignored.
		if (null != property && property instanceof BasedataProp) {
			baseObj = projectObj.getDynamicObject(fieldName);
		}
		if (null != baseObj) {
			return baseObj;
		}

		// 项目取单据的projectf7
		property = billObj.getDynamicObjectType().getProperty("projectf7");
		if (null == property) {
			return null;
		}

		// 取projectF7对象
		DynamicObject projectF7Obj = billObj.getDynamicObject("projectf7");
		if (null == projectF7Obj) {
			return null;
		}

		// 取projectF7对象上指定字段
		property = projectF7Obj.getDynamicObjectType().getProperty(fieldName);
		if (null != property && property instanceof BasedataProp) {
			baseObj = projectF7Obj.getDynamicObject(fieldName);
		}
		return baseObj;
	}


	/**
	 * 从context中获取采购组织
	 * 
	 * @param context 上下文
	 * @return purOrgId  采购组织ID
	 */
	public static long getPurOrgIdFromContext(ExtFilterContext context) {
		// The "purorg" param wins when positive; otherwise the "org" basedata is read from the
		// project through getBaseObjFromBillObj.
		long purOrgId = PdsCommonUtils.object2Long(getParamValueFromContext(context, "purorg"));
		if (purOrgId > 0) {
			return purOrgId;
		}
		DynamicObject projectObj = getProjectObjFromContext(context);
		if (null == projectObj) {
			return 0;
		}
		DynamicObject purOrgObj = getBaseObjFromBillObj(projectObj, "org");
		if (null == purOrgObj) {
			return 0;
		}
		return SrmCommonUtil.getPkValue(purOrgObj);
	}

	/**
	 * 判断是否需要排除,同一条件字段不能既包含又排除
	 * 
	 * @param baseDataId 需要判断的基础资料ID
	 * @param obj        业务对象
	 * @param fieldName  基础资料字段
	 * @return boolean  true--符合排除条件，应排除
	 */
	public static boolean isNeedExclude(long baseDataId, DynamicObject obj, String fieldName) {
		// Ids of 0 or below are never excluded; the result is true only when the object's
		// multi-select field contains the id.
		if (baseDataId > 0) {
			Set<Long> idSet = MultiBasedataUtils.getBasedataIdSet(obj, fieldName);
			return (null != idSet && idSet.size() > 0 && idSet.contains(baseDataId));
		}
		return false;
	}

}
