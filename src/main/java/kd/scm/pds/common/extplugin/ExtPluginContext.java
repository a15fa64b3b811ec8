/*
 * Carries the shared state for one run of extension handlers: the form view, operation key,
 * project and bill objects and ids, plus many optional slots for conversion, filtering, row
 * copying and event arguments. ExtPluginFactory.createContext fills the view, operation, project
 * and bill fields, after which each handler reads and writes the rest through the getters and
 * setters. The isSucced flag is the one field the factory itself reads back: it decides whether
 * later handlers still run. The two message buffers accumulate text across calls instead of
 * replacing it. The general message is joined with two spaces and the verify message with line
 * breaks.
 */
package kd.scm.pds.common.extplugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;

public class ExtPluginContext {

    /**
     * View the handlers act on; createContext always sets it to the view passed in, even when the
     * project comes from the parent view.
     */
    private IFormView view;

    private String operationKey;

    private String entityId;

    private DynamicObject projectObj;

    private DynamicObject billObj;

    /**
     * Primary keys of projectObj and billObj as read by createContext; both stay 0 until set.
     */
    private long projectId;

    private long billId;

    /**
     * Starts true so a run counts as successful until a handler says otherwise.
     * ExtPluginFactory.executeExtplugin sets it false when no handler exists. When called with
     * isFailContinue false, it stops before the next handler once this is false.
     */
    private boolean isSucced = true;

    /**
     * Left null until the first setMessage call, so getMessage can return null when no handler has
     * written a message.
     */
    private StringBuilder message;
    
    /**
     * Package-visible rather than private, so classes in this package can reach the map directly
     * as well as through getParamMap and addParam.
     */
    Map<Object, Object> paramMap = new HashMap<>(8);


    /**
     * Two-level map: the outer key picks a group and the inner map holds that group's named
     * values. It starts empty, so getParamMap2 is non-null unless a caller replaces it.
     */
    private Map<String, Map<String, Object>> paramMap2 = new HashMap<>(8);
    
    private String entryEntityId;
    
    private DynamicObject sourceObj;
    
    private DynamicObject targetObj;
    
    private DynamicObject sourceCompObj;
    
    private DynamicObject targetCompObj;
    
    private String currentCompKey;
    
    private Set<String> excludedFields;
    
    private List<String> entryKeys;
    
    /**
     * Starts as an empty set, unlike excludedFields and entryKeys, which stay null until set.
     */
    private Set<String> compKeys = new HashSet<>();
    
    /**
     * Pairs a source id with a target id. It starts empty, so handlers can put into it without
     * creating it first.
     */
    private Map<Long, Long> sourceId_targetIdMap = new HashMap<>();
    
    private List<String> rowProperties;
    
    private DynamicObject sourceRow;
    
    private DynamicObject targetRow;
    
    private List<String> billProperties;

	private QFilter qfilters;

	private Set<Long> supplierIds;
	
	/**
	 * The four status flags all start true, so a handler only needs to clear the one that failed.
	 */
	private boolean isVerifyOk = true;
	
	private boolean isHandleOk = true;
	
	private boolean isShowMessage = true;
	
	private boolean isSendMessage = true;
	
	private Set<Long> packageIds;
	
	private Set<Long> purlistIds;
	
	/**
	 * Starts empty so handlers can add ids straight away; setHandleIds swaps in a different set.
	 */
	private Set<Long> handleIds = new HashSet<>();
	
	/**
	 * Starts as an empty builder, so getVerifyMessage returns an empty string before any verify
	 * message is added.
	 */
	private StringBuilder verifyMessage = new StringBuilder();
	
	private DynamicObject[] rows;
	
	private String sourceType;
	
	private String sourceBill;
	
	private String targetBill;
	
	private String purlistSourceBill;
	
	private String purlistTargetBill;
	
	private String pentitykey;
	
	/**
	 * Lists of objects grouped under string keys. It starts empty, whereas entitykeys and
	 * sceneEntitykeys stay null until set.
	 */
	private Map<String,List<DynamicObject>> objsMap = new HashMap<>();
	
	private List<String> entitykeys;

