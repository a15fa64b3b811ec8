package kd.scm.pds.common.selecttool;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 功能描述：供应商抽取工具，记录抽取轮次及查询条件
 *
 * Runs when the supplier selection tool closes (context view = the tool). If at least one round
 * found suppliers, it saves one pds_supselectlog row: project, turns, number (the last round's
 * size), condition, description and one entry row per supplier in the grid (supplier, maindata,
 * isinvite, entryentityturns). With no round nothing is saved.
 */
public class PdsSupplierRecordLog implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext pluginContext) {
        saveSelectLog(pluginContext.getView(), "pds_supselectlog", "supplier");
    }

    /**
     * Saves the log row of a selection tool (the supplier tool here, the expert tool in
     * PdsExpertRecordLog) as logEntity; dataField is the grid's selected base data field.
     */
    public static void saveSelectLog(IFormView view, String logEntity, String dataField) {
        IDataModel model = view.getModel();
        DynamicObject toolObj = model.getDataEntity(true);
        if (toolObj.getInt("turns") == 0) {
            return;
        }
        DynamicObject logObj = BusinessDataServiceHelper.newDynamicObject(logEntity);
        logObj.set("project", toolObj.get("project"));
        logObj.set("turns", toolObj.getInt("turns"));
        logObj.set("number", toolObj.getInt("number"));
        logObj.set("condition", PdsCommonUtils.object2String(model.getValue("condition"), ""));
        logObj.set("description", PdsCommonUtils.object2String(model.getValue("description"), ""));

        DynamicObjectCollection logRows = logObj.getDynamicObjectCollection("entryentity");
        for (DynamicObject row : toolObj.getDynamicObjectCollection("entryentity")) {
            DynamicObject logRow = logRows.addNew();
            logRow.set(dataField, row.get(dataField));
            logRow.set("maindata", row.get("maindata"));
            logRow.set("isinvite", row.getBoolean("isinvite"));
            logRow.set("entryentityturns", row.getInt("entryentityturns"));
        }
        SaveServiceHelper.save(new DynamicObject[] {logObj});
    }
}
