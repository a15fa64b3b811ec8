/*
 * Drives PaymentEntryHelper and PaymentStatusHelper against stored rows and checks the payments,
 * pay statuses and surplus balances they leave. project() builds a src_project with a 1000 deposit
 * and a 200 document fee, and tender() stores the bid-open supplier rows that payments are made
 * for. surplus() gives a supplier a balance in the shared currency, and payment() finds the row
 * for a project, supplier and packfeeitem. Each helper call takes a FeeManageContext holding the
 * project id and, for status changes, an op key and the payment row. Results are reloaded through
 * stored() and balance() rather than read from in-memory objects.
 */
package kd.scm.pds.common.feemanage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.JobTest;
import standin.form.FormView;
import standin.form.Forms;

/** Payment entries, pay status strategies and surplus accounts of a project. */
class FeeManageTest extends JobTest {

    /**
     * Ids of three suppliers and of the currency, reassigned before each test; every surplus
     * account uses this currency.
     */
    private long s11;
    private long s12;
    private long s13;
    private long currency;

    @BeforeEach
    void suppliersAndCurrency() {
        s11 = (Long) save("bd_supplier", "name", "S11").getPkValue();
        s12 = (Long) save("bd_supplier", "name", "S12").getPkValue();
        s13 = (Long) save("bd_supplier", "name", "S13").getPkValue();
        currency = (Long) save("bd_currency", "number", "CNY").getPkValue();
    }

    private static BigDecimal amount(String value) {
        return new BigDecimal(value);
    }

    /**
     * Compares with compareTo, so scale is ignored and 700 equals 700.00; the actual value becomes
     * the failure message. A non-BigDecimal actual throws ClassCastException.
     */
    private static void assertAmount(String expected, Object actual) {
        assertEquals(0, amount(expected).compareTo((BigDecimal) actual), String.valueOf(actual));
    }

    /** A project charging a deposit of 1000 and a document fee of 200 per supplier (or per package). */
    private DynamicObject project(String feeway, long feeitem, Object flow) {
        // feeway is a new pds_extdata row with the given number; srctype holds the flow config id
        // or null.
        DynamicObject project = newObj("src_project", "billno", "P1", "org", 1L, "currency", currency, "srctype", flow,
                "feeamount", amount("1000"), "docamount", amount("200"),
                "feeway", save("pds_extdata", "number", feeway).getPkValue());
        // 0 means no feeitem; otherwise an extdata row is stored with exactly that id, so tests
        // pick the item by id.
        if (feeitem != 0) {
            project.set("feeitem", save("pds_extdata", "id", feeitem, "number", "item").getPkValue());
        }
        SaveServiceHelper.save(new DynamicObject[] {project});
        return project;
    }

    private Object surplus(long supplier, String balance) {
        return save("src_surplus", "supplier", supplier, "currency", currency, "surplusamount", amount(balance))
                .getPkValue();
    }

