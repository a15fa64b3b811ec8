package kd.scm.pds.common.extplugin;

import java.io.Serializable;

/**
 * 扩展插件标识接口
 *
 * Marks the extension-point interfaces whose implementations ExtPluginFactory creates by class
 * name. It declares no members.
 */
public interface IExtendPlugin extends Serializable {

}
