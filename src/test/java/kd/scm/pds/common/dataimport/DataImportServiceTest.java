/*
 * Drives the .dts import end to end by feeding text lines through ImportUtil.importDts and
 * checking the status each line gets and what ends up stored. Each line is a JSON header naming
 * the entity, its id, whether it is only a reference and an optional import mode, then @PDS@, then
 * a JSON array of rows. The tests check four things: reference checking, the file-level and
 * line-level import modes, the afterSave callback of a handler registered in pds_extplugin, and
 * which related entities ExportUtil picks for export. Every test starts with user 1 and supplier
 * S1 saved and the recorded saves cleared.
 */
package kd.scm.pds.common.dataimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.JobTest;
import kd.scm.pds.common.dataimport.handler.PdsDynamicObjHandler;
import kd.scm.pds.common.enums.ImportStatus;
import kd.scm.pds.common.util.ExportUtil;
import kd.scm.pds.common.util.ImportUtil;

/** Import of .dts lines (header JSON @PDS@ data JSON) as another module's import page runs it. */
class DataImportServiceTest extends JobTest {

    /** Plays a handler another module registers under "IDataImport-test_dtsbill"; it keeps what afterSave gets. */
    public static class RecordingHandler extends PdsDynamicObjHandler {
        /**
         * Static, so it is shared by every handler instance the import creates; userAndSupplier
         * clears it before each test so counts from one test do not leak into the next.
         */
        static final List<DynamicObject> SAVED = new ArrayList<>();

        @Override
        public void afterSave(List<DynamicObject> objectList) {
            SAVED.addAll(objectList);
        }
    }

    private long s1;

    @BeforeEach
    void userAndSupplier() {
        save("bos_user", "id", 1L, "name", "me");
        // s1 is the only supplier id that exists, so a config pointing at any other supplier id
        // has a dangling reference.
        s1 = save("bd_supplier", "number", "S1").getLong("id");
        RecordingHandler.SAVED.clear();
    }

    /**
     * Builds one .dts line; a null mode leaves the importMode key out so the line falls back to
     * the file-level mode, and ref=true marks the line as a reference line rather than data to
     * store.
     */
    private static String line(String entity, Object id, boolean ref, String mode, String data) {
        return "{\"entityName\":\"" + entity + "\",\"entityTitle\":\"Config\",\"id\":" + id + ",\"number\":\"N\",\"isRef\":"
                + ref + (mode == null ? "" : ",\"importMode\":\"" + mode + "\"") + "}@PDS@" + data;
    }

    /**
     * A full test_dtsbill row with a supplier reference, a creator of id 5 and one entry line
     * whose partner is s1, so both header and entry references are checked.
     */
    private String config(long id, String number, String name, long supplier) {
        return line("test_dtsbill", id, false, null, "[{\"id\":" + id + ",\"number\":\"" + number + "\",\"name\":\"" + name
                + "\",\"creator\":{\"id\":5},\"supplier\":{\"id\":" + supplier + "},\"entryentity\":[{\"line\":\"L1\",\"partner\":{\"id\":"
                + s1 + "}}]}]");
    }

    private static List<ImportStatus> statuses(List<DataImportResponse> responses) {
        return responses.stream().map(DataImportResponse::getStatus).collect(Collectors.toList());
    }

    /**
     * Lines are joined with newlines because the importer reads the reader line by line; the
     * result has one response per input line, in order.
     */
    private static List<DataImportResponse> run(Map<String, Object> param, String... lines) throws IOException {
        return ImportUtil.importDts(new StringReader(String.join("\n", lines)), param);
    }

