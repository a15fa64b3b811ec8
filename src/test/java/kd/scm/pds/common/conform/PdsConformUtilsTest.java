/*
 * Runs conform queries through PdsConformUtils.conformQuery and reads the outcome from the
 * returned ExtPluginContext: isVerifyOk, the "count" parameter, the message and the bill id.
 * Helpers build a project with an estimated amount and a budget-control pds_extplugin row with
 * parameter pairs. The IP test registers QuoteIpVerify as the IPdsSupplierIPVerify plug-in, so
 * duplicate supplier IPs are looked for among test_quote rows of the project.
 */
package kd.scm.pds.common.conform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.JobTest;
import kd.scm.pds.common.conform.query.SrcConformBudgetControl;
import kd.scm.pds.common.conform.query.SrcConformQueryIPRepeat;
import kd.scm.pds.common.conform.supplierip.IPdsSupplierIPVerify;
import kd.scm.pds.common.extplugin.ExtPluginContext;

/** Conform queries run through PdsConformUtils.conformQuery. */
class PdsConformUtilsTest extends JobTest {

    /** An IP check of another module: quotes of the project (test_quote) must not share a supplier IP. */
    public static class QuoteIpVerify implements IPdsSupplierIPVerify {
        private static final long serialVersionUID = 1L;

        @Override
        public void process(ExtPluginContext ctx) {
            // Points the shared IP check at test_quote rows filtered by their project field, then
            // runs it with this context.
            ctx.setEntityId("test_quote");
            ctx.setOperationKey("Quote ");
            ctx.setQfilters(getVerifyQFilter(ctx.getProjectId(), "project"));
            verifySupplierIP(ctx);
        }
    }

    DynamicObject project(String budget) {
        DynamicObject project = save("src_project", "billno", "P-1");
        // The estimated amount is stored on src_project_base under the project's own id; the
        // project is then loaded again and returned.
        save("src_project_base", "id", project.getPkValue(), "taxtype", "1", "scenetaxamount", new java.math.BigDecimal(budget));
        return BusinessDataServiceHelper.loadSingle(project.getPkValue(), "src_project");
    }

    /**
     * Parameters come as number/value pairs; each number is saved as a pds_extdata row and linked
     * in entryentity_para. The new row's id is returned.
     */
    long budgetRow(String... params) {
        DynamicObject row = newObj("pds_extplugin", "number", "G8Conform", "status", "C", "enable", "1",
                "pluginname", SrcConformBudgetControl.class.getName());
        for (int i = 0; i < params.length; i += 2) {
            DynamicObject para = row.getDynamicObjectCollection("entryentity_para").addNew();
            para.set("parameter", save("pds_extdata", "number", params[i]));
            para.set("paramvalue", params[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {row});
        return (Long) row.getPkValue();
    }

    @Test
    void decisionOverBudgetFailsTheConformQuery() {
        DynamicObject project = project("1000");
        // A decision total of 1200 against an estimate of 1000 fails, counts one failure, and
        // reports the row id passed in as the bill id.
        save("src_decision", "id", project.getPkValue(), "sumtaxamount", new java.math.BigDecimal("1200"));
        long row = budgetRow();
        ExtPluginContext ctx = PdsConformUtils.conformQuery(project, row, SrcConformBudgetControl.class.getName());
        assertFalse(ctx.isVerifyOk());
        assertEquals(1, ctx.getParamMap().get("count"));
        assertTrue(ctx.getMessage().toString().startsWith("预算金额校验不通过：项目的预估金额：1000"), ctx.getMessage().toString());
        assertEquals(row, ctx.getBillId());
    }

    @Test
    void perSupplierRangeCheckNamesTheSupplierOutsideIt() {
        DynamicObject project = project("1000");
        // Parameter pairs for a per-supplier check; their values are passed as given.
        budgetRow("budgetControlDimension", "2", "budgetControlType", ">=<=", "budgetControlRatio", "90");
        DynamicObject inRange = save("bd_supplier", "name", "Acme");
        DynamicObject over = save("bd_supplier", "name", "Brick");
        // Acme's two rows add up to 1000 and Brick has 1101. Only Brick is expected in the failure
        // message, so the check works on each supplier's sum.
        save("src_decisionsumsup", "project", project.getPkValue(), "supplier", inRange, "taxamount", new java.math.BigDecimal("500"));
        save("src_decisionsumsup", "project", project.getPkValue(), "supplier", inRange, "taxamount", new java.math.BigDecimal("500"));
        save("src_decisionsumsup", "project", project.getPkValue(), "supplier", over, "taxamount", new java.math.BigDecimal("1101"));
        ExtPluginContext ctx = PdsConformUtils.conformQuery(project, 0L, SrcConformBudgetControl.class.getName());
        assertFalse(ctx.isVerifyOk());
        assertTrue(ctx.getMessage().toString().startsWith("Brick预算金额校验不通过"), ctx.getMessage().toString());
        assertFalse(ctx.getMessage().toString().contains("Acme"));
    }

    @Test
    void anIpSharedByTwoSuppliersFailsTheCheck() {
        DynamicObject project = project("0");
        ExtPluginContext unregistered = PdsConformUtils.conformQuery(project, 0L, SrcConformQueryIPRepeat.class.getName());
        // With no IPdsSupplierIPVerify plug-in registered, the query passes.
        assertTrue(unregistered.isVerifyOk());
        save("pds_extplugin", "number", "IPdsSupplierIPVerify", "status", "C", "enable", "1",
                "pluginname", QuoteIpVerify.class.getName());
        DynamicObject s1 = save("bd_supplier", "number", "S1", "name", "Acme");
        DynamicObject s2 = save("bd_supplier", "number", "S2", "name", "Brick");
        save("test_quote", "project", project.getPkValue(), "supplier", s1, "supplierip", "10.0.0.1");
        save("test_quote", "project", project.getPkValue(), "supplier", s1, "supplierip", "10.0.0.2");
        save("test_quote", "project", project.getPkValue(), "supplier", s1, "supplierip", "10.0.0.2");
        save("test_quote", "project", project.getPkValue(), "supplier", s2, "supplierip", " ");
        ExtPluginContext ok = PdsConformUtils.conformQuery(project, 0L, SrcConformQueryIPRepeat.class.getName());
        assertTrue(ok.isVerifyOk());
        assertNull(ok.getParamMap().get("count"));
        save("test_quote", "project", project.getPkValue(), "supplier", s2, "supplierip", "10.0.0.1");
        ExtPluginContext ctx = PdsConformUtils.conformQuery(project, 0L, SrcConformQueryIPRepeat.class.getName());
        assertFalse(ctx.isVerifyOk());
        assertEquals(1, ctx.getParamMap().get("count"));
        String message = ctx.getMessage().toString();
        assertTrue(message.equals("Quote 10.0.0.1:S1_Acme,S2_Brick。") || message.equals("Quote 10.0.0.1:S2_Brick,S1_Acme。"), message);
    }
}
