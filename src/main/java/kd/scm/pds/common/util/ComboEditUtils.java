package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboItem;

/**
 * 下拉列表工具类
 */
public class ComboEditUtils {

    /**
     * Builds one combo item per map entry, with the key as value and the map value as caption, in
     * the map's iteration order.
     */
    public static List<ComboItem> getComboList(Map<String, String> comboMap) {
        List<ComboItem> items = new ArrayList<>(comboMap.size());
        for (Map.Entry<String, String> entry : comboMap.entrySet()) {
            ComboItem item = new ComboItem();
            item.setCaption(new LocaleString(entry.getValue()));
            item.setValue(entry.getKey());
            items.add(item);
        }
        return items;
    }
}
