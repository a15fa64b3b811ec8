// Stand-in for the platform: a basedata value kept by id; resolved from the store when first read.
package standin;

import kd.bos.dataentity.entity.DynamicObject;

public final class Ref {
    private final String entity;
    private final Object id;
    /** What the caller gave when the row is not stored (may be null). */
    private final DynamicObject given;

    public Ref(String entity, Object id, DynamicObject given) {
        this.entity = entity;
        this.id = id;
        this.given = given;
    }

    public String getEntity() {
        return entity;
    }

    public Object getId() {
        return id;
    }

    public DynamicObject getGiven() {
        return given;
    }

    /** The referenced row as stored now, else what was given (an id alone reads as an object holding that id). */
    public DynamicObject resolve() {
        DynamicObject stored = entity == null ? null : Store.get().loadById(entity, id);
        if (stored != null || given != null || entity == null) {
            return stored != null ? stored : given;
        }
        DynamicObject idOnly = new DynamicObject(EntityTypes.get(entity));
        idOnly.set("id", id);
        return idOnly;
    }
}
