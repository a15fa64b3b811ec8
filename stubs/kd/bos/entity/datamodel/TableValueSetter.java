// Stand-in for the platform (kd.bos): TableValueSetter, rows of field values for batchCreateNewEntryRow.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {

    private final List<Map<String, Object>> rows = new ArrayList<>();

    /** @param fields field keys known up front (values can be set for any key) */
    public TableValueSetter(String... fields) {
    }

    /** Sets a field of row rowIndex (rows up to it are added). A basedata value is its id. */
    public void set(String field, Object value, int rowIndex) {
        while (rows.size() <= rowIndex) {
            rows.add(new LinkedHashMap<>());
        }
        rows.get(rowIndex).put(field, value);
    }

    public Object get(String field, int rowIndex) {
        return rowIndex < rows.size() ? rows.get(rowIndex).get(field) : null;
    }

    public int getCount() {
        return rows.size();
    }

    /** The values of row rowIndex, field key to value, in the order they were set. */
    public Map<String, Object> getRow(int rowIndex) {
        return rows.get(rowIndex);
    }
}
