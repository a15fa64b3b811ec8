/*
 * Renders a notice template against a saved src_project bill and checks the resulting HTML. Head
 * placeholders are filled and escaped, and entry rows are repeated per row and filtered by a
 * pds_extfilter condition. A custom handler supplies one head value and a whole table, and a child
 * entity's field is resolved through its parentid. A blank template yields an empty string.
 */
package kd.scm.pds.common.noticetpl;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.JobTest;
import kd.scm.pds.common.noticetpl.context.PdsNoticeCustomDataContext;

class PdsNoticeContentStandTest extends JobTest {

    /**
     * Placeholders are written {entity$field}. A dotted field after an entry name, such as
     * entryentity.note, is filled once per row, since item5 and item7 both appear. {extra} has no
     * entity prefix because its value comes from the custom head data.
     */
    private static final String TPL = "<p>Project {src_project$billno} ({src_project$org.name}) {extra}</p>"
            + "<table><tr><th>Item</th><th>Qty</th></tr>"
            + "<tr><td>{src_project$entryentity.note}</td><td>{src_project$entryentity.qty}</td></tr></table>"
            + "<table><tr><th>Line</th></tr><tr><td>{src_project$lines.a}</td></tr></table>"
            + "<p>Part {src_compx$remark}</p>";

    /** Plays a caller's custom data: one head value and two rows for the "lines" table. */
    private static class CustomData implements IPdsNoticeCustomDataHandle {
        private static final long serialVersionUID = 1L;

        @Override
        public Map<String, String> getCustomHeadData(PdsNoticeCustomDataContext dataContext) {
            return Collections.singletonMap("extra", "E!");
        }

        @Override
        public List<Map<String, String>> getCustomTableData(PdsNoticeCustomDataContext dataContext) {
            // Only the lines table gets custom rows. For entryentity it returns null, and that
            // table is still filled from the bill's own rows. The two rows must come out in list
            // order, as the assertions below check.
            return "lines".equals(dataContext.getEntryKey()) ? Arrays.asList(Collections.singletonMap(
                    "src_project$lines.a", "L1"), Collections.singletonMap("src_project$lines.a", "L2")) : null;
        }
    }

    @Test
    void renderNoticeFromTemplate() {
        DynamicObject bill = newObj("src_project", "billno", "P-9", "org", save("bos_org", "name", "Org <A>"));
        for (String qty : new String[] {"1", "5", "7"}) {
            DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
            row.set("note", "item" + qty);
            row.set("qty", new BigDecimal(qty));
        }
        SaveServiceHelper.save(new DynamicObject[] {bill});
        // src_compx is linked only by parentid, which holds the bill's primary key as a string;
        // its remark fills {src_compx$remark}.
        save("src_compx", "parentid", String.valueOf(bill.getPkValue()), "remark", "R1");
        // Its number joins the template number T1 and the entity src_project. Its condition qty >
        // 1 removes the row with qty 1, so item1 must vanish while item5 and item7 stay.
        save("pds_extfilter", "number", "T1-src_project", "status", "C", "enable", "1",
                "filtercondition", "[{\"field\":\"entryentity.qty\",\"compare\":\">\",\"value\":1}]");
        PdsNoticeTplContext ctx = new PdsNoticeTplContext(save("pds_doctpl", "number", "T1", "content", TPL), bill);
        ctx.setCustomDataHandle(new CustomData());

        String html = PdsNoticeTplFactory.getPdsNoticePluginInstance(ctx).decorateContent(ctx);
        // Org <A> appears as Org &lt;A&gt;, so head values are HTML-escaped before they are
        // inserted.
        assertTrue(html.contains("Project P-9 (Org &lt;A&gt;) E!"), html);
        assertTrue(html.contains("<td>item5</td>") && html.contains("<td>item7</td>") && html.contains("<td>7</td>"), html);
        // No placeholder text may survive: every entryentity token has to be replaced or dropped
        // together with its row.
        assertFalse(html.contains("item1") || html.contains("entryentity"), html);
        assertTrue(html.contains("<td>L1</td>") && html.contains("<td>L2</td>") && !html.contains("lines.a"), html);
        assertTrue(html.indexOf("<td>L1</td>") < html.indexOf("<td>L2</td>"), html);
        assertTrue(html.contains("Part R1"), html);

        // A template of only whitespace renders to an empty string, not to a space.
        ctx.setContentTpl(" ");
        assertEquals("", PdsNoticeTplFactory.getPdsNoticePluginInstance(ctx).decorateContent(ctx));
    }
}
