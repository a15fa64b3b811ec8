/*
 * Drives a click-to-edit custom parameter field. clickHandle finds the current row, or the whole
 * entity on src_bizitem, and reads its parameter type code. It then opens the modal pds_def_param
 * form with the stored value, plus base-data info for code "8" or combo items for code "9". When
 * that form closes, closedCallBackHandle writes the display value to the clicked field and the
 * stored value to a companion field whose key contains "value". Both handlers read the key map
 * built by getParamMap. getFieldType maps control names onto the same codes that createParamValue
 * switches on.
 */
package kd.scm.pds.common.util;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboItem;
import kd.scm.pds.common.constant.SrcCommonConstant;

/**
 * 多类型编辑控件的工具类
 */
public class MultiTypeEditUtils {

    /**
     * 多类型编辑控件类型,转换为自定义参数-值类型
     *
     * @param pro 控件名称
     *
     * @return 自定义参数-值类型
     */
    public static String getFieldType(String pro) {
        // Several control names share one code: for example, DecimalEdit and AmountEdit both give
        // "3". Any unlisted name falls back to "0", the same code as TextEdit. A null pro throws
        // NullPointerException, because a switch on a String dereferences it.
        String type;
        switch (pro) {
            case "TextEdit":
                type = "0";
                break;
            case "DecimalEdit":
            case "AmountEdit":
                type = "3";
                break;
            case "DateTimeEdit":
                type = "5";
                break;
            case "FieldEdit":
                type = "7";
                break;
            case "BasedataEdit":
            case "OrgEdit":
            case "UserEdit":
            case "MainOrgEdit":
                type = "8";
                break;
            case "ComboEdit":
            case "BillStatusEdit":
                type = "9";
                break;
            default:
                type = "0";
                break;
        }
        return type;
    }

    /**
     * 返回对应的自定义参数窗体，默认把value参数传入
     *
     * @param paramType 类型
     * @param value     默认值
     *
     * @return 自定义参数窗体
     */
    public static FormShowParameter createParamValue(String paramType, String value, String basedataInfo,
                                                     List<ComboItem> comboProps) {
        // value is set before the switch, so every code carries it, including unknown ones.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCustomParam("value", value);
        // Codes match getFieldType's output; for example, "3" sets visible to decimaltype. Only
        // "8" uses basedataInfo and only "9" uses comboProps, so those arguments are ignored for
        // every other code.
        switch (paramType) {
            case "0":
                parameter.setCustomParam("visible", "texttype");
                break;
            case "1":
                parameter.setCustomParam("visible", "integertype");
                break;
            case "2":
                parameter.setCustomParam("visible", "biginttype");
                break;
            case "3":
                parameter.setCustomParam("visible", "decimaltype");
                break;
            case "4":
                parameter.setCustomParam("visible", "datetype");
                break;
            case "5":
                parameter.setCustomParam("visible", "datetimetype");
                break;
            case "6":
                parameter.setCustomParam("visible", "timetype");
                break;
            case "7":
                parameter.setCustomParam("visible", "booleantype");
                break;
            case "8":
                parameter.setCustomParam("visible", "basedatavalue");
                parameter.setCustomParam("basedatainfo", basedataInfo);
                break;
            case "9":
                parameter.setCustomParam("visible", "combotype");
                parameter.setCustomParam("comboinfo", JSONObject.toJSONString(comboProps));
                break;
            default:
                parameter.setCustomParam("visible", "texttype");
                break;
        }
        return parameter;
    }

