/* Stands in for the host's kd.hr.hbp.common.control.HRVectorAp: a builder of font-icon layout metadata. */
package kd.hr.hbp.common.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.control.VectorAp;

/**
 * The Builder keeps one VectorAp and stores property values on it. setWidth and setHeight take a
 * LocaleString. build returns that same instance, which later setters still change.
 */
public class HRVectorAp {
    private HRVectorAp() {
    }

    public static class Builder {
        private final VectorAp ap = new VectorAp();

        public Builder(String key) {
            ap.setKey(key);
        }

        public Builder setId(String value) {
            ap.setId(value);
            return this;
        }

        public Builder setfontClass(String value) {
            ap.setProperty("fontClass", value);
            return this;
        }

        public Builder setWidth(LocaleString value) {
            ap.setProperty("width", value);
            return this;
        }

        public Builder setHeight(LocaleString value) {
            ap.setProperty("height", value);
            return this;
        }

        public Builder setMarginLeft(String value) {
            ap.setProperty("marginLeft", value);
            return this;
        }

        public Builder setMarginRight(String value) {
            ap.setProperty("marginRight", value);
            return this;
        }

        public Builder setFontSize(int value) {
            ap.setProperty("fontSize", value);
            return this;
        }

        public Builder setForeColor(String value) {
            ap.setProperty("foreColor", value);
            return this;
        }

        public Builder setAlignSelf(String value) {
            ap.setProperty("alignSelf", value);
            return this;
        }

        public Builder setClickable(boolean value) {
            ap.setProperty("clickable", value);
            return this;
        }

        public VectorAp build() {
            return ap;
        }
    }
}
