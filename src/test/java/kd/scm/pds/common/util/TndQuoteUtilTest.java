package kd.scm.pds.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.JobTest;
import standin.form.FormView;
import standin.form.Forms;

class TndQuoteUtilTest extends JobTest {

    static DynamicObject entityObj(String number) {
        return save("bos_entityobject", "id", number, "number", number, "name", number);
    }

    static void store(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[] {obj});
    }

    private static BigDecimal dec(String v) {
        return new BigDecimal(v);
    }

    private static DynamicObject quote(Object... values) {
        return save("tnd_quotebill", values);
    }

    private static void line(DynamicObject bill, String amount, String tax, Object currency, String discarded) {
        save("src_purlistf7", "parentid", String.valueOf(bill.getPkValue()), "amount", dec(amount), "taxamount",
                dec(tax), "currency", currency, "isdiscarded", discarded);
    }

    private static DynamicObject reload(DynamicObject bill) {
        return BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "tnd_quotebill");
    }

    @Test
    void j8_quoteTotalsWrittenToTheBill() {
        DynamicObject cny = save("bd_currency", "number", "CNY");
        DynamicObject bill = quote("billno", "Q1");
        line(bill, "100", "113", cny, "0");
        line(bill, "50", "56.5", cny, "0");
        line(bill, "999", "999", cny, "1");
        Map<String, BigDecimal> totals = TndQuoteUtil.calcTotalAmount("tnd_quotebill", (Long) bill.getPkValue());
        assertEquals(0, dec("150").compareTo(totals.get("sumamount")));
        assertEquals(0, dec("169.5").compareTo(totals.get("sumtaxamount")));
        DynamicObject saved = reload(bill);
        assertEquals(0, dec("169.5").compareTo(saved.getBigDecimal("sumtaxamount")));
        assertEquals(cny.getPkValue(), saved.getDynamicObject("currency").getPkValue());
    }

    @Test
    void j8_currencyWhenNoLineHasOne() {
        DynamicObject usd = save("bd_currency", "number", "USD");
        DynamicObject cny = save("bd_currency", "number", "CNY");
        // the bill's own currency stays
        DynamicObject bill = quote("currency", usd);
        line(bill, "10", "11", null, "0");
        TndQuoteUtil.calcTotalAmount("tnd_quotebill", (Long) bill.getPkValue());
        assertEquals(usd.getPkValue(), reload(bill).getDynamicObject("currency").getPkValue());
        // a bill without one takes its project's
        DynamicObject other = quote("project", save("src_project", "currency", cny));
        line(other, "10", "11", null, "0");
        TndQuoteUtil.calcTotalAmount("tnd_quotebill", (Long) other.getPkValue());
        assertEquals(cny.getPkValue(), reload(other).getDynamicObject("currency").getPkValue());
        // no lines: nothing is written
        DynamicObject empty = quote("billno", "Q3");
        assertEquals(BigDecimal.ZERO, TndQuoteUtil.calcTotalAmount("tnd_quotebill", (Long) empty.getPkValue())
                .get("sumamount"));
        assertNull(reload(empty).getDynamicObject("currency"));
    }

    @Test
    void j8_entryIdsOfThePurchaseListComponents() {
        save("pds_compreg", "bizobject", entityObj("g2_quotecomp"), "enable", "1");
        save("pds_compreg", "bizobject", entityObj("src_testbidcomp"), "enable", "1");
        DynamicObject bill = quote("billno", "Q1", "template", save("pds_tplconfig", "number", "T"));
        bill.getDynamicObjectCollection("tplentry").addNew().set("tmp_bizobject", "g2_quotecomp");
        bill.getDynamicObjectCollection("tplentry").addNew().set("tmp_bizobject", "src_testbidcomp");
        DynamicObject list = save("src_purlist");
        DynamicObject pkg = save("src_packagef7", "name", "L1");
        DynamicObject comp = newObj("g2_quotecomp", "parentid", String.valueOf(bill.getPkValue()));
        DynamicObject row = comp.getDynamicObjectCollection("entryentity").addNew();
        row.set("purlist", list);
        row.set("package", pkg);
        store(comp);
        Set<Long> entryIds = new HashSet<>();
        Set<Long> listIds = new HashSet<>();
        Set<Long> pkgIds = new HashSet<>();
        TndQuoteUtil.getQuoteBillEntryId(bill, entryIds, listIds, pkgIds);
        assertEquals(new HashSet<>(Arrays.asList(row.getLong("id"))), entryIds);
        assertEquals(new HashSet<>(Arrays.asList((Long) list.getPkValue())), listIds);
        assertEquals(new HashSet<>(Arrays.asList((Long) pkg.getPkValue())), pkgIds);
        // a bill without template adds nothing
        TndQuoteUtil.getQuoteBillEntryId(quote("billno", "Q2"), entryIds, listIds, pkgIds);
        assertEquals(1, entryIds.size());
    }

    private static void mapping(String number, String source, String target, String... fields) {
        DynamicObject m = newObj("pds_fieldmapper", "number", number, "sourcebill", entityObj(source),
                "targetbill", entityObj(target), "status", "C", "enable", "1");
        for (String f : fields) {
            DynamicObject r = m.getDynamicObjectCollection("entryentity").addNew();
            r.set("sourcefield", f.split("\\|")[0]);
            r.set("targetfield", f.split("\\|")[1]);
        }
        store(m);
    }

    @Test
    void j9_fieldsCopiedByTheMapping() {
        DynamicObject cny = save("bd_currency", "number", "CNY");
        DynamicObject project = save("src_project", "name", "Pumps", "currency", cny);
        mapping("M1", "src_project", "tnd_quotebill", "name|remark", "currency|currency");
        DynamicObject target = newObj("tnd_quotebill");
        TndQuoteUtil.copyDynamicObjectValue(newObj("src_purlist", "id", project.getPkValue()), target);
        assertEquals("Pumps", target.get("remark"));
        assertEquals(cny.getPkValue(), target.getDynamicObject("currency").getPkValue());

        DynamicObject nego = save("src_negotiatebill", "billno", "N1");
        DynamicObject target2 = newObj("tnd_quotebill");
        // the source bill is looked up by id in every mapped source entity
        TndQuoteUtil.copyDynamicObjectValueByTarget(project, target2);
        assertEquals("Pumps", target2.get("remark"));
        DynamicObject target3 = newObj("tnd_quotebill");
        TndQuoteUtil.copyDynamicObjectValueByTarget(nego, target3);
        assertNull(target3.getDynamicObject("currency"));
        assertEquals("", target3.getString("remark"));
    }

    @Test
    void j10_agentProjectsAndProjectSupplierFilter() {
        DynamicObject agent = save("pds_bizrole", "number", "SYS018");
        DynamicObject expert = save("pds_bizrole", "number", "SYS005");
        DynamicObject audited = save("src_project", "billstatus", "C");
        DynamicObject draft = save("src_project", "billstatus", "A");
        DynamicObject third = save("src_project", "billstatus", "C");
        save("src_memberclarify", "project", audited, "bidder", 1L, "bizrole", agent);
        save("src_memberclarify", "project", draft, "bidder", 1L, "bizrole", agent);
        save("src_memberclarify", "project", third, "bidder", 1L, "bizrole", expert);
        save("src_memberclarify", "project", third, "bidder", 2L, "bizrole", agent);
        assertEquals(new HashSet<>(Arrays.asList((Long) audited.getPkValue())), TndQuoteUtil.getAgentProjectIds());

        DynamicObject sup = save("bd_supplier", "name", "S");
        FormView v = Forms.open("tnd_quotebill");
        v.getModel().setValue("project", audited.getPkValue());
        v.getModel().setValue("supplier", sup.getPkValue());
        DynamicObject mine = save("src_purlistf7", "project", audited, "supplier", sup);
        save("src_purlistf7", "project", audited, "supplier", save("bd_supplier", "name", "T"));
        save("src_purlistf7", "project", third, "supplier", sup);
        assertEquals(1, QueryServiceHelper.query("src_purlistf7", "id",
                TndQuoteUtil.getProjectAndSupplierFilter(v).toArray()).size());
        assertTrue(QueryServiceHelper.exists("src_purlistf7", new kd.bos.orm.query.QFilter("id", "=", mine.getPkValue())
                .and(TndQuoteUtil.getProjectAndSupplierFilter(v)).toArray()));
    }
}
