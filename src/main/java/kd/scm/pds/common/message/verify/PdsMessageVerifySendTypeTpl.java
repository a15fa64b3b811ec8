/*
 * Checks that every send channel chosen for a message has a template selected on the form, and
 * records any failure on the shared context. A blank send type, or a letter type with no
 * business-type prefix, fails at once with a tip and skips every template check. Otherwise each
 * comma-separated channel is checked by reading the model field named prefix + channel + "tpl".
 * All missing templates are gathered and reported together in one dialog.
 */
package kd.scm.pds.common.message.verify;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.MessageTypes;
import kd.scm.pds.common.constant.PdsMessageConstant;
import kd.scm.pds.common.message.IPdsMessageVerify;
import kd.scm.pds.common.message.PdsMessageContext;

import org.apache.commons.lang3.StringUtils;

/**
 * 校验发送方式和消息模板
 *
 */
public class PdsMessageVerifySendTypeTpl  implements IPdsMessageVerify {

	private static final long serialVersionUID = 1L;

	@Override
	public void process(PdsMessageContext context) {
		verifySendType(context);
	}
	
    private void verifySendType(PdsMessageContext context) {
    	
    	IDataModel model = context.getView().getModel();
    	StringBuilder message=new StringBuilder();
    	
    	// Blank covers both null and empty, so an empty selection stops here before the
    	// business-type lookup.
    	if (StringUtils.isBlank(context.getSendType())) {
    		context.setVerifyOk(false);
    		context.getView().showTipNotification(ResManager.loadKDString("请选择发送方式。", "PdsMessageVerifySendTypeTpl_0", "scm-pds-common", new Object[0]));
    		return;
    	}
    	// A letter type missing from the map gives null, which isBlank treats as blank, so it
    	// fails the same way as an empty prefix.
    	String bizType=PdsMessageConstant.LETTERTYPE_BIZTYPE_MAP().get(context.getLettersType());
    	if (StringUtils.isBlank(bizType)) {
    		context.setVerifyOk(false);
    		context.getView().showTipNotification(ResManager.loadKDString("请选择业务类型。", "PdsMessageVerifySendTypeTpl_1", "scm-pds-common", new Object[0]));
    		return;
    	}
    	
    	// Tokens are not trimmed. For "portal,email" both portal and email fields are read, but "
    	// email" with a leading space falls to default and is skipped without a message.
    	String[] sendTypeArray = context.getSendType().split(",");
    	for (String type : sendTypeArray) {
    		switch (type) {
				case "portal":// 门户
					DynamicObject portalTpl=(DynamicObject)model.getValue(bizType + "portaltpl");
					if (portalTpl == null) {
						message.append(ResManager.loadKDString("请选择门户模板。", "PdsMessageVerifySendTypeTpl_2", "scm-pds-common", new Object[0])).append('\n');
					}
					break; 
				case "email"://邮件
					DynamicObject emailTpl=(DynamicObject)model.getValue(bizType + "emailtpl");
					if (emailTpl == null) {
						message.append(ResManager.loadKDString("请选择邮件模板。", "PdsMessageVerifySendTypeTpl_3", "scm-pds-common", new Object[0])).append('\n');
					}
					break;
				case "message"://短信
					DynamicObject messageTpl=(DynamicObject)model.getValue(bizType + "messagetpl");
					if (messageTpl == null) {
						message.append(ResManager.loadKDString("请选择短信模板。", "PdsMessageVerifySendTypeTpl_4", "scm-pds-common", new Object[0])).append('\n');
					}
					break;
				case "yzj"://云之家
					DynamicObject yzjTpl=(DynamicObject)model.getValue(bizType + "yzjtpl");
					if (yzjTpl == null) {
						message.append(ResManager.loadKDString("请选择云之家模板。", "PdsMessageVerifySendTypeTpl_5", "scm-pds-common", new Object[0])).append('\n');
					}
					break;
				case "weixin"://企业微信
					DynamicObject weixinTpl=(DynamicObject)model.getValue(bizType + "weixintpl");
					if (weixinTpl == null) {
						message.append(ResManager.loadKDString("请选择企业微信模板。", "PdsMessageVerifySendTypeTpl_6", "scm-pds-common", new Object[0])).append('\n');
					}
					break;
				default:
					break;
				}
    	}
    	// On success verifyOk is left untouched, so any value set earlier on the context stands.
    	// On failure each missing template is one newline-ended line, both stored on the context
    	// and shown in the dialog.
    	if(message.length() > 0) {
    		context.setVerifyOk(false);
    		context.setMessage(message.toString());
    		context.getView().showMessage(ResManager.loadKDString("数据校验失败。", "PdsMessageVerifySendTypeTpl_7", "scm-pds-common", new Object[0]),
    	    		  message.toString(), MessageTypes.Default);
    	}
    	
    }
}
