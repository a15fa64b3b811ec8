/*
 * Tests the catalogues that PdsMetadataUtil reads from the declared tnd_quotebill form: field keys
 * with captions, reference properties, control types, basedata entities, buttons, operations,
 * combo items, container children and entry keys. Flags decide whether hidden fields, hidden
 * buttons or query buttons are included. Where a test compares key order, insertion order of the
 * returned map matters.
 */
package kd.scm.pds.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.form.field.ComboItem;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.JobTest;

/** Field, type, button, operation, combo and container catalogues of a declared form (tnd_quotebill). */
class PdsMetadataUtilTest extends JobTest {

    private static final String BILL = "tnd_quotebill";

    @Test
    void fieldCatalogueListsVisibleFieldsInFormOrderWithEntryCaptions() {
        // false leaves out hidden fields.
        Map<String, String> pro = PdsMetadataUtil.getProMap(BILL, false);
        List<String> order = Arrays.asList("billno", "validdate", "entryentity.material", "entryentity.qty",
                "entryentity.srcbillno", "bizstatus", "project", "supplier", "currency", "quotetype", "amount");
        // Filtering down to the listed keys checks their relative order while still letting the
        // map hold other keys.
        assertEquals(order, pro.keySet().stream().filter(order::contains).collect(Collectors.toList()));
        // Hidden fields, entries themselves, toolbars, buttons and panels are all expected to be
        // missing; entry columns are keyed as entrykey.fieldkey.
        for (String left : Arrays.asList("remark", "entryentity.note", "note", "oldentry.oldqty", "entryentity",
                "toolbarap", "bar_save", "headpanel")) {
            assertFalse(pro.containsKey(left), left);
        }
        // An entry column's text is the entry caption, a dot and the field caption.
        assertEquals("Items.Quantity", pro.get("entryentity.qty"));
        // isHidden brings the zero-visibility header field back; a hidden entry column stays out
        Map<String, String> all = PdsMetadataUtil.getProMap(BILL, true);
        // remark is a header field with zero visibility and entryentity.note a hidden entry
        // column; passing true restores only the first.
        assertTrue(all.containsKey("remark") && !all.containsKey("entryentity.note"));
        // a form that is not declared gives an empty catalogue
        assertTrue(PdsMetadataUtil.getProMap("tnd_nosuchform", true).isEmpty());
    }

    @Test
    void referencesAreExpandedWithTheirPropertyTextsAndSortedAsComboItems() {
        // getAllProMap expands reference fields into keys of the form reference.property, with
        // text "reference caption.property caption".
        Map<String, String> pro = PdsMetadataUtil.getAllProMap(BILL, true, true);
        assertEquals("Currency.Currency name", pro.get("currency.name"));
        // The id property of a reference is not listed.
        assertFalse(pro.containsKey("currency.id"));
        List<String> keys = new ArrayList<>(pro.keySet());
        // Property keys are inserted before the reference's own key.
        assertTrue(keys.indexOf("currency.number") < keys.indexOf("currency"));
        // Combo items list keys without a dot first, starting with amount, then the dotted keys,
        // starting with currency.amtprecision.
        List<ComboItem> items = PdsMetadataUtil.buildPropComboItems(pro);
        assertEquals("amount", items.get(0).getValue());
        int firstDotted = 0;
        // Counts the undotted items; this loop needs at least one dotted key, or it runs past the
        // end of the list.
        while (items.get(firstDotted).getValue().indexOf('.') < 0) {
            firstDotted++;
        }
        assertEquals("currency.amtprecision", items.get(firstDotted).getValue());
        assertTrue(items.subList(firstDotted, items.size()).stream().allMatch(i -> i.getValue().contains(".")));
    }

    @Test
    void controlTypesKeepBareEntryKeysAndSplitDateRanges() {
        // Types are keyed by the bare field key, so the entry column qty appears as qty.
        Map<String, String> types = PdsMetadataUtil.getProTypeMap(BILL, true);
        // A date range field keeps its own type and adds from and to keys typed DateEdit.
        assertEquals("DateRangeEdit", types.get("validdate"));
        assertEquals("DateEdit", types.get("validdatefrom"));
        assertEquals("DateEdit", types.get("validdateto"));
        assertEquals("QtyEdit", types.get("qty"));
        assertEquals("ComboEdit", types.get("bizstatus"));
        assertEquals("BasedataEdit", types.get("material"));
        assertEquals("TextEdit", types.get("remark"));
        // Maps each basedata field of the header and of the named entry to its basedata entity.
        Map<String, String> bd = PdsMetadataUtil.getDynamicBDProperties(
                BusinessDataServiceHelper.newDynamicObject(BILL), "entryentity");
        assertEquals("bd_currency", bd.get("currency"));
        assertEquals("bd_material", bd.get("material"));
        assertFalse(bd.containsKey("quotetype"), "assistant data is left out");
    }

    @Test
    void buttonCatalogueSkipsHiddenButtonsAndCollectsBusinessQueries() {
        Map<String, Map<String, String>> buttons = PdsMetadataUtil.getButtonMap(BILL);
        // Buttons are grouped under businessop and businessquery; the hidden bar_audit is absent
        // from the default map.
        Map<String, String> op = buttons.get("businessop");
        assertEquals("Save", op.get("bar_save"));
        assertEquals("Copy quotation", op.get("bar_copyquote"));
        assertFalse(op.containsKey("bar_audit"));
        assertEquals(1, buttons.get("businessquery").size());
        assertEquals("View project", buttons.get("businessquery").get("bar_viewproject"));
        // With hidden buttons included and queries excluded, bar_audit appears and bar_viewproject
        // does not.
        Map<String, String> everything = PdsMetadataUtil.getButtonPro(BILL, true, false).get("businessop");
        assertTrue(everything.containsKey("bar_audit") && !everything.containsKey("bar_viewproject"));
    }

    @Test
    void operationsGiveLocalizedNamesAndSkipUnnamedOnes() {
        Map<String, String> ops = PdsMetadataUtil.getOpreateMap(BILL);
        // Only the two operations that carry a name are listed, each with its name in the current
        // language.
        assertEquals(2, ops.size());
        assertEquals("提交", ops.get("submit"));
        List<ComboItem> items = PdsMetadataUtil.getOpreateComboItemList(BILL);
        // Combo items use the operation key as value and its name as caption.
        assertEquals("save", items.get(0).getValue());
        assertEquals("Save", items.get(0).getCaption().toString());
        assertTrue(PdsMetadataUtil.getOpreateMap("tnd_nosuchform").isEmpty());
    }

    @Test
    void comboItemsOfAField() {
        List<ComboItem> items = PdsMetadataUtil.getComboProp(BILL, "bizstatus");
        // Items keep the field's order, so the fourth is D with caption Terminated.
        assertEquals(5, items.size());
        assertEquals("D", items.get(3).getValue());
        assertEquals("Terminated", items.get(3).getCaption().toString());
    }

    @Test
    void containerChildrenAndEntryKeys() {
        assertEquals(Arrays.asList("billno", "validdate"), PdsMetadataUtil.getContainerProperties(BILL, "headpanel"));
        // An unknown container gives null, not an empty list.
        assertNull(PdsMetadataUtil.getContainerProperties(BILL, "nosuchpanel"));
        assertEquals(Arrays.asList("entryentity"), PdsMetadataUtil.getEntryKey(BILL));
    }
}
