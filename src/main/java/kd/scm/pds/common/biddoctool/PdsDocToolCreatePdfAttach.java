/*
 * Turns the selected bid document into a PDF through its print template and attaches the result to
 * the bid document entry row in the parent form. The steps run in order: verifyData finds the
 * template, createAttachMap renders the PDF, createAttachObj finds or creates the attachment
 * record, and setBidDocEntryAttach adds it to the row's bidattach field. Each step that fails sets
 * a message and success false on the context and returns null, which stops the chain.
 */
package kd.scm.pds.common.biddoctool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsReportUtils;

/**
 * 项目公共--文档编制工具--生成PDF附件
 * 
 *
 */
public class PdsDocToolCreatePdfAttach implements IPdsDocToolHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(PdsDocToolContext context) {
		createPdfAttach(context);
	}

	/**
	 * 生成PDF附件
	 * @param context
	 */
	protected void createPdfAttach(PdsDocToolContext context) {
		// 数据校验
		Map<String, Object> resultMap = verifyData(context);
		// Steps that fail have already set the failure message, so the chain just stops here.
		if (null == resultMap || resultMap.size() == 0) {
			return;
		}

		// 生成附件信息
		Map<String, Object> attachment = createAttachMap(context, resultMap);
		if (null == attachment) {
			return;
		}

		// 创建附件对象
		DynamicObject attachObj = createAttachObj(context, attachment);
		if (null == attachObj) {
			return;
		}

		// 设置标书附件
		setBidDocEntryAttach(context, attachObj, attachment);
	}

	/**
	 * 数据校验
	 * @param context
	 */
	protected Map<String, Object> verifyData(PdsDocToolContext context) {

		IDataModel model = context.getView().getModel();

		// 获取标书文件
		DynamicObject bidDocObj = model.getDataEntity().getDynamicObject("biddoc");
		// 如果为空，则提示
		if (null == bidDocObj) {
			context.setSucced(false);
			context.setMessage(ResManager.loadKDString("标书文件不能为空。", "PdsDocToolCreatePdfAttach_0", "scm-pds-common"));
			return null;
		}

		// The template is found by the fixed number pds_biddocentryf7_prtpl; a blank id means
		// there is no template to print with.
		String prtId = PdsReportUtils.getPrintTplIdByNumber(bidDocObj, "pds_biddocentryf7_prtpl");
		// 如果为空，则返回
		if (StringUtils.isBlank(prtId)) {
			context.setMessage(ResManager.loadKDString("未找到标书编制F7对应的套打模板。", "PdsDocToolCreatePdfAttach_1", "scm-pds-common"));
			context.setSucced(false);
			return null;
		}

		// Capacity 2 for the two entries read back by createAttachMap: id holds the template id
		// and value the bid document.
		Map<String, Object> resultMap = new HashMap<>(2);
		resultMap.put("id", prtId);// 模板id
		resultMap.put("value", bidDocObj);// 标书单据

		return resultMap;
	}

	/**
	 * 生成附件信息
	 * @param context
	 * @return
	 */
	protected Map<String, Object> createAttachMap(PdsDocToolContext context, Map<String, Object> resultMap) {
		String prtId = (String)resultMap.get("id");//模板id
		DynamicObject bidDocObj = (DynamicObject)resultMap.get("value");//标书单据

		// 获取文件名称
		String filename = PdsCommonUtils.object2String(context.getView().getModel().getValue("filename"),null);

		// 生成pdf套打报表
		List<Map<String, Object>> attachMaps = PdsReportUtils.createFieldAttachment(bidDocObj, prtId, filename);

		if (null == attachMaps || attachMaps.size() == 0) {
			context.setMessage(ResManager.loadKDString("没有生成pdf报表。", "PdsDocToolCreatePdfAttach_2", "scm-pds-common"));
			context.setSucced(false);
			return null;
		}

		// 获取pdf附件
		Map<String, Object> attachment = attachMaps.get(0);
		// Only the first generated attachment is used; any further ones are ignored.
		return attachment;
	}

	/**
	 * 获取附件对象
	 * @param context
	 * @param attachment
	 * @return
	 */
	protected DynamicObject createAttachObj(PdsDocToolContext context, Map<String, Object> attachment) {
		// 查询附件资料
		DynamicObject attachObj = AttachmentFieldServiceHelper.getAttCreatorByUID((String) attachment.get("uid"));
		// An attachment record already registered under the same uid is reused, so a new one is
		// created only when none exists.
		if (null == attachObj) {
			attachObj = AttachmentUtils.createBdAttachment(attachment);
		}
		if (null == attachObj) {
			context.setMessage(ResManager.loadKDString("没有生成附件基础资料。", "PdsDocToolCreatePdfAttach_3", "scm-pds-common"));
			context.setSucced(false);
		}
		return attachObj;
	}

	/**
	 * 设置标书附件
	 * @param context
	 * @param attachObj
	 * @param attachment
	 */
	protected void setBidDocEntryAttach(PdsDocToolContext context, DynamicObject attachObj,
			Map<String, Object> attachment) {

		// 获取标书索引
		int index = PdsCommonUtils
				.object2Integer(context.getView().getModel().getDataEntity().get("currentrow"));

		IFormView formView = context.getView().getParentView();

		if (Objects.isNull(formView)) {
			return;
		}

		// 判断上级单据类型是否有效
		if (!PdsCommonUtils.isValidBillType(formView)) {
			return;
		}
		
		// index is the currentrow value on this tool's data, used as the entryentity row in the
		// parent form.
		DynamicObject row = formView.getModel().getEntryRowEntity("entryentity", index);
		// 获取附件基础资料ID set
		Set<Long> idSet = MultiBasedataUtils.getBasedataIdSet(row, "bidattach");

		// Set.add returns false when the id is already present, so the field is rewritten only for
		// a new attachment; the view is refreshed either way.
		if (idSet.add(PdsCommonUtils.object2Long(attachObj.getPkValue()))) {
			formView.getModel().setValue("bidattach", idSet.toArray(),index);
		}
		// 刷新视图页面
		formView.updateView("entryentity");
		// Sends the parent view's pending changes with this view's response so its refreshed entry
		// reaches the client.
		context.getView().sendFormAction(formView);
		return;
	}
}
