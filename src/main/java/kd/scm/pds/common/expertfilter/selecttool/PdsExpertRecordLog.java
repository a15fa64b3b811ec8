package kd.scm.pds.common.expertfilter.selecttool;

import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.selecttool.PdsSupplierRecordLog;

/**
 * 功能描述：专家抽取工具，记录抽取轮次及查询条件
 *
 * Runs when the expert selection tool closes (context view = the tool). If at least one round
 * found experts, it saves one pds_expselectlog row: project, turns, number (the last round's
 * size), condition, description and one entry row per expert in the grid (expert, maindata,
 * isinvite, entryentityturns). With no round nothing is saved.
 */
public class PdsExpertRecordLog implements IExtPluginHandler {

    @Override
    public void process(ExtPluginContext pluginContext) {
        PdsSupplierRecordLog.saveSelectLog(pluginContext.getView(), "pds_expselectlog", "expert");
    }
}
