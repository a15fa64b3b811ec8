/*
 * Sets up F7 lookups in the document editing tool before they open, chosen by the field being
 * selected. Bid document lookups are limited to the current project and the current user's own
 * files, template lookups get a template type parameter, and other fields are left alone.
 */
package kd.scm.pds.common.biddoctool;

import kd.bos.context.RequestContext;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * 项目公共--文档编制工具--F7前置
 * 
 *
 */
public class PdsDocToolBeforeF7Select implements IPdsDocToolHandler {
	private static final long serialVersionUID = 1L;

	@Override
	public void process(PdsDocToolContext context) {

		setF7Filter(context);
		
	}
	

	/**
	 * 设置F7过滤条件
	 * @param context
	 */
	protected void setF7Filter(PdsDocToolContext context) {

		IDataModel model = context.getView().getModel();
		BeforeF7SelectEvent evt = context.getBeforef7evt();
		// The cast assumes the F7 opens as a list, whose filter and custom params are set below.
		ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
		String fieldKey = evt.getProperty().getName();
		switch (fieldKey) {
			case "biddoc":
				// 标书文件（当前项目）
				QFilter qfilter = new QFilter("project", "=", model.getDataEntity().getLong("project.id"));

				// 当前用户标书
				qfilter.and("creator", "=", RequestContext.get().getCurrUserId());
				showParameter.getListFilterParameter().setFilter(qfilter);

				break;
			case "biddoctpl":// 标书模板
				// 标书模板（按上级页面所属应用区分模板类型）
				String prefix = context.getView().getParentView() == null ? "" :
						context.getView().getParentView().getParentView().getEntityId().substring(0, 3);
				// The prefix is the first three letters of the grandparent view's entity id; pds
				// or src give type 4, and anything else, including no parent view, gives 5.
				if ("pds".equals(prefix) || "src".equals(prefix)) {
					showParameter.getCustomParams().put("tpltype", "4");
				} else {
					showParameter.getCustomParams().put("tpltype", "5");
				}
				break;
			default:
				break;
		}
	}
}
