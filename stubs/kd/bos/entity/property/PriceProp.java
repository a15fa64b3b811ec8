// Stand-in for the platform (kd.bos): a price field.
package kd.bos.entity.property;

public class PriceProp extends DecimalProp {
    public PriceProp(String name) {
        super(name);
    }
}
