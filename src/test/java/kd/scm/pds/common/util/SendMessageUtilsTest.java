/*
 * Checks that messages are stored only after an enabled oldmsgconfig API setting exists, and
 * checks the fields that each send variant writes on the stored msg_message record. It also checks
 * that deleting a message removes it, and that running an operation by key on a pds_sendmessage
 * bill changes its status.
 */
package kd.scm.pds.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.JobTest;

class SendMessageUtilsTest extends JobTest {

    private static DynamicObject message(long id) {
        return BusinessDataServiceHelper.loadSingle(id, "msg_message");
    }

    @Test
    void sendMessagesAndRunMessageOperations() {
        assertEquals(0L, SendMessageUtils.sendMessage(7L, 100L, "src_project", "T", "C"));
        assertFalse(QueryServiceHelper.exists("msg_message", null));
        save("srm_apiconfig", "number", "oldmsgconfig", "enable", "1");

        DynamicObject bill = message(SendMessageUtils.sendMessage(7L, 100L, "src_project", "T", "C"));
        // A bill message is stored as type task, with the receiver as the first receivers row, and
        // its link carries the form id, the record id 100 and the account.
        assertEquals("task", bill.getString("type"));
        assertEquals(7L, bill.getDynamicObjectCollection("receivers").get(0).getLong("userid"));
        assertTrue(bill.getString("contenturl").endsWith("?formId=src_project&pkId=100&accountId=account"));
        // The extra "2" argument builds a mobile link to the list form of src_project, passing the
        // value as basetype.
        DynamicObject list = message(SendMessageUtils.sendMessage(7L, 100L, "src_project", "T", "C", "2"));
        assertTrue(list.getString("mobcontenturl").contains("formId=bos_list&type=list&billFormId=src_project&pkId=100&basetype=2"));
        long order = SendMessageUtils.sendOrderMessage(8L, 101L, "src_order", "T", "C");
        // An order message carries no content link.
        assertEquals(null, message(order).getString("contenturl"));
        SendMessageUtils.deleteMessage(Collections.singletonList(order));
        assertEquals(null, message(order));

        DynamicObject send = save("pds_sendmessage", "billstatus", "A");
        // Running the audit operation on the saved bill moves its billstatus from A to C.
        SendMessageUtils.sendMessage((Long) send.getPkValue(), "audit");
        assertEquals("C", BusinessDataServiceHelper.loadSingle(send.getPkValue(), "pds_sendmessage").getString("billstatus"));
    }
}
