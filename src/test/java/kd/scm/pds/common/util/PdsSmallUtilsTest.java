/*
 * Tests several small helpers: date arithmetic and linked start, end and duration fields, and the
 * history start date taken from project months or from the default configuration. Other cases
 * cover project id sets for list filters, exception wrapping and messages, operation log entries,
 * bill and list URLs, and portal messages to receivers. Each test stores its own rows and checks
 * the results against them.
 */
package kd.scm.pds.common.util;

import static kd.scm.pds.common.util.SupplierUtilTest.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.DateUtil;
import kd.scm.pds.common.JobTest;
import kd.scm.pds.common.extplugin.ExtPluginContext;

/** The small helpers SrcDateUtils, PdsProjectIdUtils, PdsExceptionUtil, PdsLogInfoUtils, PdsUrlUtil and MessageUtil. */
class PdsSmallUtilsTest extends JobTest {

    @Test
    void dateDifferencesAndLinkedDateFields() {
        Date start = DateUtil.string2date("2024-03-01 08:00", "yyyy-MM-dd HH:mm");
        // 90,061,000 ms is 1 day, 1 hour, 1 minute and 1 second; the text keeps days, hours and
        // minutes and drops the seconds.
        assertEquals("1天1小时1分钟", SrcDateUtils.getDateDiffer(start, new Date(start.getTime() + 90_061_000L)));
        // 3599 seconds is 59 minutes 59 seconds; with no whole day the day part is left out, and
        // the minutes are truncated to 59.
        assertEquals("0小时59分钟", SrcDateUtils.getDateDiffer(start, SrcDateUtils.addDateBySeconds(start, 3599)));
        // 5,400,000 ms is 1.5 hours, returned with two decimals.
        assertEquals(new BigDecimal("1.50"), SrcDateUtils.getDateDifferHours(start, new Date(start.getTime() + 5_400_000L)));
        assertEquals("2099-12-31", DateUtil.date2str(SrcDateUtils.getMaxDate(), "yyyy-MM-dd"));
        // A null date gives null rather than throwing.
        assertNull(SrcDateUtils.addDateByHours(null, 1));

        DynamicObject bill = newObj("src_project", "startdate", start, "days", new BigDecimal("2"));
        // The changed field is startdate, so end = start + 2 days = 2024-03-03 08:00.
        SrcDateUtils.calculateDateTimes("startdate", bill, "startdate", "enddate", "days");
        assertEquals(DateUtil.string2date("2024-03-03 08:00", "yyyy-MM-dd HH:mm"), bill.getDate("enddate"));
        bill.set("enddate", DateUtil.string2date("2024-03-04 20:00", "yyyy-MM-dd HH:mm"));
        bill.set("days", BigDecimal.ZERO);
        // With days set to zero, the same call derives days from the dates: 2024-03-01 08:00 to
        // 2024-03-04 20:00 is 3 days 12 hours, so 3.50.
        SrcDateUtils.calculateDateTimes("startdate", bill, "startdate", "enddate", "days");
        assertEquals(new BigDecimal("3.50"), bill.getBigDecimal("days"));
        bill.set("startdate", null);
        // Without a start date, the end date is cleared.
        SrcDateUtils.calculateDateTimes("startdate", bill, "startdate", "enddate", "days");
        assertNull(bill.getDate("enddate"));
    }

    @Test
    void historyDateUsesTheProjectsMonthsOrItsDefaultConfig() {
        DynamicObject sourceType = save("pds_extdata", "number", "C010", "name", "Tender", "enable", "1");
        DynamicObject flow = save("pds_flowconfig", "number", "F1");
        DynamicObject project = save("src_project", "sourcetype", sourceType, "srctype", flow);
        // monthnum 0 on the project's base component means the months come from the default
        // configuration.
        save("src_project_base", "id", project.getLong("id"), "monthnum", 0);
        // The configuration matches on both its sourcetype and srctype entries, with matchfield 1,
        // status C and enable 1.
        DynamicObject config = newObj("pds_defaultconfig", "number", "D1", "status", "C", "enable", "1", "matchfield", 1,
                "entitykey", "src_project", "compkey", "src_project_base");
        config.getDynamicObjectCollection("sourcetype").addNew().set("fbasedataid", sourceType);
        config.getDynamicObjectCollection("srctype").addNew().set("fbasedataid", flow);
        DynamicObject row = config.getDynamicObjectCollection("entryentity").addNew();
        row.set("fieldid", "monthnum");
        row.set("defaultvalue", "6");
        SaveServiceHelper.save(new DynamicObject[] {config});

        ExtPluginContext ctx = new ExtPluginContext();
        ctx.setProjectObj(project);
        Date now = TimeServiceHelper.now();
        // The six configured months are expected as 180 days back, thirty days per month.
        assertEquals(180, DateUtil.daysBetween(SrcDateUtils.getQueryHistoryDate(ctx), now));
        // A non-zero monthnum on the component takes precedence: 2 months gives 60 days.
        save("src_project_base", "id", project.getLong("id"), "monthnum", 2);
        assertEquals(60, DateUtil.daysBetween(SrcDateUtils.getQueryHistoryDate(ctx), now));
    }

