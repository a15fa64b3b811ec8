/*
 * Checks each filter plug-in end to end: a test stores candidate rows, registers the plug-in class
 * under a number with extFilter, then asks SchemeFilterUtils.getAllSchemeIds, getSchemeQFilter or
 * ExtFilterUtils.getExtFilterByPlugin which ids pass, and compares them with the expected set. The
 * project and its org are rebuilt before every test. Where a test needs another case, it changes
 * the project only in memory, and the lookups read that from the object passed in. Registration
 * must come before the first lookup, and later lookups in the same test reuse it by number.
 */
package kd.scm.pds.common.extfilter;

import static kd.scm.pds.common.extfilter.ExtFilterRows.addParameter;
import static kd.scm.pds.common.extfilter.ExtFilterRows.addRow;
import static kd.scm.pds.common.extfilter.ExtFilterRows.extFilter;
import static kd.scm.pds.common.extfilter.ExtFilterRows.ids;
import static kd.scm.pds.common.extfilter.ExtFilterRows.set;
import static kd.scm.pds.common.extfilter.ExtFilterRows.store;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.JobTest;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.extfilter.comfilter.ExtFilterByBizRole;
import kd.scm.pds.common.extfilter.comfilter.ExtFilterByManageType;
import kd.scm.pds.common.extfilter.comfilter.ExtFilterByPurAmount;
import kd.scm.pds.common.extfilter.comfilter.ExtFilterByPurOrg;
import kd.scm.pds.common.extfilter.purlistend.ExtFilterByValidSupplierNum;
import kd.scm.pds.common.extfilter.winrule.WinruleFilterByScourceType2;
import standin.form.Forms;

/**
 * The concrete filter plug-ins, each listed on a pds_extfilter row and run through the scheme
 * lookup (SchemeFilterUtils / ExtFilterUtils) against stored rows.
 */
public class FilterPluginsTest extends JobTest {

    private DynamicObject org1;
    /**
     * Passed to every lookup; tests change its org or sourcetype in memory without saving it
     * again.
     */
    private DynamicObject project;

    @BeforeEach
    void project() {
        org1 = save("bos_org", "name", "Org 1");
        project = save("src_project", "billno", "P-1", "org", org1, "managetype", "1");
    }

    /**
     * Stores a pds_filescheme with status C from field/value pairs. A DynamicObject value becomes
     * a row of that collection under fbasedataid, and anything else is set directly, so file("F1",
     * "bizrole", chair) gives one bizrole row. A scheme with no pairs is expected to pass wherever
     * the plug-in has a value to filter by. An odd number of arguments fails on the missing value.
     */
    private static long file(String number, Object... fieldValues) {
        DynamicObject file = newObj("pds_filescheme", "number", number, "status", "C");
        for (int i = 0; i < fieldValues.length; i += 2) {
            if (fieldValues[i + 1] instanceof DynamicObject) {
                addRow(file, (String) fieldValues[i], "fbasedataid", fieldValues[i + 1]);
            } else {
                file.set((String) fieldValues[i], fieldValues[i + 1]);
            }
        }
        return store(file).getLong("id");
    }

    /**
     * Registers the plug-in for pds_filescheme under G5Plugin and runs the lookup; with null
     * params the plug-in works from the project alone, as the tests expect.
     */
    private List<Long> schemes(Class<?> plugin, Map<String, Object> params) {
        extFilter("G5Plugin", "pds_filescheme", null, plugin);
        return SchemeFilterUtils.getAllSchemeIds(project, "G5Plugin", params);
    }

    @Test
    void bizRoleFilterKeepsTheRolesOfTheCurrentUser() {
        DynamicObject chair = save("pds_bizrole", "number", "SYS001");
        DynamicObject clerk = save("pds_bizrole", "number", "SYS002");
        // Bidder 1 holds SYS001 and bidder 2 holds SYS002; the expected set keeps only the scheme
        // for bidder 1's role plus the unrestricted one.
        save("src_memberclarify", "project", project, "bidder", 1L, "bizrole", chair);
        save("src_memberclarify", "project", project, "bidder", 2L, "bizrole", clerk);
        // A second row for bidder 1 with no role must neither add a scheme nor break the lookup.
        save("src_memberclarify", "project", project, "bidder", 1L);
        long forChair = file("F1", "bizrole", chair);
        file("F2", "bizrole", clerk);
        long forAll = file("F3");
        assertEquals(set(forChair, forAll), new HashSet<>(schemes(ExtFilterByBizRole.class, null)));
    }

    @Test
    void purOrgFilterUsesTheParameterOrTheProjectOrg() {
        DynamicObject org2 = save("bos_org", "name", "Org 2");
        long mine = file("F1", "purorg", org1);
        long theirs = file("F2", "purorg", org2);
        long forAll = file("F3");
        assertEquals(set(mine, forAll), new HashSet<>(schemes(ExtFilterByPurOrg.class, null)));
        Map<String, Object> params = new HashMap<>();
        // A purorg parameter replaces the project org: org2's id yields org2's scheme and drops
        // org1's.
        params.put("purorg", org2.getLong("id"));
        assertEquals(set(theirs, forAll), new HashSet<>(SchemeFilterUtils.getAllSchemeIds(project, "G5Plugin", params)));
        // With no org and no parameter, the expected result is empty, so even the unrestricted F3
        // is dropped.
        project.set("org", null);
        assertTrue(SchemeFilterUtils.getAllSchemeIds(project, "G5Plugin", null).isEmpty(), "no org: no condition, no scheme");
    }

