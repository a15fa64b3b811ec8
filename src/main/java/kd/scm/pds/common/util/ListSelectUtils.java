/*
 * Reads the selection of the list control "billlistap" in a form view and turns primary keys into
 * long ids. The single-select methods fall back to the first row of the current list and return 0
 * when there is no row. The field variants look up one field of that bill by id. The set methods
 * collect the selected bill or entry keys.
 */
package kd.scm.pds.common.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 列表获取通用方法
 */
public class ListSelectUtils {

	/**
	 * 获取列表界面选择行，单选
	 * @param currView
	 * @return
	 */
	public static long selectOne(IFormView currView) {
		BillList list = currView.getControl("billlistap");
		// When no row is focused, the first row of the whole current list is used, so a list with
		// rows never yields 0 here.
		Object billId = list.getCurrentSelectedRowInfo();
		if (billId != null) {
			return PdsCommonUtils.object2Long(((ListSelectedRow)billId).getPrimaryKeyValue());
		}
		ListSelectedRowCollection billList = list.getCurrentListAllRowCollection();
		if (billList != null && billList.size() > 0) {
			return PdsCommonUtils.object2Long(billList.get(0).getPrimaryKeyValue());
		}
		// 0 is the "nothing selected" result, and the overload below depends on it.
		return 0;
	}

	/**
	 * 获取列表界面选择行，单选
	 * @param currView
	 * @param entityName 单据标识
	 * @param fieldName 字段名称
	 * @return long 字段值
	 */
	public static long selectOne(IFormView currView,String entityName,String fieldName) {
		long billId = ListSelectUtils.selectOne(currView);
		// Returning early on 0 avoids a database query for id 0.
		if (billId == 0) {
			return 0;
		}
		// Only the requested field is queried, and it is read back with getLong under the same
		// name, so a path such as "project.id" must name a long-valued property.
		DynamicObject billObj = QueryServiceHelper.queryOne(entityName, fieldName, new QFilter[]{new QFilter("id", "=", billId)});
		if (billObj != null) {
			return billObj.getLong(fieldName);
		}
		return 0;
	}

	/**
	 * 评分任务分配-单据获取方案projectId
	 * @param currView
	 * @return projectId
	 */
	public static long selectOneFromScorerF7(IFormView currView){
		// Reads the project id of the row selected in the scorer F7 list.
		return ListSelectUtils.selectOne(currView, "src_scoretask_scorerf7","project.id");
	}

	/**
	 * 采购清单-单据获取方案projectId
	 * @param currView
	 * @return projectId
	 */
	public static long selectOneFromPurlistF7(IFormView currView){
		return ListSelectUtils.selectOne(currView, "src_purlistf7","project.id");
	}

	public static Set<Long> getListSelectPrimaryKeys(IFormView view) {
		BillList list = view.getControl("billlistap");
		// The ids are collected into a Set, so duplicate keys collapse. When nothing is selected,
		// the result is the immutable Collections.emptySet().
		Object[] selectedRows = list.getSelectedRows().getPrimaryKeyValues();
		if (selectedRows == null || selectedRows.length == 0) {
			return Collections.emptySet();
		}
		return Arrays.asList(selectedRows).stream().map(row -> PdsCommonUtils.object2Long(row)).collect(Collectors.toSet());
	}
	public static Set<Long> getListSelectEntryPrimaryKeys(IFormView view) {
		BillList list = view.getControl("billlistap");
		// Uses the entry-level primary keys of the selected rows rather than the bill keys.
		Object[] selectedRows = list.getSelectedRows().getEntryPrimaryKeyValues();
		if (selectedRows == null || selectedRows.length == 0) {
			return Collections.emptySet();
		}
		return Arrays.asList(selectedRows).stream().map(row -> PdsCommonUtils.object2Long(row)).collect(Collectors.toSet());
	}
}
