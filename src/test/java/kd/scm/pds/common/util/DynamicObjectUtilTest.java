package kd.scm.pds.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.JobTest;

/** G3 A9: a bill with references and entry rows serialized to maps and back. */
class DynamicObjectUtilTest extends JobTest {

    @Test
    void a9_billRoundTripsThroughMaps() {
        DynamicObject cny = save("bd_currency", "number", "CNY", "name", "Yuan");
        DynamicObject q = newObj("tnd_quotebill", "billno", "Q1", "currency", cny);
        q.getDynamicObjectCollection("entryentity").addNew().set("srcbillno", "N-1");
        DynamicObject[] bills = {q};
        List<Map<String, Object>> maps = DynamicObjectUtil.serializeToMap(bills, q.getDynamicObjectType());
        assertTrue(!maps.get(0).containsKey("remark"), "default values are left out");
        DynamicObject back = DynamicObjectUtil.deserializeFromMap(maps, q.getDynamicObjectType()).get(0);
        assertEquals("Q1", back.getString("billno"));
        assertEquals("Yuan", back.getString("currency.name"));
        assertEquals("N-1", back.getDynamicObjectCollection("entryentity").get(0).getString("srcbillno"));
        assertEquals("Q1", DynamicObjectUtil.serializeToListMap(bills).get(0).get("billno"));
    }
}
