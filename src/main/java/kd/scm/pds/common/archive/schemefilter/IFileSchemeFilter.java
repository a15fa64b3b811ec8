package kd.scm.pds.common.archive.schemefilter;

import kd.scm.pds.common.extfilter.ExtFilterContext;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;

/**
 * 文档过滤方案插件
 *
 * A filter plug-in on the plain ExtFilterContext. Its simple name is also the number of the
 * pds_extfilter row that picks the pds_filescheme of a bill.
 */
public interface IFileSchemeFilter extends IExtFilterPlugin<ExtFilterContext> {

}
