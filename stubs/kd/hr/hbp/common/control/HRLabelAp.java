/* Stands in for the host's kd.hr.hbp.common.control.HRLabelAp: a builder of label layout metadata. */
package kd.hr.hbp.common.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.control.LabelAp;

/**
 * The Builder keeps one LabelAp. setName wraps the text in a LocaleString, and the other setters
 * store property values. build returns that same instance.
 */
public class HRLabelAp {
    private HRLabelAp() {
    }

    public static class Builder {
        private final LabelAp ap = new LabelAp();

        public Builder(String key) {
            ap.setKey(key);
        }

        public Builder setId(String value) {
            ap.setId(value);
            return this;
        }

        public Builder setName(String value) {
            ap.setName(new LocaleString(value));
            return this;
        }

        public Builder setFontSize(int value) {
            ap.setProperty("fontSize", value);
            return this;
        }

        public Builder setClickable(boolean value) {
            ap.setProperty("clickable", value);
            return this;
        }

        public Builder setForeColor(String value) {
            ap.setProperty("foreColor", value);
            return this;
        }

        public Builder setTextAlign(String value) {
            ap.setProperty("textAlign", value);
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

        public LabelAp build() {
            return ap;
        }
    }
}
