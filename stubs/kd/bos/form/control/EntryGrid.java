// Stand-in for the platform (kd.bos): EntryGrid, the grid of an entry (its key is the entry's key).
package kd.bos.form.control;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.container.Container;

public class EntryGrid extends Container {

    private int[] selectRows = new int[0];
    private final Map<String, Map<String, Object>> columnProperties = new HashMap<>();

    /** Selects the one row; with focus it also becomes the entry's current row. */
    public void selectRows(int row, boolean isFocus) {
        selectRows = new int[] {row};
        if (isFocus && getModel() != null) {
            getModel().setEntryCurrentRowIndex(getKey(), row);
        }
    }

    /** Selects the rows; the focus row (when among them) becomes the entry's current row. */
    public void selectRows(int[] rows, int focusRow) {
        selectRows = rows.clone();
        if (focusRow >= 0 && getModel() != null) {
            getModel().setEntryCurrentRowIndex(getKey(), focusRow);
        }
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    public void setColumnProperty(String fieldKey, String property, Object value) {
        columnProperties.computeIfAbsent(fieldKey, k -> new HashMap<>()).put(property, value);
    }

    public Map<String, Object> getColumnProperties(String fieldKey) {
        return columnProperties.get(fieldKey);
    }
}
