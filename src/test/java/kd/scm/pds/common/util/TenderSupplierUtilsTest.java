/*
 * Checks which tender-supplier grid rows the bidpush operation picks up, along with the helpers
 * for the pushed and opened flags and for purchase-list ids. grid builds a project of a given
 * manage type with two packages, of which only package 1 has an opening record. It then opens the
 * tender-supplier form as a child of the project bill and adds one row per spec. run selects rows,
 * wraps the view in an operation context and maps the returned rows back to grid indexes, so the
 * assertions compare index lists.
 */
package kd.scm.pds.common.util;

import static kd.scm.pds.common.util.TenderSupplierUtils.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.JobTest;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import standin.form.FormView;
import standin.form.Forms;

class TenderSupplierUtilsTest extends JobTest {

    /** The tender-supplier grid of a project page; rows: package 1 or 2, pushed by bidpush, tech bid opened. */
    private static FormView grid(String manageType, Object[][] rows) {
        // Index 0 is null, so a row's first value (1 or 2) picks its package directly.
        DynamicObject[] pkgs = {null, save("src_packagef7", "name", "L1"), save("src_packagef7", "name", "L2")};
        DynamicObject project = save("src_project", "managetype", manageType);
        // only package 1 is opened
        save("src_bidopenpackage", "billid", project.getPkValue(), "package", pkgs[1], "istecopen", "1");
        BillShowParameter bill = new BillShowParameter();
        bill.setFormId("src_project");
        bill.setPkId(project.getPkValue());
        FormShowParameter child = new FormShowParameter();
        child.setFormId("src_tendersupplier");
        FormView view = Forms.open(child, Forms.open(bill));
        IDataModel m = view.getModel();
        for (Object[] r : rows) {
            int i = m.createNewEntryRow("entryentity");
            m.setValue("package", pkgs[(Integer) r[0]], i);
            // Every row is marked as tendered, so only the pushed and opened flags decide whether
            // a row qualifies.
            m.setValue("istender", true, i);
            m.setValue("isbidpush", r[1], i);
            m.setValue("istecopen", r[2], i);
        }
        return view;
    }

    private static List<Integer> run(FormView view, int... selected) {
        ((EntryGrid) view.getControl("entryentity")).selectRows(selected, 0);
        ExtPluginContext ctx = new ExtPluginContext();
        ctx.setView(view);
        ctx.setOperationKey("bidpush");
        // indexOf on the entry collection turns each returned row back into its grid position; a
        // row not found in the grid would show as -1.
        return getSelectedRowDatas(ctx).stream().map(r -> view.getModel().getEntryEntity("entryentity").indexOf(r))
                .collect(Collectors.toList());
    }

    @Test
    void selectedRowsNotPushedAndOfOpenedPackages() {
        // Per-package mode: row 0 is unpushed in the opened package and row 1 is in unopened
        // package 2 with no tech opening of its own. Row 2 is in package 2 but is opened on the
        // row itself, and row 3 is already pushed, which leaves 0 and 2.
        FormView v = grid("2", new Object[][] {{1, false, false}, {2, false, false}, {2, false, true}, {1, true, true}});
        assertEquals(Arrays.asList(0, 2), run(v, 0, 1, 2, 3));
        assertTrue(v.messages.isEmpty());
        // one package for all suppliers: every row not yet pushed qualifies
        assertEquals(Arrays.asList(1, 2), run(grid("1", new Object[][] {{1, true, true}, {2, false, false},
            {2, false, false}}), 0, 1, 2));
    }

    @Test
    void nothingToHandleIsReported() {
        FormView v = grid("2", new Object[][] {{1, true, true}, {2, false, false}});
        // An empty selection returns nothing and leaves one message; selecting only rows that
        // don't qualify adds a second message.
        assertTrue(run(v).isEmpty());
        assertTrue(v.lastMessage("message").text.contains("请选中供应商"));
        assertTrue(run(v, 0, 1).isEmpty());
        assertEquals(2, v.messages.size());
        DynamicObject done = newObj("src_bidopensupplier", "istender", "1", "isbidpush", true);
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(Arrays.asList(done, newObj("src_bidopensupplier", "istender", "0")));
        // A tendered row that is already pushed and an untendered row leave nothing to handle;
        // adding a tendered, unpushed row makes the answer true.
        assertFalse(isExistsUnHandleTenderSupplier(rows, getIsPushFieldByOpKey("bidpush")));
        rows.add(newObj("src_bidopensupplier", "istender", "1"));
        assertTrue(isExistsUnHandleTenderSupplier(rows, "isbidpush"));
        assertEquals("isaptopen", getIsOpenField("src_aptitudeaudit"));
    }

    @Test
    void purchaseListsPerSupplierAndPackage() {
        DynamicObject s = save("bd_supplier", "name", "S");
        DynamicObject pkg = save("src_packagef7", "name", "L5");
        Set<Long> lists = new HashSet<>();
        DynamicObject row = newObj("src_supplieropen", "billid", 100L, "supplier", s, "package", pkg);
        for (int i = 0; i < 2; i++) {
            DynamicObject list = save("src_purlist");
            lists.add((Long) list.getPkValue());
            row.getDynamicObjectCollection("purlists").addNew().set("fbasedataid", list);
        }
        SaveServiceHelper.save(new DynamicObject[] {row});
        // With the flag true the map key is supplierId_packageId, and with false it is just the
        // supplier id. Both keys collect the two purchase lists attached to the row, and the
        // unknown bill id 200 gives an empty map.
        assertEquals(lists, getSupplier_PurlistIdSet("src_supplieropen", 100L, 0L, true)
                .get(s.getPkValue() + "_" + pkg.getPkValue()));
        assertEquals(lists, getSupplier_PurlistIdSet("src_supplieropen", 100L, 0L, false).get(String.valueOf(s.getPkValue())));
        assertTrue(getSupplier_PurlistIdSet("src_supplieropen", 200L, 0L, false).isEmpty());
    }
}
