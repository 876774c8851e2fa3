/* Stands in for the host's kd.bos.metadata.form.control.VectorAp: the layout metadata of a font icon; the properties set are kept for the driver. */
package kd.bos.metadata.form.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Style;

public class VectorAp extends ControlAp<Object> {
    public void setStyle(Style value) {
        setProperty("style", value);
    }

    public void setForeColor(String value) {
        setProperty("foreColor", value);
    }

    public void setBackColor(String value) {
        setProperty("backColor", value);
    }

    public void setWidth(LocaleString value) {
        setProperty("width", value);
    }

    public void setHeight(LocaleString value) {
        setProperty("height", value);
    }

    public void setfontClass(String value) {
        setProperty("fontClass", value);
    }

    public void setFontSize(int value) {
        setProperty("fontSize", value);
    }

    public void setFontWeight(String value) {
        setProperty("fontWeight", value);
    }

    public void setRadius(String value) {
        setProperty("radius", value);
    }

    public void setGrow(int value) {
        setProperty("grow", value);
    }

    public void setShrink(int value) {
        setProperty("shrink", value);
    }

    public void setCustomeStyles(String value) {
        setProperty("customeStyles", value);
    }

    public void setAlignSelf(String value) {
        setProperty("alignSelf", value);
    }

    public void setZIndex(int value) {
        setProperty("zIndex", value);
    }
}
