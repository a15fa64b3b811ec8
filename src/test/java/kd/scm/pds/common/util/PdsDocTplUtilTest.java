/*
 * Tests how PdsDocTplUtil chooses a message template from pds_doctpl by business node or business
 * object, send type and letters type, and how isdefault, lastupdatetime and a purchase-org
 * restriction change the choice.
 */
package kd.scm.pds.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.JobTest;
import kd.scm.pds.common.message.PdsMessageContext;

class PdsDocTplUtilTest extends JobTest {

    /**
     * Every template is enabled with send type C020301 and letters type win; time sets
     * lastupdatetime in milliseconds, and a non-null org fills the purorg entry.
     */
    private static DynamicObject tpl(String number, String isDefault, DynamicObject node, long time, DynamicObject org) {
        DynamicObject tpl = newObj("pds_doctpl", "number", number, "isdefault", isDefault, "enable", "1", "biznode", node,
                "sendtype", save("pds_sendtype", "number", "C020301"), "letterstype", "win", "lastupdatetime", new Date(time));
        if (org != null) {
            tpl.getDynamicObjectCollection("purorg").addNew().set("fbasedataid", org);
        }
        SaveServiceHelper.save(new DynamicObject[] {tpl});
        return tpl;
    }

    @Test
    void chooseMessageTemplate() {
        DynamicObject node = save("pds_biznode", "number", "N1",
                "bizobject", entityObj("src_project"));
        DynamicObject org = save("bos_org");
        DynamicObject standard = tpl("T1", "1", node, 1000L, null);
        tpl("T0", "0", node, 5000L, null);
        // T1 wins over the newer T0 because only T1 is marked default.
        assertEquals(standard.getPkValue(), PdsDocTplUtil.getDocTpl("N1", "C020301").getPkValue());
        assertNull(PdsDocTplUtil.getDocTpl("N1", "C020302"));
        DynamicObject otherOrg = tpl("T2", "1", node, 3000L, save("bos_org"));
        // Of the two default templates, the later T2 is expected here even though its purorg names
        // a different org.
        assertEquals(otherOrg.getPkValue(), PdsDocTplUtil.getDocTplByBizobject("src_project", "C020301").getPkValue());

        PdsMessageContext ctx = new PdsMessageContext();
        ctx.setBillObj(newObj("src_message", "project", save("src_project", "org", org)));
        // With a message context whose project org is not in T2's purorg, the org-restricted T2 is
        // passed over for T1.
        assertEquals(standard.getPkValue(), PdsDocTplUtil.getDocTpl(ctx, "src_project", "C020301", "win").getPkValue());
        assertEquals(otherOrg.getPkValue(), PdsDocTplUtil.getDocTpl("src_project", "C020301", "win").getPkValue());
        // No template has letters type backup, so the lookup gives null.
        assertNull(PdsDocTplUtil.getDocTpl(ctx, "src_project", "C020301", "backup"));
    }
}
