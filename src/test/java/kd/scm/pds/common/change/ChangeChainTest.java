/*
 * Saves a project, a src_bidchange bill of it, and a test_comp row tied to the bill by parentid.
 * It then runs handler and validator chains given as lists of class names. The handler factory
 * runs each distinct class once, in list order, and logs "name=>message". It stops at the first
 * failure, missing class or exception, and saves made before an exception do not remain. The
 * validator factory runs each distinct class once and collects every failure message, including
 * those for missing classes. On an exception, its message names the plug-in and the cause.
 */
package kd.scm.pds.common.change;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.JobTest;

/** The change-handler and validator chains, run the way a change bill's plug-in of another module runs them. */
class ChangeChainTest extends JobTest {

    /** Renames the bill's project. */
    public static class RenameProject implements IDataHandleService {
        private static final long serialVersionUID = 1L;

        @Override
        public HandleResult handle(HandleEvent event) {
            // getProjectObj loads the bill's project as src_project; the save below is what the
            // exception test later finds undone.
            DynamicObject project = getProjectObj(event, "src_project");
            project.set("name", "changed");
            SaveServiceHelper.save(new DynamicObject[] {project});
            HandleResult result = new HandleResult();
            result.setMessage("renamed " + project.getString("billno"));
            return result;
        }
    }

    /** Reports the bill's component note. */
    public static class ReadComponent implements IDataHandleService, IDataValidateService {
        private static final long serialVersionUID = 1L;

        @Override
        public HandleResult handle(HandleEvent event) {
            HandleResult result = new HandleResult();
            result.setMessage("note ");
            // setMessage is called twice, and the expected log "note c1" shows that the two
            // messages are concatenated rather than replaced.
            result.setMessage(getCompObj(event, "test_comp").getString("note"));
            return result;
        }

        @Override
        public ValidateResult validate(ValidateEvent event) {
            ValidateResult result = new ValidateResult();
            // Passes only when the component found for the bill has note c1. Otherwise
            // getUnSuccedResult marks the result as failed, with the given message.
            return "c1".equals(getCompObj(event, "test_comp").getString("note")) ? result
                    : getUnSuccedResult(result, "bad note");
        }
    }

    /** Refuses (handle) or finds the project unnamed (validate). */
    public static class Refuse implements IDataHandleService, IDataValidateService {
        private static final long serialVersionUID = 1L;

        @Override
        public HandleResult handle(HandleEvent event) {
            HandleResult result = new HandleResult();
            result.setSuccess(false);
            result.setMessage("refused");
            return result;
        }

        @Override
        public ValidateResult validate(ValidateEvent event) {
            ValidateResult result = new ValidateResult();
            DynamicObject project = getProjectObj(event, "src_project");
            // Reads the project as stored, so the result is "unnamed" unless a handler has already
            // renamed it.
            return "changed".equals(project.getString("name")) ? result : getUnSuccedResult(result, "unnamed");
        }
    }

    /**
     * Throws from both methods so that each factory's exception path can be tested.
     */
    public static class Boom implements IDataHandleService, IDataValidateService {
        private static final long serialVersionUID = 1L;

        @Override
        public HandleResult handle(HandleEvent event) {
            throw new IllegalStateException("boom");
        }

        @Override
        public ValidateResult validate(ValidateEvent event) {
            throw new IllegalStateException("boom");
        }
    }

    private DynamicObject project;
    private DynamicObject bill;
    /**
     * Kept in a field so a test can inspect the params that the chain left on the last handle
     * event.
     */
    private HandleEvent event;

    @BeforeEach
    void billOfAProject() {
        project = save("src_project", "billno", "P1", "name", "old");
        bill = save("src_bidchange", "project", project);
        // The component points at the bill through parentid, which holds the bill id as a string;
        // this is how ReadComponent reaches it through getCompObj.
        save("test_comp", "parentid", bill.getString("id"), "note", "c1");
    }

