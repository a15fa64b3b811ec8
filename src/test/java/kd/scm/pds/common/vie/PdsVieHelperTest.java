/*
 * Drives PdsVieHelper against a project with two suppliers and two purchase lists, where s1 is on
 * pl1 and s2 is on pl1 and pl2. Most tests save quotes, build a competition bill whose id equals
 * the project id, and wrap it in a PdsVieContext for turn 1 and vie turn 1. They then load quote
 * data into the context, rank or total it, push it to the cache, or fill hall form fields. The
 * context is the shared state: later helper calls read what earlier ones stored in it.
 */
package kd.scm.pds.common.vie;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.CountDown;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.JobTest;
import standin.form.FormView;
import standin.form.Forms;

/** The bidding-hall jobs of PdsVieHelper, called the way the hall's form plug-ins call them. */
class PdsVieHelperTest extends JobTest {

    /** Plays a context class that another module registers under "PdsVieContext". */
    public static class OwnContext extends PdsVieContext {
    }

    private DynamicObject project;
    private DynamicObject s1;
    private DynamicObject s2;
    private DynamicObject pl1;
    private DynamicObject pl2;

    @BeforeEach
    void projectWithTwoSuppliers() {
        project = save("src_project", "billno", "P1");
        s1 = save("bd_supplier", "number", "S1", "name", "Sup 1");
        s2 = save("bd_supplier", "number", "S2", "name", "Sup 2");
        DynamicObject pkg = save("src_packagef7", "name", "K1");
        pl1 = save("src_purlist", "project", project, "package", pkg);
        pl2 = save("src_purlist", "project", project, "package", pkg);
        // One src_purlistf7 row per supplier and purchase-list pair, all in turn 1 with bill type
        // 2; getPurchasePurlist later counts these three rows.
        for (DynamicObject[] sp : new DynamicObject[][] {{s1, pl1}, {s2, pl1}, {s2, pl2}}) {
            save("src_purlistf7", "project", project, "supplier", sp[0], "purlist", sp[1], "turns", "1", "billtype", "2");
        }
    }

    private long pid() {
        return project.getLong("id");
    }

    private static Date ago(int minutes) {
        // The long factor makes the multiplication run in long arithmetic, so large minute counts
        // cannot overflow int.
        return new Date(System.currentTimeMillis() - minutes * 60_000L);
    }

    private DynamicObject quote(DynamicObject sup, DynamicObject pl, String vieturns, int minutesAgo, int price, int bidcount) {
        // Tax and plain prices are equal and amounts are ten times the price, so a price of 90
        // gives an amount of 900. The note n<price> lets tests find a quote again later.
        return save("src_vie_detailf7", "project", project, "supplier", sup, "purlist", pl, "vieturns", vieturns,
                "quotedate", ago(minutesAgo), "bidcount", bidcount, "loctaxprice", BigDecimal.valueOf(price),
                "locprice", BigDecimal.valueOf(price), "loctaxamount", BigDecimal.valueOf(price * 10L),
                "locamount", BigDecimal.valueOf(price * 10L), "price", BigDecimal.valueOf(price), "note", "n" + price);
    }

    /** s1/pl1 90 (and an older 100), s2/pl1 95, s2/pl2 50 in vieturns 2. */
    private void quotes() {
        // The 100 quote from 10 minutes ago is older than s1's 90 quote from 5 minutes ago, so 90
        // is s1's newest price on pl1.
        quote(s1, pl1, "1", 10, 100, 1);
        quote(s1, pl1, "1", 5, 90, 2);
        quote(s2, pl1, "1", 3, 95, 1);
        quote(s2, pl2, "2", 1, 50, 2);
    }

