/*
 * Serializable row describing one bill under an execution node: node sequence and name, entity,
 * bill id, number, name, dates, remark and status, all set through plain setters.
 */
package kd.scm.pds.common.nodestatus;

import java.io.Serializable;
import java.util.Date;

/**
 * 执行节点状态数据：节点下的一张单据
 */
public class SrcNodeStatusData implements Serializable {

    /**
     * Fixed serial version: adding a field keeps earlier serialized rows readable, but changing a
     * field's type does not.
     */
    private static final long serialVersionUID = 1L;

    private int nodeSeq;

    private String nodeName;

    private String entityName;

    /**
     * Primitive, so an unset id reads as 0 rather than null.
     */
    private long billId;

    private String billNo;

    private String billName;

    /**
     * The Date objects are stored by reference, so a caller that mutates one after setting it
     * changes this row too.
     */
    private Date billDate;

    /**
     * endDate is independent of billDate; nothing here checks their order.
     */
    private Date endDate;

    private String remark;

    private String bizStatus;

    public int getNodeSeq() {
        return nodeSeq;
    }

    public void setNodeSeq(int nodeSeq) {
        this.nodeSeq = nodeSeq;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getBillName() {
        return billName;
    }

    public void setBillName(String billName) {
        this.billName = billName;
    }

    public Date getBillDate() {
        return billDate;
    }

    public void setBillDate(Date billDate) {
        this.billDate = billDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getBizStatus() {
        return bizStatus;
    }

    public void setBizStatus(String bizStatus) {
        this.bizStatus = bizStatus;
    }
}
