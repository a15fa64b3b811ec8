// Stand-in for the platform (kd.bos): a date-time field.
package kd.bos.entity.property;

import java.text.SimpleDateFormat;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DateTimeProp extends DynamicProperty {
    private String dateFormat = "yyyy-MM-dd HH:mm:ss";

    public DateTimeProp(String name) {
        super(name);
    }

    /** The display format of the field's values. */
    public SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat(dateFormat);
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }
}
