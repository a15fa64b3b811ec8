/*
 * Resolves the participant handler for a context's entity and keeps one instance per handler
 * class. getStrategyInstance first looks up the class name cached for the entity name. On a miss
 * it calls getPluginName, which queries an audited, enabled pds_biznode record that has a
 * userplugin, or else returns the standard handler class name. The class is then loaded by
 * reflection, instantiated once and cached in a second map. Both maps are synchronized, and one
 * shared factory is reached through getInstance.
 */
package kd.scm.pds.common.nodehandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;

/**
 * 
 * 动态参与人插件工厂类
 *
 */
public class PdsNodeUserHandlerFactory {
	
	private static final Log log = LogFactory.getLog(PdsNodeUserHandlerFactory.class);

	/**
	 * Maps entity name to handler class name, so the pds_biznode query runs only on the first
	 * lookup for each entity.
	 */
	private Map<String, String> PLUGINNAME_MAP = Collections.synchronizedMap(new HashMap<>());

	/**
	 * Keyed by class name, so entities that use the same plugin share one handler instance.
	 */
	private Map<String, PdsNodeUserHandler> INSTANCE_MAP = Collections.synchronizedMap(new HashMap<>());

	public PdsNodeUserHandler getStrategyInstance(PdsNodeUserContext context) {
		// 从缓存中找动态参与人插件实例
		String nodeId = context.getEntityName();
		String strategyPlugin = PLUGINNAME_MAP.get(nodeId);
		if (strategyPlugin == null) {
			strategyPlugin = getPluginName(context);
			PLUGINNAME_MAP.put(nodeId, strategyPlugin);
		}

		if (strategyPlugin == null) {
			return null;
		}
		PdsNodeUserHandler nodeUserHandler = INSTANCE_MAP.get(strategyPlugin);
		if (nodeUserHandler != null) {
			return nodeUserHandler;
		}

		// 动态加载类
		try {
			// If loading fails, the error is logged and nodeUserHandler stays null, so the method
			// returns null and caches nothing; the next call tries to load the class again.
			nodeUserHandler = (PdsNodeUserHandler) Class.forName(strategyPlugin).newInstance();
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
			log.error("Failed to load participant handler plugin: " + strategyPlugin, e);
		}

		if (nodeUserHandler instanceof PdsNodeUserHandler) {
			INSTANCE_MAP.put(strategyPlugin, nodeUserHandler);
			return nodeUserHandler;
		}
		return null;
	}

	private PdsNodeUserHandlerFactory() {
	}

	public static PdsNodeUserHandlerFactory getInstance() {
		return SingletonHolder.SINSTANCE;
	}

	private static class SingletonHolder {
		/**
		 * The holder class is initialized on the first getInstance call, which is when the shared
		 * factory is created.
		 */
		private static final PdsNodeUserHandlerFactory SINSTANCE = new PdsNodeUserHandlerFactory();
    }
    
	/**
	 * 获取自定义动态参与人插件
	 * 
	 * @param context
	 * @return
	 */
	public static String getPluginName(PdsNodeUserContext context) {
		QFilter qFilter = new QFilter("bizobject.number", "=", context.getEntityName())
				.and("status", "=", BillStatusEnum.AUDIT.getVal()).and("enable", "=", "1")
				.and("userplugin", "is not null", "");
		DynamicObject node = QueryServiceHelper.queryOne("pds_biznode", "userplugin", new QFilter[] { qFilter });
		// A record whose userplugin is an empty string falls through to the standard handler, just
		// like a missing record.
		if (node != null && !"".equals(node.getString("userplugin"))) {
			return node.getString("userplugin");
		}
		return "kd.scm.pds.common.nodehandler.PdsNodeUserHandlerStand";
	}
	
	
}
