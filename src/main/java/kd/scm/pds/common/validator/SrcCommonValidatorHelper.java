/*
 * Runs every validator configured for a bill and operation through one shared SrcValidatorData,
 * gathering the messages of the failing ones into a single newline-separated text.
 */
package kd.scm.pds.common.validator;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

public class SrcCommonValidatorHelper {
	
	public static String validate(DynamicObject billObj,String entityKey,String operateKey,IFormView view) {
		// Passes a null OperateOption.
		return validate(billObj,entityKey,operateKey,null,view);
	}
	
	public static String validate(DynamicObject billObj,String entityKey,String operateKey,OperateOption option,IFormView view) {
		StringBuilder sb = new StringBuilder();
		SrcValidatorData srcValidatorData=new SrcValidatorData();
		srcValidatorData.setBillObj(billObj);
		srcValidatorData.setBizObject(entityKey);
		srcValidatorData.setOperation(operateKey);
		srcValidatorData.setView(view);
		srcValidatorData.setOption(option);
		List<SrcValidatorInstance> validatorList = SrcValidatorFactory.getInstance().getValidatorList(srcValidatorData);
		// Null means no validator is configured, while an empty string means validators ran and
		// all passed.
		if (validatorList == null || validatorList.size() == 0) {
			return null;
		} 
		for (int i = 0; i < validatorList.size(); i++) {
			ISrcValidator iValidator = validatorList.get(i).getValidator();
			// Validators whose class could not be loaded have a null instance and are skipped
			// without any message.
			if (null != iValidator) {
				// The data object is shared by all validators, so the result and plugin fields are
				// reset before each one.
				srcValidatorData.setSucced(true);
				srcValidatorData.setMessage("");
				srcValidatorData.setPluginId(validatorList.get(i).getId());
				srcValidatorData.setPluginName(validatorList.get(i).getPluginName());
				srcValidatorData.setPluginRemark(validatorList.get(i).getRemark());
				iValidator.validate(srcValidatorData);
				if (!srcValidatorData.isSucced()) {
					if (srcValidatorData.getMessage()!=null && srcValidatorData.getMessage().length()>0) {
						sb = sb.append(srcValidatorData.getMessage()).append('\n');
					}
					// A failing validator's configured remark is appended after its own message,
					// even when that message is empty.
					if (validatorList.get(i).getRemark()!=null && validatorList.get(i).getRemark().length()>0) {
						sb = sb.append(validatorList.get(i).getRemark()).append('\n');
					}
				}
			}
		}
		return sb.toString();
	}
}
