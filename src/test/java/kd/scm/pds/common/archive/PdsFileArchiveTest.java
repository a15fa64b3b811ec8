/*
 * Checks two parts of the archive code against rows saved in the store. The first is the path that
 * the gather step writes into its context, for a bill and for one of its entry rows. The second is
 * which enabled file schemes the scheme filter returns for a project, depending on the project's
 * source flow.
 */
package kd.scm.pds.common.archive;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.JobTest;
import kd.scm.pds.common.archive.schemefilter.IFileSchemeFilter;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;

/** The archive path handler and the file-scheme filter by source flow. */
class PdsFileArchiveTest extends JobTest {

    @Test
    void gatheringSetsTheArchivePathOfTheBill() {
        // For a top-level bill, the path ends with the entity name and the primary key it received
        // on save.
        DynamicObject log = save("pds_supselectlog", "turns", 1);
        PdsFileContext ctx = new PdsFileContext();
        ctx.setBillObj(log);
        PdsFileFacade.fileGatherUnsave(ctx);
        assertEquals("tenant/account/pds/pds_supselectlog/" + log.getPkValue(), ctx.getPath());

        // For an entry row, the path uses "src" and the entry name instead, and ends with the row
        // id 42 set on the next line.
        DynamicObject row = log.getDynamicObjectCollection("entryentity").addNew();
        row.set("id", 42L);
        ctx.setBillObj(row);
        PdsFileFacade.fileGatherUnsave(ctx);
        assertEquals("tenant/account/src/entryentity/42", ctx.getPath());
    }

    /**
     * Saves an enabled file scheme with the given number and status. It is tied to one source flow
     * only when flow is non-null. Returns the generated id so it can be compared with the filter's
     * output.
     */
    long scheme(String number, DynamicObject flow, String status) {
        DynamicObject scheme = newObj("pds_filescheme", "number", number, "status", status, "enable", "1");
        if (flow != null) {
            scheme.getDynamicObjectCollection("srctype").addNew().set("fbasedataid", flow);
        }
        SaveServiceHelper.save(new DynamicObject[] {scheme});
        return (Long) scheme.getPkValue();
    }

    @Test
    void schemesOfTheProjectsSourceFlowOrOfNoFlowApply() {
        DynamicObject f1 = save("pds_flowconfig", "number", "F1");
        long own = scheme("A", f1, "C");
        long other = scheme("B", save("pds_flowconfig", "number", "F2"), "C");
        long any = scheme("C", null, "C");
        // Scheme D has flow F1 but status A, so it must be left out. The expected list also fixes
        // the order: A before C.
        scheme("D", f1, "A");
        DynamicObject project = save("src_project", "srctype", f1);
        assertEquals(Arrays.asList(own, any), SchemeFilterUtils.getAllSchemeIds(project,
                IFileSchemeFilter.class.getSimpleName(), null));
        // A project with no srctype gets every status C scheme, including B of the other flow, but
        // still not D.
        assertEquals(Arrays.asList(own, other, any), SchemeFilterUtils.getAllSchemeIds(save("src_project"),
                IFileSchemeFilter.class.getSimpleName(), null), "with no flow, every audited scheme");
    }
}
