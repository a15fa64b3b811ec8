// Stand-in for the platform (kd.bos): a toolbar item (a button, possibly with dropdown items).
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.entity.commonfield.DropdownItem;

public class BarItemAp extends ButtonAp {

    private final List<DropdownItem> dropdownItems = new ArrayList<>();

    public List<DropdownItem> getDropdownItems() {
        return dropdownItems;
    }
}
