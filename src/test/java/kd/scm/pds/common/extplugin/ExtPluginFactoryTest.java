/*
 * Checks how ExtPluginFactory turns pds_extplugin rows into plug-in objects. register stores one
 * row per call. The tests then read back plain instances, pooled instances, a chain of Step
 * handlers run by executeExtplugin, and contexts built from open form views. Step keeps its state
 * only in the context's param map, so each chain run starts from a new context.
 */
package kd.scm.pds.common.extplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.JobTest;
import kd.scm.pds.common.expertfilter.selecttool.ExpertContext;
import kd.scm.pds.common.expertfilter.selecttool.PdsExpertInitModel;
import kd.scm.pds.common.expertfilter.selecttool.PdsExpertReturnData;
import standin.form.FormView;
import standin.form.Forms;

/** ExtPluginFactory: lookup by pds_extplugin rows, pooling, the handler chain and the context. */
public class ExtPluginFactoryTest extends JobTest {

    /** A handler that counts its runs in the context and fails when asked to. */
    public static class Step implements IExtPluginHandler {
        private static final long serialVersionUID = 1L;

        /**
         * merge starts runs at 1 and adds 1 per call, so two handlers leave 2. A fail key,
         * whatever its value, marks the context failed with a message that the tests read back.
         */
        @Override
        public void process(ExtPluginContext context) {
            context.getParamMap().merge("runs", 1, (a, b) -> (Integer) a + (Integer) b);
            if (context.getParamMap().containsKey("fail")) {
                getUnSuccedResult(context, "step failed");
            }
        }
    }

    /**
     * Each call saves a separate row with enable 1, so several rows can share one number and only
     * the status and order vary.
     */
    private static void register(String number, String className, String status, int order) {
        save("pds_extplugin", "number", number, "pluginname", className, "status", status, "enable", "1", "order", order);
    }

    @Test
    void auditedPluginsAreCreatedInOrderAndTheDefaultOnlyWhenNoneLoads() {
        // Orders 2, 1, 0 and 3 are given out of sequence, so the result shows sorting by order.
        register("G5Lookup", ExpertContext.class.getName(), "C", 2);
        register("G5Lookup", PdsExpertReturnData.class.getName(), "C", 1);
        register("G5Lookup", PdsExpertInitModel.class.getName(), "A", 0); // not audited
        register("G5Lookup", "kd.scm.pds.common.NoSuchPlugin", "C", 3); // cannot be loaded: skipped
        ExtPluginFactory factory = ExtPluginFactory.getInstance();

        // Expected: the order 1 class, then the order 2 class. The status A row and the unloadable
        // class are left out without an error. The default class name is not appended, since the
        // list holds exactly two.
        List<Object> plugins = factory.getExtPluginInstances("G5Lookup", ExpertContext.class.getName());
        assertEquals(2, plugins.size());
        assertTrue(plugins.get(0) instanceof PdsExpertReturnData);
        assertTrue(plugins.get(1) instanceof ExpertContext);
        assertTrue(factory.<Object>getExtPluginInstance("G5Lookup") instanceof PdsExpertReturnData);
        assertNotSame(factory.getExtPluginInstance("G5Lookup"), factory.getExtPluginInstance("G5Lookup"));

        // G5None has no rows, so the class name argument supplies the plug-in. An unloadable or
        // empty name gives null or an empty list rather than an exception.
        assertTrue(factory.<Object>getExtPluginInstance("G5None", ExpertContext.class.getName()) instanceof ExpertContext);
        assertNull(factory.getExtPluginInstance("G5None", "kd.scm.pds.common.NoSuchPlugin"));
        assertTrue(factory.getExtPluginInstances("G5None", "kd.scm.pds.common.NoSuchPlugin").isEmpty());
        assertTrue(factory.getExtPluginInstances("G5None", "").isEmpty());

        // The Single variants return pooled instances: repeated calls yield the same object, and
        // the list's order 2 element is the one found by class name alone.
        Object pooled = factory.getExtPluginInstanceSingle("G5Lookup", null);
        assertSame(pooled, factory.getExtPluginInstanceSingle("G5Lookup", null));
        assertTrue(pooled instanceof PdsExpertReturnData);
        List<Object> single = factory.getExtPluginInstancesSingle("G5Lookup", null);
        assertSame(single.get(1), factory.getExtPluginInstanceSingle(ExpertContext.class.getName()));
    }

    @Test
    void theChainStopsAfterAFailureUnlessToldToContinue() {
        register("G5Chain", Step.class.getName(), "C", 1);
        register("G5Chain", Step.class.getName(), "C", 2);

        ExtPluginContext context = new ExtPluginContext();
        // The last argument chooses whether the chain continues after a failure; without a fail
        // key both handlers run and the context stays successful.
        ExtPluginFactory.executeExtplugin("G5Chain", context, false);
        assertEquals(2, context.getParamMap().get("runs"));
        assertTrue(context.isSucced());

        context = new ExtPluginContext();
        context.getParamMap().put("fail", true);
        // fail stays in the map, so every handler that runs fails.
        ExtPluginFactory.executeExtplugin("G5Chain", context, false);
        assertEquals(1, context.getParamMap().get("runs"), "stopped after the failing handler");
        assertEquals("step failed", context.getMessage().toString());

        context = new ExtPluginContext();
        context.getParamMap().put("fail", true);
        ExtPluginFactory.executeExtplugin("G5Chain", context, true);
        assertEquals(2, context.getParamMap().get("runs"));
        assertFalse(context.isSucced());

        context = new ExtPluginContext();
        // With nothing registered and no default, the context is marked failed; a default class
        // name makes one Step run.
        ExtPluginFactory.executeExtplugin("G5Nothing", context, true);
        assertFalse(context.isSucced(), "no handler at all marks the context failed");
        context = new ExtPluginContext();
        ExtPluginFactory.executeExtplugin("G5Nothing", context, true, Step.class.getName());
        assertEquals(1, context.getParamMap().get("runs"), "the default class runs when nothing is registered");
    }

    @Test
    void contextTakesTheProjectFromTheParentOfAComponent() {
        DynamicObject project = save("src_project", "billno", "P-3");
        DynamicObject component = save("src_aptitudeconfig", "scoretype", "1");
        BillShowParameter projectPage = new BillShowParameter();
        projectPage.setFormId("src_project");
        projectPage.setPkId(project.getPkValue());
        FormView projectView = Forms.open(projectPage);
        BillShowParameter componentPage = new BillShowParameter();
        componentPage.setFormId("src_aptitudeconfig");
        componentPage.setPkId(component.getPkValue());
        // The component view is opened with the project view as its parent. The context takes the
        // project id from that parent and the bill id from the component itself.
        FormView componentView = Forms.open(componentPage, projectView);

        ExtPluginContext context = ExtPluginFactory.createContext(componentView, "save", true);
        assertEquals(project.getLong("id"), context.getProjectId());
        assertEquals("P-3", context.getProjectObj().getString("billno"));
        assertEquals(component.getLong("id"), context.getBillId());
        assertSame(componentView, context.getView());
        assertEquals("save", context.getOperationKey());

        // Opened directly, the project page is both project and bill, so the two ids match.
        context = ExtPluginFactory.createContext(projectView, "submit", false);
        assertEquals(context.getProjectId(), context.getBillId());
    }
}
