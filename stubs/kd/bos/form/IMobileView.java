/* Stands in for the host's kd.bos.form.IMobileView: marks a view shown on a mobile client. */
package kd.bos.form;

public interface IMobileView {
}
