// Stand-in for the platform (kd.bos): a file service keeping the files in memory.
package kd.bos.fileservice;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.web.actions.utils.FilePathUtil;
import standin.Streams;

/** Paths are normalised with FilePathUtil.dealPath, so "a/b" and "/a/b" name the same file. */
class MemoryFileService implements FileService {

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    @Override
    public String upload(FileItem item) {
        String path = FilePathUtil.dealPath(item.getPath(), "attach");
        files.put(path, Streams.readAll(item.getInputStream()));
        return path;
    }

    @Override
    public void download(String path, OutputStream out, String userAgent) {
        try {
            out.write(bytes(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void batchDownload(BatchDownloadRequest request, OutputStream out, String userAgent) {
        try {
            ZipOutputStream zip = new ZipOutputStream(out);
            for (BatchDownloadRequest.Dir dir : request.getDirs()) {
                for (BatchDownloadRequest.File file : dir.getFiles()) {
                    zip.putNextEntry(new ZipEntry(dir.getName() + "/" + file.getName()));
                    zip.write(bytes(file.getPath()));
                    zip.closeEntry();
                }
            }
            zip.finish();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private byte[] bytes(String path) {
        byte[] data = path == null ? null : files.get(FilePathUtil.dealPath(path, "attach"));
        if (data == null) {
            throw new IllegalArgumentException("no file stored at " + path);
        }
        return data;
    }
}