    @Test
    void linesAreImportedWithTheirReferencesChecked() throws IOException {
        Map<String, Object> param = new HashMap<>();
        param.put("entitykey", "test_dtsbill");
        param.put("fileName", "cfg.dts");
        List<DataImportResponse> responses = run(param,
                line("bd_supplier", s1, true, null, "[{\"id\":" + s1 + "}]"),
                config(9001, "D1", "Doc", s1),
                "no separator",
                line("test_other", 9, false, null, "[{\"id\":9}]"),
                config(9002, "D2", "Dangling", 777));
        // Traced line by line: the supplier reference line is IGNORED (nothing to import), D1
        // succeeds, the text without @PDS@ fails, test_other fails because entitykey restricts the
        // import to test_dtsbill, and D2 fails because supplier 777 does not exist.
        assertEquals(Arrays.asList(ImportStatus.IGNORED, ImportStatus.SUCCESS, ImportStatus.FAILED, ImportStatus.FAILED,
                ImportStatus.FAILED), statuses(responses));
        // A line that could not be parsed has no header to take a title from, so its response is
        // titled with the fileName parameter.
        assertEquals("cfg.dts", responses.get(2).getEntityTitle());
        assertTrue(responses.get(4).getMessage().contains("{supplier}引用的基础资料id->777不存在。"));
        // The dangling reference fails the whole row, so nothing of 9002 is written.
        assertNull(BusinessDataServiceHelper.loadSingle(9002L, "test_dtsbill"));

        DynamicObject stored = BusinessDataServiceHelper.loadSingle(9001L, "test_dtsbill");
        assertEquals("D1", stored.getString("number"));
        assertEquals(s1, stored.getLong("supplier.id"));
        assertEquals(s1, stored.getDynamicObjectCollection("entryentity").get(0).getLong("partner.id"));
        // The creator in the data (id 5) is not kept; the stored row gets the current user 1 and a
        // fresh createtime instead.
        assertEquals(1L, stored.getLong("creator.id"));
        assertNotNull(stored.getDate("createtime"));
    }

    @Test
    void existingRowsFollowTheImportModeAndTheHandlerHearsAfterSave() throws IOException {
        // Registers RecordingHandler under the key the importer looks up for test_dtsbill, in
        // active (C) and enabled state.
        save("pds_extplugin", "number", "IDataImport-test_dtsbill", "pluginname", RecordingHandler.class.getName(),
                "status", "C", "enable", "1");
        save("test_dtsbill", "id", 9001L, "number", "D1", "name", "Old", "creator", 1L);
        // With IMPORT_MODE IGNORED in the parameters, a row whose id already exists is skipped,
        // its old name stays and afterSave is not called.
        assertEquals(Collections.singletonList(ImportStatus.IGNORED),
                statuses(run(Collections.singletonMap("IMPORT_MODE", "IGNORED"), config(9001, "D1", "New", s1))));
        assertEquals("Old", BusinessDataServiceHelper.loadSingle(9001L, "test_dtsbill").getString("name"));
        assertTrue(RecordingHandler.SAVED.isEmpty());

        List<DataImportResponse> responses = run(null, config(9001, "D1", "New", s1),
                line("test_dtsbill", 9003, false, "IGNORED", "[{\"id\":9003,\"number\":\"D3\"}]"),
                config(9004, "D1", "Copy", s1));
        assertEquals(Arrays.asList(ImportStatus.SUCCESS, ImportStatus.IGNORED, ImportStatus.FAILED), statuses(responses));
        assertEquals("Number重复，无法导入", responses.get(2).getMessage());
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(9001L, "test_dtsbill");
        assertEquals("New", stored.getString("name"));
        // Overwriting keeps the stored creator rather than taking one from the line.
        assertEquals(1L, stored.getLong("creator.id"));
        assertNull(BusinessDataServiceHelper.loadSingle(9003L, "test_dtsbill"));
        // afterSave hears only the row that was actually saved: not the ignored one and not the
        // failed duplicate.
        assertEquals(Collections.singletonList(9001L), RecordingHandler.SAVED.stream().map(DynamicObject::getPkValue)
                .collect(Collectors.toList()));
    }

    @Test
    void referencedEntitiesChosenForExport() {
        // Direct references of a flow config are its business nodes and template configs; the
        // reference lookup of a config key is a separate set.
        assertEquals(new HashSet<>(Arrays.asList("pds_biznode", "pds_tplconfig")), ExportUtil.getDirctEntityKey("pds_flowconfig"));
        assertEquals(Collections.singleton("pds_tplconfig"), ExportUtil.getRefrenceEntityKey("pds_flowconfig_test"));
        assertEquals(Collections.singleton("pds_compreg"), ExportUtil.getDirctEntityKey("pds_tplconfig"));
        assertTrue(ExportUtil.getRefrenceEntityKey("pds_tplconfig").isEmpty());
        save("pds_extplugin", "number", "IDataImport-test_dtsbill", "pluginname", RecordingHandler.class.getName(),
                "status", "C", "enable", "1");
        // A handler registration alone does not give test_dtsbill any direct referenced entities.
        assertTrue(ExportUtil.getDirctEntityKey("test_dtsbill").isEmpty());
    }
}
