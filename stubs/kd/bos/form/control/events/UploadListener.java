// Stand-in for the platform (kd.bos): UploadListener, hears files uploaded through a control.
package kd.bos.form.control.events;

public interface UploadListener {

    void upload(UploadEvent evt);
}
