/* Stands in for the host's kd.hr.hbp.common.enums.logging.ILogType: the main type of an HR business log. */
package kd.hr.hbp.common.enums.logging;

public interface ILogType {
    String getNumber();
}
