/*
 * Keeps suppliers already on the project out of a supplement. On the invite-supplier change form,
 * the ids invited for the project package are excluded. On the item-supplier change form, the ids
 * already on the project's purchase list item are excluded.
 */
package kd.scm.pds.common.supplierfilter.formalsupplier;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extfilter.PdsQFilterHelper;
import kd.scm.pds.common.selecttool.SupplierContext;
import kd.scm.pds.common.supplierfilter.ISupplierFilter;
import kd.scm.pds.common.util.SupplierUtil;

public class PdsFilterByExclusiveSupplier implements ISupplierFilter {

	@Override
	public Map<String, Object> getQFilter(SupplierContext context) {
		Map<String, Object> qfilterMap = PdsQFilterHelper.initQFilterMap();
		QFilter qfilters = null;
		String entityId = context.getView().getEntityId();
		String parentEntityId = context.getView().getParentView() == null ? "" : context.getView().getParentView().getEntityId();
		// The parent view's entity id is checked as well as the view's own, so the rule also
		// applies when this view sits under one of these forms.
		if("src_invitesupplier_chg".equals(parentEntityId) || "src_invitesupplier_chg".equals(entityId) ) {
			qfilters = new QFilter("id", "not in", SupplierUtil.getInviteSupplierIds(context.getProjectId(), context.getPackageId()));
		}else if("src_itemsupplier_chg".equals(parentEntityId) || "src_itemsupplier_chg".equals(entityId)) {
			qfilters = new QFilter("id", "not in", SupplierUtil.getItemSupplierIds(context.getProjectId(), context.getPurlistId()));
		}else {
			// Any other form gets the initialized map back, with no filter and no description.
			return qfilterMap;
		}
		qfilterMap.put("qfilter", qfilters);
		// The description is a localized resource text stating that suppliers already invited are
		// excluded when suppliers are supplemented.
		String description = ResManager.loadKDString("补充供应商时，需排除已邀请的供应商。", "PdsFilterByExclusiveSupplier_0", "scm-pds-common", new Object[0]);
		qfilterMap.put("description", description);
		return qfilterMap;
	}
}
