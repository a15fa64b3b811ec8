package kd.scm.pds.common.expertfilter.expertfilter;

import kd.scm.pds.common.expertfilter.selecttool.ExpertContext;
import kd.scm.pds.common.extfilter.IExtFilterPlugin;

/**
 * 专家方案过滤插件
 *
 * A filter plug-in of a src_expertscheme row, run on the expert selection context.
 */
public interface IExpertFilter extends IExtFilterPlugin<ExpertContext> {

}
