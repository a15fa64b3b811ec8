/*
 * Prints bills to PDF through the BOS print service and turns each produced file into attachment
 * data, which is then either registered as a bd attachment record (field attachments) or uploaded
 * to a form's attachment panel. Templates come from bos_print_meta. generatePDFAttachment runs one
 * print job per bill and template, and buildAttachMap converts each printed file into the map
 * shape used by the attachment services. getPrintAttachments repeats this over many bills and
 * templates and, for field attachments, swaps the maps for the stored bd_attachment data through
 * fieldAttach2PanelAttach. The ExtPluginContext entry points pick the newest enabled template,
 * upload into a panel and then refresh the view.
 */
package kd.scm.pds.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.BizLog;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;
import kd.bos.print.core.service.PrtAttach.AttachDetail;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * 报表附件工具类
 */
public class PdsReportUtils {

	/**
	 * Only generatePDFAttachment writes to this logger; buildAttachMap logs through BizLog
	 * instead.
	 */
	private static Log log = LogFactory.getLog(PdsReportUtils.class);

	/**
	 * 根据标务单据和模板编号查询对象的模板ID
	 *
	 * @param billObj 对象
	 * @param number  模板编号
	 * @return 打印模板ID
	 */
	public static String getPrintTplIdByNumber(DynamicObject billObj, String number) {
		// Matches the template whose owning form number equals the bill's entity name and whose
		// number is exact; unlike the other lookups here, the enabled flag is not checked.
		QFilter qfilter = new QFilter("formid.number", "=", billObj.getDataEntityType().getName());
		qfilter.and("number", "=", number);
		DynamicObject queryOne = QueryServiceHelper.queryOne("bos_print_meta", "id", qfilter.toArray());
		if (null == queryOne) {
			return null;
		}
		return queryOne.getString("id");
	}

	/**
	 * 根据实体名称查询启用的打印模板ID
	 *
	 * @param entiyName 实体名称
	 * @return 打印模板ID
	 */
	public static List<String> getPrintTplIdByEntiyName(String entiyName) {
		QFilter qfilter = new QFilter("formid.number", "=", entiyName);
		qfilter.and("enable", "=", "1");
		// Returns every enabled template of the entity, in no requested order; getPrintAttachments
		// prints with all of them when the caller gives no template ids.
		DynamicObjectCollection rows = QueryServiceHelper.query("bos_print_meta", "id", qfilter.toArray());
		if (null == rows) {
			return Collections.emptyList();
		}
		return rows.stream().map(e -> e.getString("id")).collect(Collectors.toList());
	}

	/**
	 * 按单据id生成打印文件并生成附件
	 *
	 * @param billObj 单据对象
	 * @param prtTplId 模板ID
	 * @return 附件详情
	 */
	public static List<AttachDetail> generatePDFAttachment(DynamicObject billObj, String prtTplId) {
		// A null bill yields an empty list, so the loops in callers that iterate the result run
		// zero times.
		if (null == billObj) {
			return Collections.emptyList();
		}
		// The job holds exactly one primary key, so each call prints one bill; printType
		// "billForm" prints the whole bill with the given template.
		ArrayList<Object> pkIds = new ArrayList<Object>();
		pkIds.add(billObj.getPkValue());
		ArrayList<PrintTask> taskList = new ArrayList<>();
		// 任务1，整单打印
		PrintTask printTask = new PrintTask();
		printTask.setTplId(prtTplId);
		printTask.setPkIds(pkIds);
		printTask.setPrintType("billForm");
		String formId = billObj.getDataEntityType().getName();
		printTask.setFormId(formId);
		taskList.add(printTask);

		// 2、建打印工作
		PrintWork printWork = new PrintWork();
		// The language is fixed to zh_CN and the output to PDF, whatever the user's locale.
		printWork.setPrintLang("zh_CN"); // 设置打印语言
		printWork.setExpType("pdf"); // 设置格式为pdf
		printWork.setTaskList(taskList); // 小工作关联任务

		// 3、做打印并存附件
		try {
			// Any exception from the print service is logged with its message only and swallowed,
			// so callers get an empty list and create or upload nothing instead of failing.
			PrtAttach doPrint = BosPrintServiceHelper.execPrint(printWork);
			// 4、获取附件
			List<AttachDetail> attachDetails = doPrint.getAttachDetail();
			return attachDetails;
		} catch (Exception e) {
			log.error("###generatePDFAttachment excption:" + e.getMessage());
		}
		return Collections.emptyList();
	}

