// Stand-in for the platform (kd.bos): a BOTP conversion rule (a stored row of botp_convertrule).
package kd.bos.entity.botp;

public class ConvertRuleElement {

    private final String id;
    private final String sourceEntityNumber;
    private final String targetEntityNumber;
    private final String name;

    public ConvertRuleElement(String id, String sourceEntityNumber, String targetEntityNumber, String name) {
        this.id = id;
        this.sourceEntityNumber = sourceEntityNumber;
        this.targetEntityNumber = targetEntityNumber;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public String getTargetEntityNumber() {
        return targetEntityNumber;
    }

    public String getName() {
        return name;
    }
}
