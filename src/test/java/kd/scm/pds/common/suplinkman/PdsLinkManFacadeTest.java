/*
 * Checks which default contact PdsLinkManFacade returns for a supplier, depending on where the
 * contact data is stored. The sources tested are entry_linkman rows with a default flag, fields on
 * the supplier itself, users linked through a business partner, and no source at all. It also
 * checks how getLinkManBySupplierUser ranks the rows of a supplier-user collection.
 */
package kd.scm.pds.common.suplinkman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.JobTest;

/** A supplier's default link man through the registered IPdsLinkManHandler chain. */
class PdsLinkManFacadeTest extends JobTest {

    static long id(DynamicObject obj) {
        return (Long) obj.getPkValue();
    }

    /**
     * Each contact array is {contactperson, phone, isdefault_linkman}. The rows are added to
     * entry_linkman in the given order before the supplier is saved.
     */
    static DynamicObject supplierWithContacts(String name, Object[]... contacts) {
        DynamicObject s = newObj("bd_supplier", "name", name);
        for (Object[] c : contacts) {
            DynamicObject row = s.getDynamicObjectCollection("entry_linkman").addNew();
            row.set("contactperson", c[0]);
            row.set("phone", c[1]);
            row.set("isdefault_linkman", c[2]);
        }
        SaveServiceHelper.save(new DynamicObject[] {s});
        return s;
    }

    @Test
    void eachSupplierGetsTheLinkManOfTheFirstHandlerThatFindsOne() {
        // S1's default contact is Bob. S2's default contact has a blank name, and S2 resolves to
        // Dee instead.
        long s1 = id(supplierWithContacts("S1", new Object[] {"Ann", "1", false}, new Object[] {"Bob", "2", true}));
        long s2 = id(supplierWithContacts("S2", new Object[] {"Dee", "4", false}, new Object[] {" ", "9", true}));
        // S3 has no contact rows, only the linkman, phone, postal code, email and address fields
        // on the supplier.
        long s3 = id(save("bd_supplier", "name", "S3", "linkman", "Carl", "bizpartner_phone", "3",
                "postal_code", "518000", "email", "c@x", "bizpartner_address", "Main St"));
        long partner = id(save("bos_bizpartner", "name", "P4"));
        long s4 = id(save("bd_supplier", "name", "S4", "bizpartner", partner));
        long old = id(save("bos_user", "name", "Old", "phone", "5"));
        long admin = id(save("bos_user", "name", "Eve", "phone", "6", "email", "e@x"));
        // Two enabled users are linked to S4's partner. The non-admin user was modified later than
        // the admin, yet the admin, Eve, is the one returned.
        save("bos_bizpartneruser", "bizpartner", partner, "user", old, "usertype", "3", "bizpartnertype", "2",
                "enable", "1", "isadmin", false, "modifytime", new Date());
        save("bos_bizpartneruser", "bizpartner", partner, "user", admin, "usertype", "3", "bizpartnertype", "2",
                "enable", "1", "isadmin", true, "modifytime", new Date(0));
        long s5 = id(save("bd_supplier", "name", "S5"));

        Map<Long, Map<String, String>> batch = PdsLinkManFacade.getSupplierLinkMans(new HashSet<>(Arrays.asList(s1, s2, s3)));
        // The batch call returns keys only for S1 and S2. S3's supplier-level fields do not appear
        // in it, although the single lookup below finds Carl for S3.
        assertEquals(new HashSet<>(Arrays.asList(s1, s2)), batch.keySet());
        assertEquals("Bob", batch.get(s1).get("linkman"));
        assertEquals("2", batch.get(s1).get("phone"));
        assertEquals("Dee", batch.get(s2).get("linkman"));
        Map<String, String> carl = PdsLinkManFacade.getSupplierLinkMan(s3);
        assertEquals("Carl", carl.get("linkman"));
        assertEquals("c@x", carl.get("email"));
        assertEquals("Main St", carl.get("address"));
        Map<String, String> eve = PdsLinkManFacade.getSupplierLinkMan(s4);
        assertEquals("Eve", eve.get("linkman"));
        assertEquals("e@x", eve.get("email"));
        Map<String, String> none = PdsLinkManFacade.getSupplierLinkMan(s5);
        // With no source at all, the result still has five keys, each mapped to an empty string.
        assertEquals(5, none.size());
        assertTrue(none.values().stream().allMatch(String::isEmpty));
        // getRegSupplierLinkMan gives an empty linkman for S1 even though S1 has entry contacts.
        assertEquals("", PdsLinkManFacade.getRegSupplierLinkMan(s1).get("linkman"));
    }

    @Test
    void linkManOfSupplierUsersIsTheAdminElseTheLatest() {
        long ann = id(save("bos_user", "name", "Ann", "phone", "1"));
        long bob = id(save("bos_user", "name", "Bob", "phone", "2"));
        DynamicObject invite = newObj("src_supplierinvite");
        DynamicObjectCollection rows = invite.getDynamicObjectCollection("supplieruser");
        rows.addNew().set("fbasedataid", save("pur_supuser", "user", ann, "modifytime", new Date(1000)));
        rows.addNew().set("fbasedataid", save("pur_supuser", "user", bob, "modifytime", new Date(2000)));
        assertEquals("Bob", PdsLinkManFacade.getLinkManBySupplierUser(rows).get("linkman"));
        rows.addNew().set("fbasedataid", save("pur_supuser", "user", ann, "isadmin", true));
        Map<String, String> admin = PdsLinkManFacade.getLinkManBySupplierUser(rows);
        assertEquals("Ann", admin.get("linkman"));
        assertEquals("1", admin.get("phone"));
        assertTrue(PdsLinkManFacade.getLinkManBySupplierUser(null).isEmpty());
    }
}
