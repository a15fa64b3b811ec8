package kd.scm.pds.common.selecttool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.scm.pds.common.JobTest;
import standin.form.FormView;
import standin.form.Forms;

/** G8-A1..A11: the supplier selection tool pds_invitehelper, through its plug-in and registrations. */
class PdsSelectHelperTest extends JobTest {

    long org;
    long project;
    long s1;
    long s2;
    long s3;

    /** A project with two purchase-list rows and three suppliers, two of them in the project's org. */
    void project(boolean autoQuery) {
        org = id(save("bos_org", "number", "O1", "name", "Org 1"));
        long otherOrg = id(save("bos_org", "number", "O2", "name", "Org 2"));
        long dept = id(save("bos_org", "number", "A1", "name", "Dept A1"));
        save("pds_extdata", "number", "C022001", "name", "1000", "enable", "1");
        long bizType = id(save("pds_extdata", "number", "3", "name", "Framework", "enable", "1"));
        project = id(save("src_project", "billno", "P-1", "name", "Project 1", "org", org, "purdept", dept,
                "managetype", "1"));
        save("src_project_base", "id", project, "biztype", bizType, "amount", 500, "sourceamount", 500);
        long cat1 = id(save("bd_materialgroup", "number", "G1", "name", "Steel"));
        long cat2 = id(save("bd_materialgroup", "number", "G2", "name", "Wood"));
        long pkg1 = id(save("src_packagef7", "project", project, "packagename", "Lot A"));
        long pkg2 = id(save("src_packagef7", "project", project, "packagename", "Lot B"));
        purlist(pkg1, cat1, 1);
        purlist(pkg1, cat1, 2);
        purlist(pkg2, cat2, 3);
        s1 = id(save("bd_supplier", "number", "S1", "name", "Acme", "org", org));
        s2 = id(save("bd_supplier", "number", "S2", "name", "Brick", "org", org));
        s3 = id(save("bd_supplier", "number", "S3", "name", "Cedar", "org", otherOrg));
        long entity = id(save("bos_entityobject", "number", "bd_supplier", "name", "Supplier"));
        DynamicObject scheme = newObj("src_supplierscheme", "number", "SS1", "name", "Own org", "status", "C",
                "enable", "1", "basedata", entity, "maindata", entity,
                "filtercondition", "[{\"field\":\"org.id\",\"compare\":\"=\",\"value\":" + org + ",\"name\":\"Org\"}]");
        if (autoQuery) {
            DynamicObject para = scheme.getDynamicObjectCollection("entryentity_para").addNew();
            para.set("parameter", id(save("pds_extdata", "number", "isautoquerySup", "enable", "1")));
            para.set("paramvalue", "1");
        }
        kd.bos.servicehelper.operation.SaveServiceHelper.save(new DynamicObject[] {scheme});
    }

    void purlist(long pkg, long cat, int seq) {
        long list = id(save("src_purlist", "project", project, "package", pkg, "materialnane", "M" + seq));
        save("src_purlistf7", "project", project, "purlist", list, "package", pkg, "category", cat, "org", org,
                "billtype", "1", "isbizitem", "0", "purlistseq", seq);
    }

    static long id(DynamicObject obj) {
        return (Long) obj.getPkValue();
    }

    FormView open(Object... params) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("pds_invitehelper");
        p.setCustomParam("project", project);
        p.setCustomParam("managetype", "1");
        for (int i = 0; i < params.length; i += 2) {
            p.setCustomParam((String) params[i], params[i + 1]);
        }
        return Forms.open(p);
    }

    static Set<Long> ids(DynamicObjectCollection rows, String field) {
        return rows.stream().map(r -> r.getLong(field)).collect(Collectors.toSet());
    }

    static Set<Long> set(Long... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    @Test
    void a1_openingFillsTheToolAndDrawsTheSchemeSuppliers() {
        project(true);
        FormView v = open("expertcount", 5);
        DynamicObject tool = v.getModel().getDataEntity();
        assertEquals(project, tool.getLong("project.id"));
        assertEquals(5, tool.getInt("expertcount"));
        assertFalse(v.visible.get("condition_srm_scorerpt"));
        assertTrue(v.visible.get("condition_bd_supplier"));
        assertEquals(set(s1, s2), ids(tool.getDynamicObjectCollection("entryentity"), "supplier.id"));
        assertEquals(1, tool.getInt("turns"));
        assertEquals(2, tool.getInt("number"));
        assertTrue(((SplitContainer) v.getControl("splitcontainerap")).isCollapsed(SplitDirection.left));
    }

    long pickScheme(String inviteType, String isUninvite) {
        long scheme = (Long) standin.Store.get().rows("src_supplierscheme").get(0).getPkValue();
        DynamicObject pick = newObj("src_supplierpick", "number", "PK1", "name", "By lot", "invitetype", inviteType,
                "isallsupplier", "1", "isuninvite", isUninvite);
        pick.getDynamicObjectCollection("entryentity").addNew().set("scheme", scheme);
        kd.bos.servicehelper.operation.SaveServiceHelper.save(new DynamicObject[] {pick});
        return id(pick);
    }

    @Test
    void a2_packageRowsAreOnePerPackageWithoutGaps() {
        project(false);
        FormView v = open("pickscheme", pickScheme("2", "2"), "managetype", "2");
        DynamicObjectCollection rows = v.getModel().getEntryEntity("entryentity2");
        assertEquals(Arrays.asList("Lot A", "Lot B"),
                rows.stream().map(r -> r.getString("packageid.packagename")).collect(Collectors.toList()));
        assertEquals("2", v.getModel().getValue("invitetype"));
    }

    @Test
    void a6_selectDrawsOneRoundForTheChosenPackage() {
        project(false);
        FormView v = open("pickscheme", pickScheme("2", "2"), "managetype", "2");
        ((kd.bos.form.control.EntryGrid) v.getControl("entryentity2")).selectRows(1, true);
        v.invokeOperation("select");
        DynamicObject tool = v.getModel().getDataEntity();
        assertEquals(1, tool.getDynamicObjectCollection("category").size());
        assertEquals("Wood", tool.getDynamicObjectCollection("category").get(0).getString("fbasedataid.name"));
        assertEquals(set(s1, s2), ids(tool.getDynamicObjectCollection("entryentity"), "supplier.id"));
        DynamicObject lotB = tool.getDynamicObjectCollection("entryentity2").get(1);
        assertTrue(lotB.getBoolean("isselect"));
        assertEquals(2, lotB.getInt("count"));
        assertEquals(1, lotB.getInt("count2"));
        assertEquals(set(s1, s2), ids(lotB.getDynamicObjectCollection("subentryentity"), "subsupplier.id"));
        assertFalse(tool.getDynamicObjectCollection("entryentity2").get(0).getBoolean("isselect"));
        assertEquals(1, tool.getInt("turns"));
    }
}
