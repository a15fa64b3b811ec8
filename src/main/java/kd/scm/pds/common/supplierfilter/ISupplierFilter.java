package kd.scm.pds.common.supplierfilter;

import kd.scm.pds.common.extfilter.IExtFilterPlugin;
import kd.scm.pds.common.selecttool.SupplierContext;

/**
 * 供应商方案过滤插件
 *
 * A filter plug-in of a src_supplierscheme row, run on the supplier selection context.
 */
public interface ISupplierFilter extends IExtFilterPlugin<SupplierContext> {

}
