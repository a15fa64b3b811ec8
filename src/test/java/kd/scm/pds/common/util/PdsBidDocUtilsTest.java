/*
 * Tests PdsBidDocUtils on a pds_docview form opened under a src_scoreassist parent. It covers
 * choosing the pds_docfilter that belongs to the parent's entity, reading that filter's allowed
 * document types, and deriving base types from the views' basetype custom parameter. The open
 * helper sets basetype only when a value is given, so passing null exercises the path where the
 * parameter is absent.
 */
package kd.scm.pds.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.scm.pds.common.JobTest;
import standin.form.FormView;
import standin.form.Forms;

class PdsBidDocUtilsTest extends JobTest {

    private static FormView open(String formId, FormView parent, Object baseType) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        if (baseType != null) {
            p.setCustomParam("basetype", baseType);
        }
        // Passing a parent links the new view to it, and the base-type lookups depend on that
        // link.
        return Forms.open(p, parent);
    }

    @Test
    void docFilterSchemeAndBaseType() {
        FormView parent = open("src_scoreassist", null, null);
        FormView view = open("pds_docview", parent, Arrays.asList("1", "3"));
        DynamicObject project = save("src_project");
        // Before any pds_docfilter is saved, no filter is found and the result is null.
        assertNull(PdsBidDocUtils.getDocFilterObj(view, project));
        DynamicObject scoreAssist = entityObj("src_scoreassist");
        // Of the four filters, only D2 has status "C", enable "1" and the src_scoreassist entity.
        // D1 is disabled, D3 has status "A" and D4 points at tnd_quotebill, so D2 is the one
        // expected.
        save("pds_docfilter", "number", "D2", "status", "C", "enable", "1", "matchfield", 1, "packfiletype", ",1,2,",
                "bizobject", scoreAssist);
        save("pds_docfilter", "number", "D1", "status", "C", "enable", "0", "matchfield", 2, "bizobject", scoreAssist);
        save("pds_docfilter", "number", "D3", "status", "A", "enable", "1", "matchfield", 3, "bizobject", scoreAssist);
        save("pds_docfilter", "number", "D4", "status", "C", "enable", "1", "matchfield", 4,
                "bizobject", entityObj("tnd_quotebill"));
        DynamicObject filter = PdsBidDocUtils.getDocFilterObj(view, project);
        assertEquals("D2", filter.getString("number"));
        // packfiletype ",1,2," yields exactly {"1","2"}, so the empty pieces at the ends are
        // dropped. A null filter gives null, not an empty set.
        assertEquals(new HashSet<>(Arrays.asList("1", "2")), PdsBidDocUtils.getAllowDocTypeSet(filter));
        assertNull(PdsBidDocUtils.getAllowDocTypeSet(null));

        // The expected results are: "9" for a view whose basetype list is ["1","3"], "6" for a
        // view with no basetype under the src_scoreassist parent, and "4" under a parent whose own
        // basetype is "4".
        assertEquals("9", PdsBidDocUtils.getBaseTypeForFilter(view));
        assertEquals("6", PdsBidDocUtils.getBaseTypeForFilter(open("pds_docview", parent, null)));
        assertEquals("4", PdsBidDocUtils.getBaseTypeForFilter(open("pds_docview", open("x", null, "4"), null)));
        assertEquals(new HashSet<>(Arrays.asList("1", "2", "3", "6")), PdsBidDocUtils.getBaseTypeSet(parent));
    }
}
