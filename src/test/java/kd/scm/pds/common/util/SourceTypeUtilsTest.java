/*
 * Source types are pds_extdata rows under a pds_extdatagroup, and the test looks them up by
 * primary key or by number. getAllSourceTypeKey collects the operate keys of the enabled types in
 * group C0104 only, so a disabled type and a type in another group are both left out.
 */
package kd.scm.pds.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.JobTest;

class SourceTypeUtilsTest extends JobTest {

    @Test
    void sourceTypesAndTheirOperationKeys() {
        DynamicObject group = save("pds_extdatagroup", "number", "C0104");
        DynamicObject other = save("pds_extdatagroup", "number", "C0105");
        DynamicObject bid = save("pds_extdata", "number", "C010401", "name", "Bidding", "group", group,
                "enable", "1", "operatekey", "bid");
        save("pds_extdata", "number", "C010402", "group", group, "enable", "1", "operatekey", "inquiry");
        save("pds_extdata", "number", "C010403", "group", group, "enable", "0", "operatekey", "auction");
        // Enabled, but group C0105 keeps other out of the key set.
        save("pds_extdata", "number", "C010501", "group", other, "enable", "1", "operatekey", "other");
        assertEquals("Bidding", SourceTypeUtils.getSourceTypeObj((Long) bid.getPkValue()).getString("name"));
        assertEquals("bid", SourceTypeUtils.getSourceTypeObj("C010401").getString("operatekey"));
        // An unknown number gives null rather than an empty record.
        assertNull(SourceTypeUtils.getSourceTypeObj("none"));
        assertEquals(new HashSet<>(Arrays.asList("bid", "inquiry")), SourceTypeUtils.getAllSourceTypeKey());
    }
}
