/*
 * Tests that PdsDefaultConfigUtil fills a form from the pds_defaultconfig row whose srctype entry
 * names the bill's sourcing flow. It also checks that the choice is stored in pds_setdefaultvaule,
 * so a later opening shows it instead of filling again. The helpers save configurations, build a
 * project under flow F1 next to a competing F2 configuration, and open the bill and its
 * src_project_base component with the bill view as parent. Further cases cover a bill that is its
 * own business node, a bill in status B, a handler class that cannot be loaded, and
 * getDefaultValue with its fallback.
 */
package kd.scm.pds.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.JobTest;
import standin.form.FormView;
import standin.form.Forms;

/** A component form takes the default-value configuration that matches its bill's sourcing flow. */
class PdsDefaultConfigUtilTest extends JobTest {

    /** A configuration for one sourcing flow; fieldDefaults are fieldid/defaultvalue pairs. */
    static DynamicObject config(DynamicObject flow, String plugin, String... fieldDefaults) {
        // The number is "CFG-" plus the flow number, so the test can query CFG-F1 back by number;
        // entitykey and compkey pair the bill src_project with its component src_project_base.
        DynamicObject cfg = newObj("pds_defaultconfig", "number", "CFG-" + flow.getString("number"), "plugin", plugin,
                "entitykey", "src_project", "compkey", "src_project_base");
        // The srctype entry ties the configuration to one flow through the flow's primary key.
        cfg.getDynamicObjectCollection("srctype").addNew().set("fbasedataid", flow.getPkValue());
        // Pairs are read two at a time, so fieldDefaults needs an even length, or the last
        // fieldDefaults[i + 1] throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fieldDefaults.length; i += 2) {
            DynamicObject row = cfg.getDynamicObjectCollection("entryentity").addNew();
            row.set("fieldid", fieldDefaults[i]);
            row.set("defaultvalue", fieldDefaults[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {cfg});
        return cfg;
    }

    static DynamicObject project(String billStatus) {
        DynamicObject flow = save("pds_flowconfig", "number", "F1");
        // F2's configuration gives monthnum 6 and the tests expect 12, which shows the F1
        // configuration is picked by the bill's flow and not by save order.
        config(save("pds_flowconfig", "number", "F2"), null, "monthnum", "6");
        // The entryentity.name key is what the bill-node test expects to land in the bill's own
        // name field.
        config(flow, null, "monthnum", "12", "bidname", "Open bid", "entryentity.name", "Project name");
        // billStatus is "A" in the cases that expect defaults and "B" in the one that expects
        // none.
        return save("src_project", "billno", "P1", "billstatus", billStatus, "srctype", flow);
    }

    static FormView open(DynamicObject project) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId("src_project");
        p.setPkId(project.getPkValue());
        return Forms.open(p);
    }

    static FormView component(FormView parent) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("src_project_base");
        // Opening with the bill view as parent is what the component cases rely on to reach the
        // bill and its flow.
        return Forms.open(p, parent);
    }

    @Test
    void componentTakesItsFlowDefaultsOnceAndTheChoiceIsRecorded() {
        DynamicObject project = project("A");
        FormView bill = open(project);
        FormView base = component(bill);
        PdsDefaultConfigUtil.setDefaultValue(base);
        long cfgId = QueryServiceHelper.queryOne("pds_defaultconfig", "id",
                new QFilter("number", "=", "CFG-F1").toArray()).getLong("id");
        // The stored default "12" reaches the integer field as the number 12.
        assertEquals(12, base.getModel().getValue("monthnum"));
        assertEquals("Open bid", base.getModel().getValue("bidname"));
        // defaultvalueconfig holds the id of the configuration that was applied.
        assertEquals(cfgId, base.getModel().getValue("defaultvalueconfig"));
        // The record links the bill id, the flow, the parent entity key and the configuration id
        // to the component entity key.
        DynamicObject record = QueryServiceHelper.queryOne("pds_setdefaultvaule", "billid,srctype,pentitykey,defaultvalue",
                new QFilter("entitykey", "=", "src_project_base").toArray());
        assertEquals(project.getPkValue(), record.getLong("billid"));
        assertEquals(project.getLong("srctype.id"), record.getLong("srctype"));
        assertEquals("src_project", record.getString("pentitykey"));
        assertEquals(cfgId, record.getLong("defaultvalue"));

        // opened again, the recorded choice is shown and no value is filled a second time
        FormView again = component(bill);
        PdsDefaultConfigUtil.setDefaultValue(again);
        // 0 is the field's value when nothing was filled, so the second opening shows the recorded
        // configuration without applying its defaults again.
        assertEquals(0, again.getModel().getValue("monthnum"));
        assertEquals(cfgId, again.getModel().getValue("defaultvalueconfig"));
    }

    @Test
    void billThatIsItsOwnBusinessNodeTakesDefaultsOnceWithoutAParent() {
        // A business node whose bizobject is src_project lets the bill take defaults with no
        // parent view.
        save("pds_biznode", "number", "N01", "bizobject", entityObj("src_project"));
        DynamicObject project = project("A");
        FormView bill = open(project);
        PdsDefaultConfigUtil.setDefaultValue(bill);
        assertEquals("Project name", bill.getModel().getValue("name"));
        // the choice is recorded under the bill itself, where the next opening looks it up
        FormView again = open(project);
        PdsDefaultConfigUtil.setDefaultValue(again);
        // An empty string means the name field was left unfilled on the second opening.
        assertEquals("", again.getModel().getValue("name"));
    }

    @Test
    void submittedBillsAndBrokenHandlersGetNoDefaults() {
        FormView base = component(open(project("B")));
        PdsDefaultConfigUtil.setDefaultValue(base);
        // Status B leaves both the configuration reference and the fields untouched.
        assertNull(base.getModel().getValue("defaultvalueconfig"));
        assertEquals("", base.getModel().getValue("bidname"));

        DynamicObject flow = save("pds_flowconfig", "number", "F3");
        // A plugin class name that cannot be loaded is expected to surface as KDBizException.
        config(flow, "x.NoSuchHandle", "bidname", "X");
        FormView broken = component(open(save("src_project", "billno", "P3", "billstatus", "A", "srctype", flow)));
        assertThrows(KDBizException.class, () -> PdsDefaultConfigUtil.setDefaultValue(broken));
    }

    @Test
    void oneConfiguredDefaultIsReadWithAFallback() {
        DynamicObject project = project("A");
        DynamicObject purlist = config(project.getDynamicObject("srctype"), null, "monthnum", "36");
        // The copy is moved to component src_purlist with matchfield 20, so each component key now
        // has its own F1 configuration.
        purlist.set("compkey", "src_purlist");
        purlist.set("matchfield", 20);
        SaveServiceHelper.save(new DynamicObject[] {purlist});
        // Configured values come back as the stored strings, while the fallback 24 comes back as
        // passed when the field has no entry.
        assertEquals("12", PdsDefaultConfigUtil.getDefaultValue(project, "src_project", "src_project_base", "monthnum", 24));
        assertEquals("36", PdsDefaultConfigUtil.getDefaultValue(project, "src_project", "src_purlist", "monthnum", 24));
        assertEquals(24, PdsDefaultConfigUtil.getDefaultValue(project, "src_project", "src_project_base", "bidtype", 24));
        // Flow F9 has no configuration at all, so the fallback is returned.
        DynamicObject other = save("src_project", "billno", "P9", "srctype", save("pds_flowconfig", "number", "F9"));
        assertEquals(24, PdsDefaultConfigUtil.getDefaultValue(other, "src_project", "src_project_base", "monthnum", 24));
    }
}
