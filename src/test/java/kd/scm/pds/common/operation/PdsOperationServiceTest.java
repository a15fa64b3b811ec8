/*
 * Registers pds_extplugin handlers under the numbers entity_operation and entity_operation_after,
 * then runs real operations on test_opbill to check when they fire. The first test shows the plain
 * handler stamping the bill within the operation and the _after handler logging the stored result
 * once. The second shows a configured validator failing the operation before any handler changes
 * the bill.
 */
package kd.scm.pds.common.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.JobTest;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import standin.Store;

/** The generic operation service plug-ins run the handlers registered for entity_operation. */
class PdsOperationServiceTest extends JobTest {

    /** A handler of another module: stamps the bill in the transaction, logs it after. */
    public static class StampHandler implements IExtPluginHandler {
        private static final long serialVersionUID = 1L;

        @Override
        public void process(ExtPluginContext ctx) {
            // The _after handler sees the remark the other handler already stamped and writes one
            // log row. The other handler only changes the bill object, which the operation then
            // saves.
            if (ctx.getPluginNumber().endsWith("_after")) {
                SaveServiceHelper.save(new DynamicObject[] {newObj("test_oplog", "billid", ctx.getBillId(),
                        "number", ctx.getPluginNumber(), "remark", ctx.getBillObj().getString("remark"))});
            } else {
                ctx.getBillObj().set("remark", ctx.getEntityId() + "/" + ctx.getOperationKey());
            }
        }
    }

    /**
     * Each registered row is status C, enabled and order 1, and names StampHandler by its class
     * name.
     */
    static void register(String number) {
        save("pds_extplugin", "number", number, "pluginname", StampHandler.class.getName(), "status", "C",
                "enable", "1", "order", 1);
    }

    @Test
    void handlersRunInTheTransactionAndAfterIt() {
        // The plain number runs within the audit, and the _after number runs after it.
        register("test_opbill_audit");
        register("test_opbill_audit_after");
        DynamicObject bill = save("test_opbill", "billno", "B-1", "billstatus", "B");
        assertTrue(OperationServiceHelper.executeOperate("audit", "test_opbill", new DynamicObject[] {bill},
                OperateOption.create()).isSuccess());
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "test_opbill");
        assertEquals("C", stored.getString("billstatus"));
        assertEquals("test_opbill/audit", stored.getString("remark"));
        // Exactly one log row shows that the _after handler ran once and that the plain handler
        // wrote no log.
        List<DynamicObject> logs = Store.get().rows("test_oplog");
        assertEquals(1, logs.size());
        assertEquals("test_opbill_audit_after", logs.get(0).getString("number"));
        assertEquals("test_opbill/audit", logs.get(0).getString("remark"));
    }

    @Test
    void commonValidatorRunsBeforeTheHandlers() {
        register("test_opbill_submit");
        // The validator is referenced by class name and bound to the submit operation of
        // test_opbill.
        save("pds_validatorconfig", "bizobject", entityObj("test_opbill"), "operation", "submit",
                "pluginname", "kd.scm.pds.common.validator.SrcValidatorTest$BillnoValidator", "status", "C", "enable", "1");
        DynamicObject bill = save("test_opbill", "billno", "", "billstatus", "A");
        assertFalse(OperationServiceHelper.executeOperate("submit", "test_opbill", new DynamicObject[] {bill},
                OperateOption.create()).isSuccess());
        // The empty billno fails validation and the remark stays empty, so the handler never ran.
        assertEquals("", BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "test_opbill").getString("remark"));
        bill.set("billno", "B-1");
        assertTrue(OperationServiceHelper.executeOperate("submit", "test_opbill", new DynamicObject[] {bill},
                OperateOption.create()).isSuccess());
        assertEquals("test_opbill/submit",
                BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "test_opbill").getString("remark"));
    }
}
