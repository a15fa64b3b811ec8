/*
 * Finds and instantiates extension plugin classes registered under a plugin number, and runs them
 * as handlers over an ExtPluginContext. Names come from audited, enabled pds_extplugin records
 * sorted by their order field. Each name is turned into an object by reflection through its
 * no-argument constructor, and a failed load yields null instead of an exception. The "Single"
 * variants cache objects in PdsObjectPools, so repeated calls share one object per class, while
 * the other variants build fresh objects on every call. executeExtplugin ties these together and
 * calls each handler's process in order, and a single factory is reached through getInstance.
 */
package kd.scm.pds.common.extplugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.entity.PdsObjectPools;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description: 扩展插件工厂
 */
public class ExtPluginFactory {
    /**
     * Used only by the batch path to report which class names failed to instantiate.
     */
    private static Log logger = LogFactory.getLog(ExtPluginFactory.class);

    /**
     * create single extplugin instance once
     */
    public <E> E getExtPluginInstance(String number) {
        // Builds fresh objects for every configured name on each call and keeps only the first,
        // which is the lowest in the order field. It returns null when none could be created.
        List<E> extPluginInstances = getExtPluginInstances(number);
        if (null == extPluginInstances || extPluginInstances.size() == 0) {
            return null;
        }
        return extPluginInstances.get(0);
    }

    /**
     * create single extplugin instance once
     */
    public <E> E getExtPluginInstance(String number, String defaultClass) {
        E instance = getExtPluginInstance(number);
        // The default class is tried only when no configured plugin produced an object, and a
        // blank default means no fallback.
        if (null == instance && !StringUtils.isBlank(defaultClass)) {
            instance = createInstanceByQualifiedName(defaultClass);
        }
        return instance;
    }

    /**
     * create multiple extplugin instances once
     */
    public <E> List<E> getExtPluginInstances(String number) {
        List<String> extPluginNames = getExtPluginNames(number);
        return getExtPluginInstances(extPluginNames);
    }

    public <E> List<E> getExtPluginInstances(String number, String defaultClass) {
        List<E> extPluginInstances = getExtPluginInstances(number);
        // The list returned here is never null: it is either an immutable empty list or an
        // ArrayList, so size() can be called without a null check.
        if (extPluginInstances.size() == 0 && !StringUtils.isBlank(defaultClass)) {
            E instance = createInstanceByQualifiedName(defaultClass);
            if (instance != null) {
                // the empty result may be immutable
                extPluginInstances = new ArrayList<>(extPluginInstances);
                extPluginInstances.add(instance);
            }
        }
        return extPluginInstances;
    }

    /**
     * get extplugin instance single
     */
    public <E> E getExtPluginInstanceSingle(String number, String defaultClass) {
        // The "pds_extplugin|" prefix keeps these number-keyed entries apart from the class-name
        // keys used by the one-argument overload. Only non-null objects are pooled, so a failed
        // lookup is retried on the next call.
        String key = "pds_extplugin|" + number;
        E instance = (E)PdsObjectPools.getInstance(key);
        if (null != instance) {
            return instance;
        }
        instance = getExtPluginInstance(number, defaultClass);
        if (null != instance) {
            PdsObjectPools.putInstance(key, instance);
        }
        return instance;
    }

    /**
     * get extplugin instance single
     */
    public <E> E getExtPluginInstanceSingle(String extPluginName) {
        E instance = (E)PdsObjectPools.getInstance(extPluginName);
        if (null != instance) {
            return instance;
        }
        instance = createInstanceByQualifiedName(extPluginName);
        if (null != instance) {
            PdsObjectPools.putInstance(extPluginName, instance);
        }
        return instance;
    }

    /**
     * get extplugin instances single
     */
    public <E> List<E> getExtPluginInstancesSingle(String number, String defaultClass) {
        // Each configured name is resolved through the class-name cache, and names that fail to
        // load are skipped silently. The default class is added only when the final list is empty.
        List<String> extPluginNames = getExtPluginNames(number);
        List<E> extPluginInstances = new ArrayList<>(8);
        if (extPluginNames != null && extPluginNames.size() > 0) {
            for (String extPluginName : extPluginNames) {
                E instance = getExtPluginInstanceSingle(extPluginName);
                if (instance != null) {
                    extPluginInstances.add(instance);
                }
            }
        }
        if (extPluginInstances.size() == 0 && !StringUtils.isBlank(defaultClass)) {
            E instance = getExtPluginInstanceSingle(defaultClass);
            if (instance != null) {
                extPluginInstances.add(instance);
            }
        }
        return extPluginInstances;
    }