	/**
	 * 根据模板生成关联某一字段的PDF
	 *
	 * @param billObj
	 * @param prtTplId
	 */
	public static List<Map<String, Object>> createFieldAttachment(DynamicObject billObj, String prtTplId,
																  String filename) {

		// Behaves like createFieldAttachmentAndRebuildUrl called with isRebuildUrl true.
		List<Map<String, Object>> attachmentList = new ArrayList<>(8);
		List<AttachDetail> attachDetails = generatePDFAttachment(billObj, prtTplId);
		for (AttachDetail attachDetail : attachDetails) {
			Map<String, Object> attachMap = buildAttachMap(attachDetail, true);
			// Every detail of the same bill and template gets the same pageid, e.g. bill id 1001
			// with template 42 gives "1001_42".
			attachMap.put("pageid", billObj.getString("id") + "_" + prtTplId);
			// 指定了文件名时使用该名称
			if (!StringUtils.isBlank(filename)) {
				StringBuilder fileNameSb = new StringBuilder(filename);
				if (!filename.contains(".pdf")) {
					fileNameSb.append(".pdf");
				}
				attachMap.put("name", fileNameSb.toString());
			}
			// The map is stored as a bd attachment record and also returned;
			// fieldAttach2PanelAttach later finds these records again by their uid.
			AttachmentUtils.createBdAttachment(attachMap);
			attachmentList.add(attachMap);
		}
		return attachmentList;
	}

	/**
	 * 生成关联字段的附件
	 *
	 * @param billObj    单据对象
	 * @param prtTplId   打印模板
	 * @param filename   附件名称
	 * @param isRebuildUrl 是否重新构建URL
	 * @return 附件列表
	 */
	public static List<Map<String, Object>> createFieldAttachmentAndRebuildUrl(DynamicObject billObj, String prtTplId,
																			   String filename, boolean isRebuildUrl) {

		// Same steps as createFieldAttachment, but the caller chooses whether the url is rebuilt.
		List<Map<String, Object>> attachmentList = new ArrayList<>(8);
		List<AttachDetail> attachDetails = generatePDFAttachment(billObj, prtTplId);
		for (AttachDetail attachDetail : attachDetails) {
			Map<String, Object> attachMap = buildAttachMap(attachDetail, isRebuildUrl);
			attachMap.put("pageid", billObj.getString("id") + "_" + prtTplId);
			// 指定了文件名时使用该名称
			if (!StringUtils.isBlank(filename)) {
				StringBuilder fileNameSb = new StringBuilder(filename);
				if (!filename.contains(".pdf")) {
					fileNameSb.append(".pdf");
				}
				attachMap.put("name", fileNameSb.toString());
			}
			AttachmentUtils.createBdAttachment(attachMap);
			attachmentList.add(attachMap);
		}
		return attachmentList;
	}

	/**
	 * 创建附件并上传到表单
	 *
	 * @param billObj       档案类型对象
	 * @param prtTplId      模板ID
	 * @param attachPanelKey 附件面板标识
	 */
	public static List<Map<String, Object>> createPanelAttachment(DynamicObject billObj, String prtTplId,
																  String attachPanelKey) {
		// Panel maps keep the raw print file path as url. The whole list is uploaded in one call
		// to the bill's panel, keyed by entity name and primary key, and that upload call is made
		// even when printing produced nothing.
		List<Map<String, Object>> attachmentList = new ArrayList<>(8);
		List<AttachDetail> attachDetails = generatePDFAttachment(billObj, prtTplId);
		for (AttachDetail attachDetail : attachDetails) {
			Map<String, Object> attachMap = buildAttachMap(attachDetail, false);
			attachmentList.add(attachMap);
		}
		AttachmentServiceHelper.upload(billObj.getDataEntityType().getName(), billObj.getPkValue(), attachPanelKey,
				attachmentList);
		return attachmentList;
	}

