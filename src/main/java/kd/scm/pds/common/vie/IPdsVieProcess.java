/*
 * Runs one bidding step, reading and updating a shared PdsVieContext.
 */
package kd.scm.pds.common.vie;

import java.io.Serializable;

/**
 * 竞价处理接口
 */
public interface IPdsVieProcess extends Serializable {

    void process(PdsVieContext context);
}
