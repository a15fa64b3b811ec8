package kd.scm.pds.common.entity;

import java.io.Serializable;

/**
 * 扩展点处理结果
 *
 * The result type of IExtPluginHandler.processToReuslt. The default handler returns a new, empty
 * result.
 */
public class Result<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    public Result() {
    }
}
