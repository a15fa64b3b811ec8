/*
 * Locks bills whose business status is neither blank nor not started, processing or processed. On
 * data binding it hides every button of the form's "businessop" group except a fixed allow-list
 * and the "businessquery" keys. On a toolbar click other than the listed keys, validate re-reads
 * the status from the database, with the negotiation bill read through its project. For a CLOSED
 * or TERMINATED status it shows a tip and cancels the click. Other statuses pass.
 */
package kd.scm.pds.common.endhandler;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.enums.ProcessStatusEnums;
import kd.scm.pds.common.util.PdsMetadataUtil;

/**
 * 询比价单据动态表单已终止 /已关闭 需控制默认角标关闭/退出 业务查询 其他全部按钮禁用
 *
 */
public class PdsEndStatusButtonDisableEdit extends AbstractBillPlugIn {
	private static Log log = LogFactory.getLog(PdsEndStatusButtonDisableEdit.class);

	@Override
	public void beforeItemClick(BeforeItemClickEvent evt) {

		String opKey = evt.getItemKey();
		// New, refresh, close, exit and business-query items are always allowed; every other item
		// key is checked by validate.
		switch (opKey) {
		case "bar_new":
		case "bar_refresh":
		case "bar_close":
		case "bar_exit":
		case "bar_bizquery":
		case "businessquery":
			break;

		default:
			validate(evt, opKey);
			break;
		}

	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		super.beforeDoOperation(evt);
	}

	/**
	 * evt may be a BeforeDoOperationEventArgs or a BeforeItemClickEvent; the cancel at the end
	 * handles both types.
	 */
	public void validate(Object evt, String opKey) {

		Object billId = this.getModel().getDataEntity().getPkValue();

		String entityId = this.getView().getEntityId();

		// 谈判表单和立项是相同的终止状态，对于谈判表单只需要关联立项。
		if (Objects.equals(entityId, "src_negotiatebill")) {
			// Assumes the negotiation bill has a non-null project reference, since getPkValue is
			// called on it directly.
			entityId = "src_project";
			billId = this.getModel().getDataEntity().getDynamicObject("project").getPkValue();
		}

		Control control = this.getControl("bizstatus");
		// Forms without a bizstatus control are never blocked.
		if (null == control)
			return;

		String bizStatus = null;
		String billno = "";

		QFilter filter = new QFilter("id", "=", billId);

		// Status is taken from the stored record rather than the model, so unsaved edits do not
		// affect the check.
		DynamicObject obj = QueryServiceHelper.queryOne(entityId,
				"bizstatus,billno", filter.toArray());
		if (Objects.nonNull(obj)) {
			bizStatus = obj.getString("bizstatus");
			billno = obj.getString("billno");
		}
		// 谈判单的处理
		if (null == bizStatus && (Objects.equals(entityId, "src_negotiatebill")
				|| Objects.equals(entityId, "tnd_quotebill"))) {
			// Fallback for the listed entity types when the record has no status of its own: read
			// the status and number through the same record's project reference.
			obj = QueryServiceHelper.queryOne(entityId,
					"project.bizstatus,project.billno", filter.toArray());
			if (Objects.nonNull(obj)) {
				bizStatus = obj.getString("project.bizstatus");
				billno = obj.getString("project.billno");
			}

		}

		// A blank, not-started, processing or processed status allows the operation.
		if (null == bizStatus || "".equals(bizStatus.trim())
				|| ProcessStatusEnums.NOTSTARTED.getValue().equals(bizStatus)
				|| ProcessStatusEnums.PROCESSING.getValue().equals(bizStatus)
				|| ProcessStatusEnums.PROCESSED.getValue().equals(bizStatus)) {
			return;
		}

		// 处理业务查询的情况
		Map<String, Map<String, String>> resultMap = PdsMetadataUtil.getButtonMap(getView().getEntityId());
		Map<String, String> queryMap = resultMap.get("businessquery");
		// Keys in the form's "businessquery" button group stay allowed even on a locked bill.
		if (queryMap.containsKey(opKey)) {
			return;
		}

		// 处理禁用
		boolean isCancle = false;
		// Only CLOSED and TERMINATED cancel; any other status outside the open set falls through
		// with isCancle false and the operation goes ahead.
		if (ProcessStatusEnums.CLOSED.getValue().equals(bizStatus)) {
			this.getView().showTipNotification(String.format(
					ResManager.loadKDString("%1$s 已终止，不允许进行此操作。", "PdsEndStatusButtonDisableEdit_2",
							"scm-pds-common", new Object[0]), billno));
			isCancle = true;
		} else if (ProcessStatusEnums.TERMINATED.getValue().equals(bizStatus)) {
			this.getView().showTipNotification(String.format(
					ResManager.loadKDString("%1$s 已废标，不允许进行此操作。", "PdsEndStatusButtonDisableEdit_3",
							"scm-pds-common", new Object[0]), billno));
			isCancle = true;
		}

		if (isCancle) {
			if (evt instanceof BeforeDoOperationEventArgs) {
				((BeforeDoOperationEventArgs) evt).setCancel(true);
			} else if (evt instanceof BeforeItemClickEvent) {
				((BeforeItemClickEvent) evt).setCancel(true);
			}
		}

		return;

	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		String entityName = this.getView().getEntityId();
		if (null == entityName)
			return;

		// 归档单不处理
		if (Objects.equals(entityName, "src_placeonfile")) {
			return;
		}

		String bizStatus = null;
		try {
			// Entities without a bizstatus field throw here; the error is logged and the status
			// stays null.
			bizStatus = this.getModel().getDataEntity().getString("bizstatus");
		} catch (Exception ex) {
			log.error("###get val Exception:" + ex.getMessage());
		}
		// 询价类单据处理
		if (null == bizStatus && (Objects.equals(entityName, "src_negotiatebill")
				|| Objects.equals(entityName, "tnd_quotebill"))) {

			// For negotiation and quote bills without their own status, the status of the linked
			// project is used.
			bizStatus = this.getModel().getDataEntity().getString("project.bizstatus");
		}

		if (null != bizStatus && !"".equals(bizStatus.trim())
				&& !ProcessStatusEnums.NOTSTARTED.getValue().equals(bizStatus)
				&& !ProcessStatusEnums.PROCESSING.getValue().equals(bizStatus)
				&& !ProcessStatusEnums.PROCESSED.getValue().equals(bizStatus)) {

			// These fixed keys plus the business-query keys added below are never hidden.
			Set<String> exceptSet = new HashSet<String>(16);
			exceptSet.add("bar_refresh");
			exceptSet.add("bar_close");
			exceptSet.add("bar_exit");
			exceptSet.add("bar_bizquery");
			exceptSet.add("nextnode");
			exceptSet.add("businessop");
			exceptSet.add("businessquery");

			Map<String, Map<String, String>> resultMap = PdsMetadataUtil.getButtonMap(getView().getEntityId());
			Map<String, String> buttonMap = resultMap.get("businessop");
			Map<String, String> queryMap = resultMap.get("businessquery");
			exceptSet.addAll(queryMap.keySet());

			// A missing or empty "businessop" group hides nothing; each other key in it is made
			// invisible.
			if (null != buttonMap && buttonMap.size() > 0) {
				for (Map.Entry<String, String> entry : buttonMap.entrySet()) {
					if (!exceptSet.contains(entry.getKey())) {
						this.getView().setVisible(Boolean.FALSE, new String[] { entry.getKey() });
					}
				}
			}
		}

	}

}
