/*
 * Checks the dialog that edits a typed parameter on a src_bizitem form. item fills the entity,
 * type and title fields named in PARAMS plus one value field. click passes a control key to
 * clickHandle, which shows the dialog. close passes a returnData map to closedCallBackHandle,
 * which writes results into the named field and its field with the "value" suffix.
 */
package kd.scm.pds.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.scm.pds.common.JobTest;
import standin.form.FormView;
import standin.form.Forms;

/** The typed custom-parameter dialog of a business item, opened and written back. */
class MultiTypeEditUtilsTest extends JobTest {

    /**
     * Built once and shared by every test; its field keys must match the ones item writes.
     */
    private static final Map<String, String> PARAMS = MultiTypeEditUtils.getParamMap("x.ItemPlugin", null, "entity",
            "paramtype", "paramtitle");

    private static FormView item(String type, String field, Object value) {
        FormView v = Forms.open("src_bizitem");
        DynamicObject bill = v.getModel().getDataEntity();
        bill.set("paramtype", type);
        bill.set("paramtitle", "Status");
        // The tnd_quotebill entity and its bizstatus field are where the combo items shown in the
        // dialog come from.
        bill.set("entity", entityObj("tnd_quotebill"));
        bill.set("fieldname", "bizstatus");
        bill.set(field, value);
        return v;
    }

    private static void click(FormView v, String key) {
        Control source = new Control();
        source.setKey(key);
        MultiTypeEditUtils.clickHandle(v, new EventObject(source), PARAMS);
    }

    /**
     * pairs alternate key and value; an odd count throws ArrayIndexOutOfBoundsException when the
     * last key has no value.
     */
    private static void close(FormView v, String field, String type, Object... pairs) {
        Map<String, Object> data = new HashMap<>();
        data.put("type", type);
        for (int i = 0; i < pairs.length; i += 2) {
            data.put((String) pairs[i], pairs[i + 1]);
        }
        Map<String, Object> back = new HashMap<>();
        back.put("fieldname", field);
        back.put("returnData", data);
        MultiTypeEditUtils.closedCallBackHandle(v, new ClosedCallBackEvent(v, "callbackid", back), PARAMS);
    }

    @Test
    void comboParameterOpensTheDialogWithTheFieldItemsAndWritesBothFields() {
        // Parameter type "9" opens the dialog in combotype mode, with the current param1value "C"
        // as its value.
        FormView v = item("9", "param1value", "C");
        click(v, "param1");
        FormShowParameter p = v.shownForms.get(0);
        assertEquals("pds_def_param", p.getFormId());
        assertEquals("combotype", p.getCustomParam("visible"));
        assertEquals("C", p.getCustomParam("value"));
        assertEquals("Status", p.getCustomParam("title"));
        assertEquals("param1", p.getCustomParam("fieldname"));
        // comboinfo carries the items of the bizstatus field, one of which reads "Bid failed".
        assertTrue(p.getCustomParam("comboinfo").toString().contains("Bid failed"));
        assertEquals("x.ItemPlugin", p.getCloseCallBack().getClassName());

        // The returned combovalue "Done" goes to param1, and the defaultvalue "C" goes to
        // param1value.
        close(v, "param1", "combovalue", "combovalue", "Done", "defaultvalue", "C");
        assertEquals("Done", v.getModel().getValue("param1"));
        assertEquals("C", v.getModel().getValue("param1value"));
    }

    @Test
    void valueFieldsBooleansAndBasedataAreReadAndWrittenByTheirRules() {
        // a field whose own name holds "value" hands the dialog its value, not its name
        FormView v = item("0", "defaultvalue", "abc");
        click(v, "defaultvalue");
        assertEquals("abc", v.shownForms.get(0).getCustomParam("value"));
        // Type "0" opens the dialog in texttype mode.
        assertEquals("texttype", v.shownForms.get(0).getCustomParam("visible"));

        IDataModel m = v.getModel();
        // For a boolean result, "是" is stored as "1" in flagvalue and "否" as "0".
        close(v, "flag", "boolean", "defaultvalue", "是");
        assertEquals("1", m.getValue("flagvalue"));
        close(v, "flag", "boolean", "defaultvalue", "否");
        assertEquals("0", m.getValue("flagvalue"));
        Map<String, Object> bd = new HashMap<>();
        bd.put("id", "42");
        // For basedata, the display text goes to org, and the id from the basedatavalue map goes
        // to orgvalue.
        close(v, "org", "basedata", "defaultvalue", "Org A", "basedatavalue", bd);
        assertEquals("Org A", m.getValue("org"));
        assertEquals("42", m.getValue("orgvalue"));

        // getFieldType turns editor type names into codes: FieldEdit gives "7", OrgEdit "8", and
        // MulComboEdit "0", the same code that opened texttype above.
        assertEquals("7", MultiTypeEditUtils.getFieldType("FieldEdit"));
        assertEquals("8", MultiTypeEditUtils.getFieldType("OrgEdit"));
        assertEquals("0", MultiTypeEditUtils.getFieldType("MulComboEdit"));
    }

    @Test
    void noCurrentRowOpensNothing() {
        // This form has no current row to read the parameter from, so clicking shows no dialog.
        FormView v = Forms.open("src_purlist_item");
        click(v, "param1");
        assertTrue(v.shownForms.isEmpty());
    }
}
