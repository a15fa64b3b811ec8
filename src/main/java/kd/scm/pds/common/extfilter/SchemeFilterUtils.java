/*
 * Finds which scheme records satisfy an extension filter configured in pds_extfilter, identified
 * by its number, for a given project or bill, and applies the answer to forms. The entry points
 * build an ExtFilterContext and call getSchemeQFilter. That method assembles the filter from the
 * configured grid, optional field matching against the business object, and the configured
 * plugins. getAllSchemes or a direct query then fetches the candidates, ordered by the configured
 * order or by "matchfield desc,number", and the first row is treated as the best match. Returned
 * ids come from the filter field, which is "id" unless a filterfield parameter names another base
 * data field.
 */
package kd.scm.pds.common.extfilter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
* 名称：SchemeFilterUtils
* 描述：自定义方案过滤器工具类
*/
public class SchemeFilterUtils {
	
	/**
	 * 根据业务对象获取当当前方案id
	 * @param entityName  1.业务对象，2.方案实体
	 * @param projectObj
	 * @param schemeName
	 * @param number
	 * @param paramMap
	 * @return
	 */
	public static long getFirstSchemeIdByBizObject(String entityName,DynamicObject projectObj,String schemeName,String number,
			Map<String,Object> paramMap) {
		// Unlike the other lookups, this one queries the entity named by schemeName instead of the
		// configured entitykey. It narrows the result to schemes whose bizobject number equals
		// entityName, and returns 0 when there is no filter or no match.
		ExtFilterContext context=new ExtFilterContext();
		context.setProjectObj(projectObj);
		if(null!=paramMap)
			context.setParamMap(paramMap);
		context.setNumber(number);
		getSchemeQFilter(context);
		QFilter qfilter=context.getQfilter();
		// A null filter means the filter could not be built, for example because a plugin cleared
		// the success flag, so no scheme is chosen.
		if(null==qfilter)
			return 0L;
		if(null!=entityName)
			qfilter.and("bizobject.number","=",entityName);
		// Read after getSchemeQFilter has set orderBy. When it is empty, the highest matchfield
		// comes first and ties are broken by ascending number.
		String orderBy;
		if(context.getOrderBy().length()>0)
			orderBy=context.getOrderBy();
		else
			orderBy="matchfield desc,number";
		DynamicObjectCollection rows= QueryServiceHelper.query(schemeName,getFilterField(context)+","+"number"+","+"matchfield",qfilter.toArray()
				,orderBy);
		if(null==rows||rows.size()==0)
			return 0L;
		return rows.get(0).getLong(getFilterField(context));
	}
	
	
	public static DynamicObject getFirstSchemeByBizObject(String entityName,DynamicObject projectObj,String schemeName,String number,
			Map<String,Object> paramMap) {
		// Makes the same selection as getFirstSchemeIdByBizObject, but loads the first scheme as a
		// full object with all its fields, or returns null.
		ExtFilterContext context=new ExtFilterContext();
		context.setProjectObj(projectObj);
		if(null!=paramMap)
			context.setParamMap(paramMap);
		context.setNumber(number);
		getSchemeQFilter(context);
		QFilter qfilter=context.getQfilter();
		if(null==qfilter)
			return null;
		if(null!=entityName)
			qfilter.and("bizobject.number","=",entityName);
		String orderBy;
		if(context.getOrderBy().length()>0)
			orderBy=context.getOrderBy();
		else
			orderBy="matchfield desc,number";
		String selectFields=DynamicObjectUtil.getSelectfields(schemeName,false);
		DynamicObject[] rows=BusinessDataServiceHelper.load(schemeName,selectFields,qfilter.toArray(),orderBy);
		if(null==rows||rows.length==0)
			return null;
		return rows[0];
	}
	
	/**
	 * 根据方案编码，获取当前方案id
	 * @param projectObj
	 * @param number
	 * @return
	 */
	public static long getFirstSchemeId(DynamicObject projectObj,String number,Map<String,Object> paramMap) {
		ExtFilterContext context=new ExtFilterContext();
		context.setProjectObj(projectObj);
		// The project object also serves as the bill object, so plugins reading either one see the
		// same record.
		context.setBillObj(projectObj);
		if(null!=paramMap)
			context.setParamMap(paramMap);
		context.setNumber(number);
		return getFirstSchemeId(context);
	}
	
	/**
	 * 根据方案编码，获取当前方案id
	 * @param context
	 * @return
	 */
	public static long getFirstSchemeId(ExtFilterContext context) {
		// The first row of getAllSchemes is the best match. The result is 0 when nothing matches
		// or the filter was dropped.
		getSchemeQFilter(context);
		DynamicObjectCollection rows=getAllSchemes(context);
		if(null==rows|| rows.size()==0)
			return 0;
		return rows.get(0).getLong(getFilterField(context));
	}
	
	
	
