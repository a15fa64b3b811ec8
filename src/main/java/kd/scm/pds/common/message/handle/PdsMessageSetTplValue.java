/*
 * Fills the message notification form with default templates. process calls setTplDefaultVal,
 * which first forces the portal channel into the send-type string. It then sorts the five template
 * fields into visible and hidden by the channels named in that string. Visible fields get the
 * matching default document template and hidden ones are cleared. Every field key is prefixed with
 * the business type.
 */
package kd.scm.pds.common.message.handle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.scm.pds.common.constant.PdsMessageConstant;
import kd.scm.pds.common.message.IPdsMessageHandle;
import kd.scm.pds.common.message.PdsMessageContext;
import kd.scm.pds.common.message.PdsMessageUtils;
import kd.scm.pds.common.util.PdsDocTplUtil;

/**
 * 设置默认模版值
 *
 */
public class PdsMessageSetTplValue implements IPdsMessageHandle {
	private static final long serialVersionUID = 1L;

	@Override
	public void process(PdsMessageContext context) {
		setTplDefaultVal(context);
	}
	protected void setTplDefaultVal(PdsMessageContext context) {
		String bizType = context.getBizType();
		String sendType = context.getSendType();
		// After this call the send type always contains "portal", because setDefaultSendType
		// rewrites any value that lacks it.
		sendType = setDefaultSendType(context,bizType,sendType);
		boolean isSRM = false, isEmail = false, isMessage = false, isYzj = false, isWeixin = false;
		// Channels are found by substring match, e.g. ",portal,email," sets isSRM and isEmail and
		// leaves the other three false.
		if (sendType.contains("portal")) {
			isSRM = true;
		}
		if (sendType.contains("email")) {
			isEmail = true;
		}
		if (sendType.contains("message")) {
			isMessage = true;
		}
		if (sendType.contains("yzj")) {
			isYzj = true;
		}
		if (sendType.contains("weixin")) {
			isWeixin = true;
		}
		if (!isSRM && !isEmail && !isMessage && !isYzj && !isWeixin) {
			isSRM = true;
		}
		// Each of the five template keys lands in exactly one of the two lists.
		List<String> hideKey = new ArrayList<>();
		List<String> visibleKey = new ArrayList<>();
		if (isSRM) {
			visibleKey.add("portaltpl");
		}else{
			hideKey.add("portaltpl");
		}
		if (isEmail) {
			visibleKey.add("emailtpl");
		}else{
			hideKey.add("emailtpl");
		}
		if (isMessage) {
			visibleKey.add("messagetpl");
		}else{
			hideKey.add("messagetpl");
		}
		if (isYzj) {
			visibleKey.add("yzjtpl");
		}else{
			hideKey.add("yzjtpl");
		}
		if (isWeixin) {
			visibleKey.add("weixintpl");
		}else{
			hideKey.add("weixintpl");
		}
		setDefaultTplValue(context,bizType,hideKey,visibleKey);
	}
	
	 // 判断是否设置默认的发送方式
	 protected String setDefaultSendType(PdsMessageContext context,String bizType,String sendType)
	 {
	        IDataModel model = context.getView().getModel();
	        // Example: ",email," strips to "email", which is non-empty, so the result is
	        // ",portal,,email,"; an empty string or one made only of commas becomes ",portal,".
	        if (!sendType.contains("portal")) {
	            String sendTypeVal = sendType.replaceAll(",", "");
	            if (sendType.length() != 0) {
	                if (sendTypeVal.trim().length() > 0) {
	                    sendType = ",portal," + sendType;
	                }
	                else {
	                    sendType = ",portal,";
	                }
	            }
	            else {
	                sendType = ",portal,";
	            }
	            model.beginInit();
	            // Writes the corrected send type back to the form inside a beginInit/endInit
	            // block, in the same way as the template values below.
	            model.setValue(bizType + "sendtype", sendType);
	            model.endInit();
	        }
	        return sendType;
	 }
	 
	 protected void setDefaultTplValue(PdsMessageContext context,String bizType,List<String> hideKey,List<String> visibleKey) {
	        IDataModel model = context.getView().getModel();
	        // The letter type is looked up by business type and the bill type comes from the form
	        // data; together with the channel number they select the template.
	        String letterType = PdsMessageConstant.BIZTYPE_LETTERTYPE_MAP().get(bizType);
	        String billType = PdsMessageUtils.getSrcBillType(model.getDataEntity());
	        Set<String> updateViewTpkKeySet = new HashSet<>(8);
	        model.beginInit();
	        for (String tplKey : visibleKey) {
				// Each visible key maps to a fixed send-type number that is passed to the template
				// lookup.
				String sendTypeNumber = "";
				if ("portaltpl".equals(tplKey)) {
					sendTypeNumber = "C020301";
				}
				else if ("emailtpl".equals(tplKey)) {
					sendTypeNumber = "C020302";
				}
				else if ("messagetpl".equals(tplKey)) {
					sendTypeNumber = "C020303";
				}
				else if ("yzjtpl".equals(tplKey)) {
					sendTypeNumber = "C020304";
				}
				else if ("weixintpl".equals(tplKey)) {
					sendTypeNumber = "C020305";
				}
				DynamicObject tpl = PdsDocTplUtil.getDocTpl(context,billType, sendTypeNumber
						, letterType);
				// When no template is found, the field keeps its current value and is not
				// refreshed.
				if (null != tpl) {
					model.setValue(bizType + tplKey, tpl.getPkValue());
					updateViewTpkKeySet.add(bizType + tplKey);
				}
			}
	        model.endInit();
	        // The view is refreshed only after endInit, and only for the fields that received a
	        // template.
	        for (String updateKey : updateViewTpkKeySet) {
	            context.getView().updateView(updateKey);
	        }
	        // Hidden channels have their template reference set to 0 outside the init block.
	        for (String tplKey : hideKey) {
				model.setValue(bizType + tplKey, Long.valueOf(0L));
			}
		}

}
