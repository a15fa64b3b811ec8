// Stand-in for the platform (kd.bos): SessionManager, the session of the open forms.
package kd.bos.mvc;

import kd.bos.form.IFormView;
import standin.form.Forms;

public class SessionManager {

    private static final SessionManager CURRENT = new SessionManager();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    /** The open form with that page id, or null. */
    public IFormView getView(String pageId) {
        return Forms.page(pageId);
    }
}
