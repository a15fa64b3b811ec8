/*
 * Finds, records and applies default-value configurations for component forms.
 * getCompDefatultConfig picks the first pds_defaultconfig scheme that the scheme filter matches
 * for an entity and component. isNeedSetDefaultValue checks the bill view, its status and its
 * source bill. It then returns a recorded config id from pds_setdefaultvaule, a freshly resolved
 * config, or null. hasSetDefaultValue writes that record once per bill id, source type, parent
 * entity and component entity, so later opens return the recorded id instead.
 * setDefaultValue(view) stores the result in the defaultvalueconfig field and, only for a config
 * object, runs the handler chosen by PdsDefaultHandleFacotry.
 */
package kd.scm.pds.common.util;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.defaulthandle.DefaultHandleContext;
import kd.scm.pds.common.defaulthandle.IDefaultHandle;
import kd.scm.pds.common.defaulthandle.PdsDefaultHandleFacotry;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;

public class PdsDefaultConfigUtil {

    public static DynamicObject getCompDefatultConfig(DynamicObject billObj,
            String entityKey, String compKey) {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("entitykey", entityKey);
        paramMap.put("compkey", compKey);
        // The scheme filter gets entitykey and compkey as parameters; a result of 0 means no
        // scheme matched.
        long schemeId = SchemeFilterUtils.getFirstSchemeId(billObj,
                "pds_defaultconfig_filter", paramMap);
        if (schemeId == 0) {
            // Only the project form on the project entity gets a second try, using the
            // src_project_base component key; every other miss returns null.
            if ("src_project".equals(entityKey) && "src_project".equals(compKey)) {
                paramMap.put("compkey", "src_project_base");
                schemeId = SchemeFilterUtils.getFirstSchemeId(billObj,
                        "pds_defaultconfig_filter", paramMap);
                if (schemeId == 0) {
                    return null;
                }
            } else {
                return null;
            }
        }
        // The full config is loaded, including its entryentity rows used by the setters below.
        return BusinessDataServiceHelper.loadSingle(schemeId, "pds_defaultconfig");
    }


    /** The view whose bill the defaults are recorded for: the parent, or the view itself when its entity is a business node. */
    private static IFormView getBillView(IFormView view) {
        QFilter nodeFilter = new QFilter("bizobject", "=", view.getEntityId());
        return QueryServiceHelper.exists("pds_biznode", nodeFilter.toArray()) ? view : view.getParentView();
    }

    /**
     * Returns null, a Long recorded config id, or a DynamicObject config; callers tell them apart
     * with instanceof, as setDefaultValue(view) does.
     */
    public static Object isNeedSetDefaultValue(IFormView view) {
        IFormView parentView = getBillView(view);

        if (null == parentView) {
            return null;
        }

        String parentEntityKey = parentView.getEntityId();
        // Defaults are never applied under these parent entities.
        if (Objects.equals(parentEntityKey, "src_projectend")
                || Objects.equals(parentEntityKey, "ide_formdesigner")
                || Objects.equals(parentEntityKey, "src_quotebillquery")) {
            return null;
        }

        String entityKey = view.getEntityId();
        long billId = 0;
        long srcTypeId = 0;
        // Any failure reading the bill's primary key or its srctype means no defaults.
        try {
            billId = SrmCommonUtil.getPkValue(parentView.getModel().getDataEntity());
            srcTypeId = SrmCommonUtil.getPkValue(parentView.getModel().getDataEntity().getDynamicObject("srctype"));
        } catch (Exception e) {
            return null;
        }
        // 非暂存单据直接返回null
        String billStatus = parentView.getModel().getDataEntity().getString("billstatus");
        // A null or blank status counts as a saved bill; any other non-saved status blocks
        // defaults.
        if (null != billStatus && billStatus.trim().length() != 0 && !BillStatusEnum.SAVE.getVal().equals(billStatus)) {
            return null;
        }
        // 存在来源单据时不填充默认值
        if ("src_project".equals(parentEntityKey) && "src_project_base".equals(entityKey)) {
            String srcbillid = parentView.getModel().getDataEntity().getString("srcbillid");
            if (null != srcbillid && srcbillid.trim().length() > 0) {
                return null;
            }
        }

        //获取已记录的默认值
        QFilter qfilter = new QFilter("billid", "=", billId);
        qfilter.and("srctype", "=", srcTypeId);
        qfilter.and("pentitykey", "=", parentEntityKey);
        qfilter.and("entitykey", "=", entityKey);
        DynamicObject defaultObj = QueryServiceHelper.queryOne("pds_setdefaultvaule", "defaultvalue", qfilter.toArray());
        if (null != defaultObj) {
            // Returns the recorded id as a Long rather than the config, so no handler runs for it
            // in setDefaultValue(view).
            return defaultObj.getLong("defaultvalue");
        }

        //通过配置获取默认值
        return getCompDefatultConfig(parentView.getModel().getDataEntity(), parentEntityKey, entityKey);
    }


