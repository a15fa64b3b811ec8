/*
 * Tests that updateContentTplKey prefixes each bare {field} placeholder with the entity key and $,
 * keeps placeholders that already hold a $, and returns text without placeholders unchanged.
 */
package kd.scm.pds.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PdsNoticeContentUtilTest {

    @Test
    void qualifyPlaceholdersWithEntityKey() {
        assertEquals("<p>{src_project$billno} {src_compx$note} {src_project$billno}</p>",
                PdsNoticeContentUtil.updateContentTplKey("<p>{billno} {src_compx$note} {billno}</p>", "src_project"));
        assertEquals("no tokens", PdsNoticeContentUtil.updateContentTplKey("no tokens", "src_project"));
    }
}
