// Stand-in for the platform (kd.bos): IFormController, the controller of a view (a view service).
package kd.bos.mvc.form;

public interface IFormController {

    /** Loads the form's data again and binds it (the data events run). */
    void loadData();
}