    private HandleResult handle(String... plugins) {
        DataHandleFactory factory = DataHandleFactory.create();
        factory.setPluginList(Arrays.asList(plugins));
        // Only RenameProject has a display name, so its log lines read "Rename=>" while other
        // classes log under their full class name.
        factory.setPluginMap(Collections.singletonMap(RenameProject.class.getName(), "Rename"));
        event = new HandleEvent();
        event.setObj(bill);
        factory.setHandleEvent(event);
        return factory.doHandle();
    }

    private String projectName() {
        return BusinessDataServiceHelper.loadSingle(project.getPkValue(), "src_project").getString("name");
    }

    @Test
    void handlersRunInOrderOnceEachWithNamedMessages() {
        HandleResult result = handle(RenameProject.class.getName(), ReadComponent.class.getName(), RenameProject.class.getName());
        assertTrue(result.isSuccess());
        // RenameProject is listed twice but runs and logs only once. getMessage joins the log
        // lines, each followed by a newline.
        assertEquals(Arrays.asList("Rename=>renamed P1", ReadComponent.class.getName() + "=>note c1"), result.getHandLogList());
        assertEquals("Rename=>renamed P1\n" + ReadComponent.class.getName() + "=>note c1\n", result.getMessage());
        assertEquals("changed", projectName());
        // The component loaded through getCompObj is left in the event's params under its entity
        // name.
        assertTrue(event.getParams().containsKey("test_comp"));
    }

    @Test
    void aMissingClassAFailureOrAnExceptionStopsTheChain() {
        // Refuse fails first, so RenameProject never runs and only Refuse's line is logged.
        HandleResult refused = handle(Refuse.class.getName(), RenameProject.class.getName());
        assertFalse(refused.isSuccess());
        assertEquals(Collections.singletonList(Refuse.class.getName() + "=>refused"), refused.getHandLogList());
        // A name with no class behind it stops the chain with a message saying that no
        // implementing class was found.
        HandleResult missing = handle("no.such.Handler", RenameProject.class.getName());
        assertEquals("no.such.Handler没有找到对应的实现类。", missing.getMessage());
        assertEquals("old", projectName());

        // RenameProject saves the new name before Boom throws, yet the stored name is still "old"
        // afterwards. The exception is also recorded in srm_exceptiontrace.
        HandleResult thrown = handle(RenameProject.class.getName(), Boom.class.getName());
        assertFalse(thrown.isSuccess());
        assertEquals("处理异常，插件：" + Boom.class.getName() + "，异常原因：boom", thrown.getMessage());
        assertEquals("old", projectName());
        assertTrue(QueryServiceHelper.exists("srm_exceptiontrace", new QFilter("message", "=", "boom").toArray()));
    }

    private ValidateResult validate(String... plugins) {
        DataValidateFactory factory = DataValidateFactory.create();
        factory.setPluginList(Arrays.asList(plugins));
        ValidateEvent event = new ValidateEvent();
        event.setObj(bill);
        factory.setValidateEvent(event);
        return factory.doValidate();
    }

    @Test
    void everyValidatorRunsOnceAndFailuresAreCollected() {
        assertTrue(validate(ReadComponent.class.getName()).isSuccess());
        // Refuse fails because the project is still named "old", and the missing class adds its
        // own message. ReadComponent passes and the second Refuse does not run again, which gives
        // exactly two lines.
        ValidateResult result = validate(Refuse.class.getName(), "no.such.Validator", ReadComponent.class.getName(),
                Refuse.class.getName());
        assertFalse(result.isSuccess());
        assertEquals("unnamed\nno.such.Validator没有找到对应的实现类。\n", result.getMessage());

        ValidateResult thrown = validate(ReadComponent.class.getName(), Boom.class.getName());
        assertFalse(thrown.isSuccess());
        // The message names the plug-in and the exception's cause.
        assertEquals("校验异常，插件：" + Boom.class.getName() + "，异常原因：boom", thrown.getMessage());
    }
}
