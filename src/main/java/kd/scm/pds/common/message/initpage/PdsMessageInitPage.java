/*
 * Initializes the notification popup. It either builds a per-supplier content tree from the
 * letters entry or shows existing document content. The choice depends on the update flag, the
 * "noticesupplier_isnew" parameter and whether the record is saved. It then hides the resend
 * button unless isResendVisible allows it.
 */
package kd.scm.pds.common.message.initpage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.pds.common.message.IPdsMessageInitPage;
import kd.scm.pds.common.message.PdsMessageContext;
import kd.scm.pds.common.message.PdsMessageFacade;
import kd.scm.pds.common.message.PdsMessageUtils;

/**
 * 消息通知弹窗
 *
 */
public class PdsMessageInitPage implements IPdsMessageInitPage {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(PdsMessageContext context) {
		initPage(context);
	}

	private void initPage(PdsMessageContext context) {
		String isupdate = PdsMessageUtils.isUpdate(context);
		String isNew = (String) context.getView().getFormShowParameter().getCustomParam("noticesupplier_isnew");
		DynamicObject data = context.getView().getModel().getDataEntity();
		if (null != data) {
			// A saved record, whose id is non-zero, clears isNew, so the parameter only matters
			// for unsaved data.
			if (0L != data.getLong("id")) {
				isNew = null;
			}
		}
		// Supplier content is built when isNew is null and the update flag is not "1"; an unsaved
		// record opened with the parameter set shows document content instead.
		if (null == isNew && !"1".equals(isupdate)) {
			showLettersSupContent(context);
		} else {
			PdsMessageFacade.showDocContent(context);
		}
		// 重发按钮
		if (!isResendVisible(context)) {
			context.getView().setVisible(false, new String[] { "resend" });
		}
	}

	/**
	 * Returns false for any bill status other than "C" or an empty supplier entry; otherwise it
	 * returns true if any row has entry status "A".
	 */
	public boolean isResendVisible(PdsMessageContext context) {
		// 是否可见 两个条件 单据已审核 且分录有通知状态的分录行
		if (!"C".equals(context.getView().getModel().getDataEntity().getString("billstatus"))) {
			return false;
		}
		DynamicObjectCollection rows = context.getView().getModel().getDataEntity()
				.getDynamicObjectCollection("supplierentry");
		if (rows.size() == 0) {
			return false;
		}
		return rows.stream().anyMatch(e -> "A".equals(e.getString("entrystatus")));
	}

	private void showLettersSupContent(PdsMessageContext context) {
		Set<Long> supplierIdsSet = new HashSet<>();
		DynamicObjectCollection lettersEntry = context.getView().getModel().getEntryEntity("lettersentry");
		// Maps each letter type to "name:id" strings for the tree built at the end.
		Map<String, List<String>> lettersType_pageIdList = new HashMap<>(16);
		Map<Object, List<DynamicObject>> lettersType_objMap = lettersEntry.stream()
				.collect(Collectors.groupingBy(row1 -> row1.getString("letterstype")));
		String titleAndPageId = null;

		Map<String, String> sendTypeMap = PdsMessageUtils.getSendTypeBySrcBillType(context);

		// Letter types that have no rows in the letters entry are skipped, so they get no tree
		// node.
		for (Map.Entry<String, String> sendTypeMapEntry : sendTypeMap.entrySet()) {
			List<DynamicObject> supObjList = lettersType_objMap.get(sendTypeMapEntry.getKey());
			if (null == supObjList) {
				continue;
			}
			String sendType = sendTypeMapEntry.getValue();
			Map<String, Object> params = new HashMap<>(16);
			params.put("sendtype", sendType);
			String[] types = sendType.split(",");
			List<String> supList = new ArrayList<>(16);
			for (DynamicObject row : supObjList) {
				// Parameters are set for every row, including rows with no supplier, before the
				// null check.
				PdsMessageFacade.setParamMap(context, params, types, row);
				DynamicObject supplier = row.getDynamicObject("letterssupplier");
				if(null == supplier){
					continue;
				}
				long supId = supplier.getLong("id");
				// The seen-supplier set is shared across all letter types, so a supplier is listed
				// only under the first type iterated.
				if (!supplierIdsSet.add(supId)) {
					continue;
				}
				params.put("supplierid", supId);
				String supName = supplier.getString("name");
				supList.add(supName + ":" + supId);
				// Only the first supplier added across all types opens a content page; later
				// suppliers are only added to the list.
				if (null == titleAndPageId) {
					titleAndPageId = PdsMessageUtils.openContentPage(context, supName, params, 1);
				}
			}
			// A type whose suppliers were all skipped still gets an entry with an empty list.
			lettersType_pageIdList.put(sendTypeMapEntry.getKey(), supList);
		}
		PdsMessageFacade.buildTreeData(context, lettersType_pageIdList);
	}

}
