/*
 * Responds to a row choice in entryentity2 of the supplier-selection form. It queries the original
 * purchase list of the form's project, narrows it to the chosen package or purchase list according
 * to the form's invitetype, and writes the distinct purchase lists, categories and organisations
 * to multi-value fields. process runs this and then clears entryentity, so suppliers selected
 * earlier are dropped even when no row is selected.
 */
package kd.scm.pds.common.selecttool;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsPurlistUtils;

/**
 * 供应商选择页面，选择需求清单，初始化其余带出字段
 */
public class PdsInitModelByPurlist implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {

        initCategoryAndOrg(context);
        //清空已经选择的供应商选择
        context.getView().getModel().deleteEntryData("entryentity");
    }

    /**
     * 初始化需求清单、采购组织和采购品类
     * 
     * @param context
     *            上下文
      
    */
    public void initCategoryAndOrg(ExtPluginContext context) {
        DynamicObject currentRow = PdsCommonUtils.getEntryEntitySelectRow(context.getView(), "entryentity2");
        // With no selected row nothing is queried or written, although process still clears
        // entryentity afterwards.
        if (null == currentRow) {
            return;
        }
        IDataModel model = context.getView().getModel();
        // 构建原始清单查询条件
        QFilter qfilter = PdsPurlistUtils.getOriginalPurlistQFilter(model.getDataEntity().getLong("project.id"));
        // 如果是合包,则只能选择包下的清单，如果是原始清单,则只能选择当前清单
        String inviteType = model.getDataEntity().getString("invitetype");
        // Any invitetype other than "2" or "3" keeps the project's whole original list.
        if ("2".equals(inviteType)) {
            qfilter.and("package", "=", currentRow.getLong("packageid.id"));
        } else if ("3".equals(inviteType)) {
            qfilter.and("purlist", "=", currentRow.getLong("purlistid.id"));
        }

        DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistf7",
                                                                "purlist.id,category.id,org.id",
                                                                qfilter.toArray());
        // 设置采购清单
        List<Long> purlistList = rows.stream().map(e -> e.getLong("purlist.id")).distinct().collect(Collectors.toList());
        model.setValue("purlist", purlistList.toArray(new Object[purlistList.size()]));

        // 设置采购品类
        List<Long> categoryList = rows.stream().map(e -> e.getLong("category.id")).distinct().collect(Collectors.toList());
        model.setValue("category", categoryList.toArray(new Object[categoryList.size()]));

        // 设置采购组织
        List<Long> purorgList = rows.stream().map(e -> e.getLong("org.id")).distinct().collect(Collectors.toList());
        model.setValue("purorg", purorgList.toArray(new Object[purorgList.size()]));

    }
}
