/* Stands in for the host's kd.hr.hbp.formplugin.web.HRDataBaseEdit: the HR base of bill and base-data edit plug-ins. */
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDataBaseEdit extends AbstractFormPlugin {
}
