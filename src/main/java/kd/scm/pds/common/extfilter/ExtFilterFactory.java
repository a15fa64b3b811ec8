/*
 * Turns an extension-filter scheme, found by id or by number, into plugin instances in the order
 * of the scheme's entry rows. The scheme must be audited and enabled, and only entry rows marked
 * enabled count. Their plugin class names are instantiated by reflection and cached in
 * PdsObjectPools under the class name, so later calls for the same class get the same shared
 * object. The factory itself is a lazily created singleton.
 */
package kd.scm.pds.common.extfilter;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.entity.PdsObjectPools;

public class ExtFilterFactory {

	/**
	 * 根据方案id获取过滤插件
	 * @param schemeId
	 * @return
	 */
    public <E> List<E> getExtFilterInstance(String entityName,long schemeId) {
        // Looks up the plugin names by scheme id, then resolves each name through the shared
        // instance cache.
        List<String> extFilterNames = this.getFilterName(entityName,schemeId);
        return this.getExtFilterInstance(extFilterNames);
    }

    /**
     * 根据方案编码获取过滤插件
     * @param schemeNumber
     * @return
     */
    public  <E> List<E> getExtFilterInstance(String entityName,String schemeNumber) {
        List<String> extFilterNames = this.getFilterName(entityName,schemeNumber);
        return this.getExtFilterInstance(extFilterNames);
    }


    /**
     * The cast to E is unchecked, so a plugin class that does not implement the type the caller
     * expects fails only when the caller uses the element.
     */
    @SuppressWarnings("unchecked")
	private <E> List<E> getExtFilterInstance(List<String> extFilterNames) {
        // No names yields null rather than an empty list, so callers test for null before
        // iterating.
        if (extFilterNames == null || extFilterNames.size() == 0)
            return null;
        List<E> extFilters = new ArrayList<>(8);
        for (String extFilterName : extFilterNames) {
            try {
            	// A cached instance is reused, so any field a plugin keeps stays visible to later
            	// calls from any caller.
            	E instance = (E) PdsObjectPools.getInstance(extFilterName);

                if (null != instance) {
                    extFilters.add(instance);
                    continue;
                }
                // The class needs an accessible no-argument constructor. A class that cannot be
                // found or built aborts the whole list with a KDBizException naming the class.
                instance= (E) Class.forName(extFilterName).newInstance();
                if (null != instance) {
                    PdsObjectPools.putInstance(extFilterName, instance);
                    extFilters.add(instance);
                }
            } catch (InstantiationException|IllegalAccessException|ClassNotFoundException ext) {
                throw new KDBizException(extFilterName + "###instance classException:" + ext.getMessage());
            }
        }
        return extFilters;
    }
    
    /**
     * 根据方案获取过滤插件信息
     * @param entityName
     * @param schemeId
     * @return
     */
    private List<String> getFilterName(String entityName,long schemeId) {
        // All four conditions must hold, and the condition on entryentity limits the match to
        // entry rows marked enabled.
        QFilter qFilter = new QFilter("id", "=", schemeId)
                .and("status", "=", BillStatusEnum.AUDIT.getVal())
                .and("enable", "=", "1")
                .and("entryentity.entryenable", "=", "1");
        return this.getFilterName(entityName,qFilter);
    }

    /**
     * 根据方案获取过滤插件信息
     * @param entityName
     * @param schemeNumber
     * @return
     */
    private List<String> getFilterName(String entityName,String schemeNumber) {
        QFilter qFilter = new QFilter("number", "=", schemeNumber)
                .and("status", "=", BillStatusEnum.AUDIT.getVal())
                .and("enable", "=", "1")
                .and("entryentity.entryenable", "=", "1");
        return this.getFilterName(entityName,qFilter);
    }

    private List<String> getFilterName(String entityName,QFilter qFilter) {
        // One row comes back per matching entry, sorted by entry seq, which fixes the order in
        // which the plugins later run.
        DynamicObjectCollection rows = QueryServiceHelper.query(entityName, "entryentity.pluginname", qFilter.toArray(), "entryentity.seq");
        if(rows==null||rows.size()==0)
            return null;
        return rows.stream().map(row->row.getString("entryentity.pluginname")).collect(Collectors.toList());
    }


    /**
     * Private, so getInstance is the only way to obtain the factory.
     */
    private ExtFilterFactory() {

    }

    /**
     * The holder class is loaded only on the first getInstance call, and JVM class initialisation
     * makes that creation happen once even under concurrent calls.
     */
    private static final class SingletonHolder {
    	private static final ExtFilterFactory SINSTANCE=new ExtFilterFactory();
    }

    public static ExtFilterFactory getInstance() {
        return SingletonHolder.SINSTANCE;
    }
}
