// Stand-in for the platform (kd.bos): an amount field.
package kd.bos.entity.property;

public class AmountProp extends DecimalProp {
    public AmountProp(String name) {
        super(name);
    }
}
