// Stand-in for the platform: an open form (view + model + plug-ins); records what it shows for a test to read.
package standin.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.ext.form.control.CountDown;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.BasedataPropEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.mvc.form.IFormController;
import kd.bos.orm.query.QFilter;
import standin.Declarations;

/**
 * Opened by {@link Forms#open}. A test triggers user actions with {@link #itemClick}, {@link #f7},
 * {@link #upload}, {@link #answerConfirm} and {@link #close}, and
 * reads what the form did from the public fields (messages, shownForms, children, visible...).
 */
public class FormView implements IFormView, IFormController {

    /** One thing the form showed: kind is message, tip, error, success or confirm. */
    public static class Message {
        public final String kind;
        public final String text;
        public final String detail;
        public final String callBackId;

        public Message(String kind, String text, String detail, String callBackId) {
            this.kind = kind;
            this.text = text;
            this.detail = detail;
            this.callBackId = callBackId;
        }

        @Override
        public String toString() {
            return kind + ": " + text + (detail == null ? "" : " (" + detail + ")");
        }
    }

    /** Everything shown, in order. */
    public final List<Message> messages = new ArrayList<>();
    /** The show parameters of the forms (and F7 lists) this form opened, in order. */
    public final List<FormShowParameter> shownForms = new ArrayList<>();
    /** The forms opened from this one, by page id. */
    public final Map<String, FormView> children = new LinkedHashMap<>();
    /** setVisible, by control key. */
    public final Map<String, Boolean> visible = new HashMap<>();
    /** setEnable, by control key (and "key#row" for one entry row). */
    public final Map<String, Boolean> enabled = new HashMap<>();
    /** The operation keys invoked, in order. */
    public final List<String> invokedOperations = new ArrayList<>();
    /** updateView calls: the key, or "" for the whole view. */
    public final List<String> updatedViews = new ArrayList<>();
    /** updateControlMetadata, by control key. */
    public final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
    public final List<String> openedUrls = new ArrayList<>();
    /** What returnDataToParent was given; the parent's closedCallBack gets it on close. */
    public Object returnData;
    /** The loading text shown, or null. */
    public String loading;
    public boolean closed;

    private final FormShowParameter showParameter;
    private final FormView parent;
    private final FormModel model;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, ConfirmCallBackListener> confirms = new HashMap<>();

    public FormView(FormShowParameter showParameter, FormView parent) {
        this.showParameter = showParameter;
        this.parent = parent;
        this.model = new FormModel(showParameter.getFormId(), this);
        JSONObject decl = Declarations.get(showParameter.getFormId());
        addPlugins(decl == null ? null : decl.getJSONArray("plugins"));
        if (isList()) {
            JSONObject billDecl = Declarations.get(getEntityId());
            addPlugins(billDecl == null ? null : billDecl.getJSONArray("listplugins"));
        }
    }

    private void addPlugins(JSONArray classNames) {
        for (int i = 0; classNames != null && i < classNames.size(); i++) {
            AbstractFormPlugin plugin = Forms.newInstance(classNames.getString(i), AbstractFormPlugin.class);
            plugin.setView(this);
            plugins.add(plugin);
        }
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    private boolean isList() {
        return showParameter instanceof ListShowParameter;
    }

    private void fire(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin plugin : new ArrayList<>(plugins)) {
            event.accept(plugin);
        }
    }

    /** preOpenForm, then the controls, registerListener and the data; false when a plug-in cancelled. */
    boolean open() {
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(showParameter);
        fire(p -> p.preOpenForm(pre));
        if (pre.isCancel()) {
            closed = true;
            if (pre.getCancelMessage() != null) {
                (parent != null ? parent : this).messages.add(new Message("tip", pre.getCancelMessage(), null, null));
            }
            return false;
        }
        Forms.register(this);
        buildControls();
        fire(p -> p.registerListener(new EventObject(this)));
        loadData();
        return true;
    }

