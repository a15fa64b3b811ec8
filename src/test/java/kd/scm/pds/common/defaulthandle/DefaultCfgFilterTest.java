/*
 * Checks the scheme filters that choose default-value configurations (pds_defaultconfig) from the
 * sourcing data of a bill's project. Each filter gets the bill through an ExtFilterContext and
 * returns a map holding a "description" text and a "qfilter", which the test runs against the
 * saved configs. When the project has no value to filter on, the optional filters return null
 * rather than a map, while the mandatory source-type filter still returns a filter.
 */
package kd.scm.pds.common.defaulthandle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.JobTest;
import kd.scm.pds.common.archive.schemefilter.IFileSchemeFilter;
import kd.scm.pds.common.extfilter.ExtFilterContext;

/** The scheme filters that pick default-value configurations by the bill's project. */
class DefaultCfgFilterTest extends JobTest {

    /**
     * The multi-select sourcetype entry stores each type's id under fbasedataid; a config with no
     * types saved is one that applies to any sourcing type.
     */
    private static String config(String number, DynamicObject sourceClass, DynamicObject... sourceTypes) {
        DynamicObject cfg = newObj("pds_defaultconfig", "number", number, "sourceclass", sourceClass);
        for (DynamicObject type : sourceTypes) {
            cfg.getDynamicObjectCollection("sourcetype").addNew().set("fbasedataid", type.getPkValue());
        }
        SaveServiceHelper.save(new DynamicObject[] {cfg});
        return number;
    }

    /**
     * The bill goes in as the project object; for a negotiation bill the filter reaches the
     * project through its project field.
     */
    private static Map<String, Object> filter(IFileSchemeFilter plugin, DynamicObject bill) {
        ExtFilterContext ctx = new ExtFilterContext();
        ctx.setProjectObj(bill);
        return plugin.getQFilter(ctx);
    }

    /**
     * Runs the "qfilter" entry of the filter's result against pds_defaultconfig and collects
     * config numbers; the map must not be null.
     */
    private static Set<String> matching(Map<String, Object> filter) {
        return QueryServiceHelper.query("pds_defaultconfig", "number", new QFilter[] {(QFilter) filter.get("qfilter")})
                .stream().map(r -> r.getString("number")).collect(Collectors.toSet());
    }

    @Test
    void configsMatchTheProjectSourcingTypeOrLeaveItEmpty() {
        DynamicObject open = save("pds_extdata", "number", "ST1", "name", "Open tender");
        DynamicObject invite = save("pds_extdata", "number", "ST2", "name", "Invitation");
        DynamicObject tenderClass = save("pds_extdata", "number", "SC1", "name", "Tender");
        config("OPEN", null, open);
        config("ANY", null);
        config("INVITE", null, invite);
        config("CLASS", tenderClass, open, invite);
        // The project's sourcing type is open tender and its class is tenderClass.
        DynamicObject project = save("src_project", "billno", "P1", "sourcetype", open, "sourceclass", tenderClass);
        DynamicObject negotiation = save("src_negotiatebill", "billno", "N1", "project", project);

        Map<String, Object> byType = filter(new DefaultCfgFilterBySourceType(), negotiation);
        assertEquals("寻源方式为：Open tender", byType.get("description").toString());
        // Matches configs listing open tender (OPEN, CLASS) plus the untyped ANY; INVITE only
        // lists the invitation type and is left out.
        assertEquals(new HashSet<>(Arrays.asList("OPEN", "ANY", "CLASS")), matching(byType));
        Map<String, Object> byClass = filter(new DefaultCfgFilterBySourceClass(), project);
        assertEquals("寻源方式类型为：Tender", byClass.get("description").toString());
        // No config sets a different class, so by class all four match: three with no class and
        // CLASS whose class equals the project's.
        assertEquals(new HashSet<>(Arrays.asList("OPEN", "ANY", "INVITE", "CLASS")), matching(byClass));

        // without a sourcing type only the optional filter steps aside; the mandatory one keeps the untyped configs
        DynamicObject untyped = save("src_project", "billno", "P2");
        assertNull(filter(new DefaultCfgFilterBySourceType(), untyped));
        assertNull(filter(new DefaultCfgFilterBySourceClass(), untyped));
        // The mandatory variant still filters and then keeps only configs with no sourcing type,
        // which is ANY alone.
        assertEquals(new HashSet<>(Arrays.asList("ANY")), matching(filter(new DefaultCfgFilterBySourceTypeMust(), untyped)));
        assertNull(filter(new DefaultCfgFilterBySourceFlow(), untyped));
        // With nothing set in the context there is no project to read, and the result is null.
        assertNull(new DefaultCfgFilterBySourceFlow().getQFilter(new ExtFilterContext()));
    }
}
