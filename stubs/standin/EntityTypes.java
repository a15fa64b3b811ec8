// Stand-in for the platform: builds entity types from the declarations; undeclared entities get a type that grows.
package standin;

import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.CreaterProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.SubEntryProp;

public final class EntityTypes {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    /** The one type of an entity (declared, or growing as values are set). */
    public static MainEntityType get(String number) {
        MainEntityType type = TYPES.get(number);
        if (type == null) {
            type = build(number);
            MainEntityType old = TYPES.putIfAbsent(number, type);
            if (old != null) {
                type = old;
            }
        }
        return type;
    }

    private static MainEntityType build(String number) {
        JSONObject decl = Declarations.get(number);
        MainEntityType type = new MainEntityType(number);
        type.registerProperty(pk());
        if (decl != null) {
            if (decl.getString("name") != null) {
                type.setDisplayName(new LocaleString(decl.getString("name")));
            }
            type.setAppId(decl.getString("app"));
            addFields(type, decl.getJSONArray("fields"));
        }
        return type;
    }

    private static PKFieldProp pk() {
        PKFieldProp id = new PKFieldProp("id");
        id.setFieldType("pk");
        id.setDefaultValue(0L);
        return id;
    }

    private static void addFields(DynamicObjectType owner, JSONArray fields) {
        if (fields == null) {
            return;
        }
        for (int i = 0; i < fields.size(); i++) {
            owner.registerProperty(newProperty(fields.getJSONObject(i)));
        }
    }

    /** A row type of an entry: id, seq and the declared columns. */
    public static DynamicObjectType entryType(String name, JSONArray fields) {
        DynamicObjectType type = new DynamicObjectType(name);
        type.registerProperty(pk());
        DynamicProperty seq = new DynamicProperty("seq");
        seq.setFieldType("integer");
        seq.setDefaultValue(0);
        type.registerProperty(seq);
        addFields(type, fields);
        return type;
    }

    /** The row type of a multi-basedata field: id and fbasedataid. */
    public static DynamicObjectType linkType(String name, String baseEntity) {
        DynamicObjectType type = new DynamicObjectType(name);
        type.registerProperty(pk());
        type.registerProperty(new BasedataProp("fbasedataid", baseEntity));
        return type;
    }

    private static DynamicProperty newProperty(JSONObject f) {
        String key = f.getString("key");
        String kind = f.getString("type") == null ? "text" : f.getString("type");
        String entity = f.getString("entity");
        DynamicProperty p;
        Object def = null;
        switch (kind) {
            case "integer":
                p = new DynamicProperty(key);
                def = 0;
                break;
            case "long":
                p = new DynamicProperty(key);
                def = 0L;
                break;
            case "decimal":
            case "qty":
                p = new DecimalProp(key);
                def = BigDecimal.ZERO;
                break;
            case "price":
                p = new PriceProp(key);
                def = BigDecimal.ZERO;
                break;
            case "amount":
                p = new AmountProp(key);
                def = BigDecimal.ZERO;
                break;
            case "boolean":
                p = new BooleanProp(key);
                def = Boolean.FALSE;
                break;
            case "date":
                p = new DateProp(key);
                break;
            case "datetime":
            case "modifydate":
                p = new DateTimeProp(key);
                break;
            case "createdate":
                p = new CreateDateProp(key);
                break;
            case "combo":
            case "mulcombo":
            case "billstatus":
                ComboProp combo = new ComboProp(key);
                JSONArray items = f.getJSONArray("items");
                for (int i = 0; items != null && i < items.size(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    combo.getComboItems().add(new ValueMapItem(item.getString("image"), item.getString("value"),
                            new LocaleString(item.getString("name"))));
                }
                p = combo;
                def = "";
                break;
            case "basedata":
                p = new BasedataProp(key, entity);
                break;
            case "org":
                p = new BasedataProp(key, entity == null ? "bos_org" : entity);
                break;
            case "user":
            case "modifier":
                p = new BasedataProp(key, entity == null ? "bos_user" : entity);
                break;
            case "creator":
                p = new CreaterProp(key, entity == null ? "bos_user" : entity);
                break;
            case "assistant":
                p = new AssistantProp(key, entity == null ? "bos_assistantdata_detail" : entity, f.getString("group"));
                break;
            case "mulbasedata":
                p = new MulBasedataProp(key, entity, linkType(key, entity));
                break;
            case "attachment":
                p = new MulBasedataProp(key, "bd_attachment", linkType(key, "bd_attachment"));
                break;
            case "entry":
                p = new EntryProp(key, entryType(key, f.getJSONArray("fields")));
                break;
            case "subentry":
                p = new SubEntryProp(key, entryType(key, f.getJSONArray("fields")));
                break;
            case "pk":
                p = pk();
                p.setName(key);
                def = 0L;
                break;
            default: // text, largetext and other plain texts
                p = new DynamicProperty(key);
                def = "";
                break;
        }
        p.setFieldType(kind);
        if (f.containsKey("default")) {
            def = f.get("default");
            if (def instanceof BigDecimal && !(p instanceof DecimalProp)) {
                def = ((BigDecimal) def).intValue();
            }
        }
        if (def != null) {
            p.setDefaultValue(def);
        }
        if (f.getString("name") != null) {
            p.setDisplayName(new LocaleString(f.getString("name")));
            if (p instanceof EntryProp) {
                // an entry's rows are named like the entry
                ((EntryProp) p).getItemType().setDisplayName(p.getDisplayName());
            }
        }
        return p;
    }
}
