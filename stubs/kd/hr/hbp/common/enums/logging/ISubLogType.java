/* Stands in for the host's kd.hr.hbp.common.enums.logging.ISubLogType: a sub-type of an HR business log. */
package kd.hr.hbp.common.enums.logging;

public interface ISubLogType {
    String getCode();

    String getNumber();
}
