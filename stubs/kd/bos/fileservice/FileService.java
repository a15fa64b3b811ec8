// Stand-in for the platform (kd.bos): the file service (stored files by path).
package kd.bos.fileservice;

import java.io.OutputStream;

public interface FileService {

    /** Stores the item's bytes under its path; returns the stored path. */
    String upload(FileItem item);

    /** Writes the bytes stored under the path; an unknown path throws. */
    void download(String path, OutputStream out, String userAgent);

    /** Writes a zip of the request's dirs and files. */
    void batchDownload(BatchDownloadRequest request, OutputStream out, String userAgent);
}
