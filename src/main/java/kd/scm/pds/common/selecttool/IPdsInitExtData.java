package kd.scm.pds.common.selecttool;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 功能描述：寻源选供应商，扩展数据
 *
 * Looked up by PdsSelectUtils under this interface's simple name and kept on the context.
 */
public interface IPdsInitExtData<T> extends Serializable {

    /**
     * 临时供应商的金额上限
     */
    BigDecimal getLimitAmount(T context);

    /**
     * 供货国家ID
     */
    long getSupplyCountryID(T context);

    /**
     * 变卖品类编码
     */
    String getSellCategoryNumber(T context);
}
