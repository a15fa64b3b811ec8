/*
 * Builds the expert query filter for a form from the expert filter schemes that match it, and
 * holds smaller helpers for scheme lookup, F7 list filtering, parameter dates and the invited
 * expert type. getExpertQFilter reads the matching schemes and groups them by base data type. For
 * each group it takes the first scheme, shows that scheme's query controls and composes its filter
 * from the filter grid, field matching and extension classes. buildExpertQFilter then caches that
 * filter and ANDs it into the context's ultimate filter. The shared ExpertContext must have its
 * view set before getFilterParameter runs, and each scheme's base data type must be set before its
 * filter is built.
 */
package kd.scm.pds.common.expertfilter.expertfilter;

import java.util.Date;
import java.util.List;
import java.util.Map;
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
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.expertfilter.schemefilter.ExpertSchemeUtils;
import kd.scm.pds.common.expertfilter.selecttool.ExpertContext;
import kd.scm.pds.common.expertfilter.selecttool.PdsExpertSelectUtils;
import kd.scm.pds.common.extfilter.ExtFilterFactory;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
import kd.scm.pds.common.extfilter.FilterGridUtils;
import kd.scm.pds.common.extfilter.PdsQFilterHelper;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

public class ExpertFilterUtils {

	public static void getExpertQFilter(IFormView view, ExpertContext context) {
		QFilter schemeQfilter = ExpertSchemeUtils.getSchemeFilter(view);
		if (null == schemeQfilter) {
			return;
		} else {
			// Within one base data group, rows with a higher matchfield come first, then by
			// number, so get(0) below is the best-matching scheme of that group.
			String orderBy = "basedata.number,matchfield desc,number";
			DynamicObjectCollection rows = QueryServiceHelper.query("src_expertscheme",
					"id,number,matchfield,basedata.number,basedata.name,fieldid,maindata.number",
					schemeQfilter.toArray(), orderBy);
			if (null == rows || rows.size() == 0) {
				return;
			}

			//按基础资料分组
			Map<String, List<DynamicObject>> basedataMap = rows.stream()
					.collect(Collectors.groupingBy(e -> e.getString("basedata.number")));

			// The view is set before getFilterParameter, because that method reads the project
			// from it.
			context.setView(view);
			context.setEmpty(false);

			getFilterParameter(context);

			// One id per base data type: for schemes A (matchfield 2) and B (1) on src_expert plus
			// C on bos_user, the array holds A and C, in the map's iteration order.
			Object[] basedataIds = new Object[basedataMap.size()];
			int index = 0;
			for (Map.Entry<String, List<DynamicObject>> entry : basedataMap.entrySet()) {
				basedataIds[index++] = entry.getValue().get(0).getLong("id");

				// This must run before building the filter, because it stores the base and main
				// data types that buildExpertQFilter reads.
				setQueryConditionVisible(context, entry.getValue().get(0));

				getExpertQFilterByScheme(context, entry.getValue().get(0));
				if (context.isEmpty()) {
				}
			}
			// Writes the chosen scheme ids into the form's scheme field.
			view.getModel().setValue("scheme", basedataIds);
		}
	}

	private static void getExpertQFilterByScheme(ExpertContext context, DynamicObject schemeObj) {
		
		long schemeId = schemeObj.getLong("id");
		
		// Reloads the full scheme, because the query rows carry only the selected fields; the
		// loaded object is used for field matching and for reading fieldid.
		schemeObj = BusinessDataServiceHelper.loadSingle(schemeId, "src_expertscheme");
		
		Map<String, Object> qfilterMap = FilterGridUtils.getQFilter("src_expertscheme",
				schemeId/* 过滤方案ID */);
		// Replaces the previous scheme's filter and description, while the ultimate filter keeps
		// accumulating across schemes.
		context.setQfilter((QFilter) qfilterMap.get("qfilter"));
		context.setDescription(new StringBuilder(qfilterMap.get("description").toString()));
		
		// Order matters: grid filter first, then field matching against the form's data, then
		// extension classes, then linking, then the description.
		ExtFilterUtils.getFieldMatchQFilter(context, schemeObj, context.getView().getModel().getDataEntity());

		List<IExpertFilter> extFilters = ExtFilterFactory.getInstance().getExtFilterInstance("src_expertscheme", schemeId);
		if (null != extFilters && extFilters.size() > 0) {
			for (IExpertFilter extFilter : extFilters) {// 扩展类
				extFilter.buildQFilter(context);
			}
		}

		buildExpertQFilter(context, schemeObj);

		PdsQFilterHelper.buildQFilterDescription(context);
	}

	private static void buildExpertQFilter(ExpertContext context, DynamicObject schemeObj) {
		QFilter qfilter = context.getQfilter();
		// With no filter, nothing is cached and the ultimate filter stays as it was.
		if (qfilter == null) {
			return;
		}
		// 将查询过滤条件按基础资料类型保存在页面缓存中
		context.getView().getPageCache().put(context.getBaseDataType(), qfilter.toSerializedString());
		
		// fieldid names the field on the base data that points to the person; for example, blank
		// gives "user" and a fieldId of "user.id".
		String fieldName = schemeObj.getString("fieldid");//字段标识
		if (StringUtils.isBlank(fieldName)) {
			fieldName = "user";//人员
		}
		
		String fieldId = new StringBuilder(fieldName).append(".").append("id").toString();//字段id

		//基础资料为专家或与主数据一致时直接使用过滤条件
		if ("src_expert".equals(context.getBaseDataType()) ||
				context.getBaseDataType().equals(context.getMainDataType())) {
			linkExpertQFilter(context, qfilter);
		} else {
			// For other base data types, the rows matching the filter are read, and their linked
			// ids become an "in" filter on fieldName; an empty result only marks the context as
			// empty.
			DynamicObjectCollection rows = QueryServiceHelper.query(context.getBaseDataType(), fieldId, qfilter.toArray());
			if (rows == null || rows.size() == 0) {
				context.setEmpty(true);
			} else {
				Set<Long> userIds = rows.stream().map(e -> e.getLong(fieldId)).collect(Collectors.toSet());
				QFilter expertQfilter = new QFilter(fieldName, "in", userIds);
				linkExpertQFilter(context, expertQfilter);
			}
		}
	}

