/*
 * Builds platform show parameters to open plain forms, base-data pages, bills, lists and F7 lookup
 * lists from a current view. Each short overload delegates with a null pageId, or with multiSelect
 * true for F7. Each full overload copies custom params only when the map is non-null and reuses
 * pageId only when that page is already open. It sets the close callback only when one is given,
 * except the F7 method, which always sets it. Any exception from showForm is logged with BizLog
 * and not rethrown, so callers get no signal that the page did not open.
 */
package kd.scm.pds.common.util;

import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;

/**
 * 页面跳转
 */
public class OpenFormUtils {

    public static void openDynamicPage(IFormView currView, String pageKey, ShowType showType, Map<String, Object> paramMap, CloseCallBack closeCallBack) {
        openDynamicPage(currView, pageKey, showType, paramMap, closeCallBack, null);
    }

    /**
     * pageId is applied only when getViewNoPlugin finds a view with that id; otherwise no page id
     * is set on the parameter.
     */
    public static void openDynamicPage(IFormView currView, String pageKey, ShowType showType, Map<String, Object> paramMap, CloseCallBack closeCallBack, String pageId) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId(pageKey);
        // A null map leaves the parameter's custom params as they are.
        if(paramMap!=null) {
            fsp.setCustomParams(paramMap);
        }
        if (StringUtils.isNotEmpty(pageId)) {
            IFormView openedView = currView.getViewNoPlugin(pageId);
            if (null != openedView) {
                fsp.setPageId(pageId);
            }
        }
        if (closeCallBack != null) {
            fsp.setCloseCallBack(closeCallBack);
        }
        fsp.getOpenStyle().setShowType(showType);
        // Only the exception message reaches the log; the exception itself is not rethrown.
        try {
            currView.showForm(fsp);
        } catch (Exception e) {
            BizLog.log("openDynamicPage:" + e.getMessage());
        }
    }

    /**
     * 用于打开基本信息等界面
     * @param currView 当前界面
     * @param pageKey  打开的标识
     * @param showType 打开类型
     * @param paramMap 传入的参数
     * @param closeCallBack 关闭后的回调函数
     */
    public static void openBasePage(IFormView currView, String pageKey, Object billId, BillOperationStatus billOperationStatus, ShowType showType, Map<String, Object> paramMap, CloseCallBack closeCallBack) {
        openBasePage(currView, pageKey, billId, billOperationStatus, showType, paramMap, closeCallBack, null);
    }

    /**
     * 用于打开基本信息等界面
     * @param currView 当前界面
     * @param pageKey  打开的标识
     * @param showType 打开类型
     * @param paramMap 传入的参数
     * @param closeCallBack 关闭后的回调函数
     */
    public static void openBasePage(IFormView currView, String pageKey, Object billId, BillOperationStatus billOperationStatus, ShowType showType, Map<String, Object> paramMap, CloseCallBack closeCallBack, String pageId) {
        // Unlike openBillPage, billId is passed to setPkId as given, with no check for null or
        // zero.
        BaseShowParameter bsp = new BaseShowParameter();
        bsp.setFormId(pageKey);
        bsp.setPkId(billId);
        bsp.setBillStatus(billOperationStatus);
        bsp.getOpenStyle().setShowType(showType);
        if(paramMap!=null) {
            bsp.setCustomParams(paramMap);
        }
        if(StringUtils.isNotEmpty(pageId)) {
            IFormView openedView = currView.getViewNoPlugin(pageId);
            if(null != openedView) {
                bsp.setPageId(pageId);
            }
        }
        if (closeCallBack != null) {
            bsp.setCloseCallBack(closeCallBack);
        }
        try {
            currView.showForm(bsp);
        } catch (Exception e) {
            BizLog.log("openBasePage:" + e.getMessage());
        }
    }

    public static void openBillPage(IFormView currView, String pageKey, Object billId, BillOperationStatus billOperationStatus, ShowType showType, Map<String, Object> paramMap, CloseCallBack closeCallBack) {
        openBillPage(currView, pageKey, billId, billOperationStatus, showType, paramMap, closeCallBack, null);
    }

    public static void openBillPage(IFormView currView, String pageKey, Object billId, BillOperationStatus billOperationStatus, ShowType showType, Map<String, Object> paramMap, CloseCallBack closeCallBack, String pageId) {
        BillShowParameter bsp = new BillShowParameter();
        bsp.setFormId(pageKey);
        // Only a positive id is set as the primary key, so a null, zero or negative id opens the
        // bill with no key. The id's text must parse as a long; otherwise NumberFormatException is
        // thrown here, outside the try block.
        if(billId!=null && Long.parseLong(billId.toString())>0) {
            bsp.setPkId(billId);
        }
        bsp.setBillStatus(billOperationStatus);
        bsp.getOpenStyle().setShowType(showType);
        if(paramMap!=null) {
            bsp.setCustomParams(paramMap);
        }
        if(StringUtils.isNotEmpty(pageId)) {
            IFormView openedView = currView.getViewNoPlugin(pageId);
            if(null != openedView) {
                bsp.setPageId(pageId);
            }
        }
        if (closeCallBack != null) {
            bsp.setCloseCallBack(closeCallBack);
        }
        try {
            currView.showForm(bsp);
        } catch (Exception e) {
            BizLog.log("openBillPage:" + e.getMessage());
        }
    }

    /**
     * @param currView      当前页面
     * @param pageKey       新页面标识
     * @param showType      新页面的打开方式
     * @param paramMap      新页面需要的参数
     * @param closeCallBack 新页面关闭时需要回调的函数
     */
    public static void openListPage(IFormView currView, String pageKey,
                                    ShowType showType, Map<String, Object> paramMap, QFilter qFilter,
                                    CloseCallBack closeCallBack) {
        openListPage(currView, pageKey, showType, paramMap, qFilter, closeCallBack, null);
    }

    /**
     * @param currView      当前页面
     * @param pageKey       新页面标识
     * @param showType      新页面的打开方式
     * @param paramMap      新页面需要的参数
     * @param closeCallBack 新页面关闭时需要回调的函数
     */
    public static void openListPage(IFormView currView, String pageKey,
                                    ShowType showType, Map<String, Object> paramMap, QFilter qFilter,
                                    CloseCallBack closeCallBack, String pageId) {
        ListShowParameter lsp = new ListShowParameter();
        // pageKey goes to setBillFormId, so it names the bill whose records are listed.
        lsp.setBillFormId(pageKey);
        lsp.getOpenStyle().setShowType(showType);
        // 过滤条件
        lsp.getListFilterParameter().setFilter(qFilter);
        if(paramMap!=null) {
            // The orderby entry becomes the list's sort order, for example "createtime desc". It
            // also stays in the custom params copied just below.
            Object orderBy = paramMap.get("orderby");
            if(null != orderBy) {
                lsp.getListFilterParameter().setOrderBy(orderBy.toString());
            }
            lsp.setCustomParams(paramMap);
        }
        if(StringUtils.isNotEmpty(pageId)) {
            IFormView openedView = currView.getViewNoPlugin(pageId);
            if(null != openedView) {
                lsp.setPageId(pageId);
            }
        }
        if (closeCallBack != null) {
            lsp.setCloseCallBack(closeCallBack);
        }
        try {
            currView.showForm(lsp);
        } catch (Exception e) {
            BizLog.log("openListPage:" + e.getMessage());
        }
    }

    /**
     * 打开f7列表
     */
    public static void openBaseF7Page(IFormView currView, String pageKey, ShowType showType, Map<String, Object> paramMap, QFilter qFilter, CloseCallBack closeCallBack) {
        // The short overload opens the lookup in multi-select mode.
        openBaseF7Page(currView, pageKey, showType, paramMap, qFilter, closeCallBack, true);
    }

    /**
     * 打开f7列表，其中单选多选 可指定
     */
    public static void openBaseF7Page(IFormView currView, String pageKey, ShowType showType, Map<String, Object> paramMap, QFilter qFilter, CloseCallBack closeCallBack, boolean multiSelect) {
        // Always opens the bos_listf7 form in lookup mode, listing pageKey's records at a fixed
        // 800 by 600 size.
        ListShowParameter fsp = new ListShowParameter();
        fsp.getOpenStyle().setShowType(showType);
        fsp.setMultiSelect(multiSelect);
        fsp.setLookUp(true);
        fsp.setFormId("bos_listf7");
        fsp.setBillFormId(pageKey);
        // Unlike the other methods, closeCallBack is set even when it is null.
        fsp.setCloseCallBack(closeCallBack);

        // 设置打开时的大小
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("800");
        styleCss.setHeight("600");
        fsp.getOpenStyle().setInlineStyleCss(styleCss);
        // 过滤条件
        fsp.getListFilterParameter().setFilter(qFilter);
        // Three entries are read as list settings: orderby, select_ids and mustinput.
        if(paramMap!=null) {
            Object orderBy = paramMap.get("orderby");
            if(null != orderBy) {
                fsp.getListFilterParameter().setOrderBy(orderBy.toString());
            }
            fsp.setCustomParams(paramMap);
            Object selectIds = paramMap.get("select_ids");
            if(null != selectIds) {
                // select_ids must hold an Object[] and mustinput a Boolean. Any other type throws
                // ClassCastException before the try block.
                fsp.setSelectedRows((Object[]) selectIds);
            }
            Object mustInput = paramMap.get("mustinput");
            if(null != mustInput) {
                fsp.setMustInput((Boolean)mustInput);
            }
        }
        try {
            currView.showForm(fsp);
        } catch (Exception e) {
            BizLog.log("openBaseF7Page:" + e.getMessage());
        }
    }
}
