/*
 * Static entry points for the supplier notice bill. Each event step looks up the extension
 * plug-ins registered under one key and runs them in order on the shared PdsMessageContext, and
 * verify is the only step that can stop early. The helper methods read per-biz-type bill fields
 * named by prefix, such as <bizType>sendtype, <bizType>title and <bizType>portaltpl, and use the
 * PdsMessageConstant maps to convert between biz types and letter types. rebuidContent and
 * setParamMap build per-supplier parameters; rebuidContent returns its text through the context,
 * not as a return value. initVisible, showDocContent and buildTreeData drive the form's controls.
 */
package kd.scm.pds.common.message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.constant.PdsMessageConstant;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.noticetpl.PdsNoticeTplContext;
import kd.scm.pds.common.noticetpl.PdsNoticeTplFactory;
import kd.scm.pds.common.util.PdsNoticeContentUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 供应商通知单处理入口
 * <p>
 * The form and operation plug-ins of the notice bill build a PdsMessageContext and call the step
 * that matches their event. Each step runs the plug-ins registered in pds_extplugin under its
 * number, in their order, on the same context:
 * <ul>
 * <li>initPage: "IPdsMessageInitPage"</li>
 * <li>beforeF7Select: "IPdsMessageInteractive-beforeF7Select"; propertyChanged:
 * "IPdsMessageInteractive-propertyChanged" (the interactive plug-ins each read only their own
 * event, so the two events have their own numbers)</li>
 * <li>setTplValue: "IPdsMessageHandle"</li>
 * <li>verify: "IPdsMessageVerify"; buildParams: "IPdsMessageParams"; send: "IPdsMessageSend"</li>
 * </ul>
 */
public class PdsMessageFacade {

    /** 通知单上按函件类型列出供应商的树 */
    public static final String LETTER_TREE = "lettertree";

    /**
     * The key is built from the interface's simple name, so renaming the interface changes the
     * number the plug-ins must be registered under.
     */
    private static final String INTERACTIVE_F7 = IPdsMessageInteractive.class.getSimpleName() + "-beforeF7Select";

    private static final String INTERACTIVE_PROPERTY = IPdsMessageInteractive.class.getSimpleName() + "-propertyChanged";

    /**
     * 页面初始化
     */
    public static void initPage(PdsMessageContext context) {
        // The lookup runs on each call and is keyed by the interface's simple name, which must
        // match the pds_extplugin number exactly.
        List<IPdsMessageInitPage> handlers = ExtPluginFactory.getInstance()
                .<IPdsMessageInitPage>getExtPluginInstancesSingle(IPdsMessageInitPage.class.getSimpleName(), null);
        for (IPdsMessageInitPage handler : handlers) {
            handler.process(context);
        }
    }

    /**
     * F7 选择前
     */
    public static void beforeF7Select(PdsMessageContext context) {
        List<IPdsMessageInteractive> handlers = ExtPluginFactory.getInstance()
                .<IPdsMessageInteractive>getExtPluginInstancesSingle(INTERACTIVE_F7, null);
        for (IPdsMessageInteractive handler : handlers) {
            handler.process(context);
        }
    }

    /**
     * 值改变
     */
    public static void propertyChanged(PdsMessageContext context) {
        List<IPdsMessageInteractive> handlers = ExtPluginFactory.getInstance()
                .<IPdsMessageInteractive>getExtPluginInstancesSingle(INTERACTIVE_PROPERTY, null);
        for (IPdsMessageInteractive handler : handlers) {
            handler.process(context);
        }
    }

    /**
     * 发送前校验；第一个校验失败后不再继续
     *
     * @return context.isVerifyOk()
     */
    public static boolean verify(PdsMessageContext context) {
        List<IPdsMessageVerify> handlers = ExtPluginFactory.getInstance()
                .<IPdsMessageVerify>getExtPluginInstancesSingle(IPdsMessageVerify.class.getSimpleName(), null);
        for (IPdsMessageVerify handler : handlers) {
            // The flag is checked before each verifier runs. A context that is already false on
            // entry runs no verifier. With three verifiers where the second clears the flag, the
            // third is skipped and the method returns false.
            if (!context.isVerifyOk()) {
                break;
            }
            handler.process(context);
        }
        return context.isVerifyOk();
    }

