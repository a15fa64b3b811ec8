/*
 * Template for reading the bills of one process node and turning them into status rows.
 * nodeStatusHandle first calls the two abstract steps, which a subclass uses to put the filters
 * and select fields on the shared context. It then queries the entity named by the node's
 * biznode.bizobject.number and converts each returned row into a SrcNodeStatusData appended to the
 * context's node list. The per-field getters are hooks a subclass can override. The context's
 * bizStatus ends as the status of the last row converted, or "A" when no rows are found.
 */
package kd.scm.pds.common.nodestatus;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.SrcDateUtils;

/**
 * 
 *  
 * 获取执行节点状态
 *
 */
public abstract class SrcNodeStatusHandler implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 *  获取过滤条件
	 */
	public abstract void getNodeStatusFilter(SrcNodeStatusContext context);
	
	/**
	 *  获取查询字段
	 */
	public abstract void getNodeStatusFields(SrcNodeStatusContext context);
	
	/**
	 *  获取执行节点状态数据
	 */
	public void getNodeStatusRows(SrcNodeStatusContext context) {
		// Without filters no query runs and rows are cleared, so getNodeStatusData leaves the
		// status at "A".
		if(context.getFilters() == null) {
			context.setRows(null);
		}else if(null != context.getNodeObj()){
			String entityName = context.getNodeObj().getDynamicObject("biznode").getString("bizobject.number");
			DynamicObjectCollection rows = QueryServiceHelper.query(entityName,context.getSelectFields(),
					context.getFilters(),context.getOrderBy());
			context.setRows(rows);
		}else {
			context.setRows(null);
		}
	}
	
	/**
	 *  设置执行节点数据
	 */
	public void getNodeStatusData(SrcNodeStatusContext context) {
		//默认设置未开始
		context.setBizStatus("A");
		
		DynamicObjectCollection rows = context.getRows();
		// A null or empty result keeps the context status at the default "A" and adds nothing to
		// the node list.
		if(rows == null || rows.size() == 0) {
			return;
		}
		List<SrcNodeStatusData> nodeList = context.getNodeList();
		for(DynamicObject row : rows) {
			// A row that throws anywhere while it is being built is skipped silently, and its
			// partly filled nodeData is not added.
			try {
				SrcNodeStatusData nodeData = new SrcNodeStatusData();
				nodeData.setNodeSeq(context.getNodeSeq());
				nodeData.setNodeName(getNodeName(context, row));
				nodeData.setEntityName(context.getNodeObj().getDynamicObject("biznode").getString("bizobject.number"));
				nodeData.setBillId(row.getLong("id"));
				nodeData.setBillNo(row.getString("billno"));
				nodeData.setBillName(row.getString("billname"));
				nodeData.setBillDate(getBillDate(context, row));
				nodeData.setEndDate(getEndDate(context, row));
				nodeData.setRemark(getRemark(context, row));
				nodeData.setBizStatus(getBizStatus(context, row));
				// This is overwritten for each row, so it holds the status of the last row
				// converted. Example: rows with bill status "A" then "C" leave "C", while "C" then
				// "A" leave "B".
				context.setBizStatus(getBizStatus(context, row));
				nodeList.add(nodeData);
			}catch(Exception e) {
				continue;
			}
			
		}
		context.setNodeList(nodeList);
	}

	/**
	 * 获取执行节点状态，单据状态为A时返回B，否则返回单据状态
	 * 特殊场景可重写此方法
	 * @param context
	 * @param row
	 * @return
	 */
    public String getBizStatus(SrcNodeStatusContext context,DynamicObject row){
    	// Example: bill status "A" gives "B" and "C" gives "C".
    	return "A".equals(row.getString("bizstatus")) ? "B" : row.getString("bizstatus");
	}

	/**
	 * 获取节点名称
	 * @return
	 */
	public String getNodeName(SrcNodeStatusContext context, DynamicObject row){
    	return context.getNodeObj().getString("biznode.name");
	}
	
	/**
	 * 获取节点备注
	 * @param context
	 * @param row
	 * @return
	 */
	public String getRemark(SrcNodeStatusContext context,DynamicObject row){
    	return row.getString("remark");
	}
	
	/**
	 * 获取节点单据日期
	 * @param context
	 * @param row
	 * @return
	 */
	public Date getBillDate(SrcNodeStatusContext context,DynamicObject row){
    	return row.getDate("billdate");
	}

	/**
	 * 获取执行节点的截止时间，早于最大日期时才返回
	 * @param context
	 * @param row
	 * @return
	 */
	public Date getEndDate(SrcNodeStatusContext context,DynamicObject row){
    	// A missing end date returns null, and so does any date equal to or later than
    	// SrcDateUtils.getMaxDate().
    	if(null != row.getDate("enddate") && row.getDate("enddate").before(SrcDateUtils.getMaxDate())) {
    		return row.getDate("enddate");
    	}
    	return null;
	}
	
	/**
	 * 获取执行节点状态
	 */
	public void nodeStatusHandle(SrcNodeStatusContext context) {
		//获取查询条件
		getNodeStatusFilter(context);
		//获取查询字段
		getNodeStatusFields(context);
		//获取执行节点数据
		getNodeStatusRows(context);
		//设置执行节点状态
		getNodeStatusData(context);
	}

}
