// Stand-in for the platform (kd.bos): the cache of an application.
package kd.bos.entity.cache;

public interface IAppCache {

    void put(String key, String value);

    void put(String key, String value, int timeoutSeconds);

    /** The value kept under the key, as the given type, or null. */
    <T> T get(String key, Class<T> type);
}
