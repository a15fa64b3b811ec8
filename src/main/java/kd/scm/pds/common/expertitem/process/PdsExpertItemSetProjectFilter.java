/*
 * Extension handler for the project F7 selector. It limits the list to projects that appear in
 * src_memberclarify records whose bidder is the selected expert's user, and it cancels the
 * selection with a tip when no expert has been chosen yet.
 */
package kd.scm.pds.common.expertitem.process;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 过滤开标评标项目
 *
 */
public class PdsExpertItemSetProjectFilter implements IExtPluginHandler{
	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		setProjectFilter(context);
	}
	
	/**
	 * 只允许选择专家在澄清记录中参与过的寻源项目
	 */
	public void setProjectFilter(ExtPluginContext context) {
		Object expertObj = context.getView().getModel().getValue("expert");
		if(null==expertObj) {
			context.getView().showTipNotification(ResManager.loadKDString("请先选择专家，再选择专家参与的寻源项目。","PdsExpertItemSetProjectFilter_0", "scm-pds-common", new Object[0]));
			// Cancelling the F7 event stops the selector from opening. An expert is required first
			// because its user id drives the filter.
			context.getBeforeF7SelectEvent().setCancel(true);
			return;
		}
		QFilter qfilter = new QFilter("bidder", "=", ((DynamicObject)expertObj).getLong("user.id"));
		// The condition project > 0 drops clarification records that have no project.
		qfilter.and("project", ">", 0L);
		DynamicObjectCollection rows = QueryServiceHelper.query("src_memberclarify", "project.id", qfilter.toArray());
		Set<Long> projectIds = rows.stream().map(e->e.getLong("project.id")).collect(Collectors.toSet());
		QFilter projectFilter=new QFilter("id","in",projectIds);
		ListShowParameter showParameter = (ListShowParameter) context.getBeforeF7SelectEvent().getFormShowParameter();
		// The filter is set on the selector's list filter parameter. An expert with no
		// clarification records gives an empty id set.
		showParameter.getListFilterParameter().setFilter(projectFilter);
	}
}
