// Stand-in for the platform (kd.bos): the entity part of a declared form.
package kd.bos.metadata.entity;

public class EntityMetadata {

    private final String key;
    private final String name;

    public EntityMetadata(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
