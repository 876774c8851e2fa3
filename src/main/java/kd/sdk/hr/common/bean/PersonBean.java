/*
 * A person's change as a before (b) and after (a) pair: the person id and the change method of
 * each side, plus the after side's non-time-sequenced property id.
 */
package kd.sdk.hr.common.bean;

import java.io.Serializable;

public class PersonBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long bPersonId;
    private String bChgMethod;
    private Long aPersonId;
    private String aChgMethod;
    private Long aPernonId;

    public Long getbPersonId() {
        return bPersonId;
    }

    public void setbPersonId(Long bPersonId) {
        this.bPersonId = bPersonId;
    }

    public String getbChgMethod() {
        return bChgMethod;
    }

    public void setbChgMethod(String bChgMethod) {
        this.bChgMethod = bChgMethod;
    }

    public Long getaPersonId() {
        return aPersonId;
    }

    public void setaPersonId(Long aPersonId) {
        this.aPersonId = aPersonId;
    }

    public String getaChgMethod() {
        return aChgMethod;
    }

    public void setaChgMethod(String aChgMethod) {
        this.aChgMethod = aChgMethod;
    }

    public Long getaPernonId() {
        return aPernonId;
    }

    public void setaPernonId(Long aPernonId) {
        this.aPernonId = aPernonId;
    }

    @Override
    public String toString() {
        return "PersonBean{bPersonId=" + bPersonId + ", bChgMethod=" + bChgMethod + ", aPersonId=" + aPersonId
                + ", aChgMethod=" + aChgMethod + ", aPernonId=" + aPernonId + "}";
    }
}
