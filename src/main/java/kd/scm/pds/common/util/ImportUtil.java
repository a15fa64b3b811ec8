/*
 * Imports data from a character stream by handing it to a new DataImportService and returning that
 * service's list of responses. The InputStream overload wraps the stream in a reader and closes
 * the reader once the import ends, whether it succeeds or throws.
 */
package kd.scm.pds.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;
import java.util.Map;

import kd.scm.pds.common.dataimport.DataImportResponse;
import kd.scm.pds.common.dataimport.DataImportService;

public class ImportUtil {
    public ImportUtil() {
    }

    public static List<DataImportResponse> importDts(InputStream inputStream, Map<String, Object> externInfo) throws IOException {
        // InputStreamReader is built without a charset, so the bytes are decoded with the platform
        // default charset.
        Reader reader = new InputStreamReader(inputStream);
        Throwable primaryError = null;

        List<DataImportResponse> result;
        try {
            result = importDts(reader, externInfo);
        } catch (Throwable error) {
            primaryError = error;
            throw error;
        } finally {
            if (reader != null) {
                if (primaryError != null) {
                    try {
                        reader.close();
                    } catch (Throwable closeError) {
                        // A failure while closing is attached as a suppressed exception, so the
                        // import error rethrown above is the one callers see.
                        primaryError.addSuppressed(closeError);
                    }
                } else {
                    reader.close();
                }
            }

        }

        return result;
    }

    public static List<DataImportResponse> importDts(Reader reader, Map<String, Object> externInfo) throws IOException {
        DataImportService service = new DataImportService();
        return service.doImport(reader, externInfo);
    }
}