	private Map<String,List<String>> sceneEntitykeys;
	
	private boolean bySceneItem;
	
	private String entryStatus;
	
	private List<DynamicObject> sourceObjs;
	
	private List<DynamicObject> targetObjs;
	
	private List<ConvertRuleElement> rules;
	
	private PushArgs pushArgs;
	
	private Map<String,String> resultMap;
	
	private DynamicObject extFilterObj;
	
	private TableValueSetter ts;
	
	private int index;

    /**
     * Both default to empty strings instead of null, so concatenating them into a value changes
     * nothing until a handler sets them.
     */
    private String prefix = "";

    private String subfix = "";

    private List<Map<String, Object>> attachList;
    
    private BeforeF7SelectEvent beforeF7SelectEvent;
    
    /**
     * The three object maps start empty with an initial capacity of 8. The first two are keyed by
     * long ids and the third by strings.
     */
    private Map<Long, DynamicObject> objMap = new HashMap<>(8);

    private Map<Long, DynamicObject> objMap2 = new HashMap<>(8);

    private Map<String, DynamicObject> objMap3 = new HashMap<>(8);

    private DynamicObject sourceFlowObj;

    private DynamicObject compObj;

	private String pluginNumber;
	
	/**
	 * Holds whichever event started the run; the fields below hold the specific argument types of
	 * the operation, property and link events.
	 */
	private EventObject eventObj;
	
	private BeforeDoOperationEventArgs beforeDoOperationEventArgs;

	private AfterDoOperationEventArgs afterDoOperationEventArgs;

	private PropertyChangedArgs propertyChangeArgs;

	private HyperLinkClickEvent hyperLinkClickEvent;
	
