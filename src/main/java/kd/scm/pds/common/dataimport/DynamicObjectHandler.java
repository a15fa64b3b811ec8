/*
 * Defines what a per-entity import handler must provide: conversion between JSON and
 * DynamicObject, a pre-save hook, and, through ImportFeature, save and afterSave.
 * DataImportService calls setResponse, jsonToObject, beforeSave and save for each line, then
 * forEntity and afterSave once per entity batch. The default methods find the property that holds
 * the record number and return empty sets of related entity keys.
 */
package kd.scm.pds.common.dataimport;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/**
 * <p>动态对象处理器</p>
 * <pre>
 * 核心执行类，所有导出导入话的实体均可以通过这个类的方式进行实现导出导入扩展，根据业务实现的不同原因来进行区分
 * </pre>
 */
public interface DynamicObjectHandler extends ImportFeature {

    /**
     * 处理当前实体对象
     *
     * @param entityKey
     */
    void forEntity(String entityKey);


    /**
     * 导入的状态，在前置方法中可以进行修改
     *
     * @param response
     */
    void setResponse(DataImportResponse response);


    /**
     * 获取导入响应
     *
     * @return
     */
    DataImportResponse getResponse();


    /**
     * 对象转Json
     *
     * @param object
     * @return
     */
    String objectToJson(DynamicObject object);


    /**
     * Json转对象
     *
     * @param dataStr
     * @return
     */
    DynamicObject jsonToObject(String dataStr);


    /**
     * Prefers "number" over "billno"; an entity with neither throws UnsupportedOperationException
     * naming its display name and key.
     */
    default String getNumberPro(DynamicObject object) {
        IDataEntityType dataEntityType = object.getDataEntityType();
        DataEntityPropertyCollection properties = dataEntityType.getProperties();
        if (properties.containsKey("number")) {
            return "number";
        } else if (properties.containsKey("billno")) {
            return "billno";
        } else {
            throw new UnsupportedOperationException(
                    "entitykey" + "：" + dataEntityType.getDisplayName() + "(" + dataEntityType.getName() + ")" +
                            "not contains number pro，please rewrite DynamicObjectHandler.getNumber() method.");
        }

    }


    /**
     * 保存前置操作
     *
     * @param object
     * @param isNew
     * @param param
     * @param isRef
     * @return
     */
    DynamicObject beforeSave(DynamicObject object, boolean isNew, Map<String, Object> param, boolean isRef);

    /***
     * 获取导入的下属实体
     * @param entityName
     * @return
     */
    default Set<String> getDirctEntityKey(String entityName) {
        // Ignores entityName and returns a new, empty, mutable set on each call.
        Set<String> directEntityKey = new HashSet<>(8);
        return directEntityKey;
    }

    /**
     * 加载相关引用实体
     *
     * @return
     */
    default Set<String> loadRefrenceEntityKey(String entityName){
        // Ignores entityName and returns a new, empty, mutable set on each call.
        Set<String> refrenceEntityKey = new HashSet<>(8);
        return refrenceEntityKey;
    }

}
