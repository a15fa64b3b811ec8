package kd.scm.pds.common.noticetpl;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.scm.pds.common.noticetpl.context.PdsNoticeCustomDataContext;

/**
 * 通知模板补充数据接口：提供 "{key}" 占位符的值
 */
public interface IPdsNoticeCustomDataHandle extends Serializable {

    /**
     * Values for placeholders outside tables; null or empty for none.
     */
    Map<String, String> getCustomHeadData(PdsNoticeCustomDataContext dataContext);

    /**
     * One value map per table row to generate; null or empty to use the bill's entry rows.
     */
    List<Map<String, String>> getCustomTableData(PdsNoticeCustomDataContext dataContext);
}
