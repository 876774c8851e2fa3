/* Stands in for the host's kd.hr.hbp.formplugin.web.HRDataBaseList: the HR base of list plug-ins. */
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

public class HRDataBaseList extends AbstractListPlugin {
}
