package kd.scm.pds.common.entity;

/**
 * 扩展点处理结果
 *
 * The result type of IExtPluginHandler.processToReuslt. The default handler returns a new, empty
 * result.
 */
public class Result<T> {
}
