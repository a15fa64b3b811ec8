/*
 * Round-trips an export. The flow from ExportUtilTest is exported with its references, the store
 * is emptied, and the exported stream is imported as pds_flowconfig. The flow is then reloaded by
 * its old primary key to see that its number and node reference came back.
 */
package kd.scm.pds.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.JobTest;
import kd.scm.pds.common.dataimport.DataImportResponse;
import kd.scm.pds.common.enums.ImportStatus;
import standin.Store;

class ImportUtilTest extends JobTest {

    @Test
    void importExportedDtsIntoEmptyStore() throws Exception {
        DynamicObject flow = ExportUtilTest.flowWithNodes();
        String url = ExportUtil.export(flow, true);
        Store.get().reset();
        List<DataImportResponse> result = ImportUtil.importDts(
                CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url),
                Collections.singletonMap("entitykey", "pds_flowconfig"));
        // Import returns one response per exported line, and the third one is the flow.
        assertEquals(3, result.size());
        assertEquals(ImportStatus.SUCCESS, result.get(2).getStatus());
        DynamicObject imported = BusinessDataServiceHelper.loadSingle(flow.getPkValue(), "pds_flowconfig");
        assertEquals("F1", imported.getString("number"));
        // Reading through biznode.number gives N1, so the imported flow row is linked to the
        // imported node.
        assertEquals("N1", imported.getDynamicObjectCollection("entrymainflow").get(0).getString("biznode.number"));

        // A line without the expected separator yields a FAILED response rather than an exception,
        // and a null parameter map is accepted.
        List<DataImportResponse> wrong = ImportUtil.importDts(new StringReader("no separator\n"), null);
        assertEquals(ImportStatus.FAILED, wrong.get(0).getStatus());
    }
}
