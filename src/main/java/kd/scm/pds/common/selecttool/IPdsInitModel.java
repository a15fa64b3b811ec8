package kd.scm.pds.common.selecttool;

import java.io.Serializable;

/**
 * 功能描述：寻源选供应商，初始化模型
 *
 * Looked up by PdsSelectUtils under this interface's simple name.
 */
public interface IPdsInitModel<T> extends Serializable {

    void initModel(T context);
}