    /**
     * 构建各供应商的消息参数（context.lettersSupMap）
     */
    public static void buildParams(PdsMessageContext context) {
        List<IPdsMessageParams> handlers = ExtPluginFactory.getInstance()
                .<IPdsMessageParams>getExtPluginInstancesSingle(IPdsMessageParams.class.getSimpleName(), null);
        for (IPdsMessageParams handler : handlers) {
            handler.process(context);
        }
    }

    /**
     * 发送（或撤回，依 context.opKey）
     */
    public static void send(PdsMessageContext context) {
        List<IPdsMessageSend> handlers = ExtPluginFactory.getInstance()
                .<IPdsMessageSend>getExtPluginInstancesSingle(IPdsMessageSend.class.getSimpleName(), null);
        for (IPdsMessageSend handler : handlers) {
            handler.process(context);
        }
    }

    /**
     * 设置业务类型的发送方式与模板默认值
     */
    public static void setTplValue(PdsMessageContext context, String bizType, String sendType) {
        // These fields are set before the handlers run because the handlers read them. A null
        // sendType is stored as "", and lettersType stays null for a biz type missing from the
        // map.
        context.setBizType(bizType);
        context.setSendType(null == sendType ? "" : sendType);
        context.setLettersType(PdsMessageConstant.BIZTYPE_LETTERTYPE_MAP().get(bizType));
        List<IPdsMessageHandle> handlers = ExtPluginFactory.getInstance()
                .<IPdsMessageHandle>getExtPluginInstancesSingle(IPdsMessageHandle.class.getSimpleName(), null);
        for (IPdsMessageHandle handler : handlers) {
            handler.process(context);
        }
    }

    /**
     * 按发送方式显示业务类型的模板字段：选中的渠道显示，其余隐藏；未选渠道时只显示门户模板
     */
    public static void initVisible(PdsMessageContext context) {
        DynamicObject billObj = context.getBillObj();
        for (String bizType : PdsMessageConstant.BIZ_TYPES()) {
            String sendType = billObj.getString(bizType + "sendtype");
            // A value made only of commas, such as ",,", counts as no channel, just like a blank
            // value.
            boolean isNoChannel = StringUtils.isBlank(sendType) || StringUtils.isBlank(sendType.replace(",", ""));
            for (String tplType : PdsMessageConstant.TPL_TYPES()) {
                // The channel is the template type without its trailing "tpl", for example
                // "emailtpl" gives "email", so every TPL_TYPES entry must end in "tpl".
                String channel = tplType.substring(0, tplType.length() - "tpl".length());
                // With sendtype ",portal,email," the portal and email template fields are shown
                // and the rest are hidden; with no channel, only the portal template is shown.
                boolean isVisible = isNoChannel ? "portal".equals(channel) : containsChannel(sendType, channel);
                context.getView().setVisible(isVisible, new String[] {bizType + tplType});
            }
        }
    }

    /**
     * 显示单据内容：当前业务类型的门户模板按来源单据填充后，在内容页面中显示
     */
    public static void showDocContent(PdsMessageContext context) {
        DynamicObject billObj = context.getBillObj();
        String bizType = getCurrBizType(context);
        // If no biz type can be found from the context or the bill, no content page is opened.
        if (null == bizType) {
            return;
        }
        Object titleObj = billObj.get(bizType + "title");
        String title = null == titleObj ? "" : titleObj.toString();
        Map<String, Object> params = new HashMap<>(8);
        params.put("sendtype", billObj.getString(bizType + "sendtype"));
        params.put("letterstype", PdsMessageConstant.BIZTYPE_LETTERTYPE_MAP().get(bizType));
        params.put("portaltitle", title);
        // The content is built last because getDocContent hands this same params map to the
        // template context, so decoration already sees sendtype, letterstype and portaltitle.
        params.put("portalcontent", getDocContent(context, billObj.getDynamicObject(bizType + "portaltpl"), params));
        PdsMessageUtils.openContentPage(context, title, params, PdsMessageUtils.SHOW_IN_PANEL);
    }

