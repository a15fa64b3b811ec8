/*
 * Drives the supplier drawing tool form: it builds a SupplierContext from the form's data entity
 * and custom parameters, runs the extension plugins that set the context up, then draws suppliers
 * and writes them to the "entryentity" grid. A draw goes through getSupplierIds (filter, query,
 * random subset), then showSupplier (fill grid rows), then showCondition (record the turn, count
 * and filter text). The data entity fields "turns" and "number" carry the draw state between these
 * steps and across operations; exit reads "turns" to decide whether to ask before closing. Toolbar
 * operations are dispatched in beforeDoOperation, and closing runs a logging extension plugin.
 */
package kd.scm.pds.common.selecttool;

import java.util.EventObject;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.suplinkman.PdsLinkManFacade;
import kd.scm.pds.common.supplierfilter.SupplierFilterUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.RandomUtils;

import org.apache.commons.lang3.StringUtils;

public class PdsSelectHelper extends AbstractFormPlugin {

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// 将条件控件设置为不可见
		PdsSelectUtils.setQueryConditionVisible(this.getView(), Boolean.FALSE);

		// A fresh context is built on each entry point; only this method runs initModel, while
		// refresh and select call initContext alone.
		SupplierContext context = getSupplierContext();
		PdsSelectUtils.initModel(context);
		PdsSelectUtils.initContext(context);

		String inviteType = this.getModel().getDataEntity().getString("invitetype");
		// Draws at once when the form is flagged for auto refresh or the context's filter settings
		// ask for automatic query and display; otherwise supplier ids are only computed into the
		// context and no rows are shown.
		if (this.getModel().getDataEntity().getBoolean("isautorefresh") || SupplierFilterUtils.isAutoQueryAndShow(context)) {
			// Invite types other than "0" and "1" draw one round per row of the "entryentity2"
			// grid; "0" and "1" do a single draw for the whole form.
			if (!"0".equals(inviteType) && !"1".equals(inviteType)) {
				EntryGrid entryGrid = (EntryGrid) this.getView().getControl("entryentity2");
				int count = this.getModel().getEntryRowCount("entryentity2");
				// For each row, "turns" is set to that row's own "count2" counter, the row is
				// selected so the package/purchase-list plugins act on it, and after drawing and
				// confirming the counter is raised. Example: count2 = 2 gives turns 2,
				// showSupplier raises turns to 3 if suppliers were found, and the row's count2
				// becomes 3.
				for (int i = 0; i < count; i++) {
					int count2 = (Integer) this.getModel().getValue("count2", i);
					this.getModel().setValue("turns", count2);
					entryGrid.selectRows(i, true);
					this.selectByPackageOrPurlist();
					this.confirmByPackageOrPurlist();
					this.getModel().setValue("count2", count2 + 1, i);
				}
			} else {
				this.queryAndShowSupplier(context, true);
			}
		} else {
			this.queryAndShowSupplier(context, false);
		}

