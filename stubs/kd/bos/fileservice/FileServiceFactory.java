// Stand-in for the platform (kd.bos): gives the file service (files kept in memory).
package kd.bos.fileservice;

public class FileServiceFactory {

    private static final FileService ATTACHMENT = new MemoryFileService();

    public static FileService getAttachmentFileService() {
        return ATTACHMENT;
    }
}
