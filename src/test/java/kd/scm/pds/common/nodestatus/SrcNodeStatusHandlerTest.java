/*
 * Tests that SrcNodeStatusHandlerFactory finds a handler through a pds_extplugin row numbered
 * SrcNodeStatusHandler_ plus the entity name. NoticeStatus supplies the bill filter, fields and
 * order. nodeStatusHandle turns each matching bill into a SrcNodeStatusData in that order and sets
 * the context status from the last bill.
 */
package kd.scm.pds.common.nodestatus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.JobTest;
import kd.scm.pds.common.util.SrcDateUtils;

/** The status of an execution node through the handler registered for its business object. */
class SrcNodeStatusHandlerTest extends JobTest {

    /** The handler of another module for the node's bills (test_notice) of one project. */
    public static class NoticeStatus extends SrcNodeStatusHandler {
        /**
         * NoticeStatus only overrides the filter and field steps; nodeStatusHandle is inherited.
         */
        private static final long serialVersionUID = 1L;

        @Override
        public void getNodeStatusFilter(SrcNodeStatusContext context) {
            // Limits the node to project 7, so the project 8 bill N-0 is left out.
            context.setFilters(new QFilter("project", "=", 7L).toArray());
        }

        @Override
        public void getNodeStatusFields(SrcNodeStatusContext context) {
            context.setSelectFields("id,billno,billname,billdate,enddate,remark,bizstatus");
            // Ordering by bill number puts N-1 before N-2, so N-2 is the last bill and gives the
            // node status.
            context.setOrderBy("billno");
        }
    }

    @Test
    void nodeListsItsBillsAndTakesTheLastBillsStatus() {
        DynamicObject entity = entityObj("test_notice");
        // The flow node is built in memory and only points at a saved business node for
        // test_notice.
        DynamicObject node = newObj("pds_flownode", "biznode", save("pds_biznode", "name", "Notice", "bizobject", entity));
        SrcNodeStatusContext ctx = new SrcNodeStatusContext();
        ctx.setNodeObj(node);
        ctx.setNodeSeq(3);
        // No plugin row exists yet, so the factory is expected to return null.
        assertNull(SrcNodeStatusHandlerFactory.getStrategyInstance(ctx));

        save("pds_extplugin", "number", "SrcNodeStatusHandler_test_notice", "status", "C", "enable", "1",
                "pluginname", NoticeStatus.class.getName());
        Date end = new Date(86400000L);
        // One day after the epoch serves as both end date and bill date of N-1, which is stored as
        // A but expected in the list as B.
        Object n1 = save("test_notice", "project", 7L, "billno", "N-1", "billname", "First", "bizstatus", "A", "enddate", end,
                "billdate", end, "remark", "r1").getPkValue();
        // N-2 ends on the maximum date, and its listed end date is expected to be null.
        save("test_notice", "project", 7L, "billno", "N-2", "billname", "Second", "bizstatus", "C",
                "enddate", SrcDateUtils.getMaxDate());
        save("test_notice", "project", 8L, "billno", "N-0", "bizstatus", "C");
        SrcNodeStatusHandler handler = SrcNodeStatusHandlerFactory.getStrategyInstance(ctx);
        assertTrue(handler instanceof NoticeStatus);
        handler.nodeStatusHandle(ctx);
        assertEquals(Arrays.asList("N-1:B", "N-2:C"), ctx.getNodeList().stream()
                .map(d -> d.getBillNo() + ":" + d.getBizStatus()).collect(Collectors.toList()));
        assertEquals("C", ctx.getBizStatus());
        SrcNodeStatusData first = ctx.getNodeList().get(0);
        assertEquals("Notice", first.getNodeName());
        assertEquals("test_notice", first.getEntityName());
        assertEquals(3, first.getNodeSeq());
        assertEquals(end, first.getEndDate());
        assertEquals(Arrays.asList(n1, "First", end, "r1"),
                Arrays.asList(first.getBillId(), first.getBillName(), first.getBillDate(), first.getRemark()));
        assertNull(ctx.getNodeList().get(1).getEndDate());
    }
}