    /**
     * 控件点击时的处理方法
     *
     * @param view     当前窗体对象
     * @param evt      evt
     * @param paramMap 参数map
     */
    public static void clickHandle(IFormView view, EventObject evt, Map<String, String> paramMap) {
        // The clicked control's key becomes fieldName. It is used to read the current value and is
        // also sent out as the fieldname param, so the close callback knows which field to fill.
        String fieldName = ((Control) evt.getSource()).getKey();
        String pluginName = paramMap.get("pluginname");
        String baseField = paramMap.get("basefield");
        String objectField = paramMap.get("objectfield");
        String paramField = paramMap.get("paramfield");
        String titleField = paramMap.get("titlefield");
        // On forms other than src_bizitem this is null when no entry row is focused, and then the
        // click does nothing.
        DynamicObject baseObj = getBaseObject(view, baseField);
        if (null == baseObj) {
            return;
        }
        // A missing type value is read as "0" (text); the blank check below still aborts on a
        // blank result.
        String paramType = PdsCommonUtils.object2String(baseObj.get(paramField), "0");
        if (StringUtils.isBlank(paramType)) {
            return;
        }
        // Each helper checks paramType itself, so basedata info stays null unless the code is "8",
        // and the combo list stays null unless it is "9".
        FormShowParameter parameter = createParamValue(paramType, getValue(view, paramType, fieldName),
                getBasedataInfo(view, paramType, fieldName, baseField, objectField),
                getComboList(view, paramType, baseField, objectField));
        String title = baseObj.getString(titleField);
        parameter.setCustomParam("title", title);
        // 回调用
        parameter.setCustomParam("fieldname", fieldName);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("pds_def_param");
        // "callbackid" is the action id that closedCallBackHandle tests. pluginName must name the
        // plugin whose close handler forwards to closedCallBackHandle, or the result is never
        // written back.
        parameter.setCloseCallBack(new CloseCallBack(pluginName, "callbackid"));
        view.showForm(parameter);
    }

    /**
     * 窗体元数据自定义参数调用pluginName窗口关闭后的处理方法
     *
     * @param view     当前窗体对象
     * @param evt      窗口关闭事件
     * @param paramMap 参数map
     */
    public static void closedCallBackHandle(IFormView view, ClosedCallBackEvent evt, Map<String, String> paramMap) {
        String actionId = evt.getActionId();
        Object returnData = evt.getReturnData();
        // Only closes tagged callbackid that carry data are handled. The outer map holds the
        // dialog's returnData together with the fieldname that clickHandle passed in.
        if ("callbackid".equals(actionId) && null != returnData) {
            Map<String, Object> dataMap = (Map<String, Object>) returnData;
            Object returnDataMap = dataMap.get("returnData");
            if (returnDataMap instanceof Map) {
                Map param = (Map) returnDataMap;
                String type = (String) param.get("type");
                String value = (String) param.get("defaultvalue");
                String fieldName = (String) dataMap.get("fieldname");
                // The companion key is the clicked key plus "value" unless it already contains
                // "value". For example, "param1" pairs with "param1value", while clicking
                // "param1value" writes to the same field twice.
                String fieldNameValue = fieldName;
                if (!fieldNameValue.contains("value")) {
                    fieldNameValue += ("value");
                }
                // For combo, the visible field takes the item returned under combovalue and the
                // companion takes defaultvalue.
                if ("combovalue".equals(type)) {
                    view.getModel().setValue(fieldName, param.get("combovalue"));
                    view.getModel().setValue(fieldNameValue, value);
                    return;
                } else if ("boolean".equals(type)) {
                    view.getModel().setValue(fieldName, value);
                    view.getModel().setValue(fieldNameValue, StringUtils.equals(SrcCommonConstant.TRUE, value) ? "1" : "0");
                    return;
                } else if (!"basedata".equals(type)) {
                    view.getModel().setValue(fieldName, value);
                    view.getModel().setValue(fieldNameValue, value);
                    return;
                }
                // For basedata, value was already read, so removing defaultvalue and type does not
                // lose it. The companion then takes the id from the nested basedatavalue map.
                param.remove("defaultvalue");
                param.remove("type");
                view.getModel().setValue(fieldName, value);
                view.getModel().setValue(fieldNameValue, ((Map) param.get("basedatavalue")).get("id"));
            }
        }
    }

    /**
     * Supplies the dialog's starting value. For boolean code "7", the visible field's text becomes
     * "1" or "0". For every other code the companion "...value" field is read, because
     * closedCallBackHandle stores the raw value there.
     */
    private static String getValue(IFormView view, String paramType, String fieldName) {
        if (StringUtils.equals("7", paramType)) {
            return StringUtils.equals(SrcCommonConstant.TRUE, (String) view.getModel().getValue(fieldName))  ? "1" : "0";
        } else {
            if (!fieldName.contains("value")) {
                return (String) view.getModel().getValue(fieldName + "value");
            }
            return (String) view.getModel().getValue(fieldName);
        }
    }

