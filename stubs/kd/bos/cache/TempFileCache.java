// Stand-in for the platform (kd.bos): the temporary file cache.
package kd.bos.cache;

import java.io.InputStream;

public interface TempFileCache {

    /** Keeps the stream's bytes and returns a ".../tempfile/download.do?configKey=...&id=..." URL. */
    String saveAsUrl(String name, InputStream in, int timeoutSeconds);

    /** The bytes kept for a URL given by saveAsUrl, or null. */
    InputStream getInputStream(String url);
}