	/**
	 * 根据方案编码，获取所有方案id,适用于多选基础资料
	 * @param projectObj
	 * @param number
	 * @param paramMap
	 * @return
	 */
	public static List<Long> getAllSchemeIds(DynamicObject projectObj,String number,Map<String,Object> paramMap) {
		ExtFilterContext context=new ExtFilterContext();
		context.setProjectObj(projectObj);
		if(null!=paramMap)
			context.setParamMap(paramMap);
		context.setNumber(number);
		return getAllSchemeIds(context);
	}
	
	
	
	/**
	 * 根据方案编码，获取所有方案id,适用于多选基础资料
	 * @param context
	 * @return
	 */
	public static List<Long> getAllSchemeIds(ExtFilterContext context) {
		getSchemeQFilter(context);
		DynamicObjectCollection rows=getAllSchemes(context);
		// Collections.emptyList is immutable, so callers must not add to this result.
		if(null==rows|| rows.size()==0)
			return Collections.emptyList();
		String filterField=getFilterField(context);
		@SuppressWarnings("unchecked")
		List<Long> schemeIds=rows.stream().map(e->e.getLong(filterField)).collect(Collectors.toList());
		return schemeIds;
	}
	
	
	/**
	 * 设置方案字段默认值
	 * @param view
	 * @param projectObj
	 * @param number 方案扩展过滤器编码
	 * @param schemeField 方案字段
	 * @param paramMap
	 */
	public static void setSchemeDefaultValue(IFormView view,DynamicObject projectObj,String number,String schemeField,Map<String,Object> paramMap) {
		ExtFilterContext context=new ExtFilterContext();
		context.setView(view);
		context.setProjectObj(projectObj);
		if(null!=paramMap)
			context.setParamMap(paramMap);
		context.setNumber(number);
		context.setSchemeField(schemeField);
		setSchemeDefaultValue(context);
	}
	
	/**
	 * 设置方案字段默认值
	 * @param context
	 */
	public static void setSchemeDefaultValue(ExtFilterContext context) {
		// Example: with candidate ids 5 and 7 in that order, a current value of 7 is kept, while 0
		// or 9 is replaced by 5.
		getSchemeQFilter(context);
		DynamicObjectCollection rows=getAllSchemes(context);
		if(null!=rows&&rows.size()!=0&&null!=context.getView())
		{
			long firstSchemeId=rows.get(0).getLong(getFilterField(context));
			long schemeId=SrmCommonUtil.getPkValue(context.getView().getModel().getDataEntity().getDynamicObject(context.getSchemeField()));
			//如果当前数据为空、或者不在列表内,则设置为默认
			if(schemeId==0L) {
				context.getView().getModel().setValue(context.getSchemeField(),firstSchemeId);
			}else {
				boolean match=rows.stream().anyMatch(row->schemeId==row.getLong(getFilterField(context)));
				if(!match)
					context.getView().getModel().setValue(context.getSchemeField(),firstSchemeId);
			}
			return;
		}

		// With no candidates, the field is cleared only when paramMap holds ismustinput as Boolean
		// true. Any other type under that key fails the cast.
		if(null==context.getView())
			return;
		if(null!=context.getParamMap()&&null!=context.getParamMap().get("ismustinput")&&(Boolean)context.getParamMap().get("ismustinput"))
			context.getView().getModel().setValue(context.getSchemeField(),null);
	}
	
	
	/**
	 * 设置方案字段F7过滤条件
	 * @param evt
	 * @param projectObj
	 * @param number
	 * @param paramMap
	 */
	public static void setSchemeF7Filter(BeforeF7SelectEvent evt,DynamicObject projectObj,String number,Map<String,Object> paramMap) {
		ListShowParameter showParameter=(ListShowParameter)evt.getFormShowParameter();

		//根据方案过滤插件，获取过滤的方案id
		ExtFilterContext context=new ExtFilterContext();
		context.setProjectObj(projectObj);
		if(null!=paramMap)
			context.setParamMap(paramMap);
		context.setNumber(number);
		List<Long> schemeIds=getAllSchemeIds(context);
		// Without candidates, the F7 list stays unfiltered unless paramMap holds an ismustinput
		// key. When the key is present, whatever its value, the list is filtered to an empty id
		// set.
		if(schemeIds.size()==0&&(null==paramMap||null==paramMap.get("ismustinput")))
			return;
		QFilter qfilter=new QFilter("id","in",schemeIds);
		showParameter.getListFilterParameter().setFilter(qfilter);
		if(null!=paramMap)
		{
			// The scheme type is handed to the list form as a custom parameter.
			showParameter.getCustomParams().put("schemetype", paramMap.get("schemetype"));
		}

		String orderBy;
		if(context.getOrderBy().length()>0)
			orderBy=context.getOrderBy();
		else
			orderBy="matchfield desc,number";
		// Applies the same order that the id lookups use.
		showParameter.getListFilterParameter().setOrderBy(orderBy);
	}
	
	
	
