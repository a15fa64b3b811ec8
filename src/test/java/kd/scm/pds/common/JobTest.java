package kd.scm.pds.common;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.entity.PdsObjectPools;
import standin.Store;
import standin.form.Forms;

/**
 * The shared start of the jobs' tests: each test begins on a fresh stand-in (preset rows and
 * declarations loaded, no open forms, empty pools and caches) and puts its own rows into the store.
 */
public abstract class JobTest {

    @BeforeEach
    void startStandIn() throws ReflectiveOperationException {
        Store.get().reset();
        Forms.reset();
        clearMap(PdsObjectPools.class, null, "POOL");
        clearMap(CacheFactory.class, CacheFactory.getCommonCacheFactory(), "regions");
        RequestContext.get().setCurrUserId(1L);
        RequestContext.get().setOrgId(1L);
    }

    private static void clearMap(Class<?> type, Object owner, String field) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        ((Map<?, ?>) f.get(owner)).clear();
    }

    /** A new object of the entity with the given field/value pairs, not saved. */
    protected static DynamicObject newObj(String entity, Object... fieldValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return obj;
    }

    /** The entity-object row of an entity: its id is its number, as on the platform. */
    protected static DynamicObject entityObj(String number) {
        return save("bos_entityobject", "id", number, "number", number, "name", number);
    }

    /** The same, saved into the store (it gets an id unless "id" is given). */
    protected static DynamicObject save(String entity, Object... fieldValues) {
        DynamicObject obj = newObj(entity, fieldValues);
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }
}