	/**
	 * 复杂结构的子单据附件生成
	 *
	 * @param billObj        单据对象
	 * @param compObj        子单据对象
	 * @param prtTplId       打印模板ID
	 * @param attachPanelKey 附件面板标识
	 * @return 附件列表
	 */
	public static List<Map<String, Object>> createPanelAttachment(DynamicObject billObj, DynamicObject compObj,
																  String prtTplId, String attachPanelKey) {
		// Prints the sub-bill with its own template but uploads the result into the parent bill's
		// panel.
		List<Map<String, Object>> attachmentList = new ArrayList<>(8);
		List<AttachDetail> attachDetails = generatePDFAttachment(compObj, prtTplId);
		for (AttachDetail attachDetail : attachDetails) {
			Map<String, Object> attachMap = buildAttachMap(attachDetail, false);
			attachmentList.add(attachMap);
		}
		AttachmentServiceHelper.upload(billObj.getDataEntityType().getName(), billObj.getPkValue(), attachPanelKey,
				attachmentList);
		return attachmentList;
	}

	public static List<Map<String, Object>> createPanelAttachmentAndRebuildUrl(DynamicObject billObj, String prtTplId,
																			   String attachPanelKey, boolean isRebuildUrl) {
		// Same as the three-argument createPanelAttachment, except the caller chooses whether the
		// url is rebuilt.
		List<Map<String, Object>> attachmentList = new ArrayList<>(8);
		List<AttachDetail> attachDetails = generatePDFAttachment(billObj, prtTplId);
		for (AttachDetail attachDetail : attachDetails) {
			Map<String, Object> attachMap = buildAttachMap(attachDetail, isRebuildUrl);
			attachmentList.add(attachMap);
		}
		AttachmentServiceHelper.upload(billObj.getDataEntityType().getName(), billObj.getPkValue(), attachPanelKey,
				attachmentList);
		return attachmentList;
	}

	public static List<Map<String, Object>> createPanelAttachmentAndRebuildUrl(DynamicObject billObj, DynamicObject compObj,
																			   String prtTplId, String attachPanelKey, boolean isRebuildUrl) {
		// Same as the four-argument createPanelAttachment, except the caller chooses whether the
		// url is rebuilt; createCompPdfAttach calls it with true.
		List<Map<String, Object>> attachmentList = new ArrayList<>(8);
		List<AttachDetail> attachDetails = generatePDFAttachment(compObj, prtTplId);
		for (AttachDetail attachDetail : attachDetails) {
			Map<String, Object> attachMap = buildAttachMap(attachDetail, isRebuildUrl);
			attachmentList.add(attachMap);
		}
		AttachmentServiceHelper.upload(billObj.getDataEntityType().getName(), billObj.getPkValue(), attachPanelKey,
				attachmentList);
		return attachmentList;
	}

