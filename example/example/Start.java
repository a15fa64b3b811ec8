// The example start: it does the host's part (the platform's), opening the business-operation
// reason dialog with its plug-in, registrations and declarations on the stand-in.
package example;

import java.util.Arrays;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import standin.Store;
import standin.form.FormView;
import standin.form.Forms;

public class Start {

    public static void main(String[] args) {
        // The store loads the preset rows (src/main/resources/preset) when it starts; declarations
        // (src/main/resources/metadata) are read when a form or entity is first used.
        Store store = Store.get();
        System.out.println("preset pds_extplugin rows: " + store.rows("pds_extplugin").size());
        // The request context supplies the current user and org to code that runs later, so both
        // are set before any form opens.
        RequestContext.get().setCurrUserId(1L);
        RequestContext.get().setOrgId(1L);

        // Each call builds and saves one row; the project's primary key is then used as the bill's
        // key and as the dialog's project and billid values.
        DynamicObject project = saved("src_project", "billno", "P-001", "name", "Office furniture");
        DynamicObject supplier = saved("bd_supplier", "number", "S-001", "name", "Acme Ltd");

        // The parent page: the project bill, which asks for a reason before its operation.
        BillShowParameter bill = new BillShowParameter();
        bill.setFormId("src_project");
        bill.setPkId(project.getPkValue());
        FormView parent = Forms.open(bill);

        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("pds_bizoperate");
        parameter.setCustomParam("optype", "Terminate project");
        parameter.setCustomParam("description", "Terminate P-001");
        parameter.setCustomParam("project", project.getPkValue());
        // The supplier value is a one-element list of ids, and the cast needs the supplier's
        // primary key to be a Long.
        parameter.setCustomParam("supplier", Arrays.asList((Long) supplier.getPkValue()));
        parameter.setCustomParam("billid", project.getPkValue());
        parameter.setCustomParam("entitykey", "src_project");
        parameter.setCustomParam("opkey", "terminate");
        // Opening the dialog with the bill view as its parent makes the bill what getParentView
        // returns.
        FormView dialog = Forms.open(parameter, parent);
        System.out.println("dialog " + dialog + ", parent " + dialog.getParentView());
        System.out.println("  optype label: " + ((Label) dialog.getControl("optype")).getText());
        System.out.println("  description:  " + dialog.getModel().getValue("description"));
        System.out.println("  project:      " + ((DynamicObject) dialog.getModel().getValue("project")).getString("name"));
        System.out.println("  suppliers:    " + dialog.getModel().getDataEntity().getDynamicObjectCollection("supplier").size());

        // Confirm runs twice, first without a reason and then after a reason is set, so the two
        // printouts can be compared on tip, log row count and returned data.
        dialog.invokeOperation("confirm");
        System.out.println("confirm with no reason -> " + dialog.lastMessage("tip")
                + "; log rows: " + store.rows("pds_bizoperatelog").size() + "; returned to parent: " + dialog.returnData);

        dialog.getModel().setValue("reason", "Budget withdrawn");
        dialog.invokeOperation("confirm");
        System.out.println("confirm with a reason -> returned to parent: " + dialog.returnData);
        for (DynamicObject row : store.rows("pds_bizoperatelog")) {
            // Each stored row is reloaded by its primary key before printing, and referenced
            // values such as project.name and creator.id are read from the reloaded object.
            DynamicObject log = BusinessDataServiceHelper.loadSingle(row.getPkValue(), "pds_bizoperatelog");
            System.out.println("saved pds_bizoperatelog " + log.getPkValue() + ": optype=" + log.getString("optype")
                    + ", reason=" + log.getString("reason") + ", project=" + log.getString("project.name")
                    + ", suppliers=" + log.getDynamicObjectCollection("supplier").size() + ", billid=" + log.get("billid")
                    + ", entitykey=" + log.getString("entitykey") + ", opkey=" + log.getString("opkey")
                    + ", creator=" + log.get("creator.id") + ", createtime=" + log.getDate("createtime"));
        }
        dialog.close();
        System.out.println("dialog closed: " + dialog.closed);
    }

    /**
     * fieldValues alternates field name and value, so ("billno", "P-001", "name", "Office
     * furniture") sets two fields. An odd count throws on the missing value, and a non-String name
     * fails the cast.
     */
    private static DynamicObject saved(String entity, Object... fieldValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        // The object is saved as a one-element array before it is returned.
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }
}
