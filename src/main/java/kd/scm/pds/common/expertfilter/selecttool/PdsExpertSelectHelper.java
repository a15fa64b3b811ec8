/*
 * Drives the expert drawing form. On creation it sets up the model and context, builds the expert
 * filter, draws a random subset of matching ids and lists them in entryentity with a round number.
 * Toolbar operations confirm the selection back to the parent, redraw, open the expert library or
 * the draw log, or exit, asking for confirmation once any round has been drawn. Each operation
 * builds a fresh ExpertContext, while the round count, last draw size, condition text and isadd
 * flag live on the form model and carry state between draws. Closing the form runs the
 * PdsExpertRecordLog extension plugin.
 */
package kd.scm.pds.common.expertfilter.selecttool;

import java.util.EventObject;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.expertfilter.expertfilter.ExpertFilterUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.RandomUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 功能描述：专家抽取工具
 *
 */
public class PdsExpertSelectHelper extends AbstractListPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {

        // initModel must run before initContext, because initContext reads purorg, expertcount and
        // the dates that initModel has just filled.
        super.afterCreateNewData(e);

        //隐藏查询条件
        PdsExpertSelectUtils.setQueryConditionVisible(getView(), false);

        //上下文
        ExpertContext context = getExpertContext();

        //数据模型初始化
        PdsExpertSelectUtils.initModel(context);

        //上下文初始化
        PdsExpertSelectUtils.initContext(context);

