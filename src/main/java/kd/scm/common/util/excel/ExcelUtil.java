package kd.scm.common.util.excel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.form.IFormView;

/**
 * Excel工具类
 */
public class ExcelUtil {

    /** Seconds the exported file stays in the temporary file cache. */
    private static final int TIMEOUT = 1800;

    /**
     * Writes the workbook, puts it in the temporary file cache under the entity's file name and
     * opens its URL in the view, which downloads it.
     */
    public static void exportExcel(IFormView view, ExcelDataEntity excelDataEntity) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        excelDataEntity.getWorkbook().write(output);
        try (InputStream input = new ByteArrayInputStream(output.toByteArray())) {
            String url = CacheFactory.getCommonCacheFactory().getTempFileCache()
                    .saveAsUrl(excelDataEntity.getFileName(), input, TIMEOUT);
            view.openUrl(url);
        }
    }
}
