package kd.scm.pds.common.nodehandler;

/**
 * 动态参与人上下文
 */
public class PdsNodeUserContext {

    /**
     * The business object (entity number) of the pds_biznode whose participant plugin is used.
     */
    private String entityName;

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