    /**
     * Defaults to a live bd_supplier tender; the trailing field/value pairs overwrite or add
     * fields, such as isabandon true or a package.
     */
    private DynamicObject tender(Object projectId, long supplier, Object... more) {
        DynamicObject row = newObj("src_bidopensupplier", "billid", projectId, "supplier", supplier,
                "suppliertype", "bd_supplier", "isabandon", false, "isdiscard", false);
        for (int i = 0; i < more.length; i += 2) {
            row.set((String) more[i], more[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {row});
        return row;
    }

    private static FeeManageContext context(Object projectId) {
        FeeManageContext context = new FeeManageContext();
        context.setProjectId((Long) projectId);
        return context;
    }

    /**
     * Returns null when no payment matches, which the deposit-only check relies on.
     */
    private DynamicObject payment(Object projectId, long supplier, String packFeeItem) {
        return BusinessDataServiceHelper.loadSingle("src_payment", null, new QFilter("project", "=", projectId)
                .and("supplier", "=", supplier).and("packfeeitem", "=", packFeeItem).toArray());
    }

    private static BigDecimal balance(Object surplusId) {
        return FeeManageUtils.getSurplusAmount((Long) surplusId);
    }

    /** The field of the stored row (a reference as its id). */
    private static Object stored(Object id, String entity, String field) {
        Object value = BusinessDataServiceHelper.loadSingle(id, entity).get(field);
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    @Test
    void docFeeAndDepositPerNewSupplier() {
        DynamicObject project = project("C020702", 775220440363722752L, null);
        Object p = project.getPkValue();
        // s11 has 300 to spend; s12 is abandoned and s13 already has a payment, so neither should
        // get new entries.
        Object account = surplus(s11, "300");
        DynamicObject t11 = tender(p, s11);
        tender(p, s12, "isabandon", true);
        tender(p, s13);
        save("src_payment", "project", p, "supplier", s13);
        FeeManageContext context = context(p);
        PaymentEntryHelper helper = new PaymentEntryHelper();
        helper.createPaymentEntry(context);
        helper.afterCreatePaymentEntry(context); // a hook for extensions: nothing more happens

        // The existing row for s13, plus a document fee and a deposit for s11, makes 3.
        assertEquals(3, QueryServiceHelper.query("src_payment", "id", null).size());
        DynamicObject doc = payment(p, s11, "775219867547625472");
        assertAmount("200", doc.get("amount"));
        assertEquals("3", doc.getString("surplustype"));
        DynamicObject deposit = payment(p, s11, "775220031326809088");
        // The whole 300 balance goes to the deposit: 1000 − 300 leaves 700 to pay at status A, and
        // the account drops to 0. The tender row takes the same status.
        assertAmount("300", deposit.get("usesurplus"));
        assertAmount("700", deposit.get("amount"));
        assertEquals("A", deposit.getString("paystatus"));
        assertEquals("1", deposit.getString("surplustype"));
        assertAmount("0", balance(account));
        assertEquals("A", stored(t11.getPkValue(), "src_bidopensupplier", "paystatus"));
    }

    @Test
    void coveredDepositExemptOnlyWithAutoExempt() {
        // A flow config whose isAutoExemptPayment parameter is true; the project links to it
        // through srctype.
        DynamicObject flow = newObj("pds_flowconfig", "number", "F1");
        DynamicObject param = flow.getDynamicObjectCollection("entryentity_para").addNew();
        param.set("parameter", save("pds_extdata", "number", "isAutoExemptPayment"));
        param.set("paramvalue", "true");
        SaveServiceHelper.save(new DynamicObject[] {flow});
        Object exempt = project("C020702", 775220031326809088L, flow.getPkValue()).getPkValue();
        // 2500 covers the 1000 deposit, so the deposit is settled at status F with entrystatus C,
        // and 1500 remains.
        Object account = surplus(s11, "2500");
        tender(exempt, s11);
        new PaymentEntryHelper().createPaymentEntry(context(exempt));
        DynamicObject deposit = payment(exempt, s11, "775220031326809088");
        assertEquals("F", deposit.getString("paystatus"));
        assertEquals("C", deposit.getString("entrystatus"));
        assertAmount("1500", balance(account));
        assertNull(payment(exempt, s11, "775219867547625472")); // deposit only

        // The same fees without the flow, for s11, whose account still holds 1500; without the
        // parameter the deposit waits at status B.
        Object toConfirm = project("C020702", 775220031326809088L, null).getPkValue();
        tender(toConfirm, s11);
        new PaymentEntryHelper().createPaymentEntry(context(toConfirm));
        assertEquals("B", payment(toConfirm, s11, "775220031326809088").getString("paystatus"));

        // Fee way C020701 with no fee item must create no payment at all.
        Object free = project("C020701", 0L, null).getPkValue();
        tender(free, s11);
        new PaymentEntryHelper().createPaymentEntry(context(free));
        assertTrue(QueryServiceHelper.query("src_payment", "id", new QFilter("project", "=", free).toArray()).isEmpty());
    }

    @Test
    void feesByPackage() {
        DynamicObject project = project("C020703", 775219867547625472L, null);
        // Two packages with their own document fees, 50 and 80, which the payments use instead of
        // the project's 200.
        DynamicObjectCollection packages = project.getDynamicObjectCollection("entrypackage");
        DynamicObject pk1 = packages.addNew();
        Object package1 = save("src_packagef7", "number", "1").getPkValue();
        Object package2 = save("src_packagef7", "number", "2").getPkValue();
        pk1.set("fs_package", package1);
        pk1.set("packdocamount", amount("50"));
        DynamicObject pk2 = packages.addNew();
        pk2.set("fs_package", package2);
        pk2.set("packdocamount", amount("80"));
        SaveServiceHelper.save(new DynamicObject[] {project});
        Object p = project.getPkValue();
        tender(p, s11, "package", package1);
        tender(p, s11, "package", package2);
        new PaymentEntryHelper().createPaymentEntry(context(p));
        // Sorted by amount, so the 50 row comes first and the second row must be package 2's.
        DynamicObjectCollection rows = QueryServiceHelper.query("src_payment", "package.id,amount", null, "amount");
        assertEquals(2, rows.size());
        assertAmount("50", rows.get(0).get("amount"));
        assertEquals(package2, rows.get(1).get("package.id"));
    }

    @Test
    void openingBalanceTransfersTheDifference() {
        Object account = surplus(s11, "300");
        FeeManageContext context = new FeeManageContext();
        // With no project, the data map names the supplier, the currency and the target balance of
        // 500.
        context.getDataMap().put("suppliertype", "bd_supplier");
        context.getDataMap().put("supplier", s11);
        context.getDataMap().put("currency", currency);
        context.getDataMap().put("surplusamount", amount("500"));
        // The account holds 300, so an adjusting payment at status E transfers the difference of
        // 200, sets the balance to 500 and adds 200 to sumadjust. The payment is left on the
        // context.
        new PaymentEntryHelper().createPaymentEntryInit(context);
        DynamicObject adjust = BusinessDataServiceHelper.loadSingle(context.getPaymentObj().getPkValue(), "src_payment");
        assertEquals("E", adjust.getString("paystatus"));
        assertAmount("200", adjust.get("transferamount"));
        assertEquals("期初余额调整", adjust.getString("remark"));
        assertAmount("500", balance(account));
        assertAmount("200", stored(account, "src_surplus", "sumadjust"));
    }

    @Test
    void deleteGivesSurplusBackClearsPayInfo() {
        Object p = project("C020702", 0L, null).getPkValue();
        Object account = surplus(s11, "0");
        DynamicObject t11 = tender(p, s11, "paystatus", "B", "ispaydocfee", true);
        // Two entries drew 100 and 50 from the account; the 70 entry has surplusid 0 and no
        // account to return to.
        save("src_payment", "project", p, "supplier", s11, "surplusid", account, "usesurplus", amount("100"));
        save("src_payment", "project", p, "supplier", s11, "surplusid", account, "usesurplus", amount("50"));
        save("src_payment", "project", p, "supplier", s11, "surplusid", 0L, "usesurplus", amount("70"));
        new PaymentEntryHelper().deletePaymentEntry(context(p));
        // Only 100 + 50 comes back. All of the project's payments are deleted, and the tender's
        // pay status and doc-fee flag are cleared.
        assertAmount("150", balance(account));
        assertTrue(QueryServiceHelper.query("src_payment", "id", null).isEmpty());
        DynamicObject cleared = BusinessDataServiceHelper.loadSingle(t11.getPkValue(), "src_bidopensupplier");
        assertEquals("", cleared.getString("paystatus"));
        assertFalse(cleared.getBoolean("ispaydocfee"));
    }

    @Test
    void confirmAndExemptFromTheirStatusOnly() {
        Object p = project("C020702", 0L, null).getPkValue();
        Object account = surplus(s11, "0");
        DynamicObject t11 = tender(p, s11, "paystatus", "B");
        DynamicObject paid = save("src_payment", "project", p, "supplier", s11, "surplusid", account, "paystatus", "B",
                "payamount", amount("700"), "packfeeitem", "775220031326809088");
        FeeManageContext confirm = context(p);
        confirm.setOpkey("confirm");
        confirm.setPaymentObj(paid);
        // Confirming a status B payment sets it to C, adds its payamount of 700 to sumreceipt and
        // gives the tender row status C.
        new PaymentStatusHelper().updatePayStatus(confirm);
        assertEquals("C", stored(paid.getPkValue(), "src_payment", "paystatus"));
        assertAmount("700", stored(account, "src_surplus", "sumreceipt"));
        assertEquals("C", stored(t11.getPkValue(), "src_bidopensupplier", "paystatus"));

        FormView view = Forms.open("src_payment");
        FeeManageContext again = context(p);
        // Here the op key comes through the data map. A second confirm of the now-C payment is
        // refused on the context, in the data map and by a tip on the view.
        again.getDataMap().put("opkey", "confirm");
        again.setView(view);
        again.setPaymentObj(paid);
        new PaymentStatusHelper().verifyPayStatus(again);
        assertFalse(again.isSucced());
        assertEquals(Boolean.FALSE, again.getDataMap().get("succed"));
        assertEquals("当前收费状态不是已收款|待确认，不允许确认。", view.lastMessage("tip").text);

        // exempt, found by its class name once its registration is gone
        DeleteServiceHelper.delete("pds_extplugin", new QFilter("number", "=", "PaymentStatus_exempt").toArray());
        DynamicObject unpaid = save("src_payment", "project", p, "supplier", s11, "paystatus", "A");
        again.setOpkey("exempt");
        again.setPaymentObj(unpaid);
        new PaymentStatusHelper().updatePayStatus(again);
        assertEquals("F", stored(unpaid.getPkValue(), "src_payment", "paystatus"));
        // The tip ends with PaymentStatus_ plus the op key, the same form as the registration
        // number deleted above.
        again.setOpkey("refund"); // no strategy of that name: a tip, nothing changes
        new PaymentStatusHelper().updatePayStatus(again);
        assertTrue(view.lastMessage("tip").text.endsWith("PaymentStatus_refund"));
    }

    @Test
    void resultsFollowThePurchaseList() {
        Object p = project("C020702", 0L, null).getPkValue();
        // Each payment carries the project's feeway, read back from the stored project.
        Object feeway = BusinessDataServiceHelper.loadSingle(p, "src_project").getDynamicObject("feeway").getPkValue();
        Object won = save("src_payment", "project", p, "feeway", feeway, "supplier", s11).getPkValue();
        Object candidate = save("src_payment", "project", p, "feeway", feeway, "supplier", s12).getPkValue();
        Object lost = save("src_payment", "project", p, "feeway", feeway, "supplier", s13).getPkValue();
        // Purchase list rows give s11 result 1, s12 results 5 and 2, and s13 result 1 but with
        // entrystatus A. The payments are expected to get 1, 2 and 3, so s13's row does not count.
        save("src_purlistf7", "project", p, "supplier", s11, "result", "1", "entrystatus", "C");
        save("src_purlistf7", "project", p, "supplier", s12, "result", "5", "entrystatus", "C");
        save("src_purlistf7", "project", p, "supplier", s12, "result", "2", "entrystatus", "C");
        save("src_purlistf7", "project", p, "supplier", s13, "result", "1", "entrystatus", "A");
        new PaymentStatusHelper().updateResult(context(p));
        assertEquals("1", stored(won, "src_payment", "result"));
        assertEquals("2", stored(candidate, "src_payment", "result"));
        assertEquals("3", stored(lost, "src_payment", "result"));
    }

    @Test
    void usedSurplusIsTransferredBack() {
        Object p = project("C020702", 0L, null).getPkValue();
        Object account = surplus(s11, "0");
        // The confirmed payment paid 700 and used 300 of surplus, the status B one used 100, and
        // the status E one used 900.
        Object confirmed = save("src_payment", "project", p, "supplier", s11, "currency", currency, "surplusid", account,
                "paystatus", "C", "payamount", amount("700"), "usesurplus", amount("300")).getPkValue();
        save("src_payment", "project", p, "supplier", s11, "currency", currency, "surplusid", account,
                "paystatus", "B", "usesurplus", amount("100"));
        save("src_payment", "project", p, "supplier", s11, "surplusid", account, "paystatus", "E",
                "usesurplus", amount("900"));
        // The confirmed payment turns to E and transfers 700 + 300 = 1000. Adding the B entry's
        // 100 brings the balance and sumtransfer to 1100, while the E entry's 900 is not added
        // again.
        new PaymentStatusHelper().giveBackSurplus(context(p));
        DynamicObject back = BusinessDataServiceHelper.loadSingle(confirmed, "src_payment");
        assertEquals("E", back.getString("paystatus"));
        assertAmount("1000", back.get("transferamount"));
        assertAmount("1100", balance(account));
        assertAmount("1100", stored(account, "src_surplus", "sumtransfer"));
    }
}
