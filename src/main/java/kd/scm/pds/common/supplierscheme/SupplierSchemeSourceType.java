/*
 * Builds a supplier-scheme filter that matches suppliers by the sourcing type set on the project
 * bill in the context. It returns that filter with a localized description through getQFilterMap.
 * It returns null when the context has no project or the project has no sourcing type.
 */
package kd.scm.pds.common.supplierscheme;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extfilter.ExtFilterUtils;

/**
 * Description: 供应商方案条件，按项目的寻源方式过滤
 */
public class SupplierSchemeSourceType implements ISupplierScheme {
	private static final long serialVersionUID = 1L;

	@Override
	public Map<String, Object> getQFilter(SupplierSchemeContext context) {
		//1. 获取项目的单据对象
		DynamicObject projectObj = context.getProjectObj();
		if (projectObj == null) {
			return null;
		}

		//2. 获取寻源方式
		DynamicObject sourceTypeObj = ExtFilterUtils.getBaseObjFromBillObj(projectObj, "sourcetype");
		if (sourceTypeObj == null) {
			return null;
		}

		//3. 拼装过滤条件和描述
		QFilter qfilter = ExtFilterUtils.getMultiBaseDataFilter("sourcetype", SrmCommonUtil.getPkValue(sourceTypeObj));
		StringBuilder description = new StringBuilder(ResManager.loadKDString("寻源方式为：",
				"SupplierSchemeSourceType_0", "scm-pds-common", new Object[0]))
				.append(sourceTypeObj.getString("name"));
		return getQFilterMap(qfilter,description);
	}
}
