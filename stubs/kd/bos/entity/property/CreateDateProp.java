// Stand-in for the platform (kd.bos): the creation time field.
package kd.bos.entity.property;

public class CreateDateProp extends DateTimeProp {
    public CreateDateProp(String name) {
        super(name);
    }
}
