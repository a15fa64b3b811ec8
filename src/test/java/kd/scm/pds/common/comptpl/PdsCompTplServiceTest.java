/*
 * Exercises the component-template service on a bill whose chosen template lists component forms
 * that are shown as tab pages. CallerPlugin creates one context per form and builds the service
 * lazily from the factory. Each form event stores its arguments in that shared context before
 * passing it to the matching service method. The tests open bills, set a template, and then reach
 * each component's page through the page cache, whose keys are tab page keys. They check tab text
 * and visibility, saving and reloading, cancelled operations, preview, closing, adding and
 * removing components at run time, and the limit on the number of components.
 */
package kd.scm.pds.common.comptpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.EventObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.bill.BillView;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.JobTest;
import standin.form.FormView;
import standin.form.Forms;

/** A bill showing the components of its template (the bill plug-in forwarding the events is outside the tree). */
class PdsCompTplServiceTest extends JobTest {

    /** The submit of component B refuses (an operation plug-in of that component). */
    public static class RefusingOp extends AbstractOperationServicePlugIn {
        /**
         * Cancelling here makes component B's submit fail; refusingComponentOrLoadingCancels
         * expects this cancel message inside the bill's failure detail.
         */
        @Override
        public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
            e.setCancel(true);
            e.setCancelMessage("B is incomplete");
        }
    }

    /** The bill's plug-in (outside the tree): one template service per form, given the form's events. */
    public static class CallerPlugin extends AbstractFormPlugin {
        /**
         * One context per plugin instance, reused by every event; the test helper
         * context(FormView) reads it back from the first plugin.
         */
        final PdsCompTplContext context = new PdsCompTplContext();
        private IPdsCompTplService service;

        /**
         * The view, model, page cache and entity key must all be set before the factory call,
         * because the factory throws KDBizException when the entity key is null (see
         * registeredServiceElseDefault). Later events reuse the same service instance.
         */
        IPdsCompTplService service() {
            if (null == service) {
                context.setView(getView());
                context.setModel(getModel());
                context.setCache(getView().getPageCache());
                context.setEntityKey(getView().getEntityId());
                // The factory returns a list; only its first entry is used, which is
                // PdsCompTplServiceImpl unless a service is registered for the entity.
                service = PdsCompTplServiceFactory.getService(context).get(0);
            }
            return service;
        }

        @Override
        public void beforeBindData(EventObject e) {
            service().beforeBindData(context);
        }

        @Override
        public void propertyChanged(PropertyChangedArgs e) {
            // The arguments are put into the context first because the service reads them from
            // there, not from a parameter.
            context.setPropertyChangeArgs(e);
            service().propertyChanged(context);
        }

        @Override
        public void beforeDoOperation(BeforeDoOperationEventArgs e) {
            context.setBeforeDoOperationEventArgs(e);
            service().beforeDoOperation(context);
        }

        @Override
        public void afterDoOperation(AfterDoOperationEventArgs e) {
            context.setAfterDoOperationEventArgs(e);
            service().afterDoOperation(context);
        }

        @Override
        public void beforeClosed(BeforeClosedEvent e) {
            context.setBeforeCloseEvent(e);
            service().beforeClose(context);
        }
    }

    /** A template service registered for the bill. */
    public static class CustomService extends PdsCompTplServiceImpl {
    }

    /**
     * Template with components A and B, both shown, built fresh before each test.
     */
    private Object tplId;

    @BeforeEach
    void template() {
        tplId = template("1", "test_compa", true, "test_compb", true);
        // Registers component A under the bill's business node with the name "Suppliers", and that
        // name is expected as A's tab text.
        Object node = save("pds_biznode", "bizobject", entityObj("test_compbill").getPkValue()).getPkValue();
        save("pds_compreg", "name", "Suppliers", "enable", "1", "biznode", node,
                "bizobject", entityObj("test_compa").getPkValue());
    }

    /** A template (showtype "2" plain) with components given as entity key / shown pairs. */
    private static Object template(String showType, Object... comps) {
        // The number is built from the arguments, e.g. showType "1" with two pairs (four elements)
        // gives "T14".
        DynamicObject tpl = newObj("pds_tplconfig", "number", "T" + showType + comps.length, "showtype", showType);
        // Arguments are read in pairs (entity key, shown flag); an odd count fails on comps[i +
        // 1].
        for (int i = 0; i < comps.length; i += 2) {
            DynamicObject row = tpl.getDynamicObjectCollection("compentry").addNew();
            row.set("bizobject", comps[i]);
            row.set("isshowcomp", comps[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {tpl});
        return tpl.getPkValue();
    }

    private static PdsCompTplContext context(FormView v) {
        return ((CallerPlugin) v.getPlugins().get(0)).context;
    }

    /** A new bill on which the user picks a template. */
    private static FormView newBillWith(Object template) {
        // Setting the template fires propertyChanged, which is what builds the component pages the
        // tests then look up.
        FormView v = Forms.open("test_compbill");
        v.getModel().setValue("template", template);
        return v;
    }

    private static FormView comp(FormView v, String container) {
        // The page cache maps a tab page key such as "tabpageap0" to that component's page id;
        // after a component is removed, the key returns null.
        return (FormView) v.getView(v.getPageCache().get(container));
    }

    @Test
    void registeredServiceElseDefault() {
        PdsCompTplContext context = new PdsCompTplContext();
        context.setEntityKey("test_compbill");
        // With no registration, the factory falls back to the default implementation.
        assertEquals(PdsCompTplServiceImpl.class, PdsCompTplServiceFactory.getService(context).get(0).getClass());
        // A pds_extplugin row numbered "IPdsCompTplService-" plus the entity key, with status "C"
        // and enabled, switches the factory to the registered class.
        save("pds_extplugin", "number", "IPdsCompTplService-test_compbill", "pluginname", CustomService.class.getName(),
                "status", "C", "enable", "1", "order", 1);
        assertEquals(CustomService.class, PdsCompTplServiceFactory.getService(context).get(0).getClass());
        context.setEntityKey(null);
        assertThrows(KDBizException.class, () -> PdsCompTplServiceFactory.getService(context));
    }

    @Test
    void bindingLoadsSavedComponents() {
        // B is not shown, yet after save and reopen the test expects its page to exist, hidden,
        // with saved data.
        FormView first = newBillWith(template("1", "test_compa", true, "test_compb", false));
        comp(first, "tabpageap0").getModel().setValue("remark", "saved A");
        assertTrue(first.invokeOperation("save").isSuccess());
        BillShowParameter show = new BillShowParameter();
        show.setFormId("test_compbill");
        // The bill is reopened by primary key so binding has to load the saved component data
        // rather than build new data.
        show.setPkId(first.getModel().getDataEntity().getPkValue());
        FormView v = Forms.open(show);

        assertEquals("saved A", comp(v, "tabpageap0").getModel().getValue("remark"));
        assertEquals("Suppliers", ((TabPage) v.getControl("tabpageap0")).getText().toString());
        assertEquals("Component B", ((TabPage) v.getControl("tabpageap1")).getText().toString());
        assertEquals(Boolean.FALSE, v.visible.get("tabpageap1")); // a hidden component still loads its data
        assertTrue(comp(v, "tabpageap1").getModel().getDataEntity().getLong("id") > 0);
        // After binding, the first tab is expected to be the selected one.
        assertEquals("tabpageap0", ((Tab) v.getControl("tabap")).getCurrentTab());
        assertEquals(1L, v.getModel().getDataEntity().getLong("creator.id"));
    }

    @Test
    void previewIsReadOnly() {
        FormShowParameter show = new FormShowParameter();
        show.setFormId("test_compbill");
        // The preview_templateid parameter opens the template as a preview: status "C", no
        // changes, save hidden, close shown, and components in audit status.
        show.setCustomParam("preview_templateid", tplId);
        FormView v = Forms.open(show);
        assertEquals("C", v.getModel().getValue("billstatus"));
        assertFalse(v.getModel().getDataChanged());
        assertEquals(Boolean.FALSE, v.visible.get("bar_save"));
        assertEquals(Boolean.TRUE, v.visible.get("bar_close"));
        assertEquals("test_compb", comp(v, "tabpageap1").getEntityId());
        assertEquals(BillOperationStatus.AUDIT, ((BillView) comp(v, "tabpageap1")).getBillStatus());
    }

    @Test
    void switchingTemplateRebuilds() {
        FormView v = newBillWith(tplId);
        IDataModel m = v.getModel();
        // One tplentry row per template component, in template order, with its entity key in
        // tmp_bizobject.
        assertEquals(2, m.getEntryRowCount("tplentry"));
        assertEquals("test_compb", m.getEntryRowEntity("tplentry", 1).getString("tmp_bizobject"));
        assertEquals("test_compa", comp(v, "tabpageap0").getEntityId());

        // Switching to a one-component template rebuilds the tabs: tab 0 now holds B and the key
        // for tab 1 is gone from the cache.
        m.setValue("template", template("1", "test_compb", true));
        assertEquals(1, m.getEntryRowCount("tplentry"));
        assertEquals("test_compb", comp(v, "tabpageap0").getEntityId());
        assertNull(v.getPageCache().get("tabpageap1"));
    }

    @Test
    void saveSavesEachComponent() {
        FormView v = newBillWith(tplId);
        comp(v, "tabpageap0").getModel().setValue("remark", "typed");
        assertTrue(v.invokeOperation("save").isSuccess());
        Object billId = v.getModel().getDataEntity().getPkValue();
        // Saving writes component A with the bill's id as the string parentid and the bill entity
        // key in pentitykey.
        DynamicObject a = QueryServiceHelper.queryOne("test_compa", "remark,parentid,pentitykey", null);
        assertEquals("typed", a.getString("remark"));
        assertEquals(String.valueOf(billId), a.getString("parentid"));
        assertEquals("test_compbill", a.getString("pentitykey"));
        // Exactly one row each for B and for the bill, so save creates every component once.
        assertEquals(1, QueryServiceHelper.query("test_compb", "id", null).size());
        assertEquals(1, QueryServiceHelper.query("test_compbill", "id", null).size());
    }

    @Test
    void refusingComponentOrLoadingCancels() {
        FormView v = newBillWith(tplId);
        // B's refusing plug-in fails the whole submit; the message names the component and the
        // operation, and B's tab is selected.
        assertFalse(v.invokeOperation("submit").isSuccess());
        assertEquals("Component B内容submit失败。", v.lastMessage("message").text);
        assertTrue(v.lastMessage("message").detail.contains("B is incomplete"));
        assertEquals("tabpageap1", ((Tab) v.getControl("tabap")).getCurrentTab());
        // The bill row read back still has status "A".
        assertEquals("A", QueryServiceHelper.queryOne("test_compbill", "billstatus", null).getString("billstatus"));

        FormView loading = newBillWith(tplId);
        // Loading flag key: page id, "_", the component's entity key, then "_unloadcompcount",
        // e.g. "<pageId>_test_compa_unloadcompcount".
        String key = loading.getPageId() + "_test_compa_unloadcompcount";
        // A new service instance reaches the same cache, so setting the flag to "1" makes save
        // refuse with the expected "success"-kind message.
        new PdsCompTplServiceImpl().getCache().put(key, "1"); // a component still loading
        assertFalse(loading.invokeOperation("save").isSuccess());
        assertEquals("数据正在加载中，请稍候。", loading.lastMessage("success").text);
    }

    @Test
    void reloadAfterSaveAndConfigView() {
        FormView v = newBillWith(tplId);
        // After save, the component is reloaded into a new page whose data entity has a saved id.
        String oldPage = v.getPageCache().get("tabpageap0");
        v.invokeOperation("save");
        FormView reloaded = comp(v, "tabpageap0");
        assertFalse(oldPage.equals(reloaded.getPageId()));
        assertTrue(reloaded.getModel().getDataEntity().getLong("id") > 0);

        Object config = save("pds_compconfig", "number", "C1").getPkValue();
        reloaded.getModel().setValue("comppageconfig", config);
        // querycompconfig opens the current component's comppageconfig as a pds_compconfig bill;
        // the test reads the last shown form.
        v.invokeOperation("querycompconfig");
        BillShowParameter shown = (BillShowParameter) v.shownForms.get(v.shownForms.size() - 1);
        assertEquals("pds_compconfig", shown.getFormId());
        assertEquals(config, shown.getPkId());

        // Show type "2" hides pl_componentinfo and uses compcontainer0, titled with the registered
        // name. querycompconfig is refused with a message.
        FormView plain = newBillWith(template("2", "test_compa", true));
        assertEquals(Boolean.FALSE, plain.visible.get("pl_componentinfo"));
        assertEquals("Suppliers", plain.controlMetadata.get("compcontainer0").get("text").toString());
        plain.invokeOperation("querycompconfig");
        assertEquals("组件平铺展示不支持查看。", plain.lastMessage("message").text);
    }

    @Test
    void closingChangedDraftAsks() {
        FormView v = newBillWith(tplId);
        // With status "A" and a changed component, closing is held back by a confirm whose detail
        // starts its entries with the component name followed by "->".
        v.getModel().setValue("billstatus", "A");
        comp(v, "tabpageap0").getModel().setValue("remark", "typed");
        v.close();
        assertFalse(v.closed);
        FormView.Message confirm = v.lastMessage("confirm");
        assertEquals("pdsCompDataChangeCallBackKey", confirm.callBackId);
        assertTrue(confirm.detail.contains("Suppliers->"));

        // With status "B" the same change no longer blocks closing.
        v.getModel().setValue("billstatus", "B");
        v.close();
        assertTrue(v.closed);
    }

    @Test
    void addAndRemoveComponent() {
        FormView v = newBillWith(template("1", "test_compa", true));
        // The service is fetched through CallerPlugin.service() so the test acts on the same
        // instance the form uses.
        PdsCompTplServiceImpl service = (PdsCompTplServiceImpl) ((CallerPlugin) v.getPlugins().get(0)).service();
        assertTrue(service.addComponent("test_compb"));
        assertEquals("test_compb", comp(v, "tabpageap1").getEntityId());
        assertEquals("tabpageap1", ((Tab) v.getControl("tabap")).getCurrentTab());
        // Removing hides tab 1, clears its cache key and selects tab 0; a second remove of the
        // same key returns false.
        assertTrue(service.removeComponent("test_compb"));
        assertEquals(Boolean.FALSE, v.visible.get("tabpageap1"));
        assertNull(v.getPageCache().get("tabpageap1"));
        assertEquals("tabpageap0", ((Tab) v.getControl("tabap")).getCurrentTab());
        assertFalse(service.removeComponent("test_compb"));
    }

    @Test
    void atMostTwentyComponents() {
        // 21 pairs need 42 elements; pair 19 is test_compb, so the last kept tab (index 19) is
        // checked by entity key.
        Object[] comps = new Object[42];
        for (int i = 0; i < 21; i++) {
            comps[2 * i] = i == 19 ? "test_compb" : "test_compa" + i;
            comps[2 * i + 1] = true;
        }
        FormView v = newBillWith(template("1", comps));
        // With 21 components the tip is shown, no tab 20 is built and the first 20 remain.
        assertEquals("显示组件最多为20个。", v.lastMessage("tip").text);
        assertNull(v.getPageCache().get("tabpageap20"));
        assertEquals("test_compb", comp(v, "tabpageap19").getEntityId());
    }
}
