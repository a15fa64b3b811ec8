package kd.scm.pds.common.selecttool;

import java.io.Serializable;

/**
 * 功能描述：寻源选供应商，返回数据
 *
 * Looked up by PdsSelectUtils under this interface's simple name.
 */
public interface IPdsReturnData<T> extends Serializable {

    void returnData(T context);
}