    /**
     * Loads the stored object (the one on the form once saved, else the show parameter's pk) or
     * creates new data; then filters a list and binds.
     */
    @Override
    public void loadData() {
        Object pk = model.isDataLoaded() ? model.getDataEntity().getPkValue() : null;
        if (pk == null || Long.valueOf(0L).equals(pk)) {
            pk = showParameter instanceof BillShowParameter ? ((BillShowParameter) showParameter).getPkId() : null;
        }
        if (pk == null || !model.load(pk)) {
            model.createNewData();
            fire(p -> p.afterCreateNewData(new EventObject(this)));
        }
        if (isList()) {
            BillList list = getControl("billlistap");
            List<QFilter> filters = list.getFilters();
            filters.clear();
            ListShowParameter lsp = (ListShowParameter) showParameter;
            if (lsp.getListFilterParameter().getFilter() != null) {
                filters.add(lsp.getListFilterParameter().getFilter());
            }
            list.setOrderBy(lsp.getListFilterParameter().getOrderBy());
            SetFilterEvent setFilter = new SetFilterEvent(list, filters);
            fire(p -> {
                if (p instanceof AbstractListPlugin) {
                    ((AbstractListPlugin) p).setFilter(setFilter);
                }
            });
        }
        fire(p -> p.beforeBindData(new EventObject(this)));
        fire(p -> p.afterBindData(new EventObject(this)));
    }

    // ---------------------------------------------------------------- controls

    /** The controls of the form's declared layout (fields included), containers holding their items. */
    private void buildControls() {
        Object meta = MetadataDao.readRuntimeMeta(showParameter.getFormId(), MetaCategory.Form);
        if (meta instanceof FormMetadata) {
            List<ControlAp<?>> items = ((FormMetadata) meta).getItems();
            for (ControlAp<?> ap : items) {
                Control control = runtimeControl(ap);
                control.setKey(ap.getKey());
                control.setView(this);
                controls.put(ap.getKey(), control);
            }
            for (ControlAp<?> ap : items) {
                Control container = ap.getParentId() == null ? null : controls.get(ap.getParentId());
                if (container instanceof Container) {
                    ((Container) container).getItems().add(controls.get(ap.getKey()));
                }
            }
        }
        if (isList() && !controls.containsKey("billlistap")) {
            addControl("billlistap", new BillList());
        }
        Control list = controls.get("billlistap");
        if (list instanceof BillList) {
            ((BillList) list).setEntityId(getEntityId());
        }
        for (Control control : controls.values()) {
            if (control instanceof BasedataPropEdit) {
                JSONObject decl = controlDeclaration(control.getKey());
                if (decl != null) {
                    ((BasedataPropEdit) control).setRefBasedataProp(decl.getString("refbasedataprop"));
                    ((BasedataPropEdit) control).setRefDisplayProp(decl.getString("refdisplayprop"));
                }
            }
        }
    }

    private static Control runtimeControl(ControlAp<?> ap) {
        if ("CountDown".equals(ap.getRuntimeType())) {
            return new CountDown();
        }
        if ("BillList".equals(ap.getRuntimeType())) {
            return new BillList();
        }
        Object built = ap.buildRuntimeControl();
        return built instanceof Control ? (Control) built : new Control();
    }

    private Control addControl(String key, Control control) {
        control.setKey(key);
        control.setView(this);
        controls.put(key, control);
        return control;
    }

    /** The declaration of a control (in "controls" or an entry's "columns"), or null. */
    private JSONObject controlDeclaration(String key) {
        JSONObject decl = Declarations.get(showParameter.getFormId());
        return decl == null ? null : find(decl.getJSONArray("controls"), key);
    }

    private static JSONObject find(JSONArray controls, String key) {
        for (int i = 0; controls != null && i < controls.size(); i++) {
            JSONObject c = controls.getJSONObject(i);
            if (key.equals(c.getString("key"))) {
                return c;
            }
            JSONObject column = find(c.getJSONArray("columns"), key);
            if (column != null) {
                return column;
            }
        }
        return null;
    }

