// Stand-in for the platform (kd.bos): gives the cache of an application (in memory; time-outs are not applied).
package kd.bos.entity.cache;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;

public class AppCache {

    /** The application's cache, kept in the common cache region "appcache/<appId>". */
    public static IAppCache get(String appId) {
        DistributeSessionlessCache region = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("appcache/" + appId);
        return new IAppCache() {
            @Override
            public void put(String key, String value) {
                region.put(key, value);
            }

            @Override
            public void put(String key, String value, int timeoutSeconds) {
                region.put(key, value, timeoutSeconds);
            }

            @Override
            public <T> T get(String key, Class<T> type) {
                return type.cast(region.get(key));
            }
        };
    }
}
