// Stand-in for the platform (kd.bos): IFormView, an open form: its model, controls, page cache and what it shows.
package kd.bos.form;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {

    IDataModel getModel();

    /** The entity the form shows (for a list, the listed bill). */
    String getEntityId();

    String getPageId();

    FormShowParameter getFormShowParameter();

    IPageCache getPageCache();

    IFormView getParentView();

    /** An open view of this session by its page id (null when none). */
    IFormView getView(String pageId);

    IFormView getViewNoPlugin(String pageId);

    /** The control with this key, of its kind; null when the form has no such control. */
    <T extends Control> T getControl(String key);

    <T> T getService(Class<T> serviceClass);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int rowIndex, String... keys);

    void updateView();

    void updateView(String key);

    void updateControlMetadata(String key, Map<String, Object> properties);

    void showForm(FormShowParameter parameter);

    void returnDataToParent(Object returnData);

    OperationResult invokeOperation(String operateKey);

    void showMessage(String message);

    void showMessage(String message, String detail, MessageTypes type);

    void showMessage(String message, MessageTypes type, ConfirmCallBackListener listener);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showSuccessNotification(String message, int milliseconds);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
            ConfirmCallBackListener listener);

    void showLoading(LocaleString text);

    void hideLoading();

    void openUrl(String url);

    /** Sends the view's pending client actions (nothing to send in the stand-in). */
    void sendFormAction(IFormView view);
}
