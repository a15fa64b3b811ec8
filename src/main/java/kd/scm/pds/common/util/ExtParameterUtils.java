package kd.scm.pds.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.entity.PdsObjectPools;

/**
 * 扩展参数值获取
 */
public class ExtParameterUtils {

	/**
	 *  扩展参数获取方法（会缓存到同一次请求上下文中）
	 * @param entityName 单据标识
	 * @param id 业务主键
	 * @param paramName 参数编号
	 * @param defaultValue 默认值
	 * @param projectId 专案id
	 * @return Object 扩展参数值
	 */
	public static Object getExtParameterValueById(String entityName, long id, String paramName,Object defaultValue,long projectId) {
		// 获取本次请求缓存中数据
		String poolKey = PdsCommonUtils.buildString(RequestContext.get().getAccountId(), '|', entityName, '_', id);
		// 查找对象池是否存在值
		Map<String, String> paramMap = PdsObjectPools.getCache().getAll(poolKey);
		Object valueObj = null;
		// Lookup order is: cached project value, project extension parameter, cached global value,
		// the bill's parameter rows, then defaultValue. The pool key includes the account id, so
		// different accounts never share entries.
		if (null != paramMap && paramMap.size() > 0) {
			// 先查找专案是否有对应值
			valueObj = paramMap.get(PdsCommonUtils.buildString(paramName, '_', projectId));
			if(null != valueObj) {
				// 若专案中有值，返回专案的值
				return valueObj;
			}
		}
		// 获取专案上的值
		valueObj = getExtParameterObjByExtendParam(paramName, projectId);
		// A project's own value is cached under its project key, where the lookup above reads it.
		String cacheKey = null == valueObj ? paramName : PdsCommonUtils.buildString(paramName, '_', projectId);
		if (null == valueObj && null != paramMap) {
			// 若专案中无值，再查找是否有全局值
			valueObj = paramMap.get(paramName);
			if(null != valueObj) {
				// 若全局有值，返回全局值
				return valueObj;
			}
		}
		// Only null falls through to the bill, so a blank project value is returned as is.
		if(null == valueObj){
			// 获取单据视图对象
			DynamicObject extParameterObj = getExtParameterObjById(entityName, id);
			// 从视图对象中获取值
			valueObj = getExtParameterValue(extParameterObj, paramName, defaultValue);
		}
		// 值不为空时放入本次请求缓存中
		if(null != valueObj) {
			if (null == paramMap) {
				paramMap = new HashMap<>(8);
			}
			// Values are cached as strings. A later call in the same request may return a String
			// where the first call returned another type. A non-null defaultValue is cached too.
			paramMap.put(cacheKey, valueObj.toString());
			PdsObjectPools.getCache().put(poolKey, paramMap);
		}
		return valueObj;
	}

	/**
	 *  扩展参数获取方法（扩展参数对象会缓存到对象池中）
	 * @param entityName 单据标识
	 * @param number 单据编码
	 * @param paramName 参数编号
	 * @param defaultValue 默认值
	 * @return Object 扩展参数值
	 */
	public static Object getExtParameterValueByNumber(String entityName, String number, String paramName,Object defaultValue) {
		DynamicObject extParameterObj = getExtParameterObjByNumber(entityName, number);
		return getExtParameterValue(extParameterObj, paramName, defaultValue);
	}

	/**
	 *  扩展参数获取方法（扩展参数对象会缓存到对象池中）
	 * @param entityName 单据标识
	 * @param pluginname 插件唯一标识
	 * @param paramName 参数编号
	 * @param defaultValue 默认值
	 * @return Object 扩展参数值
	 */
	public static Object getExtParameterValueByPluginname(String entityName, String pluginname, String paramName,Object defaultValue) {
		DynamicObject extParameterObj = getExtParameterObjByPluginname(entityName, pluginname);
		return getExtParameterValue(extParameterObj, paramName, defaultValue);
	}

	/**
	 *  从给定的扩展参数对象获取值
	 * @param extParameterObj 扩展参数对象
	 * @param paramName 参数编号
	 * @param defaultValue 默认值
	 * @return Object 扩展参数值
	 */
	public static Object getExtParameterValueByObj(DynamicObject extParameterObj, String paramName,Object defaultValue) {
		return getExtParameterValue(extParameterObj, paramName, defaultValue);
	}

