// Stand-in for the platform (kd.bos): IPageCache, the page's string cache.
package kd.bos.form;

import java.util.List;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void remove(String key);

    void batchRemove(List<String> keys);
}
