/*
 * Extension handler that marks the selected procurement-list row as confirmed, copies every
 * supplier row of the form into that row's sub-entry and then refreshes the view.
 */
package kd.scm.pds.common.selecttool;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;

public class PdsConfirmByByPurlist implements IExtPluginHandler{

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        confirmByPurlist(context);
    }

    /**
     * @Description: 按采购清单确认供应商
     */
    public void confirmByPurlist(ExtPluginContext context) {
        DynamicObject currentRow = PdsCommonUtils.getEntryEntitySelectRow(context.getView(),"entryentity2");
        if(null == currentRow) return;
        currentRow.set("isselect", true);
        DynamicObjectCollection subRows = currentRow.getDynamicObjectCollection("subentryentity");
        // The sub-entry is emptied first, so repeating the confirmation rebuilds it instead of
        // appending duplicate supplier rows.
        subRows.removeAll(subRows);
        DynamicObjectCollection supRows = context.getView().getModel().getEntryEntity("entryentity");
        // count records how many supplier rows are copied; with no suppliers it is 0 and the
        // sub-entry stays empty.
        currentRow.set("count", supRows.size());
        for(DynamicObject supRow : supRows) {
            DynamicObject subRow = subRows.addNew();
            subRow.set("subisinvite", supRow.get("isinvite"));
            subRow.set("subsupplier", supRow.get("supplier"));
            subRow.set("sublinkman", supRow.get("linkman"));
            subRow.set("subphone", supRow.get("phone"));
            subRow.set("subentryentityturns", supRow.get("entryentityturns"));
            subRow.set("subnote", supRow.get("note"));
            subRow.set("submaindata", supRow.get("maindata"));
        }
        // updateView pushes the changed model values to the screen.
        context.getView().updateView();
    }


}