	/**
	 *  获取扩展参数对象（会缓存到对象池中）
	 * @param entityName 单据标识
	 * @param id 业务主键
	 * @return DynamicObject 扩展参数对象
	 */
	public static DynamicObject getExtParameterObjById(String entityName, long id) {
		String key = entityName + "|" + String.valueOf(id);
		QFilter qfilter = new QFilter("id", "=", id);
		return getExtParameterObj(entityName,key,qfilter);
	}

	/**
	 *  获取扩展参数对象（会缓存到对象池中）
	 * @param entityName 单据标识
	 * @param number 单据编码
	 * @return DynamicObject 扩展参数对象
	 */
	public static DynamicObject getExtParameterObjByNumber(String entityName, String number) {
		String key = entityName + "|" + number;
		QFilter qfilter = new QFilter("number", "=", number);
		return getExtParameterObj(entityName,key,qfilter);
	}

	/**
	 *  获取扩展参数对象（会缓存到对象池中）
	 * @param entityName 单据标识
	 * @param pluginname 插件唯一标识
	 * @return DynamicObject 扩展参数对象
	 */
	public static DynamicObject getExtParameterObjByPluginname(String entityName, String pluginname) {
		QFilter qfilter = new QFilter("pluginname", "=", pluginname);
		String key = PdsCommonUtils.buildString(entityName, "_", pluginname);
		return getExtParameterObj(entityName,key,qfilter);
	}

	/**
	 * 获取扩展参数对象并缓存对象池
	 */
	private static DynamicObject getExtParameterObj(String entityName, String key, QFilter qfilter) {
		// 获取对象池数据
		DynamicObject extParameterObj = (DynamicObject) PdsObjectPools.getInstance(key);
		// A record that is not found is not pooled, so each call for it queries again.
		if(null == extParameterObj){
			// 查询扩展参数信息
			extParameterObj = QueryServiceHelper.queryOne(entityName, "id", qfilter.toArray());
			if(null != extParameterObj) {
				// 加载扩展参数单据视图对象
				long id = extParameterObj.getLong("id");
				extParameterObj = BusinessDataServiceHelper.loadSingle(id, entityName);
				// 将扩展参数单据视图放入对象池
				PdsObjectPools.putInstance(key, extParameterObj);
			}
		}
		return extParameterObj;
	}

	/**
	 * 从扩展参数对象获取值
	 */
	private static Object getExtParameterValue(DynamicObject extParameterObj, String paramName,Object defaultValue) {
		// 默认值
		Object paramValue = defaultValue;
		if(null != extParameterObj) {
			// 取值
			DynamicObjectCollection rows = extParameterObj.getDynamicObjectCollection("entryentity_para");
			if (null != rows && rows.size() > 0) {
				// The first row whose parameter number matches wins, and later duplicates are
				// ignored.
				Optional<DynamicObject> optimalObj = rows.stream().filter(e -> Objects.equals(e.getString("parameter.number"), paramName)).findFirst();
				if (optimalObj.isPresent()) {
					// 检查值是否存在
					Object paramVauleObj = optimalObj.get().get("paramvalue");
					// A blank value keeps defaultValue, so an empty setting counts as unset.
					if (StringUtils.isNotBlank(paramVauleObj)) {
						paramValue = paramVauleObj;
					}
				}
			}
		}
		return paramValue;
	}


	/**
	 * 转换为boolean，默认false
	 */
	public static boolean convertToBoolen(Object previousObj) {
		if (previousObj instanceof Boolean) {
			return (Boolean) previousObj;
		}
		// Matching is exact and case-sensitive: "TRUE" or "Y" give false. Null becomes "null" and
		// also gives false.
		if (Objects.equals(String.valueOf(previousObj), "1") || Objects.equals(String.valueOf(previousObj), "true")) {
			return true;
		}
		return false;
	}

	/**
	 * 从扩展参数获取值
	 * @param paramName 参数编号
	 * @param projectId 专案id
	 * @return Object
	 */
	public static Object getExtParameterObjByExtendParam(String paramName,long projectId) {
		// 0 means no project, so no query is made.
		if(projectId == 0) {
			return null;
		}
		QFilter qfilter = new QFilter("project", "=", projectId);
		qfilter.and("parameter.number", "=", paramName);
		DynamicObject extObj = QueryServiceHelper.queryOne("src_extendparam", "paramvalue", qfilter.toArray());
		if(null == extObj) {
			return null;
		}
		return extObj.get("paramvalue");
	}
}
