/*
 * Runs every listed validation service, named by fully qualified class names, against one shared
 * ValidateEvent inside a new transaction, and gathers their results into one ValidateResult.
 * Unlike DataHandleFactory it does not stop at a failure: each distinct class runs, and the parent
 * fails if any child fails. Only a thrown exception ends the run early, marking the transaction
 * for rollback.
 */
package kd.scm.pds.common.change;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.store.SRMStoreExceptionTraceHelper;

/**
 * 数据校验策略工厂类
 */
public class DataValidateFactory {

    private List<String> pluginList = new ArrayList<>();

    private ValidateEvent validateEvent = new ValidateEvent();

    private static Log log = LogFactory.getLog(DataValidateFactory.class);

    public static DataValidateFactory create() {
        return new DataValidateFactory();
    }

    public ValidateResult doValidate() {
        Set<String> excutedPluginSet = new HashSet<>(pluginList.size());
        ValidateResult result = new ValidateResult();
        TXHandle tx = TX.requiresNew();
        String currPlugin = null;
        try {
            for (String plugin : pluginList) {
                // Duplicates are dropped before instantiation, so a class listed twice is created
                // and run once.
                if (!excutedPluginSet.add(plugin)) {
                    continue;
                }
                IDataValidateService service = this.getServiceInstance(plugin);
                currPlugin = plugin;

                ValidateResult serviceResult = new ValidateResult();
                // A class that cannot be instantiated does not abort the run; it adds a failed
                // child result naming the class, and the loop moves on to the next one.
                if (null == service) {
                    result.setSuccess(false);
                    serviceResult.setSuccess(false);
                    serviceResult.setMessage(String.format(ResManager.loadKDString("%1$s\u6ca1\u6709\u627e\u5230\u5bf9\u5e94\u7684\u5b9e\u73b0\u7c7b\u3002",
                            "DataValidateFactory_2", "scm-pds-common", new Object[0]), plugin));
                } else {
                    serviceResult = service.validate(validateEvent);
                }
                // The parent only ever moves from success to failure, so one failing child
                // anywhere in the list makes the whole validation fail.
                if (!serviceResult.isSuccess()) {
                    result.setSuccess(false);
                }
                result.addResult(serviceResult);
            }
        } catch (Exception e) {
            // An exception keeps the child results gathered so far, marks rollback and sets a
            // parent message naming currPlugin and the exception message.
            tx.markRollback();
            result.setSuccess(false);
            result.setMessage(String.format(ResManager.loadKDString("\u6821\u9a8c\u5f02\u5e38\uff0c\u63d2\u4ef6\uff1a%1$s\uff0c\u5f02\u5e38\u539f\u56e0\uff1a%2$s",
                    "DataValidateFactory_3", "scm-pds-common", new Object[0]),
                    currPlugin, e.getMessage()));
            SRMStoreExceptionTraceHelper.saveExceptionData(e);
        } finally {
            tx.close();
        }
        log.info("DataValidateFactory@@@:" + result.getMessage());
        return result;
    }

    public ValidateEvent getValidateEvent() {
        return validateEvent;
    }

    public void setValidateEvent(ValidateEvent validateEvent) {
        this.validateEvent = validateEvent;
    }

    public void setPluginList(List<String> pluginList) {
        this.pluginList = pluginList;
    }

    public List<String> getPluginList() {
        return pluginList;
    }

    /**
     * Returns null for a null name or when the class cannot be found or instantiated.
     */
    public IDataValidateService getServiceInstance(String plugin) {
        IDataValidateService service = null;
        try {
            if (null != plugin) {
                service = (IDataValidateService) Class.forName(plugin).newInstance();
            }
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            return service;
        }
        return service;
    }
}
