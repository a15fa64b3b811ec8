// Stand-in for the platform (kd.bos): builds a FormMetadata from a declaration's "controls" and "fields".
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.commonfield.AttachmentField;
import kd.bos.metadata.entity.commonfield.DropdownItem;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.BillFormAp;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.VectorAp;

/**
 * The declared "controls" come first, in order; then every declared field that has no control
 * gets one (header fields at the top level, entry fields as columns of their entry's EntryAp).
 * The format is described in tools/STANDIN-SPEC.md, "Declarations: controls".
 */
final class FormMetadataBuilder {

    /**
     * Turns a form declaration into a flat FormMetadata. build first indexes every declared field
     * by key, including fields nested in entries, because typeOf and nameOf look up control types
     * and names there. Each declared control then becomes a layout control, and an entry control
     * also takes its declared columns; every control made is recorded by key in byKey, and
     * top-level ones also in top. deriveFields runs after that, so it adds a control only for a
     * field whose key byKey lacks, skipping "pk" fields; each entry or subentry field gets the
     * entry control of its key, reusing a declared one, and its missing fields become columns. The
     * result lists top in order, with each entry control followed by its columns. For example, a
     * "qty" field with no control gets a FieldAp whose type and runtime type are both QtyEdit.
     */
    private final Map<String, JSONObject> fieldIndex = new HashMap<>();
    private final Map<String, ControlAp<?>> byKey = new HashMap<>();
    private final List<ControlAp<?>> top = new ArrayList<>();

    private FormMetadataBuilder() {
    }

    static FormMetadata build(String number, JSONObject decl) {
        FormMetadataBuilder builder = new FormMetadataBuilder();
        JSONArray fields = decl.getJSONArray("fields");
        builder.indexFields(fields);
        JSONArray controls = decl.getJSONArray("controls");
        if (controls != null) {
            for (int i = 0; i < controls.size(); i++) {
                builder.addDeclared(controls.getJSONObject(i));
            }
        }
        builder.deriveFields(fields);
        FormMetadata meta = new FormMetadata();
        for (ControlAp<?> ap : builder.top) {
            meta.getItems().add(ap);
            if (ap instanceof EntryAp) {
                meta.getItems().addAll(((EntryAp) ap).getItems());
            }
        }
        return meta;
    }

    private void indexFields(JSONArray fields) {
        if (fields == null) {
            return;
        }
        for (int i = 0; i < fields.size(); i++) {
            JSONObject field = fields.getJSONObject(i);
            fieldIndex.put(field.getString("key"), field);
            indexFields(field.getJSONArray("fields"));
        }
    }

    private void addDeclared(JSONObject c) {
        ControlAp<?> ap = create(c);
        top.add(ap);
        if (ap instanceof EntryAp) {
            JSONArray columns = c.getJSONArray("columns");
            if (columns != null) {
                for (int i = 0; i < columns.size(); i++) {
                    addColumn((EntryAp) ap, columns.getJSONObject(i));
                }
            }
        }
    }

    private void addColumn(EntryAp entryAp, JSONObject c) {
        EntryFieldAp col = new EntryFieldAp();
        String type = typeOf(c);
        fill(col, c, type);
        col.setParentId(entryAp.getId());
        col.setField(newField(type, c));
        entryAp.getItems().add(col);
        byKey.put(col.getKey(), col);
    }

    private void deriveFields(JSONArray fields) {
        if (fields == null) {
            return;
        }
        for (int i = 0; i < fields.size(); i++) {
            JSONObject field = fields.getJSONObject(i);
            String key = field.getString("key");
            String fieldType = field.getString("type");
            if (isEntry(fieldType)) {
                deriveEntry(field);
            } else if (!"pk".equals(fieldType) && !byKey.containsKey(key)) {
                JSONObject c = new JSONObject();
                c.put("key", key);
                ControlAp<?> ap = create(c);
                top.add(ap);
            }
        }
    }

    private void deriveEntry(JSONObject entryField) {
        String entryKey = entryField.getString("key");
        ControlAp<?> existing = byKey.get(entryKey);
        EntryAp entryAp;
        if (existing instanceof EntryAp) {
            entryAp = (EntryAp) existing;
        } else {
            JSONObject c = new JSONObject();
            c.put("key", entryKey);
            c.put("type", "EntryAp");
            entryAp = (EntryAp) create(c);
            top.add(entryAp);
        }
        JSONArray fields = entryField.getJSONArray("fields");
        if (fields == null) {
            return;
        }
        for (int i = 0; i < fields.size(); i++) {
            JSONObject field = fields.getJSONObject(i);
            String key = field.getString("key");
            String fieldType = field.getString("type");
            if (isEntry(fieldType)) {
                deriveEntry(field);
            } else if (!"pk".equals(fieldType) && !byKey.containsKey(key)) {
                JSONObject c = new JSONObject();
                c.put("key", key);
                addColumn(entryAp, c);
            }
        }
    }