    /**
     * Returns an immutable empty list when no record matches, otherwise a mutable list of
     * pluginname values in ascending order. If a number has two enabled, audited rows with orders
     * 1 and 2, their class names come back in that order.
     */
    private List<String> getExtPluginNames(String number) {
        List<String> pluginNames = Collections.emptyList();
        QFilter qFilter = new QFilter("number", "=", number).and("status", "=", BillStatusEnum.AUDIT.getVal()).and("enable", "=", "1");
        DynamicObjectCollection rows = QueryServiceHelper.query("pds_extplugin", "pluginname", new QFilter[] { qFilter }, "order");
        if (null != rows && rows.size() > 0) {
            pluginNames = rows.stream().map(row -> row.getString("pluginname")).collect(Collectors.toList());
        }
        return pluginNames;
    }

    /**
     * create multiple extplugin instances once
     */
    public <E> List<E> getExtPluginInstances(List<String> extPluginNames) {
        // Null or empty input returns an immutable empty list, so callers must copy it before
        // adding, as the two-argument overload does.
        if (extPluginNames == null || extPluginNames.size() == 0) {
            return Collections.emptyList();
        }
        StringBuilder logMsg = new StringBuilder();
        List<E> extPluginInstances = new ArrayList<>(8);
        for (String extPluginName : extPluginNames) {
            E instance = createInstanceByQualifiedNameForBatch(extPluginName);
            if (instance != null) {
                extPluginInstances.add(instance);
            } else {
                logMsg.append("###instance fail:").append(extPluginName).append(';');
            }
        }
        // Writes one line per batch: either a fixed marker, or every failure joined together, such
        // as "###instance fail:a.B;###instance fail:c.D;".
        logger.info((logMsg.length() == 0) ? "###getExtPluginInstances" : logMsg.toString());
        return extPluginInstances;
    }

    /**
     * Needs a no-argument constructor the caller may access. The three reflective exceptions
     * caught here yield null, while anything else thrown while loading the class or running the
     * constructor reaches the caller. The cast to E is unchecked, so a class of the wrong type
     * fails only where the caller uses it.
     */
    public <E> E createInstanceByQualifiedNameForBatch(String extPluginName) {
        E instance = null;
        try {
            instance = (E)Class.forName(extPluginName).newInstance();
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException ext) {
            return instance;
        }
        return instance;
    }

    /**
     * Same reflective creation as the batch variant, but private to the factory, which uses it for
     * default classes and pooled instances.
     */
    private <E> E createInstanceByQualifiedName(String extPluginName) {
        E instance = null;
        try {
            instance = (E)Class.forName(extPluginName).newInstance();
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException ext) {
            return instance;
        }
        return instance;
    }

    /**
     * execute extplugin list once
     */
    public static void executeExtplugin(String number, ExtPluginContext context, boolean isFailContinue) {
        executeExtplugin(number, context, isFailContinue, null);
    }

    /**
     * execute extplugin list once
     */
    public static void executeExtplugin(String number, ExtPluginContext context, boolean isFailContinue, String defaultClass) {
        // Handlers come from the pool, so the same handler objects are reused across runs and
        // across contexts.
        List<IExtPluginHandler> handlers = getInstance().getExtPluginInstancesSingle(number, defaultClass);
        // Having no handler counts as failure, so callers can tell "nothing ran" from a clean
        // success.
        if (null == handlers || handlers.size() == 0) {
            context.setSucced(false);
            return;
        }
        for (IExtPluginHandler handler : handlers) {
            // Checked before every handler, including the first, so a context already marked
            // failed runs nothing when isFailContinue is false. With handlers A, B and C, if B
            // sets isSucced false, C is skipped when isFailContinue is false and still runs when
            // it is true.
            if (!isFailContinue && !context.isSucced()) {
                break;
            }
            handler.process(context);
        }
    }

    /**
     * For a component view the project entity comes from the parent view's model, while the bill
     * is always the view's own entity. For a non-component view, projectObj and billObj are the
     * same object and both ids match.
     */
    public static ExtPluginContext createContext(IFormView view, String operationKey, boolean isComponent) {
        ExtPluginContext context = new ExtPluginContext();
        if (isComponent) {
            context.setProjectObj(view.getParentView().getModel().getDataEntity(true));
        } else {
            context.setProjectObj(view.getModel().getDataEntity(true));
        }
        context.setProjectId(SrmCommonUtil.getPkValue(context.getProjectObj()));
        context.setBillObj(view.getModel().getDataEntity(true));
        context.setBillId(SrmCommonUtil.getPkValue(context.getBillObj()));
        context.setView(view);
        context.setOperationKey(operationKey);
        return context;
    }

    /**
     * get instance
     */
    public static ExtPluginFactory getInstance() {
        // SingletonHolder is initialized on the first call, so the single factory is created once
        // at that point and not when this class loads.
        return SingletonHolder.SINSTANCE;
    }

    /**
     * Private so that getInstance is the only way to obtain a factory.
     */
    private ExtPluginFactory() {

    }

    /**
     * singleton holder
     */
    private static class SingletonHolder {
        private static final ExtPluginFactory SINSTANCE = new ExtPluginFactory();
    }

}
