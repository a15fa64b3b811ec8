package kd.scm.common.store;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.ExceptionUtil;

/**
 * 异常轨迹存储. Each trace is a row of srm_exceptiontrace: exceptiontype, message, stacktrace,
 * creator (user id) and createtime.
 */
public class SRMStoreExceptionTraceHelper {

    private static final Log log = LogFactory.getLog(SRMStoreExceptionTraceHelper.class);

    private static final String EXCEPTION_TRACE = "srm_exceptiontrace";

    /**
     * Stores the trace of e in a transaction of its own, so it stays when the caller's transaction
     * rolls back. It never throws: a failure to store is only logged.
     */
    public static void saveExceptionData(Exception e) {
        if (e == null) {
            return;
        }
        try {
            DynamicObject trace = BusinessDataServiceHelper.newDynamicObject(EXCEPTION_TRACE);
            trace.set("exceptiontype", e.getClass().getName());
            trace.set("message", e.getMessage());
            trace.set("stacktrace", ExceptionUtil.getStackTrace(e));
            trace.set("creator", RequestContext.get().getCurrUserId());
            trace.set("createtime", TimeServiceHelper.now());
            TXHandle tx = TX.requiresNew();
            try {
                SaveServiceHelper.save(new DynamicObject[] {trace});
            } finally {
                tx.close();
            }
        } catch (Throwable t) {
            log.error("saveExceptionData failed: " + t.getMessage() + ", original exception: "
                    + ExceptionUtil.getStackTrace(e));
        }
    }
}
