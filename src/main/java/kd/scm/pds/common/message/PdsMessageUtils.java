package kd.scm.pds.common.message;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.scm.pds.common.constant.PdsMessageConstant;
import kd.scm.pds.common.extfilter.FilterGridUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 供应商通知单（pds_noticesupplier）工具类
 */
public class PdsMessageUtils {

    /**
     * 通知内容页面（显示一个供应商或单据的通知内容）
     */
    public static final String CONTENT_FORM = "pds_noticecontent";

    /**
     * 通知单上显示内容页面的容器
     */
    public static final String CONTENT_PANEL = "contentpanel";

    /**
     * 内容页面在通知单容器中显示
     */
    public static final int SHOW_IN_PANEL = 1;

    /**
     * 来源单据类型（实体标识），取自 srcbilltype；为空时返回 null
     */
    public static String getSrcBillType(DynamicObject billObj) {
        // As base data (an entity object) the number is the entity key.
        return null == billObj ? null : FilterGridUtils.getNumber(billObj.get("srcbilltype"));
    }

    /**
     * "1" when the page init changed the letter type of a supplier already in the bill (page cache
     * "isupdate", set by PdsMessageInitSupplier).
     */
    public static String isUpdate(PdsMessageContext context) {
        if (null == context.getView()) {
            return null;
        }
        return context.getView().getPageCache().get("isupdate");
    }

    /**
     * 函件类型 -> 发送方式（逗号分隔）
     * <p>
     * One pair per letter type used in the bill: the send type is the bill's "<bizType>sendtype"
     * of the letter type's field prefix; a blank send type means the portal only.
     */
    public static Map<String, String> getSendTypeBySrcBillType(PdsMessageContext context) {
        Map<String, String> sendTypeMap = new LinkedHashMap<>(8);
        DynamicObject billObj = context.getBillObj();
        String[] bizTypes = getBizTypes(billObj);
        if (null == bizTypes) {
            return sendTypeMap;
        }
        for (String bizType : bizTypes) {
            String letterType = PdsMessageConstant.BIZTYPE_LETTERTYPE_MAP().get(bizType);
            if (null == letterType) {
                continue;
            }
            String sendType = billObj.getString(bizType + "sendtype");
            if (StringUtils.isBlank(sendType) || StringUtils.isBlank(sendType.replace(",", ""))) {
                sendType = ",portal,";
            }
            sendTypeMap.put(letterType, sendType);
        }
        return sendTypeMap;
    }

    /**
     * 打开通知内容页面
     *
     * @param supName  the title: a supplier name or the notice title
     * @param params   the content parameters (sendtype, letterstype, <type>content, <type>title ...)
     * @param showMode SHOW_IN_PANEL shows the page in the notice's content panel; any other value
     *                 opens it as a modal window
     * @return "title|pageId"
     */
    public static String openContentPage(PdsMessageContext context, String supName, Map<String, Object> params,
            int showMode) {
        IFormView view = context.getView();
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId(CONTENT_FORM);
        Map<String, Object> customParams = new HashMap<>(params);
        customParams.put("suppliername", supName);
        fsp.setCustomParams(customParams);
        if (showMode == SHOW_IN_PANEL) {
            fsp.getOpenStyle().setShowType(ShowType.InContainer);
            fsp.getOpenStyle().setTargetKey(CONTENT_PANEL);
            // The panel's page is reused while it is open.
            String contentPageId = view.getPageCache().get("contentpageid");
            if (StringUtils.isNotBlank(contentPageId) && null != view.getViewNoPlugin(contentPageId)) {
                fsp.setPageId(contentPageId);
            }
        } else {
            fsp.getOpenStyle().setShowType(ShowType.Modal);
        }
        view.showForm(fsp);
        String pageId = fsp.getPageId();
        if (showMode == SHOW_IN_PANEL) {
            view.getPageCache().put("contentpageid", pageId);
        }
        return supName + '|' + pageId;
    }

    /**
     * 通知单使用的业务类型（字段前缀），由供应商/函件分录的函件类型得出；没有时返回 null
     */
    public static String[] getBizTypes(DynamicObject billObj) {
        if (null == billObj) {
            return null;
        }
        Set<String> letterTypes = new LinkedHashSet<>(8);
        addLetterTypes(letterTypes, billObj, "supplierentry", "supletterstype");
        addLetterTypes(letterTypes, billObj, "lettersentry", "letterstype");
        Set<String> bizTypes = new LinkedHashSet<>(8);
        for (String letterType : letterTypes) {
            String bizType = PdsMessageConstant.LETTERTYPE_BIZTYPE_MAP().get(letterType);
            if (StringUtils.isNotBlank(bizType)) {
                bizTypes.add(bizType);
            }
        }
        return bizTypes.isEmpty() ? null : bizTypes.toArray(new String[bizTypes.size()]);
    }

    private static void addLetterTypes(Set<String> letterTypes, DynamicObject billObj, String entryKey, String field) {
        DynamicObjectCollection rows = billObj.getDynamicObjectCollection(entryKey);
        if (null == rows) {
            return;
        }
        for (DynamicObject row : rows) {
            String letterType = row.getString(field);
            if (StringUtils.isNotBlank(letterType)) {
                letterTypes.add(letterType);
            }
        }
    }

    /**
     * 拟稿人变更：供应商分录的采购发布人跟随拟稿人
     */
    public static void updatePublisher(PdsMessageContext context) {
        IDataModel model = context.getView().getModel();
        Object publisher = model.getValue("publisher");
        Object publisherId = publisher instanceof DynamicObject ? ((DynamicObject) publisher).getPkValue() : publisher;
        int rowCount = model.getEntryRowCount("supplierentry");
        for (int i = 0; i < rowCount; i++) {
            model.setValue("purpublisher", publisherId, i);
        }
    }
}
