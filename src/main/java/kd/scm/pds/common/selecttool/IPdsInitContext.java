package kd.scm.pds.common.selecttool;

import java.io.Serializable;

/**
 * 功能描述：寻源选供应商，初始化上下文
 *
 * Looked up by PdsSelectUtils under this interface's simple name.
 */
public interface IPdsInitContext<T> extends Serializable {

    void initContext(T context);
}