	private static void linkExpertQFilter(ExpertContext context, QFilter qfilter) {
		if (null == qfilter) {
			return;
		}

		// The first linked filter becomes the ultimate filter, and later ones are ANDed in, so an
		// expert must satisfy every scheme's filter.
		if (context.getUltimateQFilter() == null) {
			context.setUltimateQFilter(qfilter);
		} else {
			context.setUltimateQFilter(context.getUltimateQFilter().and(qfilter));
		}
	}

	private static void setQueryConditionVisible(ExpertContext context, DynamicObject schemeObj) {
		String baseDataType = schemeObj.getString("basedata.number");
		context.setBaseDataType(baseDataType);

		// Passes src_expert as the default when the scheme has no main data number.
		String mainDataType = PdsCommonUtils.object2String(schemeObj.get("maindata.number"), "src_expert");
		context.setMainDataType(mainDataType);

		String baseDataName = schemeObj.getString("basedata.name");
		context.setBaseDataName(baseDataName);

		PdsExpertSelectUtils.setQueryConditionVisible(context.getView(), baseDataType, Boolean.TRUE);

		ExtFilterUtils.setProperiesVisibleByScheme(schemeObj.getLong("id"), "src_expertscheme", context.getView(), Boolean.TRUE);
	}

	public static void getFilterParameter(ExpertContext context) {
		context.setProjectObj(PdsCommonUtils.getProjectObj(context.getView()));
	}

	/**
	 * Returns true as soon as any matching scheme has its isautoquery extension parameter set for
	 * the project; it returns false when there is no scheme filter or no scheme matches.
	 */
	public static boolean isAutoQueryAndShow(ExpertContext context) {
		QFilter schemeQfilter = ExpertSchemeUtils.getSchemeFilter(context.getView());
		if (null == schemeQfilter) {
			return false;
		} else {
			String orderBy = "basedata.number,matchfield desc,number";
			DynamicObjectCollection rows = QueryServiceHelper.query("src_expertscheme",
					"id,number,matchfield,basedata.number,basedata.name,fieldid",
					schemeQfilter.toArray(), orderBy);
			if (null == rows || rows.size() == 0) {
				return false;
			}

			for (DynamicObject row : rows) {
				if (ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("src_expertscheme", row.getLong("id"), "isautoquery", false, context.getProjectId()))) {
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * Maps the experttype parameter: "4" gives bos_user and "5" gives src_expert, while null,
	 * empty or any other value gives null.
	 */
	public static String inviteExpertType(){
		Object invitetype = ParamUtil.getParamObj("0DUM2+6E41IA", "experttype");
		if(invitetype == null || "".equals(invitetype)){
			return null;
		}
		if("4".equals(invitetype)){
			return "bos_user";
		}else 
			if("5".equals(invitetype)){
			return "src_expert";
		}else {
			return null;
		}
	}

	/**
	 * Limits the F7 list to the ids from SchemeFilterUtils.getAllSchemeIds, ordered by the
	 * context's order or by newest first.
	 */
	public static void setExpertF7Filter(BeforeF7SelectEvent evt, DynamicObject billObj, String number, Map<String, Object> paramMap) {
		//获取列表显示参数
		ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();

		ExpertContext context = new ExpertContext();
		context.setProjectObj(billObj);
		if (null != paramMap) {
			context.setParamMap(paramMap);
		}
		context.setNumber(number);

		List<Long> schemeIds = SchemeFilterUtils.getAllSchemeIds(context);
		// Leaves the list unfiltered only when no ids are found and ismustinput is absent; with
		// ismustinput present, the filter is set even on an empty id list.
		if (schemeIds.size() == 0 && (null == paramMap || null == paramMap.get("ismustinput"))) {
			return;
		}

		QFilter qfilter = new QFilter("id", "in", schemeIds);
		showParameter.getListFilterParameter().setFilter(qfilter);

		String orderBy = context.getOrderBy().length() > 0 ? context.getOrderBy()
				: "createtime desc,number";
		showParameter.getListFilterParameter().setOrderBy(orderBy);
	}

	/**
	 * 获取所有满足抽取条件的专家
	 * @param projectObj
	 * @param number
	 * @param paramMap
	 * @return 满足条件的ID列表
	 */
	public static List<Long> getAllExpertIds(DynamicObject projectObj, String number, Map<String, Object> paramMap) {
		// Builds the same context as the F7 filter does, but returns the ids instead of applying
		// them to a list.
		ExpertContext context = new ExpertContext();
		context.setProjectObj(projectObj);
		if (null != paramMap) {
			context.setParamMap(paramMap);
		}
		context.setNumber(number);
		return SchemeFilterUtils.getAllSchemeIds(context);
	}

	/**
	 * 获取选择参数日期
	 * @param context
	 * @param fieldName
	 * @param defaultValue
	 * @return 参数中的日期，不存在时返回默认值
	 */
	public static Date getDateFromContext(ExpertContext context, String fieldName, Date defaultValue) {
		// A stored value must be a Date for the cast to succeed; a missing key gives the default.
		Object dateObj = context.getParamMap().get(fieldName);
		if (null != dateObj) {
			return (Date) dateObj;
		}

		return defaultValue;
	}
}
