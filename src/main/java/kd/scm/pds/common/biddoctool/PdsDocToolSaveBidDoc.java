/*
 * Saves the rich text typed in the document editing tool as a pds_biddocentryf7 record and points
 * the tool's biddoc field at it. It runs before an operation: verifyData cancels the operation
 * when the template or file name is missing, then the editor text is copied into content and
 * written to either the loaded existing record or a new one.
 */
package kd.scm.pds.common.biddoctool;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 项目公共--文档编制工具--保存标书文件
 * 
 *
 */
public class PdsDocToolSaveBidDoc implements IPdsDocToolHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(PdsDocToolContext context) {
		saveBidDoc(context);
	}

	/**
	 * 保存标书文件
	 * @param context 
	 */
	protected void saveBidDoc(PdsDocToolContext context) {

		IDataModel model = context.getView().getModel();
		// The operation key decides below whether an existing record is updated or a copy is made,
		// as saveas always creates a new record.
		String operateKey = ((AbstractOperate) context.getBeforeDoOperationArgs().getSource()).getOperateKey();
		
		// 数据校验
		if (!verifyData(context)) {
			return;
		}
		
		DynamicObject biddocObj = null; 
		
		// 获取控件html值
		RichTextEditor richTextEditor = (RichTextEditor) context.getView().getControl("richtexteditorap");
        String text = richTextEditor.getText();
        
        // 更新视图
        model.setValue("content", text);
        
        long biddocId = model.getDataEntity().getLong("biddoc.id");
		// 如果标书文件不为空且非另存为，则更新标书文件
		if (biddocId != 0 && !"saveas".equals(operateKey)) {
			biddocObj = BusinessDataServiceHelper.loadSingle(biddocId, "pds_biddocentryf7");
		} else {
			// Only a new record gets bill, project, creator and org; an updated record keeps its
			// own.
			biddocObj = BusinessDataServiceHelper.newDynamicObject("pds_biddocentryf7");
			
			biddocObj.set("billid", model.getValue("billid"));
			biddocObj.set("project", model.getDataEntity().getLong("project.id"));
			biddocObj.set("creator", RequestContext.get().getCurrUserId());
			biddocObj.set("org", model.getDataEntity().getLong("project.org.id"));
		}
		biddocObj.set("filename", PdsCommonUtils.object2String(model.getValue("filename"),""));
		biddocObj.set("biddoctpl", model.getDataEntity().getLong("biddoctpl.id"));
		// createtime is reset to now on every save, including updates.
		biddocObj.set("createtime", TimeServiceHelper.now());
		biddocObj.set("content_tag", model.getValue("content"));

		// 保存单据
		PdsCommonUtils.saveDynamicObjects(biddocObj);
		//更新当前标书
		model.setValue("biddoc", biddocObj.getPkValue());
	}
	
	/**
	 * 数据校验
	 * @param context
	 */
	protected boolean verifyData(PdsDocToolContext context) {
		
		IDataModel model = context.getView().getModel();

		// 标书模板
		if (model.getDataEntity().getLong("biddoctpl.id") == 0L) {
			context.setMessage(ResManager.loadKDString("标书模板不能为空。", "PdsDocToolSaveBidDoc_0", "scm-pds-common"));
			context.setSucced(false);
			// Cancelling stops the operation itself, beyond just flagging the context as failed.
			context.getBeforeDoOperationArgs().setCancel(true);
			return false;
		}
		// 标书文件名称
		if (StringUtils.isBlank(PdsCommonUtils.object2String(model.getValue("filename"),""))) {
			context.setMessage(ResManager.loadKDString("标书文件名称不能为空。", "PdsDocToolSaveBidDoc_1", "scm-pds-common"));
			context.setSucced(false);
			context.getBeforeDoOperationArgs().setCancel(true);
			return false;
		}
		return true;
	}
}
