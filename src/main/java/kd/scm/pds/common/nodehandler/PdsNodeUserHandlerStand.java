package kd.scm.pds.common.nodehandler;

/**
 * 标准动态参与人插件：业务节点未配置参与人插件时使用
 */
public class PdsNodeUserHandlerStand implements PdsNodeUserHandler {
}
