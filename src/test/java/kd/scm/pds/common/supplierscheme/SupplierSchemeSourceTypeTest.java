package kd.scm.pds.common.supplierscheme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.JobTest;
import standin.form.FormView;
import standin.form.Forms;

/** J22: SupplierSchemeUtils loads SupplierSchemeSourceType to keep the schemes of the project's source type. */
class SupplierSchemeSourceTypeTest extends JobTest {

    private static long scheme(String status, DynamicObject... sourceTypes) {
        DynamicObject s = newObj("src_supplierscheme", "number", "S", "status", status, "enable", "1");
        for (DynamicObject t : sourceTypes) {
            s.getDynamicObjectCollection("sourcetype").addNew().set("fbasedataid", t);
        }
        SaveServiceHelper.save(new DynamicObject[] {s});
        return (Long) s.getPkValue();
    }

    @Test
    void j22_schemesOfTheProjectsSourceTypeOrOfAll() {
        DynamicObject bidding = save("pds_extdata", "number", "ST1", "name", "Bidding");
        DynamicObject inquiry = save("pds_extdata", "number", "ST2", "name", "Inquiry");
        long any = scheme("C");
        long both = scheme("C", bidding, inquiry);
        scheme("C", inquiry);
        scheme("A", bidding);
        FormView v = Forms.open("tnd_quotebill");
        v.getModel().setValue("project", save("src_project", "sourcetype", bidding).getPkValue());
        assertEquals(new HashSet<>(Arrays.asList(any, both)), QueryServiceHelper
                .query("src_supplierscheme", "id", SupplierSchemeUtils.getSchemeFilter(v).toArray()).stream()
                .map(r -> r.getLong("id")).collect(Collectors.toSet()));
    }

    @Test
    void j22_conditionNamesTheSourceType() {
        SupplierSchemeContext ctx = new SupplierSchemeContext();
        assertNull(new SupplierSchemeSourceType().getQFilter(ctx));
        ctx.setProjectObj(newObj("src_project"));
        assertNull(new SupplierSchemeSourceType().getQFilter(ctx));
        ctx.setProjectObj(newObj("src_project", "sourcetype", save("pds_extdata", "number", "ST1", "name", "Bidding")));
        Map<String, Object> map = new SupplierSchemeSourceType().getQFilter(ctx);
        assertEquals("寻源方式为：Bidding", map.get("description").toString());
    }
}