	public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }
    
    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public DynamicObject getBillObj() {
        return billObj;
    }

    public void setBillObj(DynamicObject billObj) {
        this.billObj = billObj;
    }
    
    public DynamicObject getProjectObj() {
        return projectObj;
    }

    public void setProjectObj(DynamicObject projectObj) {
        this.projectObj = projectObj;
    }

    public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public boolean isSucced() {
        return isSucced;
    }

    public void setSucced(boolean isSucced) {
        this.isSucced = isSucced;
    }

    public StringBuilder getMessage() {
        return message;
    }

    /**
     * Appends rather than replaces. A null or empty buffer gets a new builder holding the text,
     * and otherwise the text is added after two spaces. For example, setMessage("A") then
     * setMessage("B") leaves "A  B". An empty string on the first call leaves the buffer empty, so
     * the next call starts fresh again.
     */
    public void setMessage(String message) {
        if (this.message == null || this.message.length() == 0) {
            this.message = new StringBuilder(message);
        } else {
            this.message.append("  ").append(message);
        }
    }

    /**
     * Same joining rule as the String overload, but on the first non-empty write the caller's
     * builder itself becomes the buffer. Later appends from either overload therefore show up in
     * that caller-held builder as well.
     */
    public void setMessage(StringBuilder message) {
        if (this.message == null || this.message.length() == 0) {
            this.message = message;
        } else {
            this.message.append("  ").append(message);
        }
    }

    /**
     * Returns the live map, so entries put through the returned map are seen by addParam callers
     * and the other way round.
     */
    public Map<Object, Object> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<Object, Object> paramMap) {
        this.paramMap = paramMap;
    }

    /**
     * Puts into whatever map is current, including one handed in through setParamMap. An existing
     * key is overwritten.
     */
    public void addParam(Object key, Object val) {
        this.paramMap.put(key, val);
    }

    public EventObject getEventObj() {
        return eventObj;
    }

    public void setEventObj(EventObject eventObj) {
        this.eventObj = eventObj;
    }

	public BeforeDoOperationEventArgs getBeforeDoOperationEventArgs() {
		return beforeDoOperationEventArgs;
	}

	public void setBeforeDoOperationEventArgs(BeforeDoOperationEventArgs _beforeDoOperationEventArgs) {
		this.beforeDoOperationEventArgs = _beforeDoOperationEventArgs;
	}

	public AfterDoOperationEventArgs getAfterDoOperationEventArgs() {
		return afterDoOperationEventArgs;
	}

	public void setAfterDoOperationEventArgs(AfterDoOperationEventArgs _afterDoOperationEventArgs) {
		this.afterDoOperationEventArgs = _afterDoOperationEventArgs;
	}

    public PropertyChangedArgs getPropertyChangeArgs() {
        return propertyChangeArgs;
    }

    public void setPropertyChangeArgs(PropertyChangedArgs propertyChangeArgs) {
        this.propertyChangeArgs = propertyChangeArgs;
    }

	public Set<Long> getPackageIds() {
		return packageIds;
	}

	public void setPackageIds(Set<Long> packageIds) {
		this.packageIds = packageIds;
	}

	public Set<Long> getPurlistIds() {
		return purlistIds;
	}

	public void setPurlistIds(Set<Long> purlistIds) {
		this.purlistIds = purlistIds;
	}

	/**
	 * Declared here among the methods rather than with the other fields; it holds selected row
	 * indexes and stays null until set.
	 */
	private int[] selectIndexs;
	
	public int[] getSelectIndexs() {
		return selectIndexs;
	}

	public void setSelectIndexs(int[] selectIndexs) {
		this.selectIndexs = selectIndexs;
	}

    public HyperLinkClickEvent getHyperLinkClickEvent() {
        return hyperLinkClickEvent;
    }

    public void setHyperLinkClickEvent(HyperLinkClickEvent hyperLinkClickEvent) {
        this.hyperLinkClickEvent = hyperLinkClickEvent;
    }

    public Map<String, Map<String, Object>> getParamMap2() {
		return paramMap2;
	}

	public void setParamMap2(Map<String, Map<String, Object>> paramMap2) {
		this.paramMap2 = paramMap2;
	}
	
	public String getEntryEntityId() {
		return entryEntityId;
	}

	public void setEntryEntityId(String entryEntityId) {
		this.entryEntityId = entryEntityId;
	}

	public DynamicObject getSourceObj() {
		return sourceObj;
	}

	public void setSourceObj(DynamicObject sourceObj) {
		this.sourceObj = sourceObj;
	}

	public DynamicObject getTargetObj() {
		return targetObj;
	}

	public void setTargetObj(DynamicObject targetObj) {
		this.targetObj = targetObj;
	}
	
	public DynamicObject getSourceCompObj() {
		return sourceCompObj;
	}

	public void setSourceCompObj(DynamicObject sourceCompObj) {
		this.sourceCompObj = sourceCompObj;
	}

	public DynamicObject getTargetCompObj() {
		return targetCompObj;
	}

	public void setTargetCompObj(DynamicObject targetCompObj) {
		this.targetCompObj = targetCompObj;
	}
	
	public String getCurrentCompKey() {
		return currentCompKey;
	}

	public void setCurrentCompKey(String currentCompKey) {
		this.currentCompKey = currentCompKey;
	}
	
	public Set<String> getExcludedFields() {
		return excludedFields;
	}

	public void setExcludedFields(Set<String> excludedFields) {
		this.excludedFields = excludedFields;
	}

	public List<String> getEntryKeys() {
		return entryKeys;
	}

	public void setEntryKeys(List<String> entryKeys) {
		this.entryKeys = entryKeys;
	}

	/**
	 * Returns the live map, not a copy, so changes made by one handler are visible to the next.
	 */
	public Map<Long, Long> getSourceId_targetIdMap() {
		return sourceId_targetIdMap;
	}

	public void setSourceId_targetIdMap(Map<Long, Long> sourceId_targetIdMap) {
		this.sourceId_targetIdMap = sourceId_targetIdMap;
	}

	public List<String> getRowProperties() {
		return rowProperties;
	}

	public void setRowProperties(List<String> rowProperties) {
		this.rowProperties = rowProperties;
	}

	public DynamicObject getSourceRow() {
		return sourceRow;
	}

	public void setSourceRow(DynamicObject sourceRow) {
		this.sourceRow = sourceRow;
	}

	public DynamicObject getTargetRow() {
		return targetRow;
	}

	public void setTargetRow(DynamicObject targetRow) {
		this.targetRow = targetRow;
	}
	
	public List<String> getBillProperties() {
		return billProperties;
	}

	public void setBillProperties(List<String> billProperties) {
		this.billProperties = billProperties;
	}

	public Set<String> getCompKeys() {
		return compKeys;
	}

	public void setCompKeys(Set<String> compKeys) {
		this.compKeys = compKeys;
	}

	public QFilter getQfilters() {
		return qfilters;
	}

	public void setQfilters(QFilter qfilters) {
		this.qfilters = qfilters;
	}
	
	public boolean isVerifyOk() {
		return isVerifyOk;
	}

	public void setVerifyOk(boolean isVerifyOk) {
		this.isVerifyOk = isVerifyOk;
	}

	public boolean isHandleOk() {
		return isHandleOk;
	}

	public void setHandleOk(boolean isHandleOk) {
		this.isHandleOk = isHandleOk;
	}

	public boolean isShowMessage() {
		return isShowMessage;
	}

	public void setShowMessage(boolean isShowMessage) {
		this.isShowMessage = isShowMessage;
	}

	public Set<Long> getHandleIds() {
		return handleIds;
	}

	public void setHandleIds(Set<Long> handleIds) {
		this.handleIds = handleIds;
	}

	/**
	 * Returns a String snapshot: later appends do not change a value already returned.
	 */
	public String getVerifyMessage() {
		return verifyMessage.toString();
	}

	/**
	 * Joins verify messages with a newline rather than the two spaces used by setMessage. For
	 * example, "x" then "y" yields "x\ny". An empty buffer is replaced, so the first message has
	 * no leading newline.
	 */
	public void setVerifyMessage(String message) {
			if (verifyMessage == null || verifyMessage.length() == 0) {
				verifyMessage = new StringBuilder(message);
			} else {
				verifyMessage.append('\n').append(message);
			}
	}

	/**
	 * On the first non-empty write it adopts the passed builder itself as the buffer. Later verify
	 * messages are then appended into that same object.
	 */
	public void setVerifyMessage(StringBuilder message) {
			if (verifyMessage == null || verifyMessage.length() == 0) {
				verifyMessage = message;
			} else {
				verifyMessage.append('\n').append(message);
			}
	}

	public DynamicObject[] getRows() {
		return rows;
	}

	public void setRows(DynamicObject[] rows) {
		this.rows = rows;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public String getSourceBill() {
		return sourceBill;
	}

	public void setSourceBill(String sourceBill) {
		this.sourceBill = sourceBill;
	}

	public String getTargetBill() {
		return targetBill;
	}

	public void setTargetBill(String targetBill) {
		this.targetBill = targetBill;
	}
	
	public String getPurlistSourceBill() {
		return purlistSourceBill;
	}

	public void setPurlistSourceBill(String purlistSourceBill) {
		this.purlistSourceBill = purlistSourceBill;
	}

	public String getPurlistTargetBill() {
		return purlistTargetBill;
	}

	public void setPurlistTargetBill(String purlistTargetBill) {
		this.purlistTargetBill = purlistTargetBill;
	}

	public String getPentitykey() {
		return pentitykey;
	}

	public void setPentitykey(String pentitykey) {
		this.pentitykey = pentitykey;
	}

	public Map<String, List<DynamicObject>> getObjsMap() {
		return objsMap;
	}

	public void setObjsMap(Map<String, List<DynamicObject>> objsMap) {
		this.objsMap = objsMap;
	}

	public List<String> getEntitykeys() {
		return entitykeys;
	}

	public void setEntitykeys(List<String> entitykeys) {
		this.entitykeys = entitykeys;
	}

	public Map<String, List<String>> getSceneEntitykeys() {
		return sceneEntitykeys;
	}

	public void setSceneEntitykeys(Map<String, List<String>> sceneEntitykeys) {
		this.sceneEntitykeys = sceneEntitykeys;
	}

	public boolean isBySceneItem() {
		return bySceneItem;
	}

	public void setBySceneItem(boolean bySceneItem) {
		this.bySceneItem = bySceneItem;
	}

	public String getEntryStatus() {
		return entryStatus;
	}

	public void setEntryStatus(String entryStatus) {
		this.entryStatus = entryStatus;
	}

	public List<DynamicObject> getSourceObjs() {
		return sourceObjs;
	}

	public void setSourceObjs(List<DynamicObject> sourceObjs) {
		this.sourceObjs = sourceObjs;
	}

	public List<DynamicObject> getTargetObjs() {
		return targetObjs;
	}

	public void setTargetObjs(List<DynamicObject> targetObjs) {
		this.targetObjs = targetObjs;
	}

	public List<ConvertRuleElement> getRules() {
		return rules;
	}

	public void setRules(List<ConvertRuleElement> rules) {
		this.rules = rules;
	}

	public PushArgs getPushArgs() {
		return pushArgs;
	}

	public void setPushArgs(PushArgs pushArgs) {
		this.pushArgs = pushArgs;
	}

	public Map<String, String> getResultMap() {
		return resultMap;
	}

	public void setResultMap(Map<String, String> resultMap) {
		this.resultMap = resultMap;
	}
	
	public DynamicObject getExtFilterObj() {
		return extFilterObj;
	}

	public void setExtFilterObj(DynamicObject extFilterObj) {
		this.extFilterObj = extFilterObj;
	}

	/**
	 * Table value setter slot for handlers that fill table rows in bulk; it is null until set.
	 */
	public TableValueSetter getTs() {
		return ts;
	}

	public void setTs(TableValueSetter ts) {
		this.ts = ts;
	}

	/**
	 * Plain int slot, 0 until set; the code here gives it no fixed meaning or range.
	 */
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isSendMessage() {
		return isSendMessage;
	}

	public void setSendMessage(boolean isSendMessage) {
		this.isSendMessage = isSendMessage;
	}

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSubfix() {
        return subfix;
    }

    public void setSubfix(String subfix) {
        this.subfix = subfix;
    }

    public List<Map<String, Object>> getAttachList() {
        return attachList;
    }

    public void setAttachList(List<Map<String, Object>> attachList) {
        this.attachList = attachList;
    }

	public BeforeF7SelectEvent getBeforeF7SelectEvent() {
		return beforeF7SelectEvent;
	}

	public void setBeforeF7SelectEvent(BeforeF7SelectEvent beforeF7SelectEvent) {
		this.beforeF7SelectEvent = beforeF7SelectEvent;
	}

	/**
	 * Returns the live id-to-object map, which starts empty. The same holds for getObjMap2 and
	 * getObjMap3.
	 */
	public Map<Long, DynamicObject> getObjMap() {
		return objMap;
	}

	public void setObjMap(Map<Long, DynamicObject> objMap) {
		this.objMap = objMap;
	}

    public DynamicObject getSourceFlowObj() {
        return sourceFlowObj;
    }

    public void setSourceFlowObj(DynamicObject sourceFlowObj) {
        this.sourceFlowObj = sourceFlowObj;
    }

    public DynamicObject getCompObj() {
        return compObj;
    }

    public void setCompObj(DynamicObject compObj) {
        this.compObj = compObj;
    }

    public Map<Long, DynamicObject> getObjMap2() {
        return objMap2;
    }

    public void setObjMap2(Map<Long, DynamicObject> objMap2) {
        this.objMap2 = objMap2;
    }

    public Map<String, DynamicObject> getObjMap3() {
        return objMap3;
    }

    public void setObjMap3(Map<String, DynamicObject> objMap3) {
        this.objMap3 = objMap3;
    }

    public Set<Long> getSupplierIds() {
		return supplierIds;
	}

	public void setSupplierIds(Set<Long> supplierIds) {
		this.supplierIds = supplierIds;
	}

	/**
	 * Number of the plugin group being run. createContext does not set it, so it stays null unless
	 * a caller fills it.
	 */
	public String getPluginNumber() {
		return pluginNumber;
	}

	public void setPluginNumber(String pluginNumber) {
		this.pluginNumber = pluginNumber;
	}

}
