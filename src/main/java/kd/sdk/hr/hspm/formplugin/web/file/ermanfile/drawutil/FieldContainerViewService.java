/*
 * Draws configured fields into a form's containers. The mobile edit page only creates one; no
 * member is called yet.
 */
package kd.sdk.hr.hspm.formplugin.web.file.ermanfile.drawutil;

public class FieldContainerViewService {
}
