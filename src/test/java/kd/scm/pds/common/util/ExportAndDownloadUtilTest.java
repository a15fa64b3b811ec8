/*
 * Checks that downloading a local file through a form view opens a temp-file download url and
 * deletes the source file. Because of that, a second download of the same path fails.
 */
package kd.scm.pds.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import kd.scm.pds.common.JobTest;
import standin.form.FormView;
import standin.form.Forms;

class ExportAndDownloadUtilTest extends JobTest {

    @Test
    void downloadLocalFileThenDeleteIt() throws Exception {
        File file = Files.createTempFile("g4", ".txt").toFile();
        Files.write(file.toPath(), "x".getBytes());
        FormView view = Forms.open("pds_flowconfig");
        ExportAndDownloadUtil.download(view, file.getPath(), "x.txt");
        assertTrue(view.openedUrls.get(0).contains("tempfile/download.do?configKey"));
        assertFalse(file.exists());
        // The first call removed the file, so this call throws, and its message names the missing
        // path.
        Exception e = assertThrows(Exception.class, () -> ExportAndDownloadUtil.download(view, file.getPath(), "x.txt"));
        assertTrue(e.getMessage().contains(file.getPath()));
    }
}
