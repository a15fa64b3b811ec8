/*
 * Fills the linkman map from fields stored directly on each supplier record rather than from entry
 * rows. After PdsLinkManFacade loads the records into the context and the first record passes the
 * base-data check, each supplier with a non-blank linkman field gets a map keyed by its primary
 * key.
 */
package kd.scm.pds.common.suplinkman;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.SupplierUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * <p>从注册信息获取联系人信息</p>
 *
 */
public class PdsGetLinkManByRegisterInfo implements IPdsLinkManHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(PdsLinkManContext context) {
		getSupplierLinkMans(context);
	}

	protected void getSupplierLinkMans(PdsLinkManContext context) {
		PdsLinkManFacade.getSupplierObjs(context);
		DynamicObject[] supplierObjs = context.getSupplierObjs();
		if (null == supplierObjs || supplierObjs.length == 0) {
			return;
		}
		// The check is made on the first record only and decides for the whole batch.
		if (!SupplierUtil.isSupplierBaseData(supplierObjs[0])) {
			return;
		}
		for (DynamicObject supplierObj : supplierObjs) {
			
			// A blank or null linkman skips the supplier even when its phone or email is filled.
			if (!StringUtils.isBlank(supplierObj.getString("linkman"))) {
				Map<String, String> linkManMap = PdsLinkManFacade.createLinkManMap();
				setLinkManValue(linkManMap, supplierObj);
				context.getLinkmanMap().put(SrmCommonUtil.getPkValue(supplierObj), linkManMap);
			}
		}
	}
	
	private void setLinkManValue(Map<String, String> linkManMap, DynamicObject row) {
		linkManMap.put("linkman", row.getString("linkman"));
		linkManMap.put("phone", row.getString("bizpartner_phone"));
		// No duty field is read from the supplier record, so duty is cleared explicitly rather
		// than left at the map's default.
		linkManMap.put("duty", "");
		linkManMap.put("email", row.getString("email"));
		linkManMap.put("address", row.getString("bizpartner_address"));
	}

}
