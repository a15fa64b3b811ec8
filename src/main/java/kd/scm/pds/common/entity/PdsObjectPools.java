package kd.scm.pds.common.entity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;

/**
 * 寻源对象池
 *
 * A process-wide pool of shared objects, keyed by a string: plug-in instances under their class
 * name, config rows under "<entity>|<id or number>" and similar keys. A key may be pooled with a
 * null value, which getInstance then returns like an absent key. getCache gives the tenant's
 * distributed cache for string maps, used for values that must be shared across servers.
 */
public class PdsObjectPools {

    // HashMap takes null values; the wrapper makes single calls thread-safe.
    private static final Map<String, Object> POOL = Collections.synchronizedMap(new HashMap<>(64));

    /**
     * The pooled object, or null when the key is absent or was pooled with null.
     */
    public static Object getInstance(String key) {
        return POOL.get(key);
    }

    public static void putInstance(String key, Object instance) {
        POOL.put(key, instance);
    }

    public static void removeInstance(String key) {
        POOL.remove(key);
    }

    /**
     * The tenant's distributed cache region "<tenantId>_pds".
     */
    public static DistributeSessionlessCache getCache() {
        return CacheFactory.getCommonCacheFactory()
                .getDistributeSessionlessCache(RequestContext.get().getTenantId() + "_pds");
    }
}
