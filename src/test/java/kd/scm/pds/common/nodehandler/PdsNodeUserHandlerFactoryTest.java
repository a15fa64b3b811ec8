/*
 * Tests that PdsNodeUserHandlerFactory picks the participant handler from the pds_biznode bound to
 * an entity. A node naming a loadable class gets an instance of it, an entity with no node gets
 * PdsNodeUserHandlerStand, and a class name that cannot be loaded gives null.
 */
package kd.scm.pds.common.nodehandler;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.scm.pds.common.JobTest;

/** The dynamic-participant handler of a business node, or the standard one. */
class PdsNodeUserHandlerFactoryTest extends JobTest {

    /** The participant handler another module configures on its node. */
    public static class ExpertUsers implements PdsNodeUserHandler {
        /**
         * No method is overridden, so the class only marks which handler the factory created.
         */
        private static final long serialVersionUID = 1L;
    }

    static PdsNodeUserHandler handlerOf(String entity) {
        // Only the entity name is set, so the factory can resolve the handler by entity alone.
        PdsNodeUserContext ctx = new PdsNodeUserContext();
        ctx.setEntityName(entity);
        return PdsNodeUserHandlerFactory.getInstance().getStrategyInstance(ctx);
    }

    @Test
    void nodeWithoutAUserPluginGetsTheStandardHandler() {
        // Both nodes are saved enabled with status C; no node at all is saved for test_plainnode.
        save("pds_biznode", "name", "Expert", "bizobject", entityObj("test_expertnode"),
                "userplugin", ExpertUsers.class.getName(), "status", "C", "enable", "1");
        save("pds_biznode", "name", "Broken", "bizobject", entityObj("test_brokennode"),
                "userplugin", "kd.scm.pds.NoSuchHandler", "status", "C", "enable", "1");
        assertTrue(handlerOf("test_expertnode") instanceof ExpertUsers);
        assertTrue(handlerOf("test_plainnode") instanceof PdsNodeUserHandlerStand);
        assertNull(handlerOf("test_brokennode"));
    }
}
