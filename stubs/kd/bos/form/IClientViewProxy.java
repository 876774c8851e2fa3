/* Stands in for the host's kd.bos.form.IClientViewProxy: what a view sends to its client. */
package kd.bos.form;

public interface IClientViewProxy {
    void setFieldProperty(String key, String property, Object value);
}
