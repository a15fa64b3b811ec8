/*
 * Entry points that build a PdsEnrollContext for a tender, load the registered handler plugins and
 * run them in list order on that shared context, returning it as the result. An empty or null
 * plugin list yields a failed context with a localized message.
 */
package kd.scm.pds.common.enroll;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.extplugin.ExtPluginFactory;

/**
 * @description: 报名处理接口类
 *
 */
public class PdsEnrollFacade {

    public static PdsEnrollContext enrollHandle(DynamicObject tenderObj) {
        PdsEnrollContext enrollContext = new PdsEnrollContext();
        enrollContext.setBillObj(tenderObj);
        // Handlers are looked up by the IPdsEnrollHandler simple name, with no extra filter
        // argument.
        List<IPdsEnrollHandler> list = ExtPluginFactory.getInstance().<IPdsEnrollHandler>getExtPluginInstancesSingle(IPdsEnrollHandler.class.getSimpleName(), null);
        if (null == list || list.size() == 0) {
            enrollContext.setSucced(false);
            enrollContext.setMessage(ResManager.loadKDString("系统未注册投标报名处理插件，投标报名失败。","PdsEnrollFacade_0","scm-pds-common"));
            return enrollContext;
        }
        for (IPdsEnrollHandler item : list) {
            // Once any handler marks the context unsuccessful, every later handler is skipped, so
            // plugin order decides which steps still run.
            if (enrollContext.isSucced()) {
                item.process(enrollContext);
            }
        }

        return enrollContext;
    }

    public static PdsEnrollContext batchPublish(DynamicObject tenderObj, List<DynamicObject> selectSupplierEntryList, String opration) {
        PdsEnrollContext enrollContext = new PdsEnrollContext();
        enrollContext.setBillObj(tenderObj);
        enrollContext.setSelectSupplierList(selectSupplierEntryList);
        enrollContext.setOperation(opration);
        // Plugins are looked up under IPdsPublishHandler's simple name, with the selected supplier
        // entries and operation already on the context.
        List<IPdsEnrollHandler> list = ExtPluginFactory.getInstance().<IPdsEnrollHandler>getExtPluginInstancesSingle(IPdsPublishHandler.class.getSimpleName(), null);
        if (null == list || list.size() == 0) {
            enrollContext.setSucced(false);
            enrollContext.setMessage(ResManager.loadKDString("系统未注册分批发标处理插件，分批发标失败。","PdsEnrollFacade_1","scm-pds-common"));
            return enrollContext;
        }
        // Unlike enrollHandle, every handler runs whatever the success flag, so a handler here
        // must check the context itself.
        for (IPdsEnrollHandler item : list) {
            item.process(enrollContext);
        }

        return enrollContext;
    }
}
