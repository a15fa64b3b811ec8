/*
 * Runs a chain of data handling services, named by fully qualified class names, against one shared
 * HandleEvent inside a new transaction. Each class is instantiated by reflection, and its result
 * is collected into a parent HandleResult with its message prefixed by a display name from
 * pluginMap or by the class name. The chain stops at the first class that cannot be instantiated
 * or whose result fails. An exception marks the transaction for rollback. Callers set the plugin
 * list, map and event before calling doHandle.
 */
package kd.scm.pds.common.change;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.scm.common.store.SRMStoreExceptionTraceHelper;

/**
 * 数据处理策略工厂类
 */
public class DataHandleFactory {

    public DataHandleFactory() {
        pluginList = new ArrayList<>();
        pluginMap = new HashMap<>();
    }

    private List<String> pluginList;

    /**
     * Maps class name to the display name used in message prefixes; classes without an entry are
     * prefixed by their class name.
     */
    private Map<String, String> pluginMap;

    private HandleEvent handleEvent = new HandleEvent();

    private static Log log = LogFactory.getLog(DataHandleFactory.class);

    /**
     * Returns a new instance for each call; the plugin list, name map and event set by one caller
     * stay with that caller.
     */
    public static DataHandleFactory create() {
        return new DataHandleFactory();
    }

    public HandleResult doHandle() {
        HandleResult result = new HandleResult();
        // requiresNew opens a transaction separate from the caller's; it is closed in finally, and
        // markRollback is called in the catch block.
        TXHandle tx = TX.requiresNew();
        String currPlugin = null;
        try {
            Set<String> exectedPluginSet = new HashSet<>(pluginList.size());
            for (String plugin : pluginList) {
                IDataHandleService service = this.getServiceInstance(plugin);
                currPlugin = plugin;
                // A class that cannot be loaded or instantiated ends the whole run with a failed
                // parent whose own message names it. This check comes before the duplicate check,
                // so a repeated entry is still instantiated.
                if (null == service) {
                    result.setSuccess(false);
                    result.setMessage(String.format(ResManager.loadKDString("%1$s\u6ca1\u6709\u627e\u5230\u5bf9\u5e94\u7684\u5b9e\u73b0\u7c7b\u3002",
                            "DataHandleFactory_0", "scm-pds-common", new Object[0]), plugin));
                    return result;
                }
                // A class name listed twice runs only once; later occurrences are skipped without
                // adding a result.
                if (!exectedPluginSet.add(plugin)) {
                    continue;
                }
                HandleResult handleResult = service.handle(handleEvent);
                handleResult.setHandlePlugin(plugin);
                String message = handleResult.getMessage();
                if (StringUtils.isNotEmpty(message)) {
                    // Example: plugin a.b.CloseHandler mapped to Close with message done gives
                    // Close=>done and sets handlePluginName; without a mapping it gives
                    // a.b.CloseHandler=>done. The buffer is cleared first because setMessage
                    // appends.
                    StringBuilder msgSb = new StringBuilder();
                    String pluginName = getPluginMap().get(plugin);
                    if (null != pluginName) {
                        msgSb.append(pluginName).append("=>").append(message);
                        handleResult.setHandlePluginName(pluginName);
                    } else {
                        msgSb.append(plugin).append("=>").append(message);
                    }
                    handleResult.messageSb.setLength(0);
                    handleResult.setMessage(msgSb.toString());
                }
                result.addResult(handleResult);
                // A failing child marks the parent failed and stops the chain; later plugins do
                // not run, and results gathered so far stay in the parent.
                if (!handleResult.isSuccess()) {
                    result.setSuccess(false);
                    return result;
                }
            }
        } catch (Exception e) {
            // Exceptions thrown during handling mark the transaction for rollback and report
            // currPlugin together with the exception message.
            tx.markRollback();
            result.setSuccess(false);
            result.setMessage(String.format(ResManager.loadKDString("\u5904\u7406\u5f02\u5e38\uff0c\u63d2\u4ef6\uff1a%1$s\uff0c\u5f02\u5e38\u539f\u56e0\uff1a%2$s",
                    "DataHandleFactory_2", "scm-pds-common", new Object[0]), currPlugin, e.getMessage()));
            SRMStoreExceptionTraceHelper.saveExceptionData(e);
        } finally {
            tx.close();
        }
        // The parent message comes from HandleResult.getMessage, so on success it lists every
        // child message.
        log.info("DataHandleFactory@@@:" + result.getMessage());
        return result;
    }

    public HandleEvent getHandleEvent() {
        return handleEvent;
    }

    public void setHandleEvent(HandleEvent handleEvent) {
        this.handleEvent = handleEvent;
    }

    public void setPluginList(List<String> pluginList) {
        this.pluginList = pluginList;
    }

    public List<String> getPluginList() {
        return pluginList;
    }

    public Map<String, String> getPluginMap() {
        return pluginMap;
    }

    public void setPluginMap(Map<String, String> pluginMap) {
        this.pluginMap = pluginMap;
    }

    /**
     * Returns null for a null name, or for a class that cannot be found or instantiated with its
     * no-argument constructor; a class of another type throws ClassCastException instead.
     */
    public IDataHandleService getServiceInstance(String plugin) {
        IDataHandleService service = null;
        try {
            if (null != plugin) {
                service = (IDataHandleService) Class.forName(plugin).newInstance();
            }
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            //ignore
            return service;
        }
        return service;
    }
}
