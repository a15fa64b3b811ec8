/*
 * Handler contract that works on a main view and a component view through PdsCarryValueContext.
 */
package kd.scm.pds.common.carryvalue;

import java.io.Serializable;

/**
 * 携带值处理接口
 */
public interface IPdsCarryValueHandler extends Serializable {

    void process(PdsCarryValueContext context);
}
