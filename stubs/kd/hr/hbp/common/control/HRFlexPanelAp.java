/* Stands in for the host's kd.hr.hbp.common.control.HRFlexPanelAp: a builder of flex-panel layout metadata. */
package kd.hr.hbp.common.control;

import kd.bos.metadata.form.container.FlexPanelAp;

/**
 * The Builder sets the key when it is made. Each setter stores its value on one FlexPanelAp under
 * a fixed property name and returns the builder for chaining. build returns that same object, not
 * a copy, so later setter calls still change it.
 */
public class HRFlexPanelAp {
    private HRFlexPanelAp() {
    }

    public static class Builder {
        private final FlexPanelAp ap = new FlexPanelAp();

        public Builder(String key) {
            ap.setKey(key);
        }

        public Builder setWrap(boolean value) {
            ap.setProperty("wrap", value);
            return this;
        }

        public Builder setDirection(String value) {
            ap.setProperty("direction", value);
            return this;
        }

        public Builder setJustifyContent(String value) {
            ap.setProperty("justifyContent", value);
            return this;
        }

        public Builder setAlignItems(String value) {
            ap.setProperty("alignItems", value);
            return this;
        }

        public Builder setAlignContent(String value) {
            ap.setProperty("alignContent", value);
            return this;
        }

        public Builder setGrow(int value) {
            ap.setProperty("grow", value);
            return this;
        }

        public Builder setShrink(int value) {
            ap.setProperty("shrink", value);
            return this;
        }

        public Builder setWidth(String value) {
            ap.setProperty("width", value);
            return this;
        }

        public Builder setHeight(String value) {
            ap.setProperty("height", value);
            return this;
        }

        public Builder setOverflow(String value) {
            ap.setProperty("overflow", value);
            return this;
        }

        public Builder setBackColor(String value) {
            ap.setProperty("backColor", value);
            return this;
        }

        public Builder setClickable(boolean value) {
            ap.setProperty("clickable", value);
            return this;
        }

        public Builder setPaddingLeft(String value) {
            ap.setProperty("paddingLeft", value);
            return this;
        }

        public Builder setPaddingRight(String value) {
            ap.setProperty("paddingRight", value);
            return this;
        }

        public Builder setPaddingBottom(String value) {
            ap.setProperty("paddingBottom", value);
            return this;
        }

        public Builder setMarginTop(String value) {
            ap.setProperty("marginTop", value);
            return this;
        }

        public Builder setRadius(String value) {
            ap.setProperty("radius", value);
            return this;
        }

        public FlexPanelAp build() {
            return ap;
        }
    }
}
