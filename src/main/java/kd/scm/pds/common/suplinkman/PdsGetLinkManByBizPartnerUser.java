/*
 * Fills the context's linkman map from business-partner user records. Each supplier ID is first
 * mapped to its business partner, then the matching user rows for all partners are loaded in one
 * query and grouped by partner. One qualified user per partner supplies the contact name, phone
 * and email. Results are keyed back to supplier IDs through a partner-to-supplier map built before
 * the query, and partners with no qualified user get no entry.
 */
package kd.scm.pds.common.suplinkman;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SupplierUtil;

/**
 * 
 * <p>从联系人维护获取联系人信息</p>
 *
 */
public class PdsGetLinkManByBizPartnerUser implements IPdsLinkManHandler {

	private static final long serialVersionUID = 1L;

	/**
	 * Delegates entirely to getSupplierLinkMans, which is protected so subclasses can override the
	 * lookup.
	 */
	@Override
	public void process(PdsLinkManContext context) {
		getSupplierLinkMans(context);
	}

	protected void getSupplierLinkMans(PdsLinkManContext context) {
		Set<Long> supplierIds = context.getSupplierIds();
		QFilter qFilter;
		// bizMap reverses the lookup so results can be keyed by supplier ID again; if two
		// suppliers share one partner, the later put replaces the earlier one and only that
		// supplier gets an entry.
		List<Long> bizPartnerIds = new ArrayList<>(16);
		Map<Long, Long> bizMap = new HashMap<>(16);
		supplierIds.forEach(supplierId -> {
			long bizPartnerId = PdsCommonUtils.object2Long(BizPartnerUtil.getBizPartnerBySupplier(supplierId));
			bizPartnerIds.add(bizPartnerId);
			bizMap.put(bizPartnerId, supplierId);
		});
		// A single query covers all partners; the extra conditions keep only rows with the given
		// user type, partner type and enable codes, and with a user value above zero.
		qFilter = new QFilter("bizpartner", "in", bizPartnerIds);
		qFilter.and(new QFilter("usertype", "=", "3"));
		qFilter.and(new QFilter("bizpartnertype", "=", "2"));
		qFilter.and(new QFilter("enable", "=", "1"));
		qFilter.and(new QFilter("user", ">", 0));
		String selectProperties = "user,bizpartner,modifytime,isadmin";
		DynamicObject[] supplierObjs = BusinessDataServiceHelper.load("bos_bizpartneruser", selectProperties,
				qFilter.toArray());
		// With no matching rows, the context's map is left untouched.
		if (supplierObjs.length == 0) {
			return;
		}
		// Groups the rows by partner ID so that one user can be chosen per partner.
		Map<Long, List<DynamicObject>> bizPartnerMap = Arrays.stream(supplierObjs)
				.collect(Collectors.groupingBy(obj -> obj.getLong("bizpartner.id")));
		for (Map.Entry<Long, List<DynamicObject>> bizPartner : bizPartnerMap.entrySet()) {
			DynamicObject bizObj = SupplierUtil.getQualifiedSupplierUser(bizPartner.getValue());
			if (Objects.nonNull(bizObj)) {
				Map<String, String> linkManMap = PdsLinkManFacade.createLinkManMap();
				setLinkManValue(linkManMap, bizObj);
				// Keys the entry by the supplier ID taken from bizMap, not by the partner ID.
				context.getLinkmanMap().put(bizMap.get(bizPartner.getKey()), linkManMap);
			}
		}
	}
	
	/**
	 * Fills only linkman, phone and email from the referenced user; if that reference is null, the
	 * map keeps whatever createLinkManMap put in it and is still stored by the caller.
	 */
	private void setLinkManValue(Map<String, String> linkManMap, DynamicObject row) {
		DynamicObject user = row.getDynamicObject("user");
		if (Objects.nonNull(user)) {
			linkManMap.put("linkman", user.getString("name"));
			linkManMap.put("phone", user.getString("phone"));
			linkManMap.put("email", user.getString("email"));
		}
	}

}
