// Stand-in for the platform (kd.bos): ComboEdit, the control of a combo field with its choices.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

public class ComboEdit extends FieldEdit {

    private List<ComboItem> comboItems;

    /** The choices set on the control; null until set (the field's declared items apply). */
    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> items) {
        this.comboItems = new ArrayList<>(items);
    }
}
