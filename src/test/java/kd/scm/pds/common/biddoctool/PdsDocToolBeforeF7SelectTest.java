/*
 * Runs the doc tool's before-F7 handler on a tool page opened in a chain of bill, component and
 * tool. It checks the list filter and the template type that the handler puts on the F7 show
 * parameter. openTool is also used by the other doc tool tests.
 */
package kd.scm.pds.common.biddoctool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.JobTest;
import standin.form.FormView;
import standin.form.Forms;

class PdsDocToolBeforeF7SelectTest extends JobTest {

    /** The doc tool page opened from a component (parent) of a bill of billEntity (grandparent). */
    static FormView openTool(String billEntity) {
        FormView bill = Forms.open(billEntity);
        BillShowParameter comp = new BillShowParameter();
        comp.setFormId("src_testbidcomp");
        FormShowParameter tool = new FormShowParameter();
        tool.setFormId("pds_print_pdf");
        // The tool's parent view is the component and its grandparent is the bill, so the handler
        // can see the bill's entity.
        return Forms.open(tool, Forms.open(comp, bill));
    }

    private static BeforeF7SelectEvent f7(FormView tool, String field) {
        BeforeF7SelectEvent evt = tool.f7(field, -1);
        PdsDocToolContext ctx = new PdsDocToolContext();
        ctx.setView(tool);
        ctx.setBeforef7evt(evt);
        new PdsDocToolBeforeF7Select().process(ctx);
        return evt;
    }

    @Test
    void docToolF7Lists() {
        DynamicObject project = save("src_project");
        DynamicObject mine = save("pds_biddocentryf7", "project", project, "creator", 1L);
        // Only the doc of the chosen project created by user 1, the user set before each test,
        // should pass the filter. The other two rows differ in creator or in project.
        save("pds_biddocentryf7", "project", project, "creator", 2L);
        save("pds_biddocentryf7", "project", save("src_project"), "creator", 1L);
        FormView tool = openTool("src_project");
        tool.getModel().setValue("project", project.getPkValue());
        ListShowParameter docs = (ListShowParameter) f7(tool, "biddoc").getFormShowParameter();
        List<Object> ids = QueryServiceHelper.query("pds_biddocentryf7", "id", docs.getListFilterParameter().getFilter().toArray())
                .stream().map(r -> r.get("id")).collect(Collectors.toList());
        assertEquals(java.util.Collections.singletonList(mine.getPkValue()), ids);

        // The tpltype custom parameter depends on the grandparent bill: "4" under src_project and
        // "5" under tnd_project.
        assertEquals("4", f7(tool, "biddoctpl").getFormShowParameter().getCustomParams().get("tpltype"));
        assertEquals("5", f7(openTool("tnd_project"), "biddoctpl").getFormShowParameter().getCustomParams().get("tpltype"));
    }
}