    public static void hasSetDefaultValue(IFormView view, long defaultValueId) {
        IFormView parentView = getBillView(view);

        if (null == parentView) {
            return;
        }

        String parentEntityKey = parentView.getEntityId();

        String entityKey = view.getEntityId();
        long billId = 0;
        long srcTypeId = 0;
        // Failures are ignored here, leaving billId and srcTypeId at 0 in the record key.
        try {
            billId = SrmCommonUtil.getPkValue(parentView.getModel().getDataEntity());
            srcTypeId = SrmCommonUtil.getPkValue(parentView.getModel().getDataEntity().getDynamicObject("srctype"));
        } catch (Exception e) {
        }
        //已记录默认值时不再重复记录
        QFilter qfilter = new QFilter("billid", "=", billId);
        qfilter.and("srctype", "=", srcTypeId);
        qfilter.and("pentitykey", "=", parentEntityKey);
        qfilter.and("entitykey", "=", entityKey);
        // An existing record wins, so the first recorded config id is kept on later calls.
        if (QueryServiceHelper.exists("pds_setdefaultvaule", qfilter.toArray())) {
            return;
        }
        DynamicObject setDefaultObj = BusinessDataServiceHelper.newDynamicObject("pds_setdefaultvaule");
        setDefaultObj.set("billid", billId);
        setDefaultObj.set("srctype", srcTypeId);
        setDefaultObj.set("pentitykey", parentEntityKey);
        setDefaultObj.set("entitykey", entityKey);
        setDefaultObj.set("defaultvalue", defaultValueId);
        SaveServiceHelper.save(new DynamicObject[]{setDefaultObj});
    }


    public static Object getDefaultValue(DynamicObject billObj, String entityKey, String compKey,
            String paramName, Object defaultValue) {
        // The caller's fallback is returned when no config exists, no entry matches paramName, or
        // the matching default is blank.
        Object paramValue = defaultValue;
        DynamicObject defaultCfgObj = getCompDefatultConfig(billObj, entityKey, compKey);
        if (null == defaultCfgObj) {
            return paramValue;
        }
        DynamicObjectCollection rows = defaultCfgObj
                .getDynamicObjectCollection("entryentity");
        if (null != rows && rows.size() > 0) {
            // fieldid must equal paramName exactly, so a dotted id such as entry.field matches
            // only a dotted paramName.
            Optional<DynamicObject> optimalObj = rows
                    .stream().filter(e -> Objects
                            .equals(e.getString("fieldid"), paramName))
                    .findFirst();
            if (optimalObj.isPresent()) {
                Object defaultVauleObj = optimalObj.get().get("defaultvalue");
                if (StringUtils.isNotBlank(defaultVauleObj)) {
                    paramValue = defaultVauleObj;
                }
            }
        }

        return paramValue;
    }

    public static void setDefaultValue(IFormView view, DynamicObject defaultConfigObj) {
        if (null == defaultConfigObj) {
            return;
        }
        DynamicObjectCollection defalutCols = defaultConfigObj
                .getDynamicObjectCollection("entryentity");
        for (DynamicObject defaultCol : defalutCols) {
            String fieldKey = defaultCol.getString("fieldid");
            // Dotted ids keep only the second part, so entryentity.qty targets the field qty.
            String[] fieldKeys = fieldKey.split("\\.");
            if (fieldKeys.length > 1) {
                fieldKey = fieldKeys[1];
            }
            // Fields with no control on this view are skipped.
            Control control = view.getControl(fieldKey);
            if (null == control) {
                continue;
            }
            Object defVal = defaultCol.getString("defaultvalue");
            // Each field has its own try block, so one failing field does not stop the rest.
            try {
                Object currVal = view.getModel().getValue(fieldKey);
                // A non-blank current value is kept unless isNeedSetValue allows overwriting it.
                if (null != currVal && currVal.toString().trim().length() > 0) {
                    if (!isNeedSetValue(currVal)) {
                        continue;
                    }
                }
                view.getModel().setValue(fieldKey, defVal);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Numbers equal to zero (0 or 0.00) and all Booleans may be overwritten; strings and other
     * types may not.
     */
    public static boolean isNeedSetValue(Object currVal) {
        if (currVal instanceof Number) {
            if (new BigDecimal(currVal.toString()).compareTo(BigDecimal.ZERO) == 0) {
                return true;
            }
        } else if (currVal instanceof Boolean) {
            return true;
        }
        return false;
    }

    /**
     * True when any config entry uses a dotted fieldid; an empty or missing config gives false.
     */
    public static boolean isEntryDefaultValue(DynamicObject defaultConfigObj) {
        if (null == defaultConfigObj) {
            return false;
        }
        DynamicObjectCollection defalutCols = defaultConfigObj
                .getDynamicObjectCollection("entryentity");
        if (defalutCols.size() == 0) {
            return false;
        }
        for (DynamicObject defaultCol : defalutCols) {
            String fieldKey = defaultCol.getString("fieldid");
            String[] fieldKeys = fieldKey.split("\\.");
            if (fieldKeys.length > 1) {
                return true;
            }
        }

        return false;
    }

    public static void setDefaultValue(IFormView view) {
        IDataModel model = view.getModel();
        // With no parent, the component view itself acts as the parent.
        IFormView parentView = view.getParentView();
        if (null == parentView) {
            parentView = view;
        }

        Object defaultConfig = isNeedSetDefaultValue(view);
        if (defaultConfig instanceof DynamicObject) {
            DynamicObject defaultConfigObj = (DynamicObject) defaultConfig;
            DefaultHandleContext context = new DefaultHandleContext();
            // If the parent is not a source-entity view, the handler also gets the component view
            // as its parent.
            if (!PdsCommonUtils.isSourceEntityView(parentView)) {
                parentView = view;
            }
            context.setParentView(parentView);
            context.setCompView(view);
            context.setDefaultConfigObj(defaultConfigObj);
            // The config's primary key is stored on the component model so the applied config can
            // be read back.
            model.setValue("defaultvalueconfig", defaultConfigObj.getPkValue());

            IDefaultHandle handle = PdsDefaultHandleFacotry.getService(defaultConfigObj);
            handle.handle(context);
            // Clears the changed flag after the handler runs, so writing defaults does not mark
            // the form as edited.
            model.setDataChanged(false);
        } else {
            // Stores either null or the recorded Long id.
            model.setValue("defaultvalueconfig", defaultConfig);
    
        }
        view.getModel().setDataChanged(false);
    }

}
