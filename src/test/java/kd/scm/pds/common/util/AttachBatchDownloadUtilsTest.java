/*
 * Checks that attachment rows grouped into folder packs are zipped into one temporary archive.
 * storedFile uploads bytes to the attachment file service and saves a bd_attachment row that
 * points at them. The test builds pack rows on a src_purlistf7 object and passes them through
 * buildAttachDirList and then buildDownloadTempUrl. It then reads the archive back from the
 * temp-file cache by the returned url and compares the entry names.
 */
package kd.scm.pds.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.url.UrlService;
import kd.scm.pds.common.JobTest;

class AttachBatchDownloadUtilsTest extends JobTest {

    /** A bd_attachment row whose file is stored at path; its url is given as it. */
    static DynamicObject storedFile(String path, String name, String url) {
        // The stored content is the bytes of the file name, so every uploaded file has some
        // content to zip.
        FileServiceFactory.getAttachmentFileService().upload(new FileItem(name, path, new ByteArrayInputStream(name.getBytes())));
        return save("bd_attachment", "uid", "u-" + name, "name", name, "url", url);
    }

    @Test
    void batchDownloadAsOneArchive() throws Exception {
        // File a's url is the full attachment url of a path that contains a space, while b's url
        // is a bare relative path; both appear in the archive.
        DynamicObject a = storedFile("/test/a b.pdf", "a.pdf", UrlService.getAttachmentFullUrl("/test/a b.pdf"));
        DynamicObject b = storedFile("/test/b.txt", "b.txt", "test/b.txt");
        DynamicObjectCollection rows = newObj("src_purlistf7").getDynamicObjectCollection("packs");
        DynamicObject pack = rows.addNew();
        pack.set("folder", "Supplier 1");
        pack.getDynamicObjectCollection("files").addNew().set("fbasedataid", a);
        pack.getDynamicObjectCollection("files").addNew().set("fbasedataid", b);
        // The folder-only pack and the following pack with a file but no folder add nothing to the
        // archive: only the two Supplier 1 entries are expected, in row order.
        rows.addNew().set("folder", "empty");
        rows.addNew().getDynamicObjectCollection("files").addNew().set("fbasedataid", a);

        String url = AttachBatchDownloadUtils.buildDownloadTempUrl("all.zip",
                AttachBatchDownloadUtils.buildAttachDirList(rows, "files", "folder"), 60);
        List<String> names = new ArrayList<>();
        // The url returned by buildDownloadTempUrl is the key for reading the archive back from
        // the temp-file cache.
        try (ZipInputStream zip = new ZipInputStream(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                names.add(e.getName());
            }
        }
        assertEquals(java.util.Arrays.asList("Supplier 1/a.pdf", "Supplier 1/b.txt"), names);
        // An empty directory list gives an empty string instead of a url.
        assertEquals("", AttachBatchDownloadUtils.buildDownloadTempUrl("none.zip", Collections.emptyList(), 60));
    }
}
