package kd.scm.pds.common.supplierscheme;

import kd.scm.pds.common.extfilter.IExtFilterPlugin;

/**
 * 供应商方案适用条件插件
 *
 * Gives a condition on src_supplierscheme rows, so only the schemes that fit the project are
 * used. SupplierSchemeUtils runs the plug-ins registered under this interface's simple name.
 */
public interface ISupplierScheme extends IExtFilterPlugin<SupplierSchemeContext> {

}
