// Stand-in for the platform (kd.bos): a BOTP conversion rule (a stored row of botp_convertrule).
package kd.bos.entity.botp;

public class ConvertRuleElement {

    private final String id;

    public ConvertRuleElement(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
