/*
 * Picks the document filter scheme and base type for a form view. getDocFilterObj reads the parent
 * view's entity id and, only for src_scoreassist, adds a base type that getBaseTypeForFilter picks
 * from the set built by getBaseTypeSet; getAllowDocTypeSet then reads allowed types from the
 * chosen scheme.
 */
package kd.scm.pds.common.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;

/**
 * 
 * @ClassName: PdsBidDocUtils
 * @Description: 文档制作工具类
 */
public class PdsBidDocUtils {
	
	public static DynamicObject getDocFilterObj(IFormView view, DynamicObject projectObj) {
		// The entity id comes from the parent view, so the view must have one.
		String entityName = view.getParentView().getEntityId();
		Map<String, Object> paramMap = new HashMap<>(8);
		paramMap.put("entitykey", entityName);
		// 如果基准类型的值不仅包括2供应商所投项目，还需要修改该值再传入
		if("src_scoreassist".equals(entityName)) {
			String baseType = getBaseTypeForFilter(view);
			paramMap.put("basetype", baseType);
		}
		// 返回一个过滤单据对象
		// pds_docfilter:单据名称，过滤方案配置
		// pds_docfilter_filter:过滤条件配置中过滤条件的标识
		return SchemeFilterUtils.getFirstSchemeByBizObject(entityName, projectObj, 
					"pds_docfilter", "pds_docfilter_filter", paramMap);
	}

	public static Set<String> getAllowDocTypeSet(DynamicObject filterObj) {
		// Returns null, not an empty set, when there is no filter object or no packfiletype value.
		if(null != filterObj && null != filterObj.get("packfiletype")) {
			return PdsCommonUtils.getMulComboFieldValue(filterObj, "packfiletype");
		} else {
			return null;
		}
	}

	public static String getBaseTypeForFilter(IFormView view) {
		Set<String> baseTypeSet = getBaseTypeSet(view);
		if(null == baseTypeSet || baseTypeSet.size() ==0) {
			return null;
		}
		// Checks run in fixed priority and the first match wins: codes 1 and 3 give 9, code 2
		// alone gives 2, code 2 with any other code gives 6, and the default set 1, 2, 3, 6 also
		// gives 6.
		if(baseTypeSet.contains("4")) {// 专家自评
			return "4";
		} else if(baseTypeSet.contains("7")) {// 客户确认报告
			return "7";
		} else if((baseTypeSet.size() > 1 && baseTypeSet.contains("2")) // 包含招标文件
				||baseTypeSet.contains("5")) {// 答疑、补遗
			return "6";
		} else if(baseTypeSet.contains("1")
					&& baseTypeSet.contains("3")) {
			return "9";
		} else if(baseTypeSet.contains("1")) {// 标段下有供应商报价
			return "1";
		} else if(baseTypeSet.contains("2")) {// 供应商所投项目
			return "2";
		} else if(baseTypeSet.contains("3")) {// 采购目录下存在供应商或物料
			return "3";
		} else {
			return null;
		}
	}
	
	public static Set<String> getBaseTypeSet(IFormView view) {
	    Set<String> baseTypeSet = new HashSet<>(4);
	    Object baseType = PdsCommonUtils.getCustomParamValue(view, "basetype");
	    // 参数没映射，取上一层
	    if(null == baseType && null != view.getParentView()) {
	        baseType = PdsCommonUtils.getCustomParamValue(view.getParentView(), "basetype");
	    }
	    // 基准类型为null时，全部单据都显示
	    if(null == baseType) {
	        baseTypeSet.add("1");
            baseTypeSet.add("2");
            baseTypeSet.add("3");
            // 答疑文件和澄清文件都显示
            baseTypeSet.add("6");
	    } else if(baseType instanceof List) {
	        baseTypeSet.addAll((List<String>)baseType);
	    } else if(baseType instanceof Set) {
	        baseTypeSet.addAll((Set<String>)baseType);
	    } else {
	        baseTypeSet.add(baseType.toString());
	    }
	    return baseTypeSet;
	}
}
