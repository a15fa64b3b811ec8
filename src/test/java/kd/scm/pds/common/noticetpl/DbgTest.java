package kd.scm.pds.common.noticetpl;
import java.math.BigDecimal;
import org.junit.jupiter.api.Test;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.JobTest;
import kd.scm.pds.common.extfilter.ExtFilterUtils;
class DbgTest extends JobTest {
    @Test
    void dbg() {
        DynamicObject bill = newObj("src_project", "billno", "P-9");
        for (String qty : new String[] {"1", "5", "7"}) {
            DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
            row.set("qty", new BigDecimal(qty));
        }
        SaveServiceHelper.save(new DynamicObject[] {bill});
        save("pds_extfilter", "number", "T1-src_project", "status", "C", "enable", "1",
                "filtercondition", "[{\"field\":\"entryentity.qty\",\"compare\":\">\",\"value\":1}]");
        QFilter f = ExtFilterUtils.getExtQFilters("pds_extfilter", "T1-src_project", null, null);
        System.out.println("FILTER " + f);
        f.and("id", "=", bill.getPkValue());
        System.out.println("ROWS " + QueryServiceHelper.query("src_project", "id,entryentity.id as entryid", f.toArray()));
        System.out.println("ROWS2 " + QueryServiceHelper.query("src_project", "id,entryentity.id as entryid", null));
        for (DynamicObject r : QueryServiceHelper.query("src_project", "id,entryentity.id as entryid", null)) System.out.println(r.get("entryid") + " " + bill.getDynamicObjectCollection("entryentity").get(0).getPkValue());
    }
}
