/*
 * Checks the line-based export of a flow config. flowWithNodes saves a flow whose two main-flow
 * rows share node N1 and whose sub flow holds N2. lines reads an exported url back from the
 * temp-file cache as UTF-8 text, one line per record. ImportUtilTest reuses flowWithNodes and this
 * export output.
 */
package kd.scm.pds.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.JobTest;

class ExportUtilTest extends JobTest {

    /** A flow config whose two main-flow rows use the same node, and a second node in the sub flow. */
    static DynamicObject flowWithNodes() {
        DynamicObject node = save("pds_biznode", "number", "N1", "name", "Node 1");
        // The creator is a freshly saved bos_user row, so the flow refers to a stored user.
        DynamicObject flow = newObj("pds_flowconfig", "number", "F1", "name", "Flow", "creator", save("bos_user"));
        flow.getDynamicObjectCollection("entrymainflow").addNew().set("biznode", node);
        flow.getDynamicObjectCollection("entrymainflow").addNew().set("biznode", node);
        flow.getDynamicObjectCollection("entrysubflow").addNew().set("subbiznode", save("pds_biznode", "number", "N2"));
        SaveServiceHelper.save(new DynamicObject[] {flow});
        return flow;
    }

    /**
     * Reads the whole stream into a list and closes it before returning.
     */
    static List<String> lines(String url) throws Exception {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url), StandardCharsets.UTF_8))) {
            return in.lines().collect(Collectors.toList());
        }
    }

    @Test
    void exportWithReferencedRecords() throws Exception {
        DynamicObject flow = flowWithNodes();
        String url = ExportUtil.export(flow, true);
        assertTrue(url.contains("tempfile/download.do?configKey"));
        List<String> lines = lines(url);
        // With references included, three node-referencing rows plus the flow give only three
        // lines, so not every row reference becomes its own line; the first is a referenced
        // pds_biznode and the flow comes last.
        assertEquals(3, lines.size());
        assertTrue(lines.get(0).contains("\"entityName\":\"pds_biznode\"") && lines.get(0).contains("\"isRef\":true"));
        assertTrue(lines.get(2).startsWith("{\"entityName\":\"pds_flowconfig\""));
        // The flow's line carries the @PDS@ marker together with its own number F1.
        assertTrue(lines.get(2).contains("@PDS@") && lines.get(2).contains("F1"));
        // Without references, only the flow's own line is written.
        assertEquals(1, lines(ExportUtil.export(flow, false)).size());
    }
}
