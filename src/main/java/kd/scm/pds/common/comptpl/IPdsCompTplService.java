/*
 * Callback contract in which each hook receives the same PdsCompTplContext, covering parameter
 * setup, operations, data binding, property changes and closing.
 */
package kd.scm.pds.common.comptpl;

public interface IPdsCompTplService {
    void initParam(PdsCompTplContext context);

    void beforeDoOperation(PdsCompTplContext context);

    void afterDoOperation(PdsCompTplContext context);

    void beforeBindData(PdsCompTplContext context);

    void afterBindData(PdsCompTplContext context);

    void propertyChanged(PdsCompTplContext context);

    void beforeClose(PdsCompTplContext context);
}
