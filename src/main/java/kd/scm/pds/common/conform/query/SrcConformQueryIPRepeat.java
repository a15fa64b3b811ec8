/*
 * Checks for suppliers that share an IP by running the extension plugins registered under
 * IPdsSupplierIPVerify's simple name on the same context. If they leave a message, verification
 * fails.
 */
package kd.scm.pds.common.conform.query;

import kd.scm.pds.common.conform.supplierip.IPdsSupplierIPVerify;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 供应商IP重复校验
 */
public class SrcConformQueryIPRepeat  implements IExtPluginHandler {
	
	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		verifySupplierIP(context);
	}
	
	/**
	 * 执行供应商IP校验扩展插件，有提示信息则校验不通过
	 * 
	 * @param context
	 */
	protected void verifySupplierIP(ExtPluginContext context) {
		ExtPluginFactory.executeExtplugin(IPdsSupplierIPVerify.class.getSimpleName(), context, true);
		// The message can still be null when no plugin reported anything, so it is checked before
		// its length.
		if(null != context.getMessage() && context.getMessage().length() > 0) {
			context.setVerifyOk(false);
		}
	}
}
