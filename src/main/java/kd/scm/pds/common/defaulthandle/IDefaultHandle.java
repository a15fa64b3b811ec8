/*
 * Implementations get both views and the matched config row through one context.
 */
package kd.scm.pds.common.defaulthandle;

/**
 * 默认值处理接口，实现类由 pds_defaultconfig.plugin 指定
 */
public interface IDefaultHandle {

    void handle(DefaultHandleContext context);
}
