/*
 * Picks the validator for a component configuration: it reads the validatorplugin class name
 * stored on the pds_compconfig record and instantiates it, falling back to
 * PdsDefaultMustInputValidator when the name is absent or blank.
 */
package kd.scm.pds.common.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PdsMustInputValidatorFactory {

	public static ISrcValidator getService(Object configId) {
		String plugin = getValidatePluginByCompConfig(configId);
		ISrcValidator validator = null;
		if (plugin != null && plugin.trim().length() > 0) {
			try {
				// The class is loaded by name and must have an accessible no-argument constructor;
				// any failure becomes a KDBizException.
				validator = (ISrcValidator) Class.forName(plugin).newInstance();
			} catch (Exception e) {
				throw new KDBizException(e.getMessage());
			}
		} else {
			validator = new PdsDefaultMustInputValidator();
		}
		return validator;
	}

	public static String getValidatePluginByCompConfig(Object configId) {
		String plugin = null;
		// configId is parsed from its string form as a long id, so it must not be null.
		DynamicObject compConfigObj = BusinessDataServiceHelper.loadSingle(Long.parseLong(configId.toString()),
				"pds_compconfig", "validatorplugin");
		if (null != compConfigObj) {
			plugin = compConfigObj.getString("validatorplugin");
		}
		return plugin;
	}
}
