package kd.scm.pds.common.expertfilter.schemefilter;

import kd.scm.pds.common.extfilter.ExtFilterContext;

/**
 * 专家方案上下文
 *
 * Holds the view and the project while the usable src_expertscheme rows are picked.
 */
public class ExpertSchemeContext extends ExtFilterContext {

}
