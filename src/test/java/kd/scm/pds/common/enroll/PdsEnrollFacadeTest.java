/*
 * Checks PdsEnrollFacade: enrolment and batch publishing look up handlers registered in
 * pds_extplugin under the handler interface's name and run them in their order field. With no
 * registration both return a failed context with a message. An enrolment handler that logs a
 * refusal stops the ones after it, while batch publishing runs every handler on the chosen
 * supplier rows even after one fails. A handler that logs an exception makes the facade throw.
 */
package kd.scm.pds.common.enroll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.JobTest;
import standin.Store;

/** Enrolment and batch publishing through the handlers other modules register. */
class PdsEnrollFacadeTest extends JobTest {

    /** Refuses an enrolment after the tender's deadline; a tender without one is a fault. */
    public static class Deadline implements IPdsEnrollHandler {
        private static final long serialVersionUID = 1L;

        @Override
        public void process(PdsEnrollContext ctx) {
            Date end = ctx.getBillObj().getDate("enddate");
            if (end == null) {
                logErrorMessage(ctx, new IllegalStateException("no deadline"), null);
            } else if (end.before(new Date())) {
                logErrorMessage(ctx, null, "Enrolment closed.");
            }
        }
    }

    /** Records the enrolment, or on publish marks the chosen supplier rows. */
    public static class Record implements IPdsPublishHandler {
        private static final long serialVersionUID = 1L;

        @Override
        public void process(PdsEnrollContext ctx) {
            if (ctx.getSelectSupplierList() == null) {
                SaveServiceHelper.save(new DynamicObject[] {newObj("test_enroll", "tender", ctx.getBillObj().getPkValue())});
                return;
            }
            for (DynamicObject row : ctx.getSelectSupplierList()) {
                // On publish each chosen row takes the operation name as its publishstatus.
                row.set("publishstatus", ctx.getOperation());
            }
        }
    }

    /**
     * Saves an active, enabled registration; several may share a number and are run in ascending
     * order.
     */
    static void register(String number, Class<?> handler, int order) {
        save("pds_extplugin", "number", number, "status", "C", "enable", "1", "pluginname", handler.getName(), "order", order);
    }

    @Test
    void enrolmentRunsTheHandlersUntilOneRefuses() {
        // The deadline is 86400000 ms, a day, ahead, so Deadline lets the enrolment through.
        DynamicObject tender = save("test_tender", "enddate", new Date(System.currentTimeMillis() + 86400000L));
        PdsEnrollContext none = PdsEnrollFacade.enrollHandle(tender);
        assertFalse(none.isSucced());
        assertEquals("系统未注册投标报名处理插件，投标报名失败。", none.getMessage().toString());

        register("IPdsEnrollHandler", Deadline.class, 1);
        register("IPdsEnrollHandler", Record.class, 2);
        // Deadline passes and Record saves one test_enroll row.
        assertTrue(PdsEnrollFacade.enrollHandle(tender).isSucced());
        assertEquals(1, Store.get().rows("test_enroll").size());

        // Date(0) is long past, so Deadline refuses; Record is not run, so the row count stays 1.
        tender.set("enddate", new Date(0));
        PdsEnrollContext closed = PdsEnrollFacade.enrollHandle(tender);
        assertFalse(closed.isSucced());
        assertEquals("Enrolment closed.", closed.getMessage().toString());
        assertEquals(1, Store.get().rows("test_enroll").size());

        tender.set("enddate", null);
        // A tender without a deadline makes Deadline log an exception, which the facade turns into
        // a KDBizException.
        assertThrows(KDBizException.class, () -> PdsEnrollFacade.enrollHandle(tender));
    }

    @Test
    void batchPublishRunsEveryHandlerOnTheChosenRows() {
        // The deadline is past, so Deadline fails the publish context.
        DynamicObject tender = save("test_tender", "enddate", new Date(0));
        List<DynamicObject> rows = Arrays.asList(newObj("test_tendersup"), newObj("test_tendersup"));
        PdsEnrollContext none = PdsEnrollFacade.batchPublish(tender, rows, "publish");
        assertEquals("系统未注册分批发标处理插件，分批发标失败。", none.getMessage().toString());

        register("IPdsPublishHandler", Deadline.class, 1);
        register("IPdsPublishHandler", Record.class, 2);
        PdsEnrollContext ctx = PdsEnrollFacade.batchPublish(tender, rows, "publish");
        // The context fails, yet Record still ran after Deadline and marked both rows.
        assertFalse(ctx.isSucced());
        assertEquals("publish", rows.get(0).getString("publishstatus"));
        assertEquals("publish", rows.get(1).getString("publishstatus"));
    }
}
