/*
 * Fills the linkman map from each supplier's linkman entry rows. It first has PdsLinkManFacade
 * load the supplier records into the context. For each supplier it takes the first row marked as
 * default that has a non-blank contact person, or otherwise the first row if its contact person is
 * non-blank. Suppliers with no usable row get no map entry.
 */
package kd.scm.pds.common.suplinkman;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.SupplierUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * <p>从联系人维护获取联系人信息</p>
 *
 */
public class PdsGetLinkManByLinkmanEntry implements IPdsLinkManHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(PdsLinkManContext context) {
		getSupplierLinkMans(context);
	}

	protected void getSupplierLinkMans(PdsLinkManContext context) {
		// Must run before the next line, which reads the records this call places on the context.
		PdsLinkManFacade.getSupplierObjs(context);
		DynamicObject[] supplierObjs = context.getSupplierObjs();
		if (null == supplierObjs || supplierObjs.length == 0) {
			return;
		}
		// 判断是否取基础资料的供应商
		if (!SupplierUtil.isSupplierBaseData(supplierObjs[0])) {
			return;
		}
		for (DynamicObject supplierObj : supplierObjs) {
			DynamicObjectCollection rows = supplierObj.getDynamicObjectCollection("entry_linkman");
			// A supplier with no entry rows is skipped before a map is created for it.
			if (rows.size() == 0) {
				continue;
			}
			Map<String, String> linkManMap = PdsLinkManFacade.createLinkManMap();
			Boolean isdefault = false;
			for (DynamicObject row : rows) {
				// A default row with a blank contact person is passed over, so the loop keeps
				// looking at later rows.
				if (row.getBoolean("isdefault_linkman")
						&& !StringUtils.isBlank(row.getString("contactperson"))) {
					setLinkManValue(linkManMap, row);
					context.getLinkmanMap().put(SrmCommonUtil.getPkValue(supplierObj), linkManMap);
					isdefault = true;
					break;
				}
			}
			// 找不到默认联系人时取第一行
			if (!isdefault && rows.size() > 0
					&& !StringUtils.isBlank(rows.get(0).getString("contactperson"))) {
				setLinkManValue(linkManMap, rows.get(0));
				context.getLinkmanMap().put(SrmCommonUtil.getPkValue(supplierObj), linkManMap);
			}
		}
	}
	
	/**
	 * Copies five fields from the entry row, including duty and address, which the partner-user
	 * handler does not set.
	 */
	private void setLinkManValue(Map<String, String> linkManMap, DynamicObject row) {
		linkManMap.put("linkman", row.getString("contactperson"));
		linkManMap.put("phone", row.getString("phone"));
		linkManMap.put("duty", row.getString("contactpersonpost"));
		linkManMap.put("email", row.getString("email"));
		linkManMap.put("address", row.getString("address"));
	}

}
