// Stand-in for the platform (kd.bos): the creator field (a user basedata).
package kd.bos.entity.property;

public class CreaterProp extends BasedataProp {
    public CreaterProp(String name, String baseEntityId) {
        super(name, baseEntityId);
    }
}
