// Stand-in for the platform (kd.bos): an assistant-data field (a basedata field of one assistant group).
package kd.bos.entity.property;

public class AssistantProp extends BasedataProp {
    private String asstTypeId;

    public AssistantProp(String name, String baseEntityId, String asstTypeId) {
        super(name, baseEntityId);
        this.asstTypeId = asstTypeId;
    }

    public String getAsstTypeId() {
        return asstTypeId;
    }
}
