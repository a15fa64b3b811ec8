package kd.scm.pds.common.nodehandler;

import java.io.Serializable;

/**
 * 动态参与人插件
 * <p>
 * The class is named by pds_biznode.userplugin and created by PdsNodeUserHandlerFactory through
 * a public no-argument constructor; one instance is shared per class name.
 */
public interface PdsNodeUserHandler extends Serializable {

}