        //是否自动查询并抽取
        if (ExpertFilterUtils.isAutoQueryAndShow(context)) {
            // When auto query is off, the filter is still built and ids are drawn into the
            // context, but nothing is written to the entry or the condition fields.
            queryAndShowExpert(context, true);

        } else {
            queryAndShowExpert(context, false);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {

        super.beforeDoOperation(evt);
        String opKey = ((AbstractOperate) evt.getSource()).getOperateKey();

        ExpertContext context = null;
        QFilter qfilters = null;
        String entityName = null;

        switch (opKey) {
            //返回选中的专家
            case "confirm":
                context = getExpertContext();
                PdsExpertSelectUtils.returnData(context);
                // The operation is cancelled when no expert was ticked, so the page is not closed.
                evt.setCancel(!context.isSucced());
                break;
            //刷新
            case "refresh":
                //隐藏查询条件
                PdsExpertSelectUtils.setQueryConditionVisible(getView(), false);

                //上下文
                context = getExpertContext();
                //上下文初始化
                PdsExpertSelectUtils.initContext(context);
                //重新抽取
                queryAndShowExpert(context, true);
                break;
            //专家库
            case "expert":
                entityName = "src_expert";
                // The expert list opens with a filter kept in the page cache under the key
                // src_expert.
                qfilters = QFilter.fromSerializedString(getView().getPageCache().get(entityName));
                OpenFormUtils.openListPage(this.getView(), entityName, ShowType.MainNewTabPage, null, qfilters, null);
                break;
            //抽取轮次及查询条件记录
            case "logquery":
                // Only the draw log entries for the current project are listed.
                qfilters = new QFilter("project", "=", getModel().getDataEntity().getLong("project.id"));
                OpenFormUtils.openListPage(this.getView(), "pds_expselectlog", ShowType.MainNewTabPage, null, qfilters, null);
                break;
            //退出
            case "exit":
                this.exit();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {

        super.beforeClosed(evt);
        //专家抽取轮次及查询条件，记录
        ExtPluginContext context = new ExtPluginContext();
        context.setView(this.getView());
        ExtPluginFactory.executeExtplugin(PdsExpertRecordLog.class.getSimpleName(), context, true);
    }

    //组装过滤条件并抽取专家
    private void getExpertIds(ExpertContext context) {

        ExpertFilterUtils.getExpertQFilter(getView(), context);

        // With an empty context or no final filter, no query runs and no expert ids are set.
        if (context.isEmpty() || context.getUltimateQFilter() == null) {
            return;
        }

        // 追加抽取时排除已抽取的专家
        if (isAdd()) {
            // In add mode, experts already in the entry from any earlier round are excluded, so a
            // new round only adds new people.
            context.getUltimateQFilter().and("id", "not in", getPreExpertIds());
        }

        //过滤出来的专家记录标识
        this.getModel().setValue("qfilter_tag", context.getUltimateQFilter().toSerializedString());
        DynamicObjectCollection rows = QueryServiceHelper.query(context.getMainDataType(), "id", context.getUltimateQFilter().toArray());
        if (null != rows && rows.size() > 0) {
            // Matching ids are collected into a set. RandomUtils then picks from the set using the
            // context's draw count, and the result becomes the drawn experts.
            Set<Long> expertIds = (Set) rows.stream().map((obj) -> {

                return obj.getLong("id");
            }).collect(Collectors.toSet());

            //抽取专家
            expertIds = RandomUtils.getRandomElement(expertIds, context.getRandomCount());
            //抽取出来的专家
            context.setExpertUserIds(expertIds);
        }
    }

    //专家抽取
    private void queryAndShowExpert(ExpertContext context, boolean isShowExpert) {

        //筛选专家ids
        this.getExpertIds(context);
        //展示专家
        if (isShowExpert) {
            showExpert(context);
            //显示查询条件和轮次
            showCondition(context);
        }

    }

    private void showExpert(ExpertContext context) {

        //过滤出来的专家
        Set<Long> expertIds = context.getExpertUserIds();
        // A non-empty draw starts a new round; for example, 3 ids move turns from 1 to 2 and set
        // number to 3. An empty draw in add mode leaves the entry untouched. Outside add mode the
        // code still clears the entry and loads with an empty id set.
        if (expertIds.size() > 0) {
            addTurns(expertIds.size());
        } else if (isAdd()) {
            return;
        }

        String selects = "id";
        AbstractFormDataModel model = (AbstractFormDataModel) getModel();
        if (!isAdd()) {
            // Outside add mode, previous rows are replaced; in add mode, new rows are appended.
            model.deleteEntryData("entryentity");
        }

        int i = 0;
        // Values are set per row index i and created in one batch at the end.
        TableValueSetter ts = new TableValueSetter(new String[0]);
        DynamicObject[] objs = BusinessDataServiceHelper.load(context.getMainDataType(), selects, new QFilter[]{new QFilter("id", "in", expertIds)});

        // Each loaded expert becomes a row that is ticked by default and stamped with the current
        // round, which addTurns has already raised.
        for (DynamicObject obj : objs) {
            ts.set("isinvite", Boolean.TRUE, i);
            ts.set("expert", obj.getLong("id"), i);

            //设置主数据id
            if (!"src_expert".equals(context.getBaseDataType()) && context.getBaseDataType().equals(context.getMainDataType())) {
                ts.set("maindata", obj.getLong("id"), i);
            }
            //抽取轮次
            ts.set("entryentityturns", this.getTurns(), i);
            ++i;
        }

        model.batchCreateNewEntryRow("entryentity", ts);

    }

    private ExpertContext getExpertContext() {

        // A new context is built on each call, so nothing held in ExpertContext survives between
        // operations except what is on the view and its parameters.
        ExpertContext context = PdsExpertSelectUtils.getContextInstance();
        context.setView(getView());
        FormShowParameter formShowPara = this.getView().getFormShowParameter();
        context.setParamMap(formShowPara.getCustomParams());
        return context;
    }

    private boolean isAdd() {

        return this.getModel().getDataEntity().getBoolean("isadd");
    }

    private Set<Long> getPreExpertIds() {

        DynamicObjectCollection rows = this.getView().getModel().getEntryEntity("entryentity");
        return (Set) rows.stream().map((e) -> {

            return e.getLong("expert.id");
        }).collect(Collectors.toSet());
    }

    private int getTurns() {

        return this.getModel().getDataEntity().getInt("turns");
    }

    private void addTurns(int number) {

        this.getModel().setValue("turns", this.getTurns() + 1);
        this.getModel().setValue("number", number);
    }

    private int getNumber() {

        return this.getModel().getDataEntity().getInt("number");
    }

    private void showCondition(ExpertContext context) {

        if (null != context.getExpertUserIds() && context.getExpertUserIds().size() != 0) {

            StringBuilder qfilterSb = new StringBuilder();
            StringBuilder descriptionSb = new StringBuilder();
            StringBuilder prefixSb = new StringBuilder();

            // The prefix formats the current round and the last draw size into the two
            // placeholders; for example, round 2 with 5 experts fills them with 2 and 5.
            prefixSb.append(String.format(ResManager.loadKDString("抽取轮次(%1$s)，抽取数(%2$s)：", "PdsExpertSelectHelper_3", "scm-pds-common", new Object[0]), this.getTurns(), this.getNumber()));

            // In add mode, earlier condition and description text is kept, and the new round is
            // appended on a new line, so round 2 text follows round 1 text.
            if (this.isAdd() && PdsCommonUtils.object2String(this.getModel().getValue("condition"), "").length() > 0) {
                qfilterSb.append(this.getModel().getValue("condition")).append("\n");
                descriptionSb.append(this.getModel().getValue("description")).append("\n");
            }

            qfilterSb.append(prefixSb).append(context.getAllQFilter());
            descriptionSb.append(prefixSb).append(context.getAllDescription());

            this.getModel().setValue("qfilter", context.getUltimateQFilter());
            this.getModel().setValue("condition", qfilterSb);
            this.getModel().setValue("description", descriptionSb);
        }
    }

    public void exit() {
        // A turns value of 0 means nothing has been drawn yet, so the page closes without asking.
        if (this.getModel().getDataEntity().getInt("turns") == 0) {
            this.getView().invokeOperation("close");
        } else {

            this.getView().showConfirm(ResManager.loadKDString("您已抽取了一些专家，若直接退出，将取消这些抽取的数据，是否直接退出？", "PdsExpertSelectHelper_2", "scm-pds-common", new Object[0]), MessageBoxOptions.OKCancel, null, new ConfirmCallBackListener("exit"));
        }
    }

    public void confirmCallBack(MessageBoxClosedEvent evt) {
        // Only the exit confirmation answered with Yes closes the page.
        if (StringUtils.equals("exit", evt.getCallBackId()) && evt.getResult().equals(MessageBoxResult.Yes)) {
            this.getView().invokeOperation("close");
        }
    }

}