    @Test
    void projectIdSetsForLists() {
        DynamicObject closed = save("src_project", "billno", "X", "bizstatus", "D");
        DynamicObject failed = save("src_project", "billno", "Y", "bizstatus", "E");
        save("src_project", "billno", "X", "bizstatus", "B");
        // bizstatus D and E count as terminated and B does not; the filter narrows the result to
        // billno X.
        assertEquals(ids(closed, failed), PdsProjectIdUtils.getTerminatedProjectIds(null));
        assertEquals(ids(closed), PdsProjectIdUtils.getTerminatedProjectIds(new QFilter("billno", "=", "X")));
        DynamicObject decision = save("src_decision", "bizstatus", "C");
        save("src_decision", "bizstatus", "B");
        // Only the decision in bizstatus C counts.
        assertEquals(ids(decision), PdsProjectIdUtils.getDecisionProjectIds(null));

        // Notices carry the project id in srcbillid; audited biztype 2, 5 and D mark source, win
        // and fail notices, and the biztype C notice is only saved.
        save("sou_notice", "billstatus", "C", "biztype", "2", "srcbillid", 11L);
        save("sou_notice", "billstatus", "C", "biztype", "5", "srcbillid", 12L);
        save("sou_notice", "billstatus", "A", "biztype", "C", "srcbillid", 13L);
        save("sou_notice", "billstatus", "C", "biztype", "D", "srcbillid", 14L);
        assertEquals(Collections.singleton(11L), PdsProjectIdUtils.getSourceNoticeProjectIds(null));
        // The filter is combined with the biztype condition, so the win notice for 12 is not a
        // source notice.
        assertTrue(PdsProjectIdUtils.getSourceNoticeProjectIds(new QFilter("srcbillid", "=", 12L)).isEmpty());
        assertEquals(Collections.singleton(12L), PdsProjectIdUtils.getWinNoticeProjectIds(null));
        assertEquals(Collections.singleton(14L), PdsProjectIdUtils.getFailNoticeProjectIds(null));

        // A project counts for win messages when either portal template id is non-zero.
        save("pds_noticesupplier", "billstatus", "C", "project", closed, "winportaltpl", 0L, "backupportaltpl", 5L);
        save("pds_noticesupplier", "billstatus", "C", "project", failed, "winportaltpl", 0L, "backupportaltpl", 0L);
        assertEquals(ids(closed), PdsProjectIdUtils.getWinMessageProjectIds(null));
    }

    @Test
    void myScoreProjectsNeedOpenedBidsUnlessPrequalification() {
        // basetype 4 with openstatus A is expected to count even though unopened, while basetype 1
        // needs openstatus D.
        DynamicObject apt = save("src_project", "billno", "APT", "basetype", "4", "bizstatus", "B", "openstatus", "A");
        DynamicObject opened = save("src_project", "billno", "OPEN", "basetype", "1", "bizstatus", "B", "openstatus", "D");
        DynamicObject closedBid = save("src_project", "billno", "SHUT", "basetype", "1", "bizstatus", "B", "openstatus", "A");
        DynamicObject failed = save("src_project", "billno", "FAIL", "basetype", "4", "bizstatus", "E", "openstatus", "D");
        for (DynamicObject p : new DynamicObject[] {apt, opened, closedBid, failed}) {
            // The opened project's row has scorer 2 and agent 1; the other three rows have scorer
            // 1 and agent 0.
            save("src_scoreanalyse", "scorer", p == opened ? 2L : 1L, "agent", p == opened ? 1L : 0L, "scored", "1",
                    "billid", p, "project", p);
        }
        save("src_scoreanalyse", "scorer", 2L, "agent", 0L, "scored", "1", "billid", apt, "project", apt);
        // The failed project (bizstatus E) and the unopened basetype 1 bid drop out.
        assertEquals(ids(apt, opened), PdsProjectIdUtils.getAllMyScoreProjectIds("1"));
        // With "0", no project is returned.
        assertTrue(PdsProjectIdUtils.getAllMyScoreProjectIds("0").isEmpty());
    }

