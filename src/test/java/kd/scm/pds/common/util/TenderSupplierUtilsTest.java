package kd.scm.pds.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.scm.pds.common.JobTest;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import standin.form.FormView;
import standin.form.Forms;

class TenderSupplierUtilsTest extends JobTest {

    private DynamicObject p1;
    private DynamicObject p2;

    /** The tender-supplier grid of a project page; rows: package, pushed by bidpush, tech bid opened. */
    private FormView grid(String manageType, Object[][] rows) {
        p1 = save("src_packagef7", "name", "L1");
        p2 = save("src_packagef7", "name", "L2");
        DynamicObject project = save("src_project", "managetype", manageType);
        save("src_bidopenpackage", "billid", project.getPkValue(), "package", p1, "istecopen", "1");
        BillShowParameter bill = new BillShowParameter();
        bill.setFormId("src_project");
        bill.setPkId(project.getPkValue());
        FormView projectView = Forms.open(bill);
        FormShowParameter child = new FormShowParameter();
        child.setFormId("src_tendersupplier");
        FormView view = Forms.open(child, projectView);
        IDataModel m = view.getModel();
        for (Object[] r : rows) {
            int i = m.createNewEntryRow("entryentity");
            m.setValue("package", (Integer) r[0] == 1 ? p1 : p2, i);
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
        List<DynamicObject> rows = TenderSupplierUtils.getSelectedRowDatas(ctx);
        return rows.stream().map(r -> view.getModel().getEntryEntity("entryentity").indexOf(r))
                .collect(Collectors.toList());
    }

    @Test
    void j7_selectedRowsNotPushedAndOfOpenedPackages() {
        FormView v = grid("2", new Object[][] {{1, false, false}, {2, false, false}, {2, false, true}, {1, true, true}});
        assertEquals(Arrays.asList(0, 2), run(v, 0, 1, 2, 3));
        assertTrue(v.messages.isEmpty());
    }

    @Test
    void j7_nothingToHandleIsReported() {
        FormView v = grid("2", new Object[][] {{1, true, true}, {2, false, false}});
        assertTrue(run(v).isEmpty());
        assertTrue(v.lastMessage("message").text.contains("请选中供应商"));
        assertTrue(run(v, 0, 1).isEmpty());
        assertEquals(2, v.messages.size());
        // one package for all suppliers: every row not yet pushed qualifies
        FormView one = grid("1", new Object[][] {{1, true, true}, {2, false, false}});
        assertEquals(Arrays.asList(1), run(one, 0, 1));
    }

    @Test
    void j7_pushAndOpenFieldsPerOperation() {
        assertEquals("isaptpush2", TenderSupplierUtils.getIsPushFieldByOpKey("aptpush2"));
        assertEquals("isviepublish", TenderSupplierUtils.getIsPushFieldByOpKey("viepublish"));
        assertNull(TenderSupplierUtils.getIsPushFieldByOpKey("save"));
        assertEquals("isaptopen", TenderSupplierUtils.getIsOpenField("src_aptitudeaudit"));
        assertEquals("istecopen", TenderSupplierUtils.getIsOpenField("src_aptitudeaudit2"));
        DynamicObject done = newObj("src_bidopensupplier", "istender", "1", "isbidpush", true);
        DynamicObject notTendered = newObj("src_bidopensupplier", "istender", "0");
        assertFalse(TenderSupplierUtils.isExistsUnHandleTenderSupplier(null, "isbidpush"));
        assertFalse(TenderSupplierUtils.isExistsUnHandleTenderSupplier(collection(done, notTendered), "isbidpush"));
        assertTrue(TenderSupplierUtils.isExistsUnHandleTenderSupplier(
                collection(done, newObj("src_bidopensupplier", "istender", "1")), "isbidpush"));
    }

    @Test
    void j7_purchaseListsPerSupplierAndPackage() {
        DynamicObject s = save("bd_supplier", "name", "S");
        DynamicObject l1 = save("src_purlist", "name", "M1");
        DynamicObject l2 = save("src_purlist", "name", "M2");
        DynamicObject pkg = save("src_packagef7", "name", "L5");
        DynamicObject row = newObj("src_supplieropen", "billid", 100L, "supplier", s, "package", pkg);
        row.getDynamicObjectCollection("purlists").addNew().set("fbasedataid", l1);
        row.getDynamicObjectCollection("purlists").addNew().set("fbasedataid", l2);
        kd.bos.servicehelper.operation.SaveServiceHelper.save(new DynamicObject[] {row});
        Map<String, Set<Long>> byPkg = TenderSupplierUtils.getSupplier_PurlistIdSet("src_supplieropen", 100L, 0L, true);
        assertEquals(new HashSet<>(Arrays.asList((Long) l1.getPkValue(), (Long) l2.getPkValue())),
                byPkg.get(s.getPkValue() + "_" + pkg.getPkValue()));
        assertTrue(TenderSupplierUtils.getSupplier_PurlistIdSet("src_supplieropen", 100L, 0L, false)
                .containsKey(String.valueOf(s.getPkValue())));
        assertTrue(TenderSupplierUtils.getSupplier_PurlistIdSet("src_supplieropen", 200L, 0L, false).isEmpty());
    }

    private static kd.bos.dataentity.entity.DynamicObjectCollection collection(DynamicObject... rows) {
        kd.bos.dataentity.entity.DynamicObjectCollection c = new kd.bos.dataentity.entity.DynamicObjectCollection();
        c.addAll(Arrays.asList(rows));
        return c;
    }
}
