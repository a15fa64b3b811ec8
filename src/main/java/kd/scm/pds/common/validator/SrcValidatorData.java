/*
 * Carries one validation request and its result between the helper, the factory and each validator
 * plugin. The caller fills in the bill, form view, entity key, operation and option; the helper
 * resets the result and plugin fields before each validator; the validator sets success and
 * message.
 */
package kd.scm.pds.common.validator;

import java.io.Serializable;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

public class SrcValidatorData implements Serializable {
	private static final long serialVersionUID = 1L;
	private IFormView view;
	private String bizObject;//标识：如bos_accessory                  ,pds_invitationofqo_b
	private String operation;//标签：如assign                         ,update_for_submit
	private DynamicObject billObj;
	/**
	 * Package and purchase-list id sets are only stored here for validators to read; the shown
	 * code never fills them.
	 */
	private Set<Long> packageIds;
	private Set<Long> purlistIds;
	/**
	 * Starts as true, so a validator that never sets it counts as passing.
	 */
	private boolean succed=true;
	private String message;
	/**
	 * Package-private, unlike the other fields, so classes in this package can also set it
	 * directly.
	 */
	OperateOption option;
	/**
	 * Id, name and remark of the configuration row of the validator now running, set by the helper
	 * before each call.
	 */
	private long pluginId;
	private String pluginName;
	private String pluginRemark;
	
	public IFormView getView() {
		return view;
	}
	public void setView(IFormView view) {
		this.view = view;
	}
	public String getBizObject() {
		return bizObject;
	}
	public void setBizObject(String bizObject) {
		this.bizObject = bizObject;
	}
	public String getOperation() {
		return operation;
	}
	public void setOperation(String operation) {
		this.operation = operation;
	}
	public DynamicObject getBillObj() {
		return billObj;
	}
	public void setBillObj(DynamicObject billObj) {
		this.billObj = billObj;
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
	public boolean isSucced() {
		return succed;
	}
	public void setSucced(boolean succed) {
		this.succed = succed;
	}
	public String getMessage() {
		// Never returns null, so callers can read the length without a null check.
		return message==null?"":message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public OperateOption getOption() {
		return option;
	}
	public void setOption(OperateOption option) {
		this.option = option;
	}
	public long getPluginId() {
		return pluginId;
	}
	public void setPluginId(long pluginId) {
		this.pluginId = pluginId;
	}
	public String getPluginRemark() {
		return pluginRemark;
	}
	public void setPluginRemark(String pluginRemark) {
		this.pluginRemark = pluginRemark;
	}
	public String getPluginName() {
		return pluginName;
	}
	public void setPluginName(String pluginName) {
		this.pluginName = pluginName;
	}

}