    /**
     * 替换内容中的供应商占位符，结果放入 context.rebuidContent
     * <p>
     * The placeholders are "{suppliername}", "{suppliernumber}" and the supplier row's contact
     * fields "{linkman}", "{phone}", "{email}", "{address}". The values are kept in paramMap, which
     * the caller shares between the message types of one supplier.
     */
    public static void rebuidContent(PdsMessageContext context, Map<String, Object> paramMap, String content,
            DynamicObject supplier) {
        // The map is filled only when it is empty, so the first call for a supplier loads the
        // values and later calls reuse them. A map that already holds entries gets no supplier
        // values. With a null supplier and an empty map, the content is left unchanged.
        if (paramMap.isEmpty() && null != supplier) {
            paramMap.put("suppliername", supplier.getString("name"));
            paramMap.put("suppliernumber", supplier.getString("number"));
            // Contact values come from the supplierentry row whose supplier has the same primary
            // key. If there is no such row, each contact value is null, and its placeholder is
            // replaced by "".
            DynamicObject supplierRow = getSupplierRow(context.getBillObj(), supplier.getPkValue());
            for (String field : new String[] {"linkman", "phone", "email", "address"}) {
                paramMap.put(field, null == supplierRow ? null : supplierRow.get(field));
            }
        }
        String rebuidContent = null == content ? "" : content;
        // Every key in the map is replaced wherever it appears as {key}, and null values become
        // "". For example, "Dear {suppliername}, call {phone}" with suppliername S1 and no phone
        // gives "Dear S1, call ".
        for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
            Object value = entry.getValue();
            rebuidContent = rebuidContent.replace('{' + entry.getKey() + '}', null == value ? "" : value.toString());
        }
        context.setRebuidContent(rebuidContent);
    }

    /**
     * 由函件行设置参数：函件类型及各发送方式的内容与标题（"<type>content"、"<type>title"），并记入该供应商的参数
     */
    public static void setParamMap(PdsMessageContext context, Map<String, Object> paramMap, String[] sendTypes,
            DynamicObject letterRow) {
        // letterstype and the per-channel values are written into the caller's shared map.
        // getRowValue yields null for a channel whose content or title field is not on the row.
        paramMap.put("letterstype", letterRow.getString("letterstype"));
        for (String sendType : sendTypes) {
            // A split of ",portal,email," has an empty first entry, and this check skips it.
            if (StringUtils.isBlank(sendType)) {
                continue;
            }
            paramMap.put(sendType + "content", getRowValue(letterRow, sendType + "content"));
            paramMap.put(sendType + "title", getRowValue(letterRow, sendType + "title"));
        }
        DynamicObject supplier = letterRow.getDynamicObject("letterssupplier");
        // For a row with no supplier, the values go into paramMap only and no supplier entry is
        // stored.
        if (null != supplier) {
            long supplierId = supplier.getLong("id");
            // The copy keeps later rows' writes to the shared paramMap out of this supplier's
            // stored entry, and supplierid is added only to the copy.
            Map<String, Object> supplierParams = new HashMap<>(paramMap);
            supplierParams.put("supplierid", supplierId);
            context.getLettersSupMap().put(supplierId, supplierParams);
        }
    }

    /**
     * 构建函件类型-供应商树
     *
     * @param lettersTypeSupMap letter type -> ["supplier name:supplier id"]
     */
    public static void buildTreeData(PdsMessageContext context, Map<String, List<String>> lettersTypeSupMap) {
        TreeView treeView = context.getView().getControl(LETTER_TREE);
        // If the form has no letter tree control, nothing is built.
        if (null == treeView) {
            return;
        }
        // The tree is cleared first so that calling this again rebuilds it instead of adding
        // duplicate nodes.
        treeView.deleteAllNodes();
        DynamicObject billObj = context.getBillObj();
        for (Map.Entry<String, List<String>> entry : lettersTypeSupMap.entrySet()) {
            String letterType = entry.getKey();
            // The "letterstype_" prefix keeps letter-type node ids apart from the supplier-id node
            // ids below them.
            String letterNodeId = "letterstype_" + letterType;
            TreeNode letterNode = new TreeNode("", letterNodeId, getLetterTypeText(billObj, letterType));
            for (String supplier : entry.getValue()) {
                // The split is at the last colon, so "A:B:101" gives the name "A:B" and the id
                // "101"; with no colon, the whole string is used as both name and id.
                int index = supplier.lastIndexOf(':');
                String supplierName = index < 0 ? supplier : supplier.substring(0, index);
                String supplierId = index < 0 ? supplier : supplier.substring(index + 1);
                // A supplier is listed under one letter type only, so its id is the node id.
                letterNode.addChild(new TreeNode(letterNodeId, supplierId, supplierName));
            }
            treeView.addNode(letterNode);
        }
    }

    /**
     * The biz type whose fields the context is about: the one set on the context, else the prefix
     * of the changed field, else the first one used in the bill.
     */
    private static String getCurrBizType(PdsMessageContext context) {
        if (StringUtils.isNotBlank(context.getBizType())) {
            return context.getBizType();
        }
        if (null != context.getPropertyArgs()) {
            // Biz types are tried in BIZ_TYPES order with startsWith, so if one biz type is a
            // prefix of another, whichever comes first in the list wins.
            String key = context.getPropertyArgs().getProperty().getName();
            for (String bizType : PdsMessageConstant.BIZ_TYPES()) {
                if (key.startsWith(bizType)) {
                    return bizType;
                }
            }
        }
        String[] bizTypes = PdsMessageUtils.getBizTypes(context.getBillObj());
        // getBizTypes returns either null or a non-empty array, so index 0 is always present when
        // the result is not null.
        return null == bizTypes ? null : bizTypes[0];
    }

    /**
     * The template content filled with the source bill's data; "" without a template.
     */
    private static String getDocContent(PdsMessageContext context, DynamicObject tpl, Map<String, Object> params) {
        if (null == tpl) {
            return "";
        }
        String content = tpl.getString("content");
        DynamicObject billObj = context.getBillObj();
        String srcBillId = billObj.getString("srcbillid");
        String srcBillType = PdsMessageUtils.getSrcBillType(billObj);
        // If the content, source bill id or source type is blank, the raw template text ("" when
        // null) is returned without loading anything.
        if (StringUtils.isBlank(content) || StringUtils.isBlank(srcBillId) || StringUtils.isBlank(srcBillType)) {
            return null == content ? "" : content;
        }
        DynamicObject srcBillObj = BusinessDataServiceHelper.loadSingle(srcBillId, srcBillType);
        if (null == srcBillObj) {
            // If the source bill is not found, the undecorated template content is returned.
            return content;
        }
        PdsNoticeTplContext noticeContext = new PdsNoticeTplContext(tpl, srcBillObj);
        noticeContext.setEntityKey(srcBillType);
        // The template keys are rewritten for the source entity before the plug-in chosen for this
        // context decorates the content.
        noticeContext.setContentTpl(PdsNoticeContentUtil.updateContentTplKey(content, srcBillType));
        noticeContext.setParamMap(params);
        return PdsNoticeTplFactory.getPdsNoticePluginInstance(noticeContext).decorateContent(noticeContext);
    }

    private static DynamicObject getSupplierRow(DynamicObject billObj, Object supplierId) {
        if (null == billObj || null == supplierId) {
            return null;
        }
        DynamicObjectCollection rows = billObj.getDynamicObjectCollection("supplierentry");
        for (DynamicObject row : rows) {
            DynamicObject rowSupplier = row.getDynamicObject("supplier");
            // The first matching row wins. The match uses equals on the primary key, so the id
            // types must agree: a String "101" does not match a Long 101.
            if (null != rowSupplier && supplierId.equals(rowSupplier.getPkValue())) {
                return row;
            }
        }
        return null;
    }

    private static Object getRowValue(DynamicObject row, String field) {
        // Checking the row type first returns null for a field the entity does not define, instead
        // of failing on get.
        if (null == row.getDynamicObjectType().getProperty(field)) {
            return null;
        }
        return row.get(field);
    }

    /**
     * The title of the letter type's biz type, else the letter type itself.
     */
    private static String getLetterTypeText(DynamicObject billObj, String letterType) {
        // If the letter type has no biz type, or that biz type's title is blank, the tree shows
        // the raw letter type code.
        String bizType = PdsMessageConstant.LETTERTYPE_BIZTYPE_MAP().get(letterType);
        if (null != bizType) {
            Object title = billObj.get(bizType + "title");
            if (null != title && StringUtils.isNotBlank(title.toString())) {
                return title.toString();
            }
        }
        return letterType;
    }

    private static boolean containsChannel(String sendType, String channel) {
        // Each comma piece is trimmed and compared exactly, so ",portal, email," contains "email"
        // but a piece "emails" does not match "email".
        for (String type : sendType.split(",")) {
            if (channel.equals(type.trim())) {
                return true;
            }
        }
        return false;
    }
}
