// Stand-in for the platform (kd.bos): BillList, the list control of a list form: stored rows of the bill, selection.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BillList extends Control {

    private String entityId;
    private final List<QFilter> filters = new ArrayList<>();
    private String orderBy;
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private ListSelectedRow currentRow;

    /** The listed bill. */
    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    /** The filters the rows are queried with (the list's filter and what setFilter added). */
    public List<QFilter> getFilters() {
        return filters;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    /** Every stored bill that passes the filters, in list order. */
    public ListSelectedRowCollection getCurrentListAllRowCollection() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (DynamicObject row : QueryServiceHelper.query(entityId, "id", filters.toArray(new QFilter[0]), orderBy)) {
            rows.add(new ListSelectedRow(row.get("id")));
        }
        return rows;
    }

    /** The focused row (the first one selected), or null. */
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return currentRow;
    }

    public ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.addAll(selectedRows);
        return rows;
    }

    /** The user selects these rows (bill pks, or ListSelectedRows for entry rows); the first is focused. */
    public void select(Object... rows) {
        selectedRows.clear();
        for (Object row : rows) {
            selectedRows.add(row instanceof ListSelectedRow ? (ListSelectedRow) row : new ListSelectedRow(row));
        }
        currentRow = selectedRows.isEmpty() ? null : selectedRows.get(0);
    }
}
