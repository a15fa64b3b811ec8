/*
 * Static helpers that look up extension plugins through ExtPluginFactory by the simple name of
 * their interface and apply them to a SupplierContext, marking the context failed with
 * setSucced(false) when none is registered. The other helpers show or hide the query condition
 * controls of four supplier data types on the form view.
 */
package kd.scm.pds.common.selecttool;

import java.util.List;

import kd.bos.form.IFormView;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.PdsMetadataUtil;

public class PdsSelectUtils {

	/**
	 * Each call asks the factory for a SupplierContext instance registered under that class's
	 * simple and full name.
	 */
	public static SupplierContext getContextInstance() {
		return (SupplierContext) ExtPluginFactory.getInstance().getExtPluginInstance(SupplierContext.class.getSimpleName(),
				SupplierContext.class.getName());
	}

	// 初始化设置initModel，主要是设置寻源项目和其他参数
	public static void initModel(SupplierContext context) {
		@SuppressWarnings("unchecked")
		IPdsInitModel<SupplierContext> initModel = (IPdsInitModel<SupplierContext>) ExtPluginFactory.getInstance()
				.getExtPluginInstance(IPdsInitModel.class.getSimpleName());
		if (initModel == null) {
			context.setSucced(false);
			return;
		}
		// After the plugin runs, the context is also marked failed when it still has no project
		// object.
		initModel.initModel(context);
		if (context.getProjectObj() == null) {
			context.setSucced(false);
		}
	}

	// 设置initContext方法，初始化上下文数据
	public static void initContext(SupplierContext context) {
		@SuppressWarnings("unchecked")
		IPdsInitContext<SupplierContext> initContext = (IPdsInitContext<SupplierContext>) ExtPluginFactory.getInstance()
				.getExtPluginInstance(IPdsInitContext.class.getSimpleName());
		if (initContext == null) {
			context.setSucced(false);
			return;
		}
		initContext.initContext(context);
	}

	// 设置扩展数据支持
	@SuppressWarnings("unchecked")
	public static void initExtData(SupplierContext context) {
		IPdsInitExtData<SupplierContext> extData = (IPdsInitExtData<SupplierContext>) ExtPluginFactory.getInstance()
				.getExtPluginInstance(IPdsInitExtData.class.getSimpleName());
		if (extData == null) {
			context.setSucced(false);
			return;
		}
		// The plugin is stored on the context rather than run here.
		context.setExtData(extData);
	}

	// 数据获取处理方法
	public static void returnData(SupplierContext context) {
		List<IPdsReturnData<SupplierContext>> returnDatas = ExtPluginFactory.getInstance()
				.getExtPluginInstances(IPdsReturnData.class.getSimpleName());
		if (returnDatas == null || returnDatas.size() == 0) {
			context.setSucced(false);
			return;
		}
		// Every registered plugin runs in the order the factory returns them; a non-empty list
		// does not reset the success flag.
		for (IPdsReturnData<SupplierContext> returnData : returnDatas) {
			returnData.returnData(context);
		}
	}

	// 设置查询条件是否可见
	public static void setQueryConditionVisible(IFormView view, Boolean isVisible) {
		// Covers the four data types that have query condition areas; for each, the control named
		// by the type and the one named "condition_" plus the type are toggled, and then each
		// field inside its "condition_" container.
		setQueryConditionVisible(view, "bd_supplier", isVisible);
		setQueryConditionVisible(view, "srm_supplier", isVisible);
		setQueryConditionVisible(view, "srm_supcategory", isVisible);
		setQueryConditionVisible(view, "srm_scorerpt", isVisible);
		setQueryConditionPropertiesVisible(view, "condition_bd_supplier", isVisible);
		setQueryConditionPropertiesVisible(view, "condition_srm_supplier", isVisible);
		setQueryConditionPropertiesVisible(view, "condition_srm_supcategory", isVisible);
		setQueryConditionPropertiesVisible(view, "condition_srm_scorerpt", isVisible);
	}

	public static void setQueryConditionVisible(IFormView view, String baseDataType, Boolean isVisible) {
		view.setVisible(isVisible, new String[] { baseDataType });
		view.setVisible(isVisible, new String[] { "condition_" + baseDataType });
	}

	public static void setQueryConditionPropertiesVisible(IFormView view, String containerName, Boolean isVisible) {
		// Field names inside the container are read from the "pds_invitehelper" form metadata, so
		// controls added to that container are toggled as well.
		List<String> properties = PdsMetadataUtil.getContainerProperties("pds_invitehelper", containerName);
		for (String property : properties) {
			view.setVisible(isVisible, new String[] { property });
		}
	}

}
