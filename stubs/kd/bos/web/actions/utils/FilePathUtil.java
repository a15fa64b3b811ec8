// Stand-in for the platform (kd.bos): normalises a stored file path.
package kd.bos.web.actions.utils;

public class FilePathUtil {

    /** Forward slashes only, no repeated slash, one leading slash ("a\\b//c" -> "/a/b/c"). */
    public static String dealPath(String path, String category) {
        if (path == null) {
            return null;
        }
        String p = path.trim().replace('\\', '/').replaceAll("/{2,}", "/");
        return p.startsWith("/") ? p : "/" + p;
    }
}