    @Test
    void purAmountFilterTakesSchemesUpToTheProjectAmounts() {
        // The amounts live on a src_project_base row that shares the project's id: 100 before tax
        // and 113 with tax.
        save("src_project_base", "id", project.getLong("id"), "sceneamount", new BigDecimal("100"),
                "scenetaxamount", new BigDecimal("113"));
        long byAmount = file("F1", "amount", new BigDecimal("90"), "taxamount", new BigDecimal("120"));
        // A scheme passes when either limit is within the project's. F1 passes by 90 ≤ 100
        // although 120 > 113, F2 passes by 110 ≤ 113 although 150 > 100, and F3 exceeds both.
        long byTax = file("F2", "amount", new BigDecimal("150"), "taxamount", new BigDecimal("110"));
        file("F3", "amount", new BigDecimal("150"), "taxamount", new BigDecimal("150"));
        assertEquals(set(byAmount, byTax), new HashSet<>(schemes(ExtFilterByPurAmount.class, null)));
        Map<String, Object> params = new HashMap<>();
        // Parameters replace the stored amounts: 200 covers every scheme amount (90, 150, 150), so
        // all three pass even though a tax amount of 0 covers none.
        params.put("amount", new BigDecimal("200"));
        params.put("taxamount", new BigDecimal("0"));
        assertEquals(3, SchemeFilterUtils.getAllSchemeIds(project, "G5Plugin", params).size(), "parameters win");
    }

    @Test
    void manageTypeFilterByComponentOrProject() {
        long open = file("F1", "invitetype", "1");
        long invited = file("F2", "invitetype", "2");
        long both = file("F3", "invitetype", "3");
        extFilter("G5Invite", "pds_filescheme", null, ExtFilterByManageType.class);
        Map<String, Object> params = new HashMap<>();
        // On the component path, addsupplier 3 on the src_addsupplier form keeps only the
        // invitetype 2 scheme.
        params.put("addsupplier", "3");
        QFilter byComponent = ExtFilterUtils.getExtFilterByPlugin("pds_extfilter", "G5Invite", Forms.open("src_addsupplier"), params);
        assertEquals(set(invited), ids("pds_filescheme", byComponent));

        // On the context path, the bill is a purchase list row of the project, whose managetype is
        // 1. The result is read back from the context rather than returned, and it keeps
        // invitetype 1 and 3.
        ExtFilterContext context = new ExtFilterContext();
        context.setBillObj(save("src_purlistf7", "project", project));
        context.setNumber("G5Invite");
        SchemeFilterUtils.getSchemeQFilter(context);
        assertEquals(set(open, both), ids("pds_filescheme", context.getQfilter()));
    }

    @Test
    void listsWithTooFewQuotingSuppliersCanBeEnded() {
        // Registers the plug-in for src_purlistf7 with quoteSupplierNum 2. Rows of billtype 1 are
        // the candidates, and rows of billtype 2 point to one of them through purlist.
        store(addParameter(extFilter("src_materialend_filter", "src_purlistf7", null, ExtFilterByValidSupplierNum.class),
                "quoteSupplierNum", "2"));
        DynamicObject s1 = save("bd_supplier", "name", "S1");
        DynamicObject s2 = save("bd_supplier", "name", "S2");
        long full = save("src_purlistf7", "project", project, "billtype", "1").getLong("id");
        long thin = save("src_purlistf7", "project", project, "billtype", "1").getLong("id");
        // full has three live lines from two distinct suppliers, so it reaches 2 whether or not
        // repeats count.
        for (DynamicObject supplier : Arrays.asList(s1, s2, s1)) {
            save("src_purlistf7", "project", project, "billtype", "2", "purlist", full, "supplier", supplier,
                    "entrystatus", "B", "isdiscarded", "0");
        }
        // thin has two lines, one with entrystatus C and one discarded; since it falls below 2, at
        // least one of them is not counted.
        save("src_purlistf7", "project", project, "billtype", "2", "purlist", thin, "supplier", s1, "entrystatus", "C",
                "isdiscarded", "0");
        save("src_purlistf7", "project", project, "billtype", "2", "purlist", thin, "supplier", s2, "entrystatus", "B",
                "isdiscarded", "1");
        // Compared as a list, so thin must be the only id returned.
        assertEquals(Arrays.asList(thin), SchemeFilterUtils.getAllSchemeIds(project, "src_materialend_filter", null));
    }

    @Test
    void bidSourceTypesOfferOnlyTheHighestScoreRule() {
        extFilter("G5WinRule", "src_winrule", null, WinruleFilterByScourceType2.class);
        save("src_winrule", "number", "1");
        long highest = save("src_winrule", "number", "3").getLong("id");
        // A sourcetype with the BID enum's id leaves only rule 3; switching to VIE's id leaves
        // none.
        project.set("sourcetype", save("pds_extdata", "id", SourceTypeEnums.BID.getId(), "number", "C010405"));
        assertEquals(Arrays.asList(highest), SchemeFilterUtils.getAllSchemeIds(project, "G5WinRule", null));
        project.set("sourcetype", save("pds_extdata", "id", SourceTypeEnums.VIE.getId(), "number", "C010403"));
        assertTrue(SchemeFilterUtils.getAllSchemeIds(project, "G5WinRule", null).isEmpty(), "other types: no rule");
    }
}
