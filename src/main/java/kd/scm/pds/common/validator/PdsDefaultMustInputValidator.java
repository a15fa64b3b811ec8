/*
 * Checks that configured fields are filled in, either on the bill header or on each row of a named
 * entry, and builds one message from all the gaps it finds. validate splits each configured key,
 * sends it to volidateHead or volidateEntry, and writes the overall result into the data object it
 * was given. Header fields bound to an attachment panel in the form view are judged by the panel's
 * attachment list instead of the bill value.
 */
package kd.scm.pds.common.validator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.pds.common.util.PdsCompConfigUtil;

import org.apache.commons.collections.CollectionUtils;

public class PdsDefaultMustInputValidator implements ISrcValidator {

    private static final long serialVersionUID = 1L;
    private static Log log = LogFactory.getLog(PdsDefaultMustInputValidator.class);

    @Override
    public void validate(SrcValidatorData varidatorData) {
        // Any other data type is ignored, so its success flag and message stay as the caller set
        // them.
        if (varidatorData instanceof PdsMustInputValidatorData) {
            PdsMustInputValidatorData mustInputValidatorData = (PdsMustInputValidatorData)varidatorData;
            StringBuilder validateMsg = new StringBuilder();
            Map<String, String> mustInputProMap = mustInputValidatorData.getMustInputProMap();
            for (Map.Entry<String, String> mustInputProEntry : mustInputProMap.entrySet()) {
                String proKey = mustInputProEntry.getKey();
                // A key such as "entryentity.material" names entry "entryentity" and field
                // "material"; a key with no dot is a header field, and segments after the second
                // are ignored.
                String[] fieldKeys = proKey.split("\\.");
                String fieldKey = null;
                String entryKey = null;
                if (fieldKeys.length > 1) {
                    entryKey = fieldKeys[0];
                    fieldKey = fieldKeys[1];
                } else {
                    fieldKey = proKey;
                }

                String displayName = mustInputProEntry.getValue();
                if (null == entryKey) {
                    validateMsg.append(volidateHead(mustInputValidatorData, fieldKey, displayName));
                } else {
                    validateMsg.append(volidateEntry(mustInputValidatorData, entryKey, fieldKey, displayName));
                }
            }
            // Success is decided only by whether any message text was produced, so every missing
            // field must add non-empty text.
            if (validateMsg.length() > 0) {
                mustInputValidatorData.setSucced(false);
                mustInputValidatorData.setMessage(validateMsg.toString());
            } else {
                mustInputValidatorData.setSucced(true);
            }
        }
    }

    /**
     * Returns an empty string when the header field passes and a localized "cannot be empty" line
     * with the display name when it fails.
     */
    public String volidateHead(PdsMustInputValidatorData validatorData, String fieldKey, String displayName) {
        boolean isValidate = true;
        Object proVal = null;
        DynamicObject data = validatorData.getBillObj();
        IFormView view=validatorData.getView();
        Control control=null;
        // Without a form view, as in a non-interactive operation, no control is looked up and the
        // value always comes from the bill object.
        if (null!=view) {
        	control=view.getControl(fieldKey);
		}
        // An attachment panel fails only when its attachment list is null or empty, and the bill
        // field is never read in that case.
        if (null!=control&&control instanceof AttachmentPanel) {
        	List<Map<String, Object>> attachmentData=((AttachmentPanel) control).getAttachmentData();
        	if (CollectionUtils.isEmpty(attachmentData)) {
				isValidate=false;
			}
		}else {
			// Value checking is delegated to PdsCompConfigUtil.isValidate, which also receives the
			// field key.
			proVal = data.get(fieldKey);
            isValidate = PdsCompConfigUtil.isValidate(proVal, fieldKey);
		}
        StringBuilder validateMsg = new StringBuilder();
        if (!isValidate) {
            validateMsg.append(String.format(ResManager.loadKDString("%1$s不能为空。","PdsDefaultMustInputValidator_0","scm-pds-common",new Object[0]), displayName))
                    .append("。\r\n");
        }
        return validateMsg.toString();
    }

    /**
     * Checks the field on every row of the entry collection and adds one line per failing row,
     * numbered from 1, so a gap in the second and fifth rows yields two lines for rows 2 and 5.
     */
    public String volidateEntry(PdsMustInputValidatorData validatorData, String entryKey, String fieldKey,
            String displayName) {
        boolean isValidate = true;
        Object proVal = null;
        DynamicObject data = validatorData.getBillObj();
        StringBuilder validateMsg = new StringBuilder();
        try {
            DynamicObjectCollection cols = data.getDynamicObjectCollection(entryKey);
            for (int i = 0; i < cols.size(); i++) {
                proVal = cols.get(i).get(fieldKey);
                isValidate = PdsCompConfigUtil.isValidate(proVal, fieldKey);
                if (!isValidate) {
                    validateMsg.append(String.format(ResManager.loadKDString("第%1$s行%2$s不能为空。","PdsDefaultMustInputValidator_1","scm-pds-common",new Object[0]), (i + 1), displayName))
                            .append("。\r\n");
                }
            }
        } catch (Exception e) {
            log.error("#####数据校验异常：" + ExceptionUtil.getStackTrace(e));
        }
        return validateMsg.toString();
    }

}
