package kd.scm.pds.common.expertfilter.selecttool;

import java.io.Serializable;

/**
 * 功能描述：专家抽取工具，初始化模型
 *
 * Looked up by PdsExpertSelectUtils under this interface's simple name.
 */
public interface IPdsExpertInitModel<T> extends Serializable {

    void initModel(T context);
}
