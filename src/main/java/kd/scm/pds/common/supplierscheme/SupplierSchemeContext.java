package kd.scm.pds.common.supplierscheme;

import kd.scm.pds.common.extfilter.ExtFilterContext;

/**
 * 供应商方案上下文
 *
 * Holds the view and the project for the ISupplierScheme plug-ins; they build their condition
 * on src_supplierscheme rows into it.
 */
public class SupplierSchemeContext extends ExtFilterContext {

}