    /**
     * A declared control; for an undeclared form, an edit (or grid) for a field the data already
     * has; otherwise null.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null && key != null) {
            control = fieldControl(key);
        }
        return (T) control;
    }

    private Control fieldControl(String key) {
        IDataEntityProperty p = model.findProperty(key);
        if (p == null || "id".equals(key)) {
            return null;
        }
        if (p instanceof DynamicCollectionProperty && !((DynamicCollectionProperty) p).isLinkRows()) {
            EntryGrid grid = (EntryGrid) addControl(key, new EntryGrid());
            DynamicObjectType rowType = ((DynamicCollectionProperty) p).getItemType();
            for (IDataEntityProperty column : rowType.snapshot()) {
                if (!"id".equals(column.getName()) && !"seq".equals(column.getName())) {
                    Control edit = getControl(column.getName());
                    if (edit != null) {
                        grid.getItems().add(edit);
                    }
                }
            }
            return grid;
        }
        if (p instanceof MulBasedataProp) {
            return addControl(key, new MulBasedataEdit());
        }
        return addControl(key, p instanceof BasedataProp ? new BasedataEdit() : new FieldEdit());
    }

    // ---------------------------------------------------------------- IFormView

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public String getEntityId() {
        if (isList() && ((ListShowParameter) showParameter).getBillFormId() != null) {
            return ((ListShowParameter) showParameter).getBillFormId();
        }
        return showParameter.getFormId();
    }

    @Override
    public String getPageId() {
        return showParameter.getPageId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }

            @Override
            public void remove(String key) {
                pageCache.remove(key);
            }

            @Override
            public void batchRemove(List<String> keys) {
                for (String key : keys) {
                    pageCache.remove(key);
                }
            }
        };
    }

    @Override
    public FormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return Forms.page(pageId);
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return Forms.page(pageId);
    }

    @Override
    public <T> T getService(Class<T> serviceClass) {
        return serviceClass.isInstance(this) ? serviceClass.cast(this) : null;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    /** rowIndex -1 is the field on every row. */
    @Override
    public void setEnable(Boolean enable, int rowIndex, String... keys) {
        for (String key : keys) {
            enabled.put(rowIndex < 0 ? key : key + "#" + rowIndex, enable);
        }
    }

    @Override
    public void updateView() {
        updatedViews.add("");
    }

    @Override
    public void updateView(String key) {
        updatedViews.add(key);
    }

    /** Recorded; a "text" also becomes the text of a tab page. */
    @Override
    public void updateControlMetadata(String key, Map<String, Object> properties) {
        controlMetadata.computeIfAbsent(key, k -> new HashMap<>()).putAll(properties);
        Control control = controls.get(key);
        if (control instanceof TabPage && properties.get("text") instanceof LocaleString) {
            ((TabPage) control).setText((LocaleString) properties.get("text"));
        }
    }

