/*
 * The business info built for a single change bill, handed to the hdm extension hook.
 */
package kd.sdk.hr.hpfs.business.perchg.bizentity;

import java.io.Serializable;

public class PerChgBizInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
