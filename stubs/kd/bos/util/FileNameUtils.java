// Stand-in for the platform (kd.bos): builds the storage path of an attachment file.
package kd.bos.util;

public class FileNameUtils {
    public static String getAttachmentFileName(String tenantId, String accountId, Object uid, String fileName) {
        return "/" + tenantId + "/" + accountId + "/attachments/" + uid + "/" + fileName;
    }
}
