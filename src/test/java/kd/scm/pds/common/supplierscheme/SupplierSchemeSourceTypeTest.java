package kd.scm.pds.common.supplierscheme;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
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
        SupplierSchemeContext ctx = new SupplierSchemeContext();
        ctx.setProjectObj(v.getModel().getDataEntity().getDynamicObject("project"));
        assertEquals("寻源方式为：Bidding", new SupplierSchemeSourceType().getQFilter(ctx).get("description").toString());
        // no source type on the project: no condition
        ctx.setProjectObj(newObj("src_project"));
        assertNull(new SupplierSchemeSourceType().getQFilter(ctx));
    }
}
