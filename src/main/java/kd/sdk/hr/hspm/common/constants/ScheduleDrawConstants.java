/*
 * Constants of the drawn info-group pages. The mobile edit page implements it; none of its
 * constants is read by the code in the build yet.
 */
package kd.sdk.hr.hspm.common.constants;

public interface ScheduleDrawConstants {
}
