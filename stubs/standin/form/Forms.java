// Stand-in for the platform: opens forms (view, model, plug-ins) and keeps the open pages by page id.
package standin.form;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import standin.Declarations;

/**
 * A test opens a form with {@code Forms.open("pds_xxx")} (new data) or with a show parameter
 * (a BillShowParameter with a pk loads that bill; a ListShowParameter opens a list), then drives
 * it through the returned {@link FormView}.
 */
public final class Forms {

    private static final Map<String, FormView> PAGES = new LinkedHashMap<>();
    private static final AtomicLong NEXT_PAGE = new AtomicLong();

    /** Opens the form with new data, without a parent. */
    public static FormView open(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return open(parameter, null);
    }

    public static FormView open(FormShowParameter parameter) {
        return open(parameter, null);
    }

    /**
     * Creates the view (a BillView for a declared bill or basedata), its model and the declared
     * plug-ins, and runs the opening events. A form whose plug-in cancelled preOpenForm comes back
     * closed.
     */
    public static FormView open(FormShowParameter parameter, FormView parent) {
        if (parameter.getPageId() == null) {
            parameter.setPageId(parameter.getFormId() + "-" + NEXT_PAGE.incrementAndGet());
        }
        if (parent != null) {
            parameter.setParentPageId(parent.getPageId());
        }
        boolean list = parameter instanceof ListShowParameter;
        String entityId = list && ((ListShowParameter) parameter).getBillFormId() != null
                ? ((ListShowParameter) parameter).getBillFormId() : parameter.getFormId();
        JSONObject decl = Declarations.get(entityId);
        if (parameter.getAppId() == null && decl != null) {
            parameter.setAppId(decl.getString("app"));
        }
        if (parameter.getStatus() == null) {
            parameter.setStatus(statusOf(parameter));
        }
        String kind = decl == null ? null : decl.getString("kind");
        FormView view = !list && ("bill".equals(kind) || "base".equals(kind)) ? new BillView(parameter, parent)
                : new FormView(parameter, parent);
        view.open();
        return view;
    }

    private static OperationStatus statusOf(FormShowParameter parameter) {
        if (!(parameter instanceof BillShowParameter)) {
            return OperationStatus.ADDNEW;
        }
        BillShowParameter bill = (BillShowParameter) parameter;
        if (bill.getBillStatus() == BillOperationStatus.VIEW) {
            return OperationStatus.VIEW;
        }
        return bill.getPkId() == null || bill.getBillStatus() == BillOperationStatus.ADDNEW ? OperationStatus.ADDNEW
                : OperationStatus.EDIT;
    }

    /** The open form with that page id, or null. */
    public static synchronized FormView page(String pageId) {
        return pageId == null ? null : PAGES.get(pageId);
    }

    static synchronized void register(FormView view) {
        PAGES.put(view.getPageId(), view);
    }

    static synchronized void unregister(FormView view) {
        PAGES.remove(view.getPageId());
    }

    /** Forgets every open form (a fresh start for a test). */
    public static synchronized void reset() {
        PAGES.clear();
    }

    /** An instance of the named plug-in class (public no-arg constructor). */
    static <T> T newInstance(String className, Class<T> base) {
        try {
            return base.cast(Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("cannot create plug-in " + className, e);
        }
    }
}