	private static Map<String, Object> buildAttachMap(AttachDetail attachDetail, boolean isRebuildUrl) {
		Map<String, Object> attachMap = new HashMap<String, Object>(16);
		// createdate and lastModified share one timestamp, and the uid below is built from that
		// same value.
		long time = System.currentTimeMillis();
		attachMap.put("createdate", time);
		attachMap.put("creator", RequestContext.get().getCurrUserId());
		attachMap.put("lastModified", time);
		attachMap.put("status", "success");
		String attType = attachDetail.getFileType();
		attachMap.put("type", attType);
		attachMap.put("name", attachDetail.getFileName());
		// The whole file is read only to measure its size. If reading throws IOException, the map
		// gets no "size" key at all; a null stream gives size 0.
		try (InputStream in = BosPrintServiceHelper.getFileInputStream(attachDetail.getFilePath())) {
			byte[] AttByte = InputStreamToByte(in);
			attachMap.put("size", AttByte.length);
		} catch (IOException e1) {
			BizLog.log("buildAttachMap exception:" + e1.getMessage());
		}
		// The uid has the form "rc-upload-<millis>-1", e.g. time 1234 gives "rc-upload-1234-1", so
		// two maps built in the same millisecond share a uid.
		StringBuilder uid = new StringBuilder();
		uid.append("rc-upload-");
		uid.append(time);
		uid.append("-");
		uid.append("1");
		attachMap.put("uid", uid.toString());
		// Either a url rebuilt by AttachmentUtils from the file path and name, or the print file
		// path itself.
		if (isRebuildUrl) {
			attachMap.put("url",
					AttachmentUtils.rebuildUrl(attachDetail.getFilePath(), attachDetail.getFileName()));
		} else {
			attachMap.put("url", attachDetail.getFilePath());
		}
		return attachMap;
	}

	/**
	 * 将InputStream转换成byte数组
	 *
	 * @param in InputStream
	 * @return byte[]
	 * @throws IOException
	 */
	private static byte[] InputStreamToByte(InputStream in) throws IOException {
		// Copies the stream byte by byte until read returns -1; a null stream gives an empty
		// array.
		if (null == in) {
			return new byte[0];
		}
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int ch;
		while ((ch = in.read()) != -1) {
			bytestream.write(ch);
		}
		byte[] imgdata = bytestream.toByteArray();
		bytestream.close();
		return imgdata;
	}

	/**
	 * Returns null rather than an empty list when there are no bill ids, no template can be found,
	 * or nothing was produced. Templates form the outer loop, so 2 templates and 3 bills give up
	 * to 6 print runs, ordered T1B1, T1B2, T1B3, T2B1 and so on.
	 */
	public static List<Map<String, Object>> getPrintAttachments(String entityName, List<Long> billIds, List<String> prtTplIds, String attachPanelKey) {
		// 1、获取待处理的对象id
		if (null == billIds || billIds.size() == 0) {
			return null;
		}
		if (null == prtTplIds || prtTplIds.size() == 0) {
			prtTplIds = getPrintTplIdByEntiyName(entityName);
		}
		// 2、获取模板
		if (null == prtTplIds || prtTplIds.size() == 0) {
			return null;
		}
		// 3、单据对象集合
		Map<Long, DynamicObject> billObjMap = getObjMap(entityName, billIds);
		List<Map<String, Object>> prtAttachMaps = new ArrayList<>(8);

		for (String prtTplId : prtTplIds) {
			for (Long billId : billIds) {
				DynamicObject billObj = billObjMap.get(billId);
				if (null == billObj) {
					continue;
				}
				// 执行打印操作
				List<Map<String, Object>> prtAttachMap = new ArrayList<>(8);
				// A null panel key means field attachments that are then converted. Any other key
				// takes the panel path and uploads to that panel.
				if (null == attachPanelKey) {
					//字段附件
					List<Map<String, Object>> prtAttachList = createFieldAttachment(billObj, prtTplId, "");
					if (null != prtAttachList) {
						// Replaces the field attachment maps with maps rebuilt from their stored
						// bd_attachment rows, each tagged with this bill's id.
						prtAttachMap = fieldAttach2PanelAttach(prtAttachList, billId);
					}

				} else {
					//附件面板附件
					prtAttachMap = createPanelAttachment(billObj, prtTplId, attachPanelKey);
				}
				prtAttachMaps.addAll(prtAttachMap);
			}
		}
		// prtAttachMaps is never null here, so this check only turns an empty result into null.
		if (null == prtAttachMaps || prtAttachMaps.size() == 0) {
			return null;
		}
		return prtAttachMaps;
	}