		// Only for invite types "0" and "1", which skip the per-row loop, the left side of the
		// split container is flexed and its minimum width set to zero.
		if ("0".equals(inviteType) || "1".equals(inviteType)) {
			SplitContainer splitc = (SplitContainer) this.getControl("splitcontainerap");
			splitc.changeFlexStatus(SplitDirection.left, true);
			splitc.setSubContainerMinWidth(0);
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		super.beforeDoOperation(evt);
		AbstractOperate op = (AbstractOperate) evt.getSource();
		String opKey = op.getOperateKey();
		SupplierContext context = null;
		QFilter qfilters = null;
		String entityName = null;
		switch (opKey) {
		case "confirm": // 获取已抽取的供应商关系
			context = this.getSupplierContext();
			// returnData runs every registered return-data plugin; the context is marked failed
			// when none is registered, and a failed context cancels the confirm.
			PdsSelectUtils.returnData(context);
			// 若取消往下运行，则取消关闭
			evt.setCancel(!context.isSucced());
			break;
		case "refresh": // 重新设置条件控件
			// 将条件控件设置为不可见
			PdsSelectUtils.setQueryConditionVisible(this.getView(), Boolean.FALSE);
			context = this.getSupplierContext();
			PdsSelectUtils.initContext(context);
			// Refresh rebuilds the context and redraws with display, replacing the grid rows
			// unless the form is in add mode.
			this.queryAndShowSupplier(context, true);
			break;
		case "select":
			// Does for the selected "entryentity2" row the same draw-and-confirm steps as the
			// automatic loop in afterCreateNewData, then selects that row again.
			int rowIndex = PdsCommonUtils.getEntryEntitySelectIndex(this.getView(), "entryentity2");
			int count2 = (Integer) this.getModel().getValue("count2", rowIndex);
			this.getModel().setValue("turns", count2);
			this.selectByPackageOrPurlist();
			this.confirmByPackageOrPurlist();
			this.getModel().setValue("count2", count2 + 1, rowIndex);
			EntryGrid entryGrid = (EntryGrid) this.getView().getControl("entryentity2");
			entryGrid.selectRows(rowIndex, true);
			break;
		case "supplier":
			entityName = "bd_supplier";
			// The page cache holds a serialized filter under each entity name; the list page for
			// that entity opens in a new tab restricted by it.
			qfilters = QFilter.fromSerializedString(this.getView().getPageCache().get(entityName));
			OpenFormUtils.openListPage(this.getView(), entityName, ShowType.MainNewTabPage, null, qfilters, null);
			break;
		case "register":
			entityName = "srm_supplier";
			qfilters = QFilter.fromSerializedString(this.getView().getPageCache().get(entityName));
			OpenFormUtils.openListPage(this.getView(), entityName, ShowType.MainNewTabPage, null, qfilters, null);
			break;
		case "category":
			entityName = "srm_supcategory";
			qfilters = QFilter.fromSerializedString(this.getView().getPageCache().get(entityName));
			OpenFormUtils.openListPage(this.getView(), entityName, ShowType.MainNewTabPage, null, qfilters, null);
			break;
		case "scorerpt":
			entityName = "srm_scorerpt";
			qfilters = QFilter.fromSerializedString(this.getView().getPageCache().get(entityName));
			OpenFormUtils.openListPage(this.getView(), entityName, ShowType.MainNewTabPage, null, qfilters, null);
			break;
		case "logquery":
			// The selection log list is filtered to the current project.
			qfilters = new QFilter("project", "=", this.getModel().getDataEntity().getLong("project.id"));
			OpenFormUtils.openListPage(this.getView(), "pds_supselectlog", ShowType.MainNewTabPage, null, qfilters, null);
			break;
		case "exit": // 点击退出操作时，需要进一步确认是否需要退出
			this.exit();
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeClosed(BeforeClosedEvent evt) {
		super.beforeClosed(evt);
		// Runs the PdsSupplierRecordLog extension plugin with this view as the form closes.
		ExtPluginContext context = new ExtPluginContext();
		context.setView(this.getView());
		ExtPluginFactory.executeExtplugin(PdsSupplierRecordLog.class.getSimpleName(), context, true);
	}

	/**
	 * Fills the context's formal supplier ids. If the filter step already supplied ids, they are
	 * kept as they are; otherwise nothing is set when the context is empty or has no final filter.
	 */
	private void getSupplierIds(SupplierContext context) {
		SupplierFilterUtils.getSupplierQFilter(this.getView(), context);
		if (context.getFormalSupplierIds().size() > 0) {
			return;
		}
		boolean isByMasterId = context.getToolObj().getBoolean("isbymasterid");
		// The tool flag chooses whether suppliers are identified by "masterid" or "id", and the
		// same field is used both for the add-mode exclusion and for the query.
		String idField = isByMasterId ? "masterid" : "id";
		if (context.isEmpty() || context.getUltimateQFilter() == null) {
			return;
		}
		if (isAdd()) {
			// In add mode, suppliers already in the "entryentity" grid are excluded so a later
			// draw does not repeat them.
			context.getUltimateQFilter().and(idField, "not in", getPreSupplierIds());
		}
		DynamicObjectCollection rows = QueryServiceHelper.query(context.getMainDataType(), idField, context.getUltimateQFilter().toArray());
		// Rows with an id of zero or below are dropped, and the set removes duplicates.
		Set<Long> supplierIds = rows.stream().filter(e -> e.getLong(idField) > 0).map(e -> e.getLong(idField)).collect(Collectors.toSet());
		if (null == supplierIds || supplierIds.size() <= 0) {
			return;
		}
		// The found ids are cut to the context's random count by RandomUtils.getRandomElement; for
		// example 10 matching suppliers with a random count of 3 leave 3 ids.
		supplierIds = RandomUtils.getRandomElement(supplierIds, context.getRandomCount());
		context.setFormalSupplierIds(supplierIds);
	}

	private void queryAndShowSupplier(SupplierContext context, boolean isShowSupplier) {
		this.getSupplierIds(context);
		if (isShowSupplier) {
			this.showSupplier(context);
			this.showCondition(context);
		}
	}

	/**
	 * An empty draw in add mode leaves the grid untouched; an empty draw otherwise still runs the
	 * load with an empty id set and clears the grid.
	 */
	private void showSupplier(SupplierContext context) {
		Set<Long> supplierIds = context.getFormalSupplierIds();
		if (supplierIds.size() > 0) {
			this.addTurns(supplierIds.size());
		} else if (isAdd()) {
			return;
		}
		String selectFields = null;
		// When the main data type equals the base data type, all fields of that type are loaded;
		// otherwise a fixed list of supplier and contact fields is requested.
		if (context.getBaseDataType().equals(context.getMainDataType())) {
			selectFields = DynamicObjectUtil.getSelectfields(context.getBaseDataType(), false);
		} else {
			StringBuilder selectFieldsBuilder = new StringBuilder();
			selectFieldsBuilder.append("id").append(",");
			selectFieldsBuilder.append("entry_linkman").append(",");
			selectFieldsBuilder.append("contactperson").append(",");
			selectFieldsBuilder.append("email").append(",");
			selectFieldsBuilder.append("address").append(",");
			selectFieldsBuilder.append("contactpersonpost").append(",");
			selectFieldsBuilder.append("phone").append(",");
			selectFieldsBuilder.append("isdefault_linkman").append(",");
			selectFieldsBuilder.append("linkman").append(",");
			selectFieldsBuilder.append("mobile").append(",");
			selectFieldsBuilder.append("postal_code").append(",");
			selectFieldsBuilder.append("bizpartner_address").append(",");
			selectFieldsBuilder.append("bizpartner_phone");
			selectFields = selectFieldsBuilder.toString();
		}
		DynamicObject[] objs = BusinessDataServiceHelper.load(context.getMainDataType(), selectFields, new QFilter[] { new QFilter("id", "in", supplierIds) });
		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		// Outside add mode each draw replaces the grid rows; in add mode new rows are appended to
		// the existing ones.
		if (!isAdd()) {
			model.deleteEntryData("entryentity");
		}
		TableValueSetter ts = new TableValueSetter();
		int i = 0;
		// Contact details are fetched once for all drawn suppliers and looked up per row by
		// supplier id.
		Map<Long, Map<String, String>> linkersMap = PdsLinkManFacade.getSupplierLinkMans(supplierIds);
		for (DynamicObject obj : objs) {
			long supplierId = obj.getLong("id");
			ts.set("isinvite", Boolean.TRUE, i);
			ts.set("supplier", obj.getLong("id"), i);
			if (context.getBaseDataType().equals(context.getMainDataType())) {
				// 主数据寻源供应商就产生基础资料供应商
				ts.set("maindata", obj.getLong("id"), i);
			} else {
				Map<String, String> linkerMap = linkersMap.get(supplierId);
				if (null != linkerMap) {
					ts.set("phone", linkerMap.get("phone"), i);
					ts.set("linkman", linkerMap.get("linkman"), i);
				}
			}
			// Each new row is stamped with the turn number as already raised by addTurns above.
			ts.set("entryentityturns", this.getTurns(), i);
			i++;
		}
		model.batchCreateNewEntryRow("entryentity", ts);
	}

	/**
	 * Builds a new context from the form: the pick scheme is loaded only when its id is positive,
	 * "isallsupplier" equal to "2" marks all suppliers, and a compkey of "src_addsupplier" marks
	 * add-supplier mode. Bill id and compkey come from the form's custom parameters.
	 */
	private SupplierContext getSupplierContext() {
		SupplierContext context = PdsSelectUtils.getContextInstance();
		context.setView(this.getView());
		context.setProjectId(this.getModel().getDataEntity().getLong("project.id"));
		long pickSchemeId = this.getModel().getDataEntity().getLong("pickscheme.id");
		if (pickSchemeId > 0) {
			DynamicObject pickSchemeObj = BusinessDataServiceHelper.loadSingle(pickSchemeId, "src_supplierpick");
			context.setPickSchemeObj(pickSchemeObj);
		}
		if ("2".equals(this.getModel().getDataEntity().getString("isallsupplier"))) {
			context.setAllSupplier(true);
		}
		Map<String, Object> paramMap = PdsCommonUtils.getCustomParamMap(this.getView());
		context.setParamMap(paramMap);
		context.setBillId(PdsCommonUtils.object2Long(paramMap.get("billid")));
		context.setCompkey(PdsCommonUtils.object2String(paramMap.get("compkey"), ""));
		if ("src_addsupplier".equals(context.getCompkey())) {
			context.setAddSupplier(true);
		}
		context.setToolObj(this.getModel().getDataEntity(true));
		PdsSelectUtils.initExtData(context);
		return context;
	}

	private boolean isAdd() {
		return this.getModel().getDataEntity().getBoolean("isadd");
	}

	/**
	 * Supplier ids of the rows already shown in "entryentity", used to exclude them from an
	 * add-mode draw.
	 */
	private Set<Long> getPreSupplierIds() {
		DynamicObjectCollection rows = this.getView().getModel().getEntryEntity("entryentity");
		return rows.stream().map(e -> e.getLong("supplier.id")).collect(Collectors.toSet());
	}

	private int getTurns() {
		return this.getModel().getDataEntity().getInt("turns");
	}

	/**
	 * Raises "turns" by one and stores the argument as "number", the count of suppliers drawn in
	 * this turn.
	 */
	private void addTurns(int number) {
		this.getModel().setValue("turns", this.getTurns() + 1);
		this.getModel().setValue("number", number);
	}

	private int getNumber() {
		return this.getModel().getDataEntity().getInt("number");
	}

	/**
	 * Skips when nothing was drawn. The condition and description texts get a prefix built from
	 * the current turn and count, for example turn 2 with 5 suppliers; in add mode the earlier
	 * non-empty text is kept and the new one is appended after a newline.
	 */
	private void showCondition(SupplierContext context) {
		if (null == context.getFormalSupplierIds() || context.getFormalSupplierIds().size() == 0) {
			return;
		}
		StringBuilder qfilterSb = new StringBuilder();
		StringBuilder descriptionSb = new StringBuilder();
		StringBuilder prefixSb = new StringBuilder();
		prefixSb.append(String.format(ResManager.loadKDString("抽取轮次(%1$s)，抽取数(%2$s)：", "PdsSelectHelper_3", "scm-pds-common", new Object[0]), this.getTurns(), this.getNumber()));
		if (this.isAdd() && PdsCommonUtils.object2String(this.getModel().getValue("condition"), "").length() > 0) {
			qfilterSb.append(this.getModel().getValue("condition")).append("\n");
			descriptionSb.append(this.getModel().getValue("description")).append("\n");
		}
		qfilterSb.append(prefixSb).append(context.getAllQFilter());
		descriptionSb.append(prefixSb).append(context.getAllDescription());
		this.getModel().setValue("qfilter", context.getUltimateQFilter());
		this.getModel().setValue("condition", qfilterSb);
		this.getModel().setValue("description", descriptionSb);
	}

	/**
	 * 点击退出按钮，若已经抽取了一些供应商，则会提示一个确认框
	 */
	public void exit() {
		// A "turns" of 0 means nothing has been drawn, so the form closes without asking; the
		// confirm box's callback id "exit" is handled in confirmCallBack.
		if (this.getModel().getDataEntity().getInt("turns") == 0) {
			this.getView().invokeOperation("close");
		} else {
			this.getView().showConfirm(ResManager.loadKDString("您已抽取了一些供应商，若直接退出，将取消这些抽取的数据，是否直接退出？", "PdsSelectHelper_2", "scm-pds-common", new Object[0]),
					MessageBoxOptions.OKCancel, null, new ConfirmCallBackListener("exit"));
		}
	}

	/**
	 * 若用户确认退出则调用关闭操作，否则取消所有操作
	 */
	public void confirmCallBack(MessageBoxClosedEvent evt) {
		if (StringUtils.equals("exit", evt.getCallBackId())) {
			if (evt.getResult().equals(MessageBoxResult.Yes)) {
				this.getView().invokeOperation("close");
			}
		}
	}

	/**
	 * 通过包或者采购清单选择，同之前一样重新查询一次供应商
	 */
	public void selectByPackageOrPurlist() {
		// Runs the model-initialising plugin first, then rebuilds the context and draws with
		// display, as refresh does.
		this.initModel();
		SupplierContext context = this.getSupplierContext();
		PdsSelectUtils.initContext(context);
		this.queryAndShowSupplier(context, true);
	}

	/**
	 * 按包或者采购清单选择之前，初始化里面的数据
	 */
	public void initModel() {
		ExtPluginContext context = new ExtPluginContext();
		context.setView(this.getView());
		// The plugin is looked up by the simple name of PdsInitModelByPurlist, with its full class
		// name also passed.
		ExtPluginFactory.executeExtplugin(PdsInitModelByPurlist.class.getSimpleName(), context, true, PdsInitModelByPurlist.class.getName());
	}

	/**
	 * 按包或者采购清单确认抽取的数据
	 */
	public void confirmByPackageOrPurlist() {
		ExtPluginContext context = new ExtPluginContext();
		context.setView(this.getView());
		// The plugin is looked up by the simple name of PdsConfirmByByPurlist, with its full class
		// name also passed.
		ExtPluginFactory.executeExtplugin(PdsConfirmByByPurlist.class.getSimpleName(), context, true, PdsConfirmByByPurlist.class.getName());
	}

}
