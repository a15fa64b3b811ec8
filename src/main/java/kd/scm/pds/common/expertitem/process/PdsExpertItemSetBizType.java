/*
 * Extension handler that sets the header biztype multi-basedata field to the union of the biztype
 * values of all given rows, and clears it when there are no rows.
 */
package kd.scm.pds.common.expertitem.process;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.MultiBasedataUtils;

/**
 * 根据专家库专家类别分录，主要是设置参与业务范围，并且专家参与业务范围要取专家库专家类别分录中选择业务范围的并集
 *
 */
public class PdsExpertItemSetBizType implements IExtPluginHandler{	
	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		setBizType(context);
	}
	
	/*
	 * 根据专家库专家类别分录，主要是设置参与业务范围，并且专家参与业务范围要取专家库专家类别分录中选择业务范围的并集
	 */
	public void setBizType(ExtPluginContext context) {
		DynamicObject[] rows = context.getRows();
		if(null==rows || rows.length==0) {
			context.getView().getModel().setValue("biztype", null);//设置专家参与业务范围为空
			return;
		}
		
		// A set merges ids shared by several rows, so rows with {1,2} and {2,3} give {1,2,3}.
		Set<Long> bizTypeSet = new HashSet<Long>();
		for(DynamicObject row:rows) {
			//设置专家对应参与业务范围到容器中
			bizTypeSet.addAll(MultiBasedataUtils.getBasedataIdSet(row, "biztype"));
		}
		//设置专家参与业务范围
		MultiBasedataUtils.setMultiBasedataForModel(context.getView().getModel(), bizTypeSet,
		            "biztype");
	}	
}
