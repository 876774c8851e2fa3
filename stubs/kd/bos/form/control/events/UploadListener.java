/* Stands in for the host's kd.bos.form.control.events.UploadListener: told of uploads to and removals from an attachment control. */
package kd.bos.form.control.events;

public interface UploadListener {
    default void upload(UploadEvent evt) {
    }

    default void remove(UploadEvent evt) {
    }
}