	/**
	 * Loads the configuration by number and copies its filter, description, order, entity type and
	 * filter field into the context. It then adds field matching against the project when the
	 * configuration names a bizobject, and finally runs each plugin, in entry order, on the same
	 * context. Plugins run last, so they see and can change the filter built from the grid and the
	 * field matching. A plugin that clears the success flag makes the final filter null.
	 */
	public static void getSchemeQFilter(ExtFilterContext context) {
		Map<String,Object> qfilterMap=FilterGridUtils.getQFilter("pds_extfilter",context.getNumber());
		context.setQfilter((QFilter)qfilterMap.get("qfilter"));
		if(!StringUtils.isBlank(qfilterMap.get("description")))
			context.setDescription(new StringBuilder(qfilterMap.get("description").toString()));
		context.setOrderBy(PdsCommonUtils.object2String(qfilterMap.get("orderby"),""));
		if(null!=qfilterMap.get("entitykey"))
			context.setBaseDataType(qfilterMap.get("entitykey").toString());
		if(!StringUtils.isBlank(qfilterMap.get("filterfield")))
			context.getParamMap().put("filterfield", qfilterMap.get("filterfield"));
		//处理业务对象字段过滤
		if(null!=qfilterMap.get("bizobject")&&null!=context.getProjectObj()) {
			// The configuration record is loaded again by its billid to read its field-match
			// settings.
			DynamicObject extFilterObj=BusinessDataServiceHelper.loadSingle(PdsCommonUtils.object2Long(qfilterMap.get("billid")),"pds_extfilter");
			ExtFilterUtils.getFieldMatchQFilter(context, extFilterObj, context.getProjectObj());
		}
		List<IExtFilterPlugin> extFilters=ExtFilterFactory.getInstance().getExtFilterInstance("pds_extfilter",context.getNumber());
		if(null!=extFilters&&extFilters.size()>0) {
			for(IExtFilterPlugin extFilter:extFilters) {
				extFilter.buildQFilter(context);
			}
		}
		if(!context.isSucced())
			context.setQfilter(null);
	}
	
	/**
	 * 获取所有方案
	 * @param context
	 * @return
	 */
	public static DynamicObjectCollection getAllSchemes(ExtFilterContext context) {
		// Returns null rather than an empty collection when the filter or entity type is missing,
		// and also when no rows match.
		if(null==context.getQfilter()||null==context.getBaseDataType())
			return null;
		String orderBy;
		if(context.getOrderBy().length()>0)
			orderBy=context.getOrderBy();
		else
			orderBy="matchfield desc,number";
		// Trace with filter field "id" and the default order: "id" gains "number" and then
		// "matchfield". appendOrderByFields then finds both already present, giving
		// "id,number,matchfield".
		String selectFields=getFilterField(context);
		if(!selectFields.contains("number")&&orderBy.contains("number"))
			selectFields=selectFields+","+"number";
		if(!selectFields.contains("matchfield")&&orderBy.contains("matchfield"))
			selectFields=selectFields+","+"matchfield";
		//设置扩展过滤字段
		switch(context.getBaseDataType()) {

			// For src_projectf7 the list is reset to the filter field alone. appendOrderByFields
			// below adds the order fields back, for example "id,matchfield,number".
			case "src_projectf7":
					selectFields=getFilterField(context);
				break;
			default:
				break;
		}
		selectFields=appendOrderByFields(selectFields,orderBy);

		DynamicObjectCollection rows= QueryServiceHelper.query(context.getBaseDataType(),selectFields,context.getQfilter().toArray()
				,orderBy);
		if(null==rows||rows.size()==0)
			return null;
		return rows;
	}

	private static String appendOrderByFields(String selectFields,String orderBy){
		StringBuilder sb=new StringBuilder(selectFields);
		// Only an exact " desc" suffix is removed, so a term such as "number asc", or one with a
		// space after the comma, is appended as written.
		String[] orderBys=orderBy.split("\\,");
		List<String> fields=Arrays.asList(selectFields.split("\\,"));
		for(String field:orderBys){
			field=field.replace(" desc","");
			if(!fields.contains(field)){
				sb.append(',').append(field);
			}
		}
		return sb.toString();
	}

