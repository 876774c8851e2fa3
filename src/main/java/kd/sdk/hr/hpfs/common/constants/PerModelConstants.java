/*
 * Fixed ids of the person model.
 */
package kd.sdk.hr.hpfs.common.constants;

public interface PerModelConstants {

    /**
     * 岗位类别 1020 (hbss_postype.postcategory)
     */
    Long POSTCATEGORY_1020 = 1020L;
}
