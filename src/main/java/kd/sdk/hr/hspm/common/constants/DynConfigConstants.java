/*
 * Constants of the configured (dynamic) info-group forms. The edit page and the data operation
 * implement it; none of its constants is read by the code in the build yet.
 */
package kd.sdk.hr.hspm.common.constants;

public interface DynConfigConstants {
}
