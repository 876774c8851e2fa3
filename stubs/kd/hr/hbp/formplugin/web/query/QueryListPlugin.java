/* Stands in for the host's kd.hr.hbp.formplugin.web.query.QueryListPlugin: the HR base of query-list plug-ins. */
package kd.hr.hbp.formplugin.web.query;

import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class QueryListPlugin extends HRDataBaseList {
}