    private ControlAp<?> create(JSONObject c) {
        String type = typeOf(c);
        ControlAp<?> ap;
        switch (type) {
            case "BillFormAp":
                ap = new BillFormAp();
                break;
            case "ContainerAp":
            case "ToolbarAp":
            case "TabAp":
            case "TabPageAp":
                ap = new ContainerAp();
                break;
            case "FlexPanelAp":
                ap = new FlexPanelAp();
                break;
            case "ButtonAp":
                ap = new ButtonAp();
                break;
            case "BarItemAp":
                ap = new BarItemAp();
                break;
            case "VectorAp":
                ap = new VectorAp();
                break;
            case "EntryAp":
                ap = new EntryAp();
                break;
            case "AttachmentPanelAp":
                ap = new AttachmentPanelAp();
                break;
            default:
                if (type.endsWith("Ap")) {
                    ap = new ControlAp<Control>();
                } else {
                    FieldAp fieldAp = new FieldAp();
                    fieldAp.setField(newField(type, c));
                    ap = fieldAp;
                }
        }
        fill(ap, c, type);
        ap.setParentId(c.getString("parent"));
        if (ap instanceof BarItemAp) {
            JSONArray dropdown = c.getJSONArray("dropdown");
            if (dropdown != null) {
                for (int i = 0; i < dropdown.size(); i++) {
                    JSONObject item = dropdown.getJSONObject(i);
                    String itemKey = item.getString("key");
                    String title = item.containsKey("title") ? item.getString("title") : itemKey;
                    String subTitle = item.containsKey("subtitle") ? item.getString("subtitle") : "";
                    ((BarItemAp) ap).getDropdownItems()
                            .add(new DropdownItem(itemKey, new LocaleString(title), new LocaleString(subTitle)));
                }
            }
        }
        byKey.put(ap.getKey(), ap);
        return ap;
    }

    private void fill(ControlAp<?> ap, JSONObject c, String type) {
        String key = c.getString("key");
        ap.setKey(key);
        ap.setId(key);
        ap.setName(new LocaleString(nameOf(c)));
        ap.setHidden(c.getBooleanValue("hidden"));
        if (c.containsKey("visible")) {
            ap.setVisibleValue(c.getIntValue("visible"));
        }
        ap.setRuntimeType(runtimeType(type));
    }

    private String nameOf(JSONObject c) {
        if (c.getString("name") != null) {
            return c.getString("name");
        }
        JSONObject field = fieldIndex.get(fieldKeyOf(c));
        if (field != null && field.getString("name") != null) {
            return field.getString("name");
        }
        return c.getString("key");
    }

    private static String fieldKeyOf(JSONObject c) {
        return c.containsKey("field") ? c.getString("field") : c.getString("key");
    }

    /** The declared type, else the control type of the field with the control's key. */
    private String typeOf(JSONObject c) {
        if (c.getString("type") != null) {
            return c.getString("type");
        }
        JSONObject field = fieldIndex.get(fieldKeyOf(c));
        return field == null ? "FieldEdit" : editType(field.getString("type"));
    }

    private Field<?> newField(String type, JSONObject c) {
        Field<?> field;
        if ("BasedataPropEdit".equals(type)) {
            field = new BasedataPropField();
        } else if ("AttachmentEdit".equals(type)) {
            field = new AttachmentField();
        } else {
            field = new Field<Object>();
        }
        field.setKey(fieldKeyOf(c));
        field.setName(new LocaleString(nameOf(c)));
        return field;
    }

    private static boolean isEntry(String fieldType) {
        return "entry".equals(fieldType) || "subentry".equals(fieldType);
    }

    /** Runtime control class of a control type: "XxxAp" gives "Xxx"; an edit type is its own. */
    private static String runtimeType(String type) {
        switch (type) {
            case "EntryAp":
                return "EntryGrid";
            case "FlexPanelAp":
                return "Container";
            default:
                return type.endsWith("Ap") ? type.substring(0, type.length() - 2) : type;
        }
    }

    /** Control type of a declared field type (the field types of the declaration format). */
    private static String editType(String fieldType) {
        if (fieldType == null) {
            return "FieldEdit";
        }
        switch (fieldType) {
            case "text":
                return "TextEdit";
            case "largetext":
                return "LargeTextEdit";
            case "integer":
            case "long":
                return "IntegerEdit";
            case "decimal":
            case "price":
                return "DecimalEdit";
            case "amount":
                return "AmountEdit";
            case "qty":
                return "QtyEdit";
            case "boolean":
                return "CheckBoxEdit";
            case "date":
                return "DateEdit";
            case "datetime":
            case "createdate":
            case "modifydate":
                return "DateTimeEdit";
            case "combo":
                return "ComboEdit";
            case "mulcombo":
                return "MulComboEdit";
            case "basedata":
                return "BasedataEdit";
            case "assistant":
                return "AssistantEdit";
            case "mulbasedata":
                return "MulBasedataEdit";
            case "org":
                return "OrgEdit";
            case "user":
            case "creator":
            case "modifier":
                return "UserEdit";
            case "billstatus":
                return "BillStatusEdit";
            case "attachment":
                return "AttachmentEdit";
            case "entry":
            case "subentry":
                return "EntryAp";
            default:
                return "FieldEdit";
        }
    }
}
