// Stand-in for the platform (kd.bos): a date field (a date-time field shown as a day).
package kd.bos.entity.property;

public class DateProp extends DateTimeProp {
    public DateProp(String name) {
        super(name);
        setDateFormat("yyyy-MM-dd");
    }
}
