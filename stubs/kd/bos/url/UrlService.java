// Stand-in for the platform (kd.bos): the server's URLs.
package kd.bos.url;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlService {

    /** The server address: system property "standin.domainContextUrl", else http://localhost:8080. */
    public static String getDomainContextUrl() {
        return System.getProperty("standin.domainContextUrl", "http://localhost:8080");
    }

    /** The download URL of a file-service path: ".../attachment/download.do?path=<encoded path>". */
    public static String getAttachmentFullUrl(String path) {
        try {
            return getDomainContextUrl() + "/attachment/download.do?path=" + URLEncoder.encode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
