/*
 * Defines the contract for an extension-point handler: process works on the passed context in
 * place, while processToReuslt, getOnPreparePropertys and getUnSuccedResult have defaults that
 * return an empty Result, an empty set, or the same context marked as failed.
 */
package kd.scm.pds.common.extplugin;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

import kd.scm.pds.common.entity.Result;

/**
 * <pre>
 * 扩展点处理器
 * 
 * 扩展点实现类建议由独立插件提供。
 * 
 * </pre>
 * 
 */
public interface IExtPluginHandler extends Serializable
{
    /**
     * 处理扩展点，不带返回值，只对数据进行操作。
     */
    public void process(ExtPluginContext pluginContext);

    /**
     * 处理扩展点，返回处理结果。
     */
    public default  <T> Result<T>  processToReuslt(ExtPluginContext pluginContext){
        return new Result<>();
    }

    /**
     * 获取接口处理前需要的数据属性
     */
    default Set<String> getOnPreparePropertys() {
        return Collections.emptySet();
    }
    
    /**
     * Sets the failure flag and message on the given context and returns that same object, so a
     * handler can end with a single return statement.
     */
    default ExtPluginContext getUnSuccedResult(ExtPluginContext pluginContext, String msg) {
        pluginContext.setSucced(false);
        pluginContext.setMessage(msg);
        return pluginContext;
    }
}
