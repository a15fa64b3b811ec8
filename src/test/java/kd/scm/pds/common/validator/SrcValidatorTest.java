/*
 * Runs the configurable validators. A pds_validatorconfig record names a validator class for an
 * entity and operation, optionally scoped by source types and flows, and its failure text plus the
 * record's remark stop the operation. config saves such a record for test_opbill with
 * BillnoValidator and any scope fields. The tests then drive it through a real submit, through
 * SrcCommonValidatorHelper directly, through the must-input validator, and by loading a validator
 * class from a component configuration id.
 */
package kd.scm.pds.common.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.JobTest;

/** Configured validators (pds_validatorconfig), their scope filters and the must-input check. */
class SrcValidatorTest extends JobTest {

    /** A configured validator of another module: the bill needs a number. */
    public static class BillnoValidator implements ISrcValidator {
        private static final long serialVersionUID = 1L;

        @Override
        public void validate(SrcValidatorData data) {
            // trim makes a blank number, such as the single space used in the submit test, count
            // as missing.
            if (data.getBillObj().getString("billno").trim().isEmpty()) {
                getUnSuccedResult(data, "No number.");
            }
        }
    }

    /**
     * fieldValues come in name/value pairs, and each pair adds one base-data row to the named
     * multi-valued field; an odd count would index past the end.
     */
    DynamicObject config(String operation, Object... fieldValues) {
        DynamicObject c = newObj("pds_validatorconfig", "bizobject", entityObj("test_opbill"),
                "operation", operation, "pluginname", BillnoValidator.class.getName(), "remark", "Fill the number first.",
                "order", 1, "status", "C", "enable", "1");
        for (int i = 0; i < fieldValues.length; i += 2) {
            c.getDynamicObjectCollection((String) fieldValues[i]).addNew().set("fbasedataid", fieldValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {c});
        return c;
    }

    @Test
    void configuredValidatorStopsTheSubmitUntilTheBillIsRight() {
        config("submit");
        DynamicObject bill = save("test_opbill", "billno", " ", "billstatus", "A");
        OperationResult result = OperationServiceHelper.executeOperate("submit", "test_opbill", new DynamicObject[] {bill},
                OperateOption.create());
        assertFalse(result.isSuccess());
        // The message is the validator's own text followed by the config's remark, each ending in
        // a newline. The bill stays in status A because the submit is stopped.
        assertEquals("No number.\nFill the number first.\n", result.getAllErrorOrValidateInfo().get(0).getMessage());
        assertEquals("A", BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "test_opbill").getString("billstatus"));

        bill.set("billno", "B-1");
        assertTrue(OperationServiceHelper.executeOperate("submit", "test_opbill", new DynamicObject[] {bill},
                OperateOption.create()).isSuccess());
        assertEquals("B", BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "test_opbill").getString("billstatus"));
    }

    @Test
    void configsApplyOnlyToTheirSourceTypesAndNotToExcludedFlows() {
        DynamicObject typeA = save("pds_extdata", "number", "T-A");
        DynamicObject typeB = save("pds_extdata", "number", "T-B");
        DynamicObject flow = save("pds_flowconfig", "number", "F-1");
        config("submit", "sourcetype", typeA);
        DynamicObject bill = newObj("test_opbill", "billno", "", "sourcetype", typeB);
        // The config is limited to type T-A, so a T-B bill gets null (no config applied), while a
        // T-A bill gets the failure text.
        assertNull(SrcCommonValidatorHelper.validate(bill, "test_opbill", "submit", null));
        bill.set("sourcetype", typeA);
        assertEquals("No number.\nFill the number first.\n", SrcCommonValidatorHelper.validate(bill, "test_opbill", "submit", null));
        config("audit", "srctype2", flow);
        bill.set("srctype", flow);
        // srctype2 lists flows the config must skip, so a bill on that flow is not checked on
        // audit.
        assertNull(SrcCommonValidatorHelper.validate(bill, "test_opbill", "audit", null));
        config("close", "srctype", save("pds_flowconfig", "number", "F-2"));
        // srctype names the flows a config applies to: F-2 does not match this bill, but the next
        // config, with F-1, does.
        assertNull(SrcCommonValidatorHelper.validate(bill, "test_opbill", "close", null));
        config("close", "srctype", flow);
        assertEquals("No number.\nFill the number first.\n", SrcCommonValidatorHelper.validate(bill, "test_opbill", "close", null));
        bill.set("billno", "B-1");
        // A config that applies and passes yields an empty string, whereas null means no config
        // applied.
        assertEquals("", SrcCommonValidatorHelper.validate(bill, "test_opbill", "submit", null));
    }

    @Test
    void mustInputReportsEveryEmptyHeaderFieldAndEntryRow() {
        // A blank plugin name gives the built-in must-input validator.
        DynamicObject compConfig = save("pds_compconfig", "validatorplugin", " ");
        ISrcValidator validator = PdsMustInputValidatorFactory.getService(compConfig.getPkValue());
        DynamicObject bill = newObj("test_opbill", "billno", "");
        bill.getDynamicObjectCollection("entryentity").addNew().set("qty", new BigDecimal(2));
        bill.getDynamicObjectCollection("entryentity").addNew().set("qty", BigDecimal.ZERO);
        PdsMustInputValidatorData data = new PdsMustInputValidatorData();
        data.setBillObj(bill);
        data.getMustInputProMap().put("billno", "Number");
        data.getMustInputProMap().put("entryentity.qty", "Quantity");
        validator.validate(data);
        assertFalse(data.isSucced());
        // A zero quantity counts as empty, and entry rows are reported by their 1-based position,
        // so only row 2 is named.
        assertEquals("Number不能为空。。\r\n第2行Quantity不能为空。。\r\n", data.getMessage());

        bill.set("billno", "B-1");
        bill.getDynamicObjectCollection("entryentity").remove(1);
        // The same data object is validated again after the number is set and row 2 removed, and
        // the earlier failure does not carry over.
        validator.validate(data);
        assertTrue(data.isSucced());
    }

    @Test
    void aConfiguredValidatorThatCannotLoadIsABizError() {
        DynamicObject compConfig = save("pds_compconfig", "validatorplugin", "kd.scm.pds.NoSuchValidator");
        // An unloadable class name surfaces as KDBizException, while a config saved with id 77 and
        // a real class yields an instance of that class.
        assertThrows(KDBizException.class, () -> PdsMustInputValidatorFactory.getService(compConfig.getPkValue()));
        save("pds_compconfig", "id", 77L, "validatorplugin", BillnoValidator.class.getName());
        assertTrue(PdsMustInputValidatorFactory.getService(77L) instanceof BillnoValidator);
    }
}