    /**
     * Records the parameter and opens the form as a child of this one (a page id already open is
     * only recorded). A pk-less, page-less parameter gets a new page id.
     */
    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
        if (parameter.getPageId() != null && Forms.page(parameter.getPageId()) != null) {
            return;
        }
        FormView child = Forms.open(parameter, this);
        if (!child.closed) {
            children.put(child.getPageId(), child);
        }
    }

    @Override
    public void returnDataToParent(Object returnData) {
        this.returnData = returnData;
    }

    /**
     * beforeClosed, then the form closes and the parent's plug-in named by the close callback gets
     * closedCallBack with the returned data. Nothing happens when a plug-in cancels.
     */
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent before = new BeforeClosedEvent(this);
        fire(p -> p.beforeClosed(before));
        if (before.isCancel()) {
            return;
        }
        closed = true;
        Forms.unregister(this);
        CloseCallBack callBack = showParameter.getCloseCallBack();
        if (parent != null && callBack != null) {
            ClosedCallBackEvent event = new ClosedCallBackEvent(this, callBack.getActionId(), returnData);
            String target = callBack.getClassName();
            parent.fire(p -> {
                if (target == null || target.equals(p.getClass().getName()) || target.equals(p.getClass().getSimpleName())) {
                    p.closedCallBack(event);
                }
            });
        }
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    /**
     * beforeDoOperation (a cancel returns a failed result with no messages), the operation, then
     * afterDoOperation. close, refresh run on the view; every other operation runs through
     * {@link Operations#execute} on the form's object (a list: on its selected rows).
     */
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        invokedOperations.add(operateKey);
        AbstractOperate operate = new AbstractOperate(operateKey) {
        };
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(p -> p.beforeDoOperation(before));
        OperationResult result;
        if (before.isCancel()) {
            result = new OperationResult();
            result.setSuccess(false);
            return result;
        }
        String type = Operations.typeOf(getEntityId(), operateKey);
        if ("close".equals(type)) {
            close();
            result = new OperationResult();
        } else if ("refresh".equals(type)) {
            loadData();
            result = new OperationResult();
        } else if (isList()) {
            Object[] pks = ((BillList) getControl("billlistap")).getSelectedRows().getPrimaryKeyValues();
            result = Operations.execute(operateKey, getEntityId(), Operations.load(getEntityId(), pks, null), option);
        } else {
            DynamicObject data = model.getDataEntity();
            result = Operations.execute(operateKey, getEntityId(), new DynamicObject[] {data}, option);
            if (result.isSuccess() && Operations.savesData(type)) {
                model.setDataChanged(false);
                showParameter.setStatus(OperationStatus.EDIT);
            }
        }
        if (!result.isSuccess() && (result.getMessage() != null || !result.getAllErrorOrValidateInfo().isEmpty())) {
            StringBuilder text = new StringBuilder();
            for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
                text.append(text.length() == 0 ? "" : "\n").append(info.getMessage());
            }
            messages.add(new Message("error", result.getMessage() != null ? result.getMessage() : text.toString(),
                    result.getMessage() != null && text.length() > 0 ? text.toString() : null, null));
        }
        OperationResult done = result;
        fire(p -> p.afterDoOperation(new AfterDoOperationEventArgs(operate, operateKey, done)));
        return result;
    }

    @Override
    public void showMessage(String message) {
        messages.add(new Message("message", message, null, null));
    }

    /**
     * The MessageTypes argument is ignored in this stub, so every such call is recorded with kind
     * "message", unlike the platform, which uses the type to pick how the message box looks.
     */
    @Override
    public void showMessage(String message, String detail, MessageTypes type) {
        messages.add(new Message("message", message, detail, null));
    }

    /**
     * The MessageTypes argument is ignored here as well; only the text and the listener's callback
     * id are kept.
     */
    @Override
    public void showMessage(String message, MessageTypes type, ConfirmCallBackListener listener) {
        messages.add(new Message("message", message, null, listener == null ? null : listener.getCallBackId()));
        if (listener != null) {
            confirms.put(listener.getCallBackId(), listener);
        }
    }

    @Override
    public void showTipNotification(String message) {
        messages.add(new Message("tip", message, null, null));
    }

    @Override
    public void showErrorNotification(String message) {
        messages.add(new Message("error", message, null, null));
    }

    public void showSuccessNotification(String message) {
        messages.add(new Message("success", message, null, null));
    }

    /**
     * The milliseconds argument is ignored in this stub, unlike the platform, which keeps the
     * notification shown for that long; only the text is recorded.
     */
    @Override
    public void showSuccessNotification(String message, int milliseconds) {
        showSuccessNotification(message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        showConfirm(message, null, options, types, listener);
    }

    /** Recorded; {@link #answerConfirm} gives the answer to the plug-ins. */
    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
            ConfirmCallBackListener listener) {
        String id = listener == null ? null : listener.getCallBackId();
        messages.add(new Message("confirm", message, detail, id));
        if (listener != null) {
            confirms.put(id, listener);
        }
    }

    @Override
    public void showLoading(LocaleString text) {
        loading = text == null ? "" : text.toString();
    }

    @Override
    public void hideLoading() {
        loading = null;
    }

    @Override
    public void openUrl(String url) {
        openedUrls.add(url);
    }

    /** There is no client: nothing to send. */
    @Override
    public void sendFormAction(IFormView view) {
    }

    void firePropertyChanged(PropertyChangedArgs args) {
        fire(p -> p.propertyChanged(args));
    }

    // ---------------------------------------------------------------- user actions (for tests)

    /**
     * A click on a toolbar item: beforeItemClick (cancel stops here) and itemClick go to the form's
     * plug-ins and the toolbars' item listeners; then the item's declared "operation" is invoked.
     * Returns false when cancelled.
     */
    public boolean itemClick(String itemKey) {
        JSONObject decl = controlDeclaration(itemKey);
        String operationKey = decl == null ? null : decl.getString("operation");
        Set<ItemClickListener> listeners = new LinkedHashSet<>(plugins);
        for (Control control : controls.values()) {
            if (control instanceof Toolbar) {
                listeners.addAll(((Toolbar) control).getItemClickListeners());
            }
        }
        Object source = controls.containsKey(itemKey) ? controls.get(itemKey) : this;
        BeforeItemClickEvent before = new BeforeItemClickEvent(source, itemKey);
        for (ItemClickListener listener : listeners) {
            listener.beforeItemClick(before);
        }
        if (before.isCancel()) {
            return false;
        }
        ItemClickEvent click = new ItemClickEvent(source, itemKey);
        for (ItemClickListener listener : listeners) {
            listener.itemClick(click);
        }
        if (operationKey != null) {
            invokeOperation(operationKey);
        }
        return true;
    }

    /**
     * F7 on a basedata field (row -1 for a header field): beforeF7Select gets the F7 list's show
     * parameter; unless cancelled it is recorded in shownForms. Returns the event.
     */
    public BeforeF7SelectEvent f7(String fieldKey, int row) {
        IDataEntityProperty property = model.findProperty(fieldKey);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setLookUp(true);
        if (property instanceof BasedataProp) {
            parameter.setBillFormId(((BasedataProp) property).getBaseEntityId());
        } else if (property instanceof MulBasedataProp) {
            parameter.setBillFormId(((MulBasedataProp) property).getBaseEntityId());
            parameter.setMultiSelect(true);
        }
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        Control source = getControl(fieldKey);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(source != null ? source : this, property, row, parameter);
        fire(p -> p.beforeF7Select(event));
        if (!event.isCancel()) {
            shownForms.add(parameter);
        }
        return event;
    }

    /** Files uploaded through a control: upload(event) goes to the control's upload listeners. */
    public void upload(String controlKey, Object... urls) {
        Control control = getControl(controlKey);
        if (control instanceof Toolbar) {
            UploadEvent event = new UploadEvent(control, urls);
            for (UploadListener listener : new ArrayList<>(((Toolbar) control).getUploadListeners())) {
                listener.upload(event);
            }
        }
    }

    /** The user's answer to the confirm (or message) shown with that callback id: confirmCallBack. */
    public void answerConfirm(String callBackId, MessageBoxResult result) {
        if (confirms.remove(callBackId) == null) {
            throw new IllegalStateException("no confirm shown with callback id " + callBackId);
        }
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(this, callBackId, result);
        fire(p -> p.confirmCallBack(event));
    }

    /** The last message of that kind, or null. */
    public Message lastMessage(String kind) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).kind.equals(kind)) {
                return messages.get(i);
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "FormView[" + getEntityId() + ", " + getPageId() + "]";
    }
}
