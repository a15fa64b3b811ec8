/*
 * Exercises the quote-bill helpers: purchase-list line totals written back to the bill and the
 * currency the bill ends up with. It also covers the entry, purchase-list and package ids gathered
 * from the components named by the bill's template, field copying through a configured mapping,
 * and the project filters for agents and for supplier quotes. line saves one line whose tax amount
 * is the amount times 1.13, linked to the bill through its id as text. currencyOf reloads the
 * bill, so assertions see what was saved rather than the in-memory object.
 */
package kd.scm.pds.common.util;

import static kd.scm.pds.common.util.SupplierUtilTest.id;
import static kd.scm.pds.common.util.SupplierUtilTest.store;
import static kd.scm.pds.common.util.TndQuoteUtil.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.JobTest;
import standin.form.FormView;
import standin.form.Forms;

class TndQuoteUtilTest extends JobTest {

    private static void line(DynamicObject bill, String amount, Object currency, String discarded) {
        save("src_purlistf7", "parentid", String.valueOf(bill.getPkValue()), "amount", new BigDecimal(amount),
                "taxamount", new BigDecimal(amount).multiply(new BigDecimal("1.13")), "currency", currency,
                "isdiscarded", discarded);
    }

    private static Object currencyOf(DynamicObject bill) {
        DynamicObject c = BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "tnd_quotebill").getDynamicObject("currency");
        // Returns null when the saved bill has no currency, which the empty-bill case relies on.
        return c == null ? null : c.getPkValue();
    }

    @Test
    void quoteTotalsWrittenToTheBill() {
        DynamicObject cny = save("bd_currency", "number", "CNY");
        DynamicObject bill = save("tnd_quotebill", "billno", "Q1");
        line(bill, "100", cny, "0");
        line(bill, "50", cny, "0");
        line(bill, "999", cny, "1");
        // The discarded 999 line is left out, so the amounts give 100 + 50 = 150 and the tax
        // amounts 113 + 56.5 = 169.5. The sum is also saved on the bill, and the lines' currency
        // is copied onto it.
        Map<String, BigDecimal> totals = calcTotalAmount("tnd_quotebill", id(bill));
        assertEquals(0, new BigDecimal("169.5").compareTo(totals.get("sumtaxamount")));
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "tnd_quotebill");
        assertEquals(0, new BigDecimal("150").compareTo(saved.getBigDecimal("sumamount")));
        assertEquals(cny.getPkValue(), currencyOf(bill));
    }

    @Test
    void currencyWhenNoLineHasOne() {
        DynamicObject usd = save("bd_currency", "number", "USD");
        DynamicObject cny = save("bd_currency", "number", "CNY");
        // the bill's own currency stays; a bill without one takes its project's
        DynamicObject bill = save("tnd_quotebill", "currency", usd);
        DynamicObject other = save("tnd_quotebill", "project", save("src_project", "currency", cny));
        DynamicObject empty = save("tnd_quotebill", "billno", "Q3");
        for (DynamicObject b : new DynamicObject[] {bill, other}) {
            // These lines carry no currency, so the bill can only keep its own currency or take
            // its project's.
            line(b, "10", null, "0");
            calcTotalAmount("tnd_quotebill", id(b));
        }
        assertEquals(usd.getPkValue(), currencyOf(bill));
        assertEquals(cny.getPkValue(), currencyOf(other));
        // no lines: nothing is written
        assertEquals(BigDecimal.ZERO, calcTotalAmount("tnd_quotebill", id(empty)).get("sumamount"));
        assertNull(currencyOf(empty));
    }

    @Test
    void entryIdsOfThePurchaseListComponents() {
        // Both component entities are registered and enabled, and the template's tplentry rows
        // below name them.
        save("pds_compreg", "bizobject", entityObj("test_quotecomp"), "enable", "1");
        save("pds_compreg", "bizobject", entityObj("src_testbidcomp"), "enable", "1");
        DynamicObject bill = save("tnd_quotebill", "billno", "Q1", "template", save("pds_tplconfig", "number", "T"));
        bill.getDynamicObjectCollection("tplentry").addNew().set("tmp_bizobject", "test_quotecomp");
        bill.getDynamicObjectCollection("tplentry").addNew().set("tmp_bizobject", "src_testbidcomp");
        DynamicObject list = save("src_purlist");
        DynamicObject pkg = save("src_packagef7", "name", "L1");
        // Only test_quotecomp gets data, linked to the bill by its id as text; src_testbidcomp has
        // no rows, so it contributes no ids.
        DynamicObject comp = newObj("test_quotecomp", "parentid", String.valueOf(bill.getPkValue()));
        DynamicObject row = comp.getDynamicObjectCollection("entryentity").addNew();
        row.set("purlist", list);
        row.set("package", pkg);
        store(comp);
        List<Set<Long>> sets = Arrays.asList(new HashSet<>(), new HashSet<>(), new HashSet<>());
        // The three sets receive, in order, component entry ids, purchase-list ids and package
        // ids. They are filled in place and keep what earlier calls added.
        getQuoteBillEntryId(bill, sets.get(0), sets.get(1), sets.get(2));
        // a bill without template adds nothing
        getQuoteBillEntryId(save("tnd_quotebill", "billno", "Q2"), sets.get(0), sets.get(1), sets.get(2));
        assertEquals(Arrays.asList(Collections.singleton(row.getLong("id")), Collections.singleton(id(list)),
                Collections.singleton(id(pkg))), sets);
    }

    @Test
    void fieldsCopiedByTheMapping() {
        DynamicObject cny = save("bd_currency", "number", "CNY");
        DynamicObject project = save("src_project", "name", "Pumps", "currency", cny);
        entityObj("src_project");
        entityObj("tnd_quotebill");
        // Mapping M1 copies the source name into remark and the source currency into currency.
        PdsCommonUtilsDataTest.mapper("M1", false, "name|remark", "currency|currency");
        DynamicObject target = newObj("tnd_quotebill");
        // The source is a src_purlist object that carries only the project's id, yet the project's
        // name arrives. The values are therefore read from the stored record with that id, not
        // from the passed object.
        copyDynamicObjectValue(newObj("src_purlist", "id", project.getPkValue()), target);
        assertEquals("Pumps", target.get("remark"));
        assertEquals(cny.getPkValue(), target.getDynamicObject("currency").getPkValue());
        // by target: the source is looked up by id in every mapped source entity
        DynamicObject target2 = newObj("tnd_quotebill");
        copyDynamicObjectValueByTarget(project, target2);
        assertEquals("Pumps", target2.get("remark"));
        DynamicObject target3 = newObj("tnd_quotebill");
        // No project record stands behind the negotiate bill's id, so nothing is copied and remark
        // reads as empty text.
        copyDynamicObjectValueByTarget(save("src_negotiatebill", "billno", "N1"), target3);
        assertEquals("", target3.getString("remark"));
    }

    @Test
    void agentProjectsAndProjectSupplierFilter() {
        DynamicObject agent = save("pds_bizrole", "number", "SYS018");
        DynamicObject audited = save("src_project", "billstatus", "C");
        DynamicObject third = save("src_project", "billstatus", "C");
        save("src_memberclarify", "project", audited, "bidder", 1L, "bizrole", agent);
        save("src_memberclarify", "project", save("src_project", "billstatus", "A"), "bidder", 1L, "bizrole", agent);
        save("src_memberclarify", "project", third, "bidder", 1L, "bizrole", save("pds_bizrole", "number", "SYS005"));
        save("src_memberclarify", "project", third, "bidder", 2L, "bizrole", agent);
        // Only the audited project where bidder 1 holds role SYS018 counts. The status-A project
        // and the project where bidder 1 holds another role are left out.
        assertEquals(Collections.singleton(id(audited)), getAgentProjectIds());

        DynamicObject sup = save("bd_supplier", "name", "S");
        FormView v = Forms.open("tnd_quotebill");
        v.getModel().setValue("project", audited.getPkValue());
        v.getModel().setValue("supplier", sup.getPkValue());
        DynamicObject mine = save("src_purlistf7", "project", audited, "supplier", sup);
        save("src_purlistf7", "project", audited, "supplier", save("bd_supplier", "name", "T"));
        save("src_purlistf7", "project", third, "supplier", sup);
        // The filter is built from the form's project and supplier values, so rows of another
        // supplier or another project are excluded.
        assertEquals(Collections.singletonList(mine.getPkValue()), QueryServiceHelper.query("src_purlistf7", "id",
                getProjectAndSupplierFilter(v).toArray()).stream().map(r -> r.get("id")).collect(Collectors.toList()));
    }
}