    /**
     * For code "8" this returns JSON shaped like {"basedatavalue":{"number":...,"id":...}}; for
     * any other code it returns null.
     */
    private static String getBasedataInfo(IFormView view, String paramType, String fieldName, String baseField,
                                          String objectField) {
        if (StringUtils.equals("8", paramType)) {
            return JSONObject.toJSONString(getBaseDataMap(view, fieldName, baseField, objectField));
        }
        return null;
    }

    private static Map<String, Map<String, String>> getBaseDataMap(IFormView view, String fieldName, String baseField,
                                                                   String objectField) {
        Map<String, Map<String, String>> dataMap = new HashMap<>(8);
        Map<String, String> baseDataValueMap = new HashMap<>(1);
        DynamicObject baseObj = getBaseObject(view, baseField);
        String baseEntityId = null;
        // number is the number of the entity referenced by objectField. When baseField is null the
        // lookup runs on the page's data entity rather than the row. It stays null when there is
        // no base object.
        if (Objects.nonNull(baseObj)) {
            baseEntityId = (null == baseField ? view.getModel().getDataEntity() : baseObj).getString(objectField + '.'
                    + "number");
        }
        baseDataValueMap.put("number", baseEntityId);
        // id is the id stored in the companion field, derived the same way as the key in
        // closedCallBackHandle.
        String fieldNameValue = fieldName.contains("value") ? fieldName : (fieldName + "value");
        baseDataValueMap.put("id", (String) view.getModel().getValue(fieldNameValue));
        dataMap.put("basedatavalue", baseDataValueMap);
        return dataMap;
    }

    private static List<ComboItem> getComboList(IFormView view, String paramType, String baseField, String objectField) {
        // The entity number is resolved as in getBaseDataMap, but the property name always comes
        // from the base object's fieldname. Both stay null when there is no current row.
        if (StringUtils.equals("9", paramType)) {
            DynamicObject baseObj = getBaseObject(view, baseField);
            String baseEntityId = null;
            String fieldName = null;
            if (Objects.nonNull(baseObj)) {
                baseEntityId = (null == baseField ? view.getModel().getDataEntity() : baseObj).getString(objectField + '.'
                        + "number");
                fieldName = baseObj.getString("fieldname");
            }
            return PdsMetadataUtil.getComboProp(baseEntityId, fieldName);
        }
        return null;
    }

    /**
     * 获得当前业务体对象(行)
     *
     * @param view      当前主单页面
     * @param baseField 业务体的标识
     *
     * @return 对应业务体数据包
     */
    private static DynamicObject getBaseObject(IFormView view, String baseField) {
        // On the src_bizitem form the whole data entity is used, and baseField is ignored.
        if ("src_bizitem".equals(view.getEntityId())) {
            return view.getModel().getDataEntity();
        }
        String entryName = getEntryEntityId(view.getEntityId());
        // Other forms use the focused row of their entry. A negative index means no row is
        // selected, which yields null.
        int index = view.getModel().getEntryCurrentRowIndex(entryName);
        if (index >= 0) {
            // With a baseField, the row's reference property of that name is returned instead of
            // the row itself.
            if (null != baseField) {
                return view.getModel().getEntryRowEntity(entryName, index).getDynamicObject(baseField);
            }
            return view.getModel().getEntryRowEntity(entryName, index);
        }
        return null;
    }

    private static String getEntryEntityId(String entityName) {
        // src_purlist_item keeps its rows in itementity; every other entity is read from
        // entryentity.
        if ("src_purlist_item".equals(entityName)) {
            return "itementity";
        }
        return "entryentity";
    }

    /**
     * 获得自定义参数对端map
     *
     * @param pluginName  插件名称
     * @param baseField   base对象标识
     * @param objectField 作为基准标识的字段
     * @param paramField  自定义参数-类型，指向字典表的字段
     * @param titleField  自定义参数标题字段
     *
     * @return 参数map
     */
    public static Map<String, String> getParamMap(String pluginName, String baseField, String objectField,
                                                  String paramField, String titleField) {
        // These keys are exactly the ones clickHandle reads, so renaming one on either side breaks
        // the lookup.
        Map<String, String> paramMap = new HashMap<>(8);
        paramMap.put("pluginname", pluginName);
        paramMap.put("basefield", baseField);
        paramMap.put("objectfield", objectField);
        paramMap.put("paramfield", paramField);
        paramMap.put("titlefield", titleField);
        return paramMap;
    }

}