	/**
	 * 模型对象
	 *
	 * @param entityName
	 * @param billIds
	 * @return 单据ID与对象的映射
	 */
	public static Map<Long, DynamicObject> getObjMap(String entityName, List<Long> billIds) {
		// Loads only the "id" field and keys the map by it; ids not found are absent, and
		// duplicate ids collapse into one entry.
		QFilter filter = new QFilter("id", "in", billIds);
		DynamicObject[] billObjs = BusinessDataServiceHelper.load(entityName,
				"id", filter.toArray());
		Map<Long, DynamicObject> billObjMap = new HashMap<>(billIds.size());
		for (DynamicObject obj : billObjs) {
			billObjMap.put(obj.getLong("id"), obj);
		}
		return billObjMap;
	}

	/**
	 * 转换为附件面板附件
	 *
	 * @param prtAttachMap 原始附加集合
	 * @param billId       单据ID
	 * @return 新的附件集合
	 */
	public static List<Map<String, Object>> fieldAttach2PanelAttach(List<Map<String, Object>> prtAttachMap, long billId) {
		List<Map<String, Object>> newPrtAttachMap = new ArrayList<>(8);
		Set<String> uidSet = new HashSet<>(8);
		for (Map<String, Object> prtAttach : prtAttachMap) {
			// String.valueOf turns a missing uid into the text "null" rather than skipping the
			// entry.
			uidSet.add(String.valueOf(prtAttach.get("uid")));
		}

		QFilter qfilter = new QFilter("uid", "in", uidSet);
		DynamicObject[] attachInfoRows = PdsCommonUtils.loadBillObjsByQFilter("bd_attachment", qfilter);
		// If no bd_attachment row matches any uid, the original maps are carried over as they are.
		if (null == attachInfoRows || attachInfoRows.length == 0) {
			return prtAttachMap;
		}
		// Each matching row becomes a new map with billPkId and the values copied by
		// setAttachMapValue, and its uid leaves the pending set. The output lists rebuilt rows
		// first and unmatched originals after them: 3 maps with 2 matching rows give 2 rebuilt
		// maps, then 1 original.
		for (DynamicObject attachInfo : attachInfoRows) {
			Map<String, Object> attachMap = new HashMap<String, Object>(16);
			attachMap.put("billPkId", String.valueOf(billId));
			AttachmentUtils.setAttachMapValue(attachMap, attachInfo);
			newPrtAttachMap.add(attachMap);
			uidSet.remove(attachInfo.get("uid"));
		}
		if (uidSet.size() > 0) {
			// 未查到附件记录的uid，沿用原始附件信息
			Map<Object, List<Map<String, Object>>> tempMap = prtAttachMap.stream().collect(Collectors.groupingBy(e -> e.get("uid")));
			for (String uid : uidSet) {
				List<Map<String, Object>> tempAttachMap = tempMap.get(uid);
				if (null != tempAttachMap) {
					newPrtAttachMap.addAll(tempAttachMap);
				}
			}
		}
		return newPrtAttachMap;
	}

	/**
	 * 显示表单- 制作保存pdf
	 *
	 * @param view
	 */
	public static void openCreatePdf(IFormView view, boolean isComponent, String entryName) {
		// Builds parameters for the modal pds_print_pdf form. For a whole bill, entityname and
		// compkey are both the view's entity and currentrow is 0. For a component, entityname
		// comes from the parent view, and a selected row in entryName is required; without one, a
		// tip is shown and nothing opens.
		Map<String, Object> paramMap = new HashMap<String, Object>(4);
		if (!isComponent) {
			paramMap.put("entityname", view.getEntityId());
			paramMap.put("compkey", view.getEntityId());
			paramMap.put("currentrow", 0);
		} else {
			paramMap.put("entityname", view.getParentView().getEntityId());
			paramMap.put("compkey", view.getEntityId());
			int index = view.getModel().getEntryCurrentRowIndex(entryName);
			if (index < 0 || view.getModel().getEntryRowCount(entryName) == 0) {
				view.showTipNotification(
						ResManager.loadKDString("请选中一行数据进行标书编制。", "PdsReportUtils_0", "scm-pds-common", new Object[0]));
				return;
			}
			paramMap.put("currentrow", index);
			paramMap.put("entryname", entryName);
		}
		OpenFormUtils.openDynamicPage(view, "pds_print_pdf", ShowType.Modal, paramMap, null);
	}

