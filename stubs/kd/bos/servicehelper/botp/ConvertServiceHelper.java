// Stand-in for the platform (kd.bos): BOTP push, converting source bills into new target bills.
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import standin.Declarations;

/**
 * The plain conversion rule: each selected source bill gives one new target bill (not saved)
 * holding the values of the same-named header fields and entries (a declared target takes only
 * the fields it declares; an undeclared one takes all). When entry rows are selected, only
 * those rows of that entry are taken (ids and row numbers are not copied). Each target records
 * its source in the link entry billhead_lk (billhead_lk_sbillid and billhead_lk_sid = the source
 * bill id).
 */
public class ConvertServiceHelper {

    public static final String LINK_ENTRY = "billhead_lk";

    /**
     * Unlike the platform, whose push maps fields and runs conversion plug-ins as the chosen
     * conversion rule says, this stub never reads a rule and runs no plug-ins: it only copies
     * same-named fields, so any mapping, filter or grouping a rule would set up has no effect
     * here.
     */
    public static ConvertOperationResult push(PushArgs args) {
        ConvertOperationResult result = new ConvertOperationResult();
        String source = args.getSourceEntityNumber();
        String target = args.getTargetEntityNumber();
        Map<String, List<ListSelectedRow>> byBill = new LinkedHashMap<>();
        for (ListSelectedRow row : args.getSelectedRows()) {
            byBill.computeIfAbsent(String.valueOf(row.getPrimaryKeyValue()), k -> new ArrayList<>()).add(row);
        }
        List<String> failures = new ArrayList<>();
        for (List<ListSelectedRow> rows : byBill.values()) {
            Object billId = rows.get(0).getPrimaryKeyValue();
            DynamicObject sourceObj = BusinessDataServiceHelper.loadSingle(billId, source);
            if (sourceObj == null) {
                String msg = "source bill " + billId + " of " + source + " not found";
                failures.add(msg);
                if (args.isBuildConvReport()) {
                    result.getBillReports().add(new SourceBillReport(msg));
                }
                continue;
            }
            result.getTargetObjects().add(convert(sourceObj, rows, target));
        }
        if (byBill.isEmpty()) {
            failures.add("no source bill selected");
        }
        result.setSuccess(failures.isEmpty());
        result.setMessage(failures.isEmpty() ? "" : String.join("; ", failures));
        return result;
    }

    private static DynamicObject convert(DynamicObject sourceObj, List<ListSelectedRow> rows, String target) {
        DynamicObject targetObj = BusinessDataServiceHelper.newDynamicObject(target);
        boolean declared = Declarations.get(target) != null;
        Map<String, Set<String>> selectedEntryRows = new LinkedHashMap<>();
        for (ListSelectedRow row : rows) {
            if (row.getEntryEntityKey() != null && row.getEntryPrimaryKeyValue() != null) {
                selectedEntryRows.computeIfAbsent(row.getEntryEntityKey(), k -> new HashSet<>())
                        .add(String.valueOf(row.getEntryPrimaryKeyValue()));
            }
        }
        copy(sourceObj, targetObj, declared, selectedEntryRows);
        DynamicObject link = targetObj.getDynamicObjectCollection(LINK_ENTRY).addNew();
        link.set("billhead_lk_sbillid", toLong(sourceObj.getPkValue()));
        link.set("billhead_lk_sid", toLong(sourceObj.getPkValue()));
        return targetObj;
    }

    private static void copy(DynamicObject from, DynamicObject to, boolean declared,
            Map<String, Set<String>> selectedEntryRows) {
        DynamicObjectType fromType = from.getDataEntityType();
        DynamicObjectType toType = to.getDataEntityType();
        String pk = fromType.getPrimaryKey() == null ? "id" : fromType.getPrimaryKey().getName();
        for (IDataEntityProperty p : new ArrayList<>(fromType.getProperties())) {
            String name = p.getName();
            if (name.equals(pk) || "seq".equals(name) || LINK_ENTRY.equals(name)
                    || (declared && toType.getProperty(name) == null)) {
                continue;
            }
            Object value = from.get(name);
            if (value instanceof DynamicObjectCollection) {
                Set<String> selected = selectedEntryRows.get(name);
                DynamicObjectCollection toRows = to.getDynamicObjectCollection(name);
                for (DynamicObject fromRow : (DynamicObjectCollection) value) {
                    if (selected != null && !selected.contains(String.valueOf(fromRow.getPkValue()))) {
                        continue;
                    }
                    copy(fromRow, toRows.addNew(), declared, selectedEntryRows);
                }
            } else if (value != null) {
                to.set(name, value);
            }
        }
    }

    private static long toLong(Object id) {
        return id instanceof Number ? ((Number) id).longValue() : Long.parseLong(String.valueOf(id));
    }
}
