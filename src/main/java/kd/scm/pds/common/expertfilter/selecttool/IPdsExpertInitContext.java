package kd.scm.pds.common.expertfilter.selecttool;

import java.io.Serializable;

/**
 * 功能描述：专家抽取工具，初始化上下文
 *
 * Looked up by PdsExpertSelectUtils under this interface's simple name.
 */
public interface IPdsExpertInitContext<T> extends Serializable {

    void initContext(T context);
}
