package kd.scm.pds.common.expertfilter.selecttool;

import java.io.Serializable;

/**
 * 功能描述：专家抽取工具，返回数据
 *
 * Looked up by PdsExpertSelectUtils under this interface's simple name.
 */
public interface IPdsExpertReturnData<T> extends Serializable {

    void returnData(T context);
}
