/*
 * Provides extra supplier-selection settings from SRM extension data records, reading each value
 * from the record's name field and falling back when no record is found.
 */
package kd.scm.pds.common.selecttool;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

public class PdsInitExtData implements IPdsInitExtData<SupplierContext> {

    @Override
    public BigDecimal getLimitAmount(SupplierContext context) {
        String chassistype = context.getProjectObj().getString("chassistype.number");
        String number = null;
        // A fixed record number is used only when the project's chassis type number is blank; the
        // record name is parsed as a decimal, and a missing record yields zero.
        if (StringUtils.isBlank(chassistype)) {
            number = "C022001";
        }
        DynamicObject extData = PdsCommonUtils.getSrmExtData(number);
        return extData == null ? BigDecimal.ZERO : new BigDecimal(extData.getString("name"));
    }

    @Override
    public long getSupplyCountryID(SupplierContext context) {
        DynamicObject extData = PdsCommonUtils.getSrmExtData("C022002");
        return extData == null ? 0L : Long.parseLong(extData.getString("name"));
    }

    @Override
    public String getSellCategoryNumber(SupplierContext context) {
        DynamicObject extData = PdsCommonUtils.getSrmExtData("C022005");
        return extData == null ? null : extData.getString("name");
    }

}
