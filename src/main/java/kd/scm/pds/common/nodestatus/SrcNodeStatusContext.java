/*
 * Mutable state passed through the evaluation of one execution-flow node. It holds the node row
 * and its sequence, and the query parts (filters, select fields, order) that a handler fills. It
 * also holds the rows read with them, the status derived from those rows, and the per-bill
 * SrcNodeStatusData items collected for display.
 */
package kd.scm.pds.common.nodestatus;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * 执行节点状态上下文
 */
public class SrcNodeStatusContext {

    /**
     * The flow row of the node; its biznode gives the name and the queried entity
     * (biznode.bizobject.number).
     */
    private DynamicObject nodeObj;

    /**
     * Position of the node within the flow; SrcNodeStatusData carries the same field for each
     * bill.
     */
    private int nodeSeq;

    /**
     * Set by the handler's filter hook; null means nothing is queried.
     */
    private QFilter[] filters;

    private String selectFields;

    private String orderBy;

    /**
     * Result of querying with filters, selectFields and orderBy; null until set.
     */
    private DynamicObjectCollection rows;

    /**
     * "A" not started, "B" in progress, or the last row's status.
     */
    private String bizStatus;

    /**
     * Starts empty with room for eight items, so callers can add without a null check; setNodeList
     * can replace it, even with null.
     */
    private List<SrcNodeStatusData> nodeList = new ArrayList<>(8);

    public DynamicObject getNodeObj() {
        return nodeObj;
    }

    public void setNodeObj(DynamicObject nodeObj) {
        this.nodeObj = nodeObj;
    }

    public int getNodeSeq() {
        return nodeSeq;
    }

    public void setNodeSeq(int nodeSeq) {
        this.nodeSeq = nodeSeq;
    }

    public QFilter[] getFilters() {
        return filters;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }

    public String getSelectFields() {
        return selectFields;
    }

    public void setSelectFields(String selectFields) {
        this.selectFields = selectFields;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public DynamicObjectCollection getRows() {
        return rows;
    }

    public void setRows(DynamicObjectCollection rows) {
        this.rows = rows;
    }

    public String getBizStatus() {
        return bizStatus;
    }

    public void setBizStatus(String bizStatus) {
        this.bizStatus = bizStatus;
    }

    public List<SrcNodeStatusData> getNodeList() {
        return nodeList;
    }

    public void setNodeList(List<SrcNodeStatusData> nodeList) {
        this.nodeList = nodeList;
    }
}