	public static void createCompPdfAttach(ExtPluginContext context) {
		// For each component key, the most recently modified enabled template of that component's
		// form is used, and the result goes into the parent bill's panel. Keys with no template or
		// no component data are skipped.
		boolean isChanged = false;
		List<String> compKeys = TemplateUtil.getCompKeyList(context.getBillObj());
		String attachPanelKey = PdsCommonUtils.object2String(context.getParamMap().get("attachmentpanel"),
				"attachmentpanel");
		for (String compKey : compKeys) {
			QFilter qfilter = new QFilter("formid.number", "=", compKey);
			qfilter.and("enable", "=", "1");
			DynamicObjectCollection prtTplObjs = QueryServiceHelper.query("bos_print_meta", "id", qfilter.toArray(),
					" modifytime desc");
			if (null == prtTplObjs || prtTplObjs.size() == 0) {
				continue;
			}
			DynamicObject compObj = TemplateUtil.getCompData(context.getBillObj(), compKey);
			if (null == compObj) {
				continue;
			}
			createPanelAttachmentAndRebuildUrl(context.getBillObj(), compObj, prtTplObjs.get(0).getString("id"), attachPanelKey, true);
			isChanged = true;
		}
		// The panel is refreshed once after the loop, and only when at least one upload ran and a
		// view exists.
		if (isChanged && null != context.getView()) {
			context.getView().updateView(attachPanelKey);
			context.getView().sendFormAction(context.getView());
		}
	}

	/**
	 * 创建子单据附件
	 *
	 * @param view           主视图页面
	 * @param attachPanelKey 面板标识
	 * @param number         插件NUMBER参数
	 */
	public static void createCompPdfAttach(IFormView view, String attachPanelKey, String number) {

		// Packs the view, its current data entity and the panel key into a fresh context, then
		// runs the extension plugin registered under number with that context.
		ExtPluginContext context = new ExtPluginContext();
		context.setView(view);
		context.setBillObj(view.getModel().getDataEntity(true));
		context.getParamMap().put("attachmentpanel", attachPanelKey);
		ExtPluginFactory.executeExtplugin(number, context, false);
	}

	/**
	 * 生成主单PDF
	 *
	 * @param context 插件上下文
	 */
	public static void createBillPdfAttach(ExtPluginContext context) {
		boolean isChanged = false;
		// 模板编号
		String number = PdsCommonUtils.object2String(context.getParamMap().get("number"), "");
		String attachPanelKey = PdsCommonUtils.object2String(context.getParamMap().get("attachmentpanel"),
				"attachmentpanel");
		QFilter qfilter = null;
		if (!StringUtils.isBlank(number)) {
			qfilter = new QFilter("number", "=", number);
		} else {
			qfilter = new QFilter("formid.number", "=", context.getBillObj().getDataEntityType().getName());
		}
		qfilter.and("enable", "=", "1");
		DynamicObjectCollection prtTplObjs = QueryServiceHelper.query("bos_print_meta", "id", qfilter.toArray(),
				" modifytime desc");
		if (null == prtTplObjs || prtTplObjs.size() == 0) {
			return;
		}
		// The number variable is reused to hold the chosen template id.
		number = prtTplObjs.get(0).getString("id");
		createPanelAttachmentAndRebuildUrl(context.getBillObj(), number, attachPanelKey, true);
		isChanged = true;
		if (isChanged && null != context.getView()) {
			context.getView().updateView(attachPanelKey);
			context.getView().sendFormAction(context.getView());
		}
	}
}
