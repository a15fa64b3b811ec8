/*
 * List plugin for expert participation items whose behaviour switches on the isselfhelp custom
 * parameter. In self-service mode, opening is refused unless the current user is linked to an
 * audited src_expert record, and the list shows only items whose expert belongs to that user.
 * Otherwise the list shows items that are not self-service, plus self-service items whose
 * billstatus is at least B.
 */
package kd.scm.pds.common.expertitem;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 专家参与项 列表插件
 *
 */
public class PdsExpertItemList extends AbstractListPlugin {	
	@Override   
	public void preOpenForm(PreOpenFormEventArgs evt) {
		super.preOpenForm(evt);				
		boolean isSelfHelp = PdsCommonUtils.object2Boolean(evt.getFormShowParameter().getCustomParams().get("isselfhelp"));
		if(isSelfHelp) {//如果专家库主动申报操作，判断当前用户是否为专家,否则不让打开
			QFilter qfilter = new QFilter("user", "=", RequestContext.get().getCurrUserId());
			qfilter.and("status", "in", PdsCommonUtils.buildSet(BillStatusEnum.AUDIT.getVal()));
			// exists only needs one match, so any audited expert record for the user lets the form
			// open.
			if(!QueryServiceHelper.exists("src_expert", qfilter.toArray())) {
				evt.setCancel(true);
				evt.setCancelMessage(ResManager.loadKDString("您不是专家库的专家，无法进行此操作。","PdsExpertItemList_0", "scm-pds-common", new Object[0]));
			}
		}
	}
	
	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);		
		List<QFilter> qFilters = e.getQFilters();
		boolean isselfhelp =  PdsCommonUtils.object2Boolean(PdsCommonUtils.getCustomParamValue(getView(), "isselfhelp"));
		if(isselfhelp) {//专家库主动申报 - 只显示当前用户的专家参与项
			QFilter userFilter = new QFilter("expert.user", "=", RequestContext.get().getCurrUserId());
			qFilters.add(userFilter);			
		}else {//显示非主动申报的单据，以及已提交的主动申报单据
			QFilter billFilter = new QFilter("isselfhelp", "=", "0");
			// billstatus is compared as a string, so values that sort at or after "B" pass and
			// earlier ones such as "A" are hidden from this view.
			QFilter billFilter2 = new QFilter("isselfhelp", "=", "1").and("billstatus", ">=", "B");
			qFilters.add(billFilter.or(billFilter2));
		}		
	}
}
