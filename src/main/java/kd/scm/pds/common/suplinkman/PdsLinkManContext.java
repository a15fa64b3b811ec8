/*
 * Holds the shared state passed through the linkman handlers: the input supplier IDs, the supplier
 * records loaded for them, the supplier entity ID and the output map from supplier ID to contact
 * fields. Every handler reads from and writes into the same instance. A handler that puts an entry
 * for a supplier already in the map replaces the earlier entry.
 */
package kd.scm.pds.common.suplinkman;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.extplugin.ExtPluginContext;

/**
 * 
 * <p>获取联系人信息参数上下文</p>
 *
 */
public class PdsLinkManContext extends ExtPluginContext {
	
	/**
	 * Starts empty; the getter and setter below override the ExtPluginContext ones and use this
	 * field.
	 */
	private Set<Long> supplierIds = new HashSet<>();
	/**
	 * Null until set; the handlers check for null or an empty array before using it.
	 */
	private DynamicObject[] supplierObjs;
	/**
	 * Keys are supplier IDs; each inner map holds contact fields under keys such as linkman,
	 * phone, duty, email and address.
	 */
	private Map<Long, Map<String, String>> linkmanMap = new HashMap<>();
	/**
	 * Null until setSupplierEntityId is called.
	 */
	private String supplierEntityId;

	@Override
	public Set<Long> getSupplierIds() {
		return supplierIds;
	}

	@Override
	public void setSupplierIds(Set<Long> supplierIds) {
		this.supplierIds = supplierIds;
	}
	
	public DynamicObject[] getSupplierObjs() {
		return supplierObjs;
	}

	public void setSupplierObjs(DynamicObject[] supplierObjs) {
		this.supplierObjs = supplierObjs;
	}

	public Map<Long, Map<String, String>> getLinkmanMap() {
		return linkmanMap;
	}

	public void setLinkmanMap(Map<Long, Map<String, String>> linkmanMap) {
		this.linkmanMap = linkmanMap;
	}

	public String getSupplierEntityId() {
		return supplierEntityId;
	}

	public void setSupplierEntityId(String supplierEntityId) {
		this.supplierEntityId = supplierEntityId;
	}
	
}
