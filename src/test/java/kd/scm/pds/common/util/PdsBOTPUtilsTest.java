/*
 * Tests PdsBOTPUtils converting src_decision bills into src_contract bills along four paths: a
 * whole-bill push that saves the target and returns a result map, a push of selected rows that
 * passes unsaved targets to a callback, the step-by-step path driven by an ExtPluginContext, and
 * reading upstream ids from link rows. The context path must call initPushArgs, then
 * doConvertService, then saveTargetObjs, because each step reads what the one before left in the
 * context. That path reports failure through isSucced and the message builder, while the row push
 * throws KDBizException for an unsaved source.
 */
package kd.scm.pds.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.JobTest;
import kd.scm.pds.common.extplugin.ExtPluginContext;

class PdsBOTPUtilsTest extends JobTest {

    private static DynamicObject sourceWithRows() {
        // The source is built with newObj and saved only after its rows are added, so both rows
        // are stored together with the head.
        DynamicObject src = newObj("src_decision", "billno", "D-1", "remark", "r");
        src.getDynamicObjectCollection("entryentity").addNew().set("qty", new BigDecimal("2"));
        // The two rows hold quantities 2 and 5, so a later check on qty shows which row was
        // pushed.
        src.getDynamicObjectCollection("entryentity").addNew().set("qty", new BigDecimal("5"));
        SaveServiceHelper.save(new DynamicObject[] {src});
        return src;
    }

    @Test
    void pushWholeBillAndSave() {
        DynamicObject src = sourceWithRows();
        Map<String, Object> result = PdsBOTPUtils.pushBill("src_decision", "src_contract", src,
                Collections.singletonMap("remark", "set"));
        assertEquals(true, result.get("succed"));
        DynamicObject target = BusinessDataServiceHelper.loadSingle(result.get("billid"), "src_contract");
        assertEquals("D-1", target.getString("billno"));
        assertEquals("set", target.getString("remark"));
        assertEquals(0, target.getInt("isallowoperate"));
        assertEquals(2, target.getDynamicObjectCollection("entryentity").size());
    }

    @Test
    void pushOfMissingSourceReportsFailure() {
        Map<String, Object> result = PdsBOTPUtils.pushBill("src_decision", "src_contract",
                newObj("src_decision", "id", 77L), null);
        assertEquals(false, result.get("succed"));
        assertEquals(0, result.get("billid"));
        assertTrue(result.get("message").toString().contains("77"));
    }

    @Test
    void pushSelectedRowsToCallback() {
        DynamicObject src = sourceWithRows();
        Object secondRow = src.getDynamicObjectCollection("entryentity").get(1).getPkValue();
        List<DynamicObject> got = new ArrayList<>();
        PdsBOTPUtils.pushBill("src_decision", "src_contract", src.getPkValue(), Collections.singletonList(secondRow),
                "entryentity", got::addAll);
        assertEquals(1, got.size());
        assertEquals(0, new BigDecimal("5").compareTo(got.get(0).getDynamicObjectCollection("entryentity").get(0)
                .getBigDecimal("qty")));
        assertEquals(0, got.get(0).getLong("id"));
        // Id 78 has no stored bill, so this overload throws rather than returning a failure map.
        assertThrows(KDBizException.class, () -> PdsBOTPUtils.pushBill("src_decision", "src_contract", 78L,
                Collections.singletonList(1L), "entryentity", got::addAll));
    }

    @Test
    void contextPushStepsForExtPlugins() {
        DynamicObject src = sourceWithRows();
        ExtPluginContext ctx = new ExtPluginContext();
        ctx.setSourceBill("src_decision");
        ctx.setTargetBill("src_contract");
        ctx.setSourceObjs(Arrays.asList(src));
        PdsBOTPUtils.initPushArgs(ctx);
        // No botp_convertrule is saved yet, so the rule id stays null and a message mentioning
        // BOTP is appended.
        assertNull(ctx.getPushArgs().getRuleId());
        assertTrue(ctx.getMessage().toString().contains("BOTP"));
        DynamicObject rule = save("botp_convertrule", "source", "src_decision", "target", "src_contract", "name", "r1");
        // The message is reset so the assertions that follow see only text added by the second
        // run.
        ctx.setMessage(new StringBuilder());
        PdsBOTPUtils.initPushArgs(ctx);
        assertEquals(rule.getString("id"), ctx.getPushArgs().getRuleId());
        PdsBOTPUtils.doConvertService(ctx);
        PdsBOTPUtils.saveTargetObjs(ctx);
        assertTrue(ctx.isSucced());
        // Exactly one src_contract is stored, the one produced by this context.
        assertEquals(1, BusinessDataServiceHelper.load("src_contract", "billno", null).length);
        // The same context is reused with an unsaved source, id 79. Conversion then fails and the
        // message names that id.
        ctx.setSourceObjs(Arrays.asList(newObj("src_decision", "id", 79L)));
        PdsBOTPUtils.initPushArgs(ctx);
        PdsBOTPUtils.doConvertService(ctx);
        assertFalse(ctx.isSucced());
        assertTrue(ctx.getMessage().toString().contains("79"));
    }

    @Test
    void upstreamIdsFromLinks() {
        DynamicObject target = newObj("src_contract");
        target.getDynamicObjectCollection("billhead_lk").addNew().set("billhead_lk_sbillid", 5L);
        target.getDynamicObjectCollection("billhead_lk").addNew().set("billhead_lk_sbillid", 5L);
        target.getDynamicObjectCollection("billhead_lk").addNew().set("billhead_lk_sbillid", 6L);
        // Duplicate link ids collapse into one set entry. A target with no link rows gives an
        // empty set, not null.
        assertEquals(new HashSet<>(Arrays.asList(5L, 6L)), PdsBOTPUtils.getSrcEntryIdsByBotpLink(target));
        assertTrue(PdsBOTPUtils.getSrcEntryIdsByBotpLink(newObj("src_contract")).isEmpty());
    }
}
