/*
 * Opens the reason dialog from a project bill, passing custom params, and follows it through
 * "confirm". The dialog's label and fields are filled from the params. A blank reason is refused.
 * A real reason saves one pds_bizoperatelog row and sets "succed" as the return data.
 */
package kd.scm.pds.common.bizop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.JobTest;
import standin.Store;
import standin.form.FormView;
import standin.form.Forms;

/** The reason dialog pds_bizoperate, run through its plug-in and the registered handlers. */
class PdsBizOperateLogPluginTest extends JobTest {

    @Test
    void reasonIsRequiredThenTheLogIsSavedAndSuccedReturned() {
        DynamicObject project = save("src_project", "billno", "P-1", "name", "Project 1");
        Long s1 = (Long) save("bd_supplier", "name", "S1").getPkValue();
        Long s2 = (Long) save("bd_supplier", "name", "S2").getPkValue();
        BillShowParameter bill = new BillShowParameter();
        bill.setFormId("src_project");
        bill.setPkId(project.getPkValue());
        FormView parent = Forms.open(bill);

        FormShowParameter dialog = new FormShowParameter();
        dialog.setFormId("pds_bizoperate");
        dialog.setCustomParam("optype", "Terminate");
        dialog.setCustomParam("description", "Terminate P-1");
        dialog.setCustomParam("project", project.getPkValue());
        // Supplier s1 is passed twice, yet the dialog's supplier field ends up with two rows, so
        // the duplicate is dropped.
        dialog.setCustomParam("supplier", Arrays.asList(s1, s2, s1));
        dialog.setCustomParam("billid", project.getPkValue());
        dialog.setCustomParam("entitykey", "src_project");
        dialog.setCustomParam("opkey", "terminate");
        FormView v = Forms.open(dialog, parent);

        assertEquals("Terminate", ((Label) v.getControl("optype")).getText());
        assertEquals("Terminate P-1", v.getModel().getValue("description"));
        // The project param is an id, but the model holds the loaded project object.
        assertEquals("Project 1", ((DynamicObject) v.getModel().getValue("project")).getString("name"));
        assertEquals(2, v.getModel().getDataEntity().getDynamicObjectCollection("supplier").size());

        // A reason of only spaces counts as blank: a tip asking for the business operation reason
        // is shown, nothing is saved, and no data is returned.
        v.getModel().setValue("reason", "  ");
        v.invokeOperation("confirm");
        assertEquals("请填写业务操作原因。", v.lastMessage("tip").text);
        assertTrue(Store.get().rows("pds_bizoperatelog").isEmpty());
        assertNull(v.returnData);

        v.getModel().setValue("reason", "Budget cut");
        v.invokeOperation("confirm");
        List<DynamicObject> logs = Store.get().rows("pds_bizoperatelog");
        assertEquals(1, logs.size());
        // The log is reloaded from the store so that references such as project.name resolve.
        DynamicObject log = BusinessDataServiceHelper.loadSingle(logs.get(0).getPkValue(), "pds_bizoperatelog");
        assertEquals("Budget cut", log.getString("reason"));
        assertEquals("Terminate", log.getString("optype"));
        assertEquals("Project 1", log.getString("project.name"));
        assertEquals(project.getPkValue(), log.get("billid"));
        assertEquals("src_project", log.getString("entitykey"));
        assertEquals("terminate", log.getString("opkey"));
        // The supplier field is multi-basedata. Its rows' fbasedataid_id values must be exactly s1
        // and s2, in any order.
        assertEquals(new HashSet<>(Arrays.asList(s1, s2)), new HashSet<>(Arrays.asList(
                log.getDynamicObjectCollection("supplier").stream().map(r -> r.get("fbasedataid_id")).toArray())));
        // The creator is the user id set before each test, and a create time is filled in on save.
        assertEquals(1L, log.get("creator.id"));
        assertNotNull(log.getDate("createtime"));
        assertEquals("succed", v.returnData);
    }
}