	/**
	 * Example: filterfield "supplier" gives "supplier.id", while a missing or blank value gives
	 * "id".
	 */
	private static String getFilterField(ExtFilterContext context) {
		String idField="id";
		if(null==context||null==context.getParamMap())
			return idField;
		Object filterField=context.getParamMap().get("filterfield");
		if(!StringUtils.isBlank(filterField))
			return getFilterField(context.getParamMap().get("filterfield"));
		return  idField;
	}
	/**
	 * 获取允许返回给前端的ID字段
	 * @param filterField
	 * @return
	 */
	private static String getFilterField(Object filterField) {
		//返回给前端的字段
		StringBuilder sb=new StringBuilder().append(filterField);
		// A value that already contains ".id" is returned unchanged.
		if(sb.toString().contains(".id"))
			return sb.toString();
		return sb.append(".id").toString();
	}

	/**
	 * 如果当前视图的主视图是供应方案结束，则询报比价和定标方案自动带出系统参数设置的方案
	 * @param view
	 * @param index
	 * @param paramMap 
	 * @param model 
	 */
	public static void autoSetScheme(IFormView view,int index, Map<String, Object> paramMap, IDataModel model) {
		IFormView parentView = view.getParentView();
		// Nothing is changed unless the parent view holds a valid bill type.
		if(!PdsCommonUtils.isValidBillType(parentView)){
			return;
		}
		DynamicObject billObj = parentView.getModel().getDataEntity();
		long sourceFlowId = SrmCommonUtil.getPkValue(billObj.getDynamicObject("srctype"));
		String scoreType = view.getModel().getDataEntity().getString("scoretype");
		boolean isAutoSetScheme = false;
		// Scoretype "1" reads isautosetscheme with a default of false. Any other value reads
		// isautosetscheme2 with a default of true. Both are read for the source flow and the
		// parent bill.
		if(scoreType.equals("1")){
			isAutoSetScheme = ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId , "isautosetscheme", false, SrmCommonUtil.getPkValue(billObj)));
		}
		else{
			isAutoSetScheme = ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId , "isautosetscheme2", true,SrmCommonUtil.getPkValue(billObj)));
		}

		if(!isAutoSetScheme){
			// With auto-setting off, the scheme of that row is cleared.
			model.setValue("scheme", null,index);
		}
		else {
			// The view's entity id doubles as the extension filter number. A result of 0, meaning
			// no match, clears the row's scheme.
			long schemeId = SchemeFilterUtils.getFirstSchemeId(billObj,view.getEntityId(), paramMap);
			if(schemeId==0L)
				model.setValue("scheme", null,index);
			else
				model.setValue("scheme", schemeId,index);
		}
	}
	
	
	/**
	 * 采购合同评标关联的方案自动带出系统参数
	 * @param view
	 * @param model
	 * @param index 
	 */
	public static void autoSetScheme(IFormView view, IDataModel model, int index) {
		IFormView parentView = view.getParentView();
		if(!PdsCommonUtils.isValidBillType(parentView)){
			return;
		}
		DynamicObject billObj = parentView.getModel().getDataEntity();
		long sourceFlowId = SrmCommonUtil.getPkValue(billObj.getDynamicObject("srctype"));
		boolean isAutoSetScheme = false;
		// src_aptitudeconfig reads isautosetscheme3 and every other entity reads isautosetscheme4,
		// both defaulting to false. No paramMap is passed to the scheme lookup.
		if(view.getEntityId().equals("src_aptitudeconfig")){
			isAutoSetScheme = ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId , "isautosetscheme3", false, SrmCommonUtil.getPkValue(billObj)));
		}
		else{
			isAutoSetScheme = ExtParameterUtils.convertToBoolen(ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, "isautosetscheme4", false,SrmCommonUtil.getPkValue(billObj)));
		}
		if(!isAutoSetScheme){
			model.setValue("scheme", null,index);
		}
		else {
			long schemeId = SchemeFilterUtils.getFirstSchemeId(billObj,view.getEntityId(), null);
			if(schemeId==0L)
				model.setValue("scheme", null,index);
			else
				model.setValue("scheme", schemeId,index);
		}
	}
	/**
	 * 获取基础资料扩展方案的过滤条件规则
	 * @param entityName
	 * @param number
	 * @param billObj
	 * @param paramMap
	 */
	public static QFilter getQFilterByExtFilterScheme(String entityName,String number,DynamicObject billObj,Map<String,Object> paramMap) {
		// Returns only the assembled filter, without running a scheme query. The result is null
		// when the configuration has no filter or a plugin cleared the success flag.
		ExtFilterContext context=new ExtFilterContext();
		context.setProjectObj(billObj);
		if(null!=paramMap)
			context.setParamMap(paramMap);
		context.setNumber(number);
		getSchemeQFilter(context);
		return context.getQfilter();
	}
}
