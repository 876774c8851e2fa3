/* Stands in for the host's kd.bos.metadata.form.control.LabelAp: the layout metadata of a label; the properties set are kept for the driver. */
package kd.bos.metadata.form.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Style;

public class LabelAp extends ControlAp<Object> {
    public void setShrink(int value) {
        setProperty("shrink", value);
    }

    public void setGrow(int value) {
        setProperty("grow", value);
    }

    public void setAlignSelf(String value) {
        setProperty("alignSelf", value);
    }

    public void setForeColor(String value) {
        setProperty("foreColor", value);
    }

    public void setAutoTextWrap(boolean value) {
        setProperty("autoTextWrap", value);
    }

    public void setFontSize(int value) {
        setProperty("fontSize", value);
    }

    public void setBackColor(String value) {
        setProperty("backColor", value);
    }

    public void setRadius(String value) {
        setProperty("radius", value);
    }

    public void setLineHeight(String value) {
        setProperty("lineHeight", value);
    }

    public void setHeight(LocaleString value) {
        setProperty("height", value);
    }

    public void setWidth(LocaleString value) {
        setProperty("width", value);
    }

    public void setTextAlign(String value) {
        setProperty("textAlign", value);
    }

    public void setStyle(Style value) {
        setProperty("style", value);
    }

    public void setFontWeight(String value) {
        setProperty("fontWeight", value);
    }

    /** A label showing the element's name. */
    @Override
    public Control buildRuntimeControl() {
        Label label = new Label(getKey());
        label.setText(getName().getLocaleValue());
        return label;
    }
}