    private DynamicObject bill(Object... fieldValues) {
        // The bill shares the project's id, which is how the helper finds it from the project.
        // Extra fields come in name/value pairs, and the bill is reloaded after saving so tests
        // see the stored values.
        DynamicObject bill = newObj("src_competebill", "id", pid(), "vietype", "A", "taxtype", "1", "decisiontype", "1");
        for (int i = 0; i < fieldValues.length; i += 2) {
            bill.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        save(bill);
        return BusinessDataServiceHelper.loadSingle(pid(), "src_competebill");
    }

    private static void save(DynamicObject obj) {
        kd.bos.servicehelper.operation.SaveServiceHelper.save(new DynamicObject[] {obj});
    }

    private PdsVieContext ctx(DynamicObject bill) {
        // getContextInstance may return a registered subclass (see the first test); the fields set
        // here are the ones the helpers read.
        PdsVieContext ctx = PdsVieHelper.getContextInstance();
        ctx.setProjectId(pid());
        ctx.setTurns("1");
        ctx.setVieturns("1");
        ctx.setVieBillObj(bill);
        return ctx;
    }

    private static String key(DynamicObject a, DynamicObject b) {
        // Builds the rank-map key: purchase-list id, then supplier id, joined by "|".
        return a.getPkValue() + "|" + b.getPkValue();
    }

    @Test
    void contextIsCreatedFromTheRegistrationOrTheDefault() {
        assertSame(PdsVieContext.class, PdsVieHelper.getContextInstance().getClass());
        save("pds_extplugin", "number", "PdsVieContext", "pluginname", OwnContext.class.getName(), "status", "C", "enable", "1");
        // Once an enabled, audited pds_extplugin row registers a class under PdsVieContext, that
        // class is instantiated instead of the default.
        assertSame(OwnContext.class, PdsVieHelper.getContextInstance().getClass());
    }

    @Test
    void turnLookups() {
        save("src_negotiatebill", "project", pid(), "billstatus", "C", "negotiatetype", "4", "turns", 1);
        save("src_negotiatebill", "project", pid(), "billstatus", "C", "negotiatetype", "4", "turns", 3);
        save("src_negotiatebill", "project", pid(), "billstatus", "A", "negotiatetype", "4", "turns", 5);
        // Only audited type-4 negotiate bills count, so turns 3 beats 1 and the status-A bill with
        // 5 is ignored.
        DynamicObject last = PdsVieHelper.getLastNegTurnsObj(pid());
        assertEquals("3", PdsVieHelper.getLastNegTurns(last));
        last.set("negotiatetype", "2");
        // A different negotiate type gives 0, and no bill at all (project -1) gives 1.
        assertEquals("0", PdsVieHelper.getLastNegTurns(last));
        assertEquals("1", PdsVieHelper.getLastNegTurns(PdsVieHelper.getLastNegTurnsObj(-1L)));

        assertEquals("1", PdsVieHelper.getLastVieTurns(pid(), null));
        DynamicObject bill = newObj("src_competebill", "id", pid());
        String[][] turns = {{"1", "1"}, {"1", "2"}, {"2", "3"}};
        for (String[] t : turns) {
            DynamicObject row = bill.getDynamicObjectCollection("entryentityturns").addNew();
            row.set("turns", t[0]);
            row.set("vieturns", t[1]);
        }
        save(bill);
        // With a turn given, the highest vie turn inside that turn is returned (2 for turn 1).
        // Without a turn, the highest overall is returned (3). An unknown turn falls back to 1, as
        // does a project with no rows.
        assertEquals("2", PdsVieHelper.getLastVieTurns(pid(), "1"));
        assertEquals("3", PdsVieHelper.getLastVieTurns(pid(), null));
        assertEquals("1", PdsVieHelper.getLastVieTurns(pid(), "9"));

        save("src_bidopensupplier", "billid", pid(), "supplier", s1);
        save("tnd_quotebill", "project", project, "supplier", s2, "turns", "01");
        // Turn 00 takes suppliers from the bid-opening records and turn 01 from quote bills of
        // that turn; a turn with neither gives null, not an empty set.
        assertEquals(Collections.singleton(s1.getLong("id")), PdsVieHelper.getAllVieSupplierIdSet(pid(), "00"));
        assertEquals(Collections.singleton(s2.getLong("id")), PdsVieHelper.getAllVieSupplierIdSet(pid(), "01"));
        assertNull(PdsVieHelper.getAllVieSupplierIdSet(pid(), "02"));
    }

    @Test
    void newestQuotePerSupplierAndPurlist() {
        quotes();
        PdsVieContext ctx = ctx(bill());
        PdsVieHelper.getQuoteDataFromDB(ctx);
        Map<String, List<DynamicObject>> data = ctx.getQuoteData();
        // pl1 holds one row per supplier, not per quote, and s1's row is its newest quote, 90
        // rather than 100; pl2 keeps s2's single quote.
        assertEquals(2, data.get(pl1.getString("id")).size());
        assertEquals(new BigDecimal("90"), data.get(pl1.getString("id")).stream()
                .filter(r -> r.getLong("supplier") == s1.getLong("id")).findFirst().get().getBigDecimal("loctaxprice"));
        assertEquals(1, data.get(pl2.getString("id")).size());
        // With vie_purlist set to 1, pl2, whose only quote is in vie turn 2, drops out of the
        // loaded data.
        ctx.setVie_purlist("1");
        PdsVieHelper.getQuoteDataFromDB(ctx);
        assertFalse(ctx.getQuoteData().containsKey(pl2.getString("id")));

        DynamicObject qb = save("tnd_quotebill", "project", project, "supplier", s2, "turns", "1", "iscompete", true);
        Map<String, Object> map = PdsVieHelper.getQuoteBillMap(qb.getLong("id"));
        assertEquals("Sup 2", map.get("suppliername"));
        assertEquals("1", map.get("vieturns"));
        // A quote bill without a supplier yields null instead of a map.
        assertNull(PdsVieHelper.getQuoteBillMap(save("tnd_quotebill", "project", project).getLong("id")));
        // The supplier view returns all of s1's quotes on pl1, old and new, hence 2.
        assertEquals(2, PdsVieHelper.getSupplierQuoteMap(withSupplier(ctx, s1)).get(pl1.getString("id")).size());
        assertEquals(3, PdsVieHelper.getPurchasePurlist(pid(), "1").size());
        assertEquals("1", PdsVieHelper.getTaxType(ctx.getVieBillObj()));
        assertEquals("3", PdsVieHelper.getSumType(ctx.getVieBillObj()));

        FormShowParameter hallParam = new FormShowParameter();
        hallParam.setFormId("test_viehall");
        hallParam.setCustomParam("quoteid", qb.getPkValue());
        FormView hall = Forms.open(hallParam);
        hall.getModel().setValue("purlist", pl2.getPkValue(), hall.getModel().createNewEntryRow("entryentity"));
        ctx.setView(hall);
        ctx.setVieTechScheme("1");
        // The quote bill id comes from the hall's quoteid custom parameter, and the purchase-list
        // ids come from the hall grid rows.
        assertEquals(qb.getLong("id"), PdsVieHelper.getQuoteBillId(ctx));
        assertEquals(Collections.singleton(pl2.getLong("id")), PdsVieHelper.getPurlistIds(ctx));
    }

    private static PdsVieContext withSupplier(PdsVieContext ctx, DynamicObject supplier) {
        ctx.setSupplierId(supplier.getLong("id"));
        return ctx;
    }

    @Test
    void rankingPerPurlistSkipsDiscardedQuotes() {
        quotes();
        PdsVieContext ctx = ctx(bill());
        PdsVieHelper.getQuoteDataFromDB(ctx);
        PdsVieHelper.rankQuoteData(ctx);
        // On pl1, s1's 90 beats s2's 95.
        assertEquals(1, ctx.getQuoteRank().get(key(pl1, s1)).get("rank"));
        assertEquals(2, ctx.getQuoteRank().get(key(pl1, s2)).get("rank"));

        DynamicObject n90 = BusinessDataServiceHelper.load("src_vie_detailf7", "id", new QFilter("note", "=", "n90").toArray())[0];
        n90.set("isdiscarded", true);
        save(n90);
        PdsVieHelper.getQuoteDataFromDB(ctx);
        PdsVieHelper.rankQuoteData(ctx);
        // Once s1's newest quote is discarded, s1 gets rank 0 rather than falling back to its
        // older 100, and s2 moves up to rank 1.
        assertEquals(0, ctx.getQuoteRank().get(key(pl1, s1)).get("rank"));
        assertEquals(1, ctx.getQuoteRank().get(key(pl1, s2)).get("rank"));

        DynamicObject a = newObj("src_vie_detailf7", "locamount", BigDecimal.TEN, "loctaxprice", BigDecimal.valueOf(5));
        DynamicObject b = newObj("src_vie_detailf7", "locamount", BigDecimal.valueOf(20), "loctaxprice", BigDecimal.ONE);
        // b has the lower tax price (1 against 5) and a the lower amount (10 against 20).
        // Arguments A,1,1 put b first, A,2,2 put a first, and B,2,2 put b first.
        assertSame(b, PdsVieHelper.rankQuoteData(Arrays.asList(a, b), "A", "1", "1").get(0));
        assertSame(b, PdsVieHelper.rankQuoteData(Arrays.asList(a, b), "B", "2", "2").get(0));
        assertSame(a, PdsVieHelper.rankQuoteData(Arrays.asList(a, b), "A", "2", "2").get(0));
    }

    @Test
    void supplierAndPackageTotalsAndRanksAreSavedOnceCommitted() {
        quotes();
        PdsVieContext ctx = ctx(bill());
        PdsVieHelper.getQuoteDataFromDB(ctx);
        PdsVieHelper.calcSumAmountAndRank(ctx);
        // pl2's only row belongs to s2, whose supplier total is 950 + 500 = 1450, more than s1's
        // 900, so s2 ranks 2.
        DynamicObject s2Row = ctx.getQuoteData().get(pl2.getString("id")).get(0);
        assertEquals(2, s2Row.get("prorank"));
        assertEquals(0, new BigDecimal("1450").compareTo((BigDecimal) s2Row.get("protaxamount")));
        // Until the supplier commit flag is set, totals and ranks live only in the context, so the
        // stored n50 quote still has rank 0.
        assertEquals(0, BusinessDataServiceHelper.load("src_vie_detailf7", "id",
                new QFilter("note", "=", "n50").toArray())[0].getInt("prorank"));

        PdsVieHelper.setSupplierCommitData(ctx, "1");
        PdsVieHelper.calcSumAmountAndRank(ctx);
        DynamicObject stored = BusinessDataServiceHelper.load("src_vie_detailf7", "id", new QFilter("note", "=", "n90").toArray())[0];
        // With the commit flag set, the same calculation is written to the database, and s1's 900
        // comes first both per supplier and per package.
        assertEquals(1, stored.getInt("prorank"));
        assertEquals(1, stored.getInt("pkgrank"));
        assertEquals(0, new BigDecimal("900").compareTo(stored.getBigDecimal("pkgtaxamount")));
    }

    @Test
    void hallCacheKeepsPricesLastQuotesAndRanks() {
        quotes();
        PdsVieContext ctx = ctx(bill());
        // The initialize and refresh flags are kept per context: 0 switches initialization off and
        // 1 switches refresh on.
        assertTrue(PdsVieHelper.isInitializeRedisCache(ctx));
        PdsVieHelper.allowInitializeRedisCache(ctx, "0");
        assertFalse(PdsVieHelper.isInitializeRedisCache(ctx));
        PdsVieHelper.allowRefreshRedisCache(ctx, "1");
        assertTrue(PdsVieHelper.isRefreshRedisCache(ctx));

        PdsVieHelper.getQuoteDataFromDB(ctx);
        PdsVieHelper.updateRedis(ctx);
        // The price hash is keyed by projectId|purlistId and maps each supplier id to its newest
        // price: 90 for s1 and 95 for s2.
        String plKey = pid() + "|" + pl1.getPkValue();
        Map<String, String> prices = PdsVieHelper.getInstance().getAll(plKey);
        assertEquals("90", prices.get(s1.getString("id")));
        assertEquals("95", prices.get(s2.getString("id")));

        FormView hall = Forms.open("test_viehall");
        IDataModel model = hall.getModel();
        model.createNewEntryRow("entryentity");
        // Per-quote cache entries are keyed by projectId|purlistId|supplierId, and the note, price
        // and quote date of s1's 90 quote land in row 0.
        PdsVieHelper.setQuoteFromCache(model, plKey + "|" + s1.getPkValue(), 0);
        assertEquals("n90", model.getValue("note", 0));
        assertEquals(0, new BigDecimal("90").compareTo(model.getEntryRowEntity("entryentity", 0).getBigDecimal("price")));
        assertTrue(model.getValue("quotedate", 0) instanceof Date);

        ctx.setQuoteDataMap(Collections.singletonMap(pl1.getString("id"), prices));
        // Ranking from the cached price map writes rank, optimalsupplier and optimalquote for each
        // supplier key, so s2 gets rank 2 with s1 and its 90 as the best.
        PdsVieHelper.rankQuoteDataRedis(ctx);
        Map<String, String> ranks = PdsVieHelper.getInstance().getAll(PdsVieHelper.getRankCacheKey(ctx));
        String s2Key = plKey + "|" + s2.getPkValue();
        assertEquals("2", ranks.get(s2Key + "|rank"));
        assertEquals(s1.getString("id"), ranks.get(s2Key + "|optimalsupplier"));
        assertEquals("90", ranks.get(s2Key + "|optimalquote"));
    }

    @Test
    void onlinePresenceMessagesAndCommitFlag() {
        PdsVieContext ctx = withSupplier(ctx(bill()), s1);
        PdsVieHelper.setSupplierOnlineStatus(ctx, "x", false);
        PdsVieHelper.setSupplierOnlineStatus(ctx, "y", false);
        PdsVieHelper.setSupplierOnlineStatus(ctx, "z", true);
        // After x and y go online and z is passed with true, the status reads as a count of 2 with
        // y as the last id. Each following call with 0 lowers the count until it reads 0 with an
        // empty id.
        assertEquals(Arrays.asList("2", "y"), Arrays.asList(PdsVieHelper.getSupplierOnlineStatus(ctx)));
        PdsVieHelper.setSupplierOnlineStatus(ctx, "0", false);
        assertEquals("1", PdsVieHelper.getSupplierOnlineStatus(ctx)[0]);
        PdsVieHelper.setSupplierOnlineStatus(ctx, "0", false);
        assertEquals(Arrays.asList("0", ""), Arrays.asList(PdsVieHelper.getSupplierOnlineStatus(ctx)));

        PdsVieHelper.setAllSupplierVieMessage(ctx, new HashSet<>(Arrays.asList(s1.getLong("id"), s2.getLong("id"))), 77L);
        // A supplier's message is consumed by reading it: the first read returns 77 and the next
        // returns 0, while other suppliers keep their own.
        assertEquals("77", PdsVieHelper.getSupplierVieMessage(ctx, s1.getLong("id")));
        assertEquals("0", PdsVieHelper.getSupplierVieMessage(ctx, s1.getLong("id")));
        assertEquals("77", PdsVieHelper.getSupplierVieMessage(ctx, s2.getLong("id")));

        assertFalse(PdsVieHelper.isSupplierCommitData(ctx));
        PdsVieHelper.setSupplierCommitData(ctx, "1");
        assertTrue(PdsVieHelper.isSupplierCommitData(ctx));
        PdsVieHelper.setSupplierCommitData(ctx, "0");
        assertFalse(PdsVieHelper.isSupplierCommitData(ctx));
    }

    @Test
    void hallGridIsFilledFromTheQuotes() {
        quotes();
        DynamicObject last = quote(s2, pl2, "2", 0, 40, 3);
        last.set("increaseprice", BigDecimal.valueOf(2));
        save(last);
        save("src_purlistf7", "project", project, "supplier", s1, "purlist", pl1, "isdiscarded", "0", "entrystatus", "C");
        save("src_purlistf7", "project", project, "supplier", s1, "purlist", pl2, "isdiscarded", "1", "entrystatus", "D");
        // The extra n40 quote carries its own increase price of 2. s1 has an open, audited pl1
        // entry and a discarded pl2 entry, and s1 is the only supplier marked online.
        PdsVieContext ctx = withSupplier(ctx(bill("isdiscarded", true)), s1);
        PdsVieHelper.setSupplierOnlineStatus(ctx, "x", false);
        ctx.setReducePct(new BigDecimal("0.5"));
        ctx.setReduceType("1");
        FormView hall = Forms.open("test_viehall");
        hall.getModel().createNewEntryRow("entryentity");

        // The note field is passed as an excluded field, so it stays empty in every row; the rows
        // themselves come from all five quotes of the project.
        PdsVieHelper.loadVieEntryData(ctx, hall, "src_vie_detailf7", new QFilter("project", "=", pid()),
                Collections.singleton("note"), "entryentity");
        List<DynamicObject> rows = hall.getModel().getEntryEntity("entryentity");
        assertEquals(5, rows.size());
        for (DynamicObject row : rows) {
            DynamicObject src = BusinessDataServiceHelper.loadSingle(row.get("srcentryid"), "src_vie_detailf7");
            assertEquals(src.getString("supplier.id"), row.getString("supplier.id"));
            assertEquals(src.getLong("supplier.id") == s1.getLong("id"), row.getBoolean("isonline"));
            // Only the n40 quote keeps its own increase price, and the other rows take the
            // context's reduce percentage of 0.5.
            assertEquals(0, (src.getString("note").equals("n40") ? BigDecimal.valueOf(2) : new BigDecimal("0.5"))
                    .compareTo(row.getBigDecimal("increaseprice")));
            assertEquals("1", row.getString("reducetype"));
            assertEquals("", row.getString("note"));
            // isquote follows s1's open pl1 entry and isdiscarded2 follows its discarded pl2
            // entry, and each applies to every row of that purchase list whatever the supplier.
            assertEquals(src.getLong("purlist.id") == pl1.getLong("id"), row.getBoolean("isquote"));
            assertEquals(src.getLong("purlist.id") == pl2.getLong("id"), row.getBoolean("isdiscarded2"));
        }
    }

    @Test
    void countdownFollowsTheBidStatus() {
        FormView hall = Forms.open("test_viehall");
        CountDown countdown = hall.getControl("countdownap");
        // Opened 10 minutes ago with 30 minutes of bidding and 5 added, the countdown gets 30 + 5
        // − 10 = 25 minutes, or 1500 seconds.
        PdsVieContext ctx = ctx(bill("opendate", ago(10), "bidtime", 30, "addtime", 5));
        ctx.setView(hall);
        ctx.setBidStatus("B");
        PdsVieHelper.setRestOfTime(ctx);
        assertTrue(Math.abs(countdown.getDuration() - 1500) <= 1, "25 minutes left: " + countdown.getDuration());
        assertFalse(countdown.isPaused());

        // The stored remainder of 600 000 ms is 600 seconds, and bidding restarted a minute ago,
        // so status B counts 540 seconds.
        ctx.setVieBillObj(bill("pausetime", ago(3), "pausestarttime", ago(1), "bidrestoftime", 600_000L));
        PdsVieHelper.setRestOfTime(ctx);
        assertTrue(Math.abs(countdown.getDuration() - 540) <= 1, "a minute since the restart: " + countdown.getDuration());
        ctx.setBidStatus("C");
        // Status C shows the full 600-second remainder and pauses the countdown; status E shows 0.
        PdsVieHelper.setRestOfTime(ctx);
        assertEquals(600, countdown.getDuration());
        assertTrue(countdown.isPaused());

        ctx.setBidStatus("E");
        PdsVieHelper.setRestOfTime(ctx);
        assertEquals(0, countdown.getDuration());
        ctx.setBidStatus("B");
        ctx.setVieBillObj(bill("opendate", ago(40), "bidtime", 30, "addtime", 5));
        // Opened 40 minutes ago, the time left is 30 + 5 − 40 = −5 minutes, so submit and
        // attachment are hidden.
        PdsVieHelper.setRestOfTime(ctx);
        assertEquals(Boolean.FALSE, hall.visible.get("submit"));
        assertEquals(Boolean.FALSE, hall.visible.get("attachment"));

        PdsVieHelper.setAutoRefreshTimes(hall, 30);
        assertEquals(30, hall.<CountDown>getControl("autorefresh_cd").getDuration());
        save("srm_appparam", "appid", "0DUM2+6E41IA", "paramkey", "srcrefreshtimes", "paramvalue", 20);
        save("srm_appparam", "appid", "0DUM2+6E41IA", "paramkey", "submittype", "paramvalue", "2");
        // App parameters fill the refresh times and the submit type, while vietechscheme defaults
        // to 1 and autosavetimes to 0. A submit type on the competition bill named by viebill then
        // takes precedence.
        PdsVieHelper.setVieParameter(hall);
        assertEquals("1", hall.getModel().getValue("vietechscheme"));
        assertEquals(20, hall.getModel().getValue("srcrefreshtimes"));
        assertEquals(0, hall.getModel().getValue("autosavetimes"));
        assertEquals("2", hall.getModel().getValue("submittype"));
        hall.getModel().setValue("viebill", bill("submittype", "3").getPkValue());
        PdsVieHelper.setVieParameter(hall);
        assertEquals("3", hall.getModel().getValue("submittype"));
    }

    @Test
    void bidCountsAndWhatIsLeft() {
        quotes();
        FormView hall = Forms.open("test_viehall");
        PdsVieContext ctx = withSupplier(ctx(bill("bidcount", 5)), s2);
        ctx.setView(hall);
        PdsVieHelper.setBidCount(ctx);
        // setBidCount writes 1 for s2 into the hall, and with a limit of 5 the label shows 3 left;
        // a limit of 0 shows the no-limit text instead.
        assertEquals(1, hall.getModel().getValue("bidcount"));

        PdsVieHelper.setRestofBidCount(ctx);
        assertEquals("3次", hall.<Label>getControl("restofbidcount").getText());
        ctx.setVieBillObj(bill("bidcount", 0));
        PdsVieHelper.setRestofBidCount(ctx);
        assertEquals("不限制", hall.<Label>getControl("restofbidcount").getText());

        ctx.setVieBillObj(bill("bidcount", 2));
        ctx.setSupplierId(0L);
        IDataModel model = hall.getModel();
        for (DynamicObject[] sp : new DynamicObject[][] {{s1, pl1}, {s2, pl1}, {s2, pl2}}) {
            int row = model.createNewEntryRow("entryentity");
            model.setValue("supplier", sp[0].getPkValue(), row);
            model.setValue("purlist", sp[1].getPkValue(), row);
        }
        // With a limit of 2 and no supplier set, each grid row gets 2 minus its pair's bid count:
        // s1/pl1 is 2 − 2 = 0, s2/pl1 is 2 − 1 = 1 and s2/pl2 is 2 − 2 = 0.
        PdsVieHelper.setRestBidCountByPurlist(ctx, PdsVieHelper.getHasBidCountMapByPurlist(ctx));
        assertEquals(Arrays.asList(0, 1, 0), Arrays.asList(model.getValue("restofbidcount2", 0),
                model.getValue("restofbidcount2", 1), model.getValue("restofbidcount2", 2)));
    }

    @Test
    void priceChecksAndFieldChoice() {
        DynamicObject row = newObj("test_purlistrow", "purlistseq", "2", "materialnane", "Steel");
        StringBuilder sb = new StringBuilder();
        // Only the first call reports. The other type argument and the zero price add nothing, and
        // 12.345 shows as 12.34 at scale 2.
        PdsVieHelper.verifyLimitPrice(sb, "1", "1", row, new BigDecimal("12.345"), BigDecimal.TEN, 2);
        PdsVieHelper.verifyLimitPrice(sb, "1", "2", row, new BigDecimal("12.345"), BigDecimal.TEN, 2);
        PdsVieHelper.verifyLimitPrice(sb, "1", "1", row, BigDecimal.ZERO, BigDecimal.TEN, 2);
        assertEquals("2-Steel: 12.34 > 10.00;\n", sb.toString());
        sb.setLength(0);
        // The first call reports 1.0 < 10.0 at scale 1, while equal values add nothing.
        PdsVieHelper.verifyTendency(sb, "1", "2", row, BigDecimal.TEN, BigDecimal.ONE, 1);
        PdsVieHelper.verifyTendency(sb, "1", "1", row, BigDecimal.TEN, BigDecimal.TEN, 1);
        assertEquals("行2 Steel: 1.0 < 10.0;\n", sb.toString());

        // The returned field depends on both codes, and the unknown first code 9 gives null.
        assertEquals("price", PdsVieHelper.getVieValueField("1", "2"));
        assertEquals("taxprice", PdsVieHelper.getVieValueField("1", "1"));
        assertEquals("viediffer", PdsVieHelper.getVieValueField("3", "1"));
        assertNull(PdsVieHelper.getVieValueField("9", "1"));
        assertEquals("viefrom", PdsVieHelper.getVieRegionField("1", "A"));
        assertEquals("vieto", PdsVieHelper.getVieRegionField("1", "B"));
        assertEquals("比率从(>)", PdsVieHelper.getViePatternTitle("2", "1").get("viefrom"));
        assertEquals("未税单价至(<)", PdsVieHelper.getViePatternTitle("1", "2").get("vieto"));
        assertEquals("maxtaxamount", PdsVieHelper.getMaxPriceField("2", "1").get("fieldid"));
        assertEquals("maxprice", PdsVieHelper.getMaxPriceField("1", "2").get("fieldid"));
    }
}
