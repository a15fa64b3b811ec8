/*
 * Resolves the default-handle implementation for a default-configuration record. The class name
 * comes from its "plugin" field. A blank or absent name gives PdsDefaultStandardHandle.
 */
package kd.scm.pds.common.defaulthandle;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;

public class PdsDefaultHandleFacotry {

    /**
     * 获取默认处理的工作类的服务
     */
    public static <T extends IDefaultHandle> T getService(DynamicObject defaultConfigObj) {
        T baseService = null;
        String plugin = getDefaultHandleByDefalutConfig(defaultConfigObj);
        // Null, empty, or whitespace-only names skip reflection and fall through to the standard
        // handle.
        if (plugin != null && plugin.trim().length()>0) {
            try {
                Class<?> forName = Class.forName(plugin);
                // The class must have an accessible no-argument constructor; any load or
                // instantiation error becomes a KDBizException carrying its message.
                baseService = (T) forName.newInstance();
            } catch (Exception e) {
                throw new KDBizException(e.getMessage());
            }
        }else{
        	// 未配置插件时使用标准处理
			baseService = (T) new PdsDefaultStandardHandle();
		}
        return baseService;
    }

    /**
     * 获取默认处理方法的服务(工作类)类名
     */
    public static String getDefaultHandleByDefalutConfig(DynamicObject defaultConfigObj) {
        // A null config record yields null, which getService treats as unconfigured.
        String plugin = null;
        if(null != defaultConfigObj){
        	plugin = defaultConfigObj.getString("plugin");
        }
        return plugin;
    }


}