    @Test
    void exceptionTextFollowsTheCauseChain() {
        // A checked exception is wrapped in KDBizException, with its message prefixed by
        // datainvalid:.
        RuntimeException wrapped = PdsExceptionUtil.e(new IOException("disk full"));
        assertTrue(wrapped instanceof KDBizException);
        assertEquals("datainvalid:disk full", wrapped.getMessage());
        IllegalStateException runtime = new IllegalStateException("x");
        // Runtime exceptions are returned as they are, and an Error is thrown rather than wrapped.
        assertSame(runtime, PdsExceptionUtil.e(runtime));
        assertThrows(AssertionError.class, () -> PdsExceptionUtil.e(new AssertionError("boom")));

        Exception chain = new Exception("outer", new IllegalArgumentException("inner", new IllegalStateException("inner")));
        // Messages down the cause chain are joined by a separator that begins with a full-width
        // space, and an inner message equal to its parent's is not repeated.
        assertEquals("outer　// 原因：inner", PdsExceptionUtil.getCascadeMessage(chain));
        assertTrue(PdsExceptionUtil.toString(chain).startsWith("outer　// 原因：inner"));
        // UnknownHostException gets its own text built around the host name.
        assertEquals("无法确定主机（db1）的IP地址。", PdsExceptionUtil.getMessage(new UnknownHostException("db1")));
        // An exception without a message is described by its class name.
        assertEquals(NullPointerException.class.getName(), PdsExceptionUtil.getMessage(new NullPointerException()));
        // s turns blank text into null, and prints a BigDecimal without an exponent, so 1E+3
        // becomes 1000.
        assertNull(PdsExceptionUtil.s("  "));
        assertEquals("1000", PdsExceptionUtil.s(new BigDecimal("1E+3")));
        // Long counts as a base type and BigDecimal does not.
        assertTrue(PdsExceptionUtil.isBaseType(5L) && !PdsExceptionUtil.isBaseType(BigDecimal.ONE));
    }

    @Test
    void operationLogIsWrittenWithContextDefaults() {
        // Only app, object, operation key and user are given; org 1, the client ip and the time
        // are filled from the context.
        Map<String, Object> entry = new HashMap<>();
        entry.put("appid", "src");
        entry.put("object", "src_project");
        entry.put("operatekey", "audit");
        entry.put("user", 7L);
        PdsLogInfoUtils.logInfo(entry);
        // logUnitTestInfo records the given app and object under the operation name unittest.
        PdsLogInfoUtils.logUnitTestInfo("tnd", "tnd_quotebill", "checked");
        DynamicObject log = QueryServiceHelper.queryOne("bos_applog", "bizobjid,opname,orgid,userid,clientip,optime",
                new QFilter("bizappid", "=", "src").toArray());
        assertEquals("audit", log.getString("opname"));
        assertEquals(1L, log.getLong("orgid"));
        assertEquals(7L, log.getLong("userid"));
        assertEquals("127.0.0.1", log.getString("clientip"));
        assertTrue(log.getDate("optime") != null);
        assertEquals("unittest", QueryServiceHelper.queryOne("bos_applog", "opname,opdescription",
                new QFilter("bizobjid", "=", "tnd_quotebill").toArray()).getString("opname"));
    }

    @Test
    void urlsOpenABillOrItsList() {
        // The bill URL is the base address with formId, pkId and accountId query parameters.
        assertEquals("http://localhost:8080?formId=src_project&pkId=12&accountId=account", PdsUrlUtil.getUrl("src_project", 12L));
        // The list URL opens bos_list for the given billFormId.
        assertEquals("http://localhost:8080?formId=bos_list&type=list&billFormId=src_project&accountId=account",
                PdsUrlUtil.getListUrl("src_project"));
    }

    @Test
    void portalMessageGoesToEachReceiver() {
        // Receiver 5 is listed twice.
        MessageUtil.sendPortalMsg("Bid opened", "Project P1 was opened", Arrays.asList(5L, 6L, 5L));
        // Receivers are collected into a set, so the test checks who was reached, not how many
        // rows were written.
        Set<Long> receivers = QueryServiceHelper.query("adm_message_base", "receiver",
                new QFilter("title", "=", "Bid opened").toArray()).stream().map(r -> r.getLong("receiver")).collect(Collectors.toSet());
        assertEquals(new HashSet<>(Arrays.asList(5L, 6L)), receivers);
    }
}
