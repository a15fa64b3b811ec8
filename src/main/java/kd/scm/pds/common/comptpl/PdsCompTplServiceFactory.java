/*
 * Picks the handlers for a PdsCompTplContext: every plugin registered under IPdsCompTplService
 * plus a hyphen and the context's entity key, or a single new PdsCompTplServiceImpl when none is
 * registered, so callers always get a non-empty list.
 */
package kd.scm.pds.common.comptpl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.exception.KDBizException;
import kd.scm.pds.common.extplugin.ExtPluginFactory;

public class PdsCompTplServiceFactory {
    private static final String IPDSCOMPTPLSERVICE = "IPdsCompTplService";

    public static List<IPdsCompTplService> getService(PdsCompTplContext context) {
        List<IPdsCompTplService> serviceList = null;
        String entityKey = context.getEntityKey();
        // A null entity key throws KDBizException before any plugin lookup, so callers must set it
        // on the context first.
        if (null == entityKey) {
            throw new KDBizException("entityKey is null");
        }

        serviceList = ExtPluginFactory.getInstance().getExtPluginInstances("IPdsCompTplService" + '-' + entityKey);
        if (serviceList.size() == 0) {
            serviceList = new ArrayList<>(1);
            serviceList.add(new PdsCompTplServiceImpl());
        }

        return serviceList;
    }
}
