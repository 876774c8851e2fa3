/*
 * An employee's change as a before (b) and after (a) field set: id, change method, number, dates,
 * enterprise and labour-relation type and status, plus the after side's enterprise-relation id.
 * toPrintString gives one compact log line with referenced rows reduced to their ids.
 */
package kd.sdk.hr.common.bean;

import java.io.Serializable;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * The class does no checks. The dates and referenced rows have setters only, and inside this class
 * only toPrintString reads them; the ids, change methods and numbers also have getters.
 */
public class EmpBean implements Serializable {
    /**
     * Serialized forms carry this fixed id; changing it makes previously serialized instances
     * unreadable by the new class.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The b fields and the a fields are independent, so any one may be null; for example, a side
     * that was never filled in prints all nulls in toPrintString.
     */
    private Long bEmpId;
    private String bChgMethod;
    private String bEmpnumber;
    private Date bStartdate;
    private Date bEnddate;
    /**
     * Held as whole data objects, but toPrintString shows only their primary keys.
     */
    private DynamicObject bEnterpriseDy;
    private DynamicObject bLaborreltypeDy;
    private DynamicObject bLaborrelstatusDy;
    private Date bBsed;
    private Date bBsled;
    private Date bSysEnddate;
    /**
     * The a fields repeat the b fields one for one, in the same order; only aEntId below has no b
     * counterpart.
     */
    private Long aEmpId;
    private String aChgMethod;
    private String aEmpnumber;
    private Date aStartdate;
    private Date aEnddate;
    private DynamicObject aEnterpriseDy;
    private DynamicObject aLaborreltypeDy;
    private DynamicObject aLaborrelstatusDy;
    private Date aBsed;
    private Date aBsled;
    private Date aSysEnddate;
    /**
     * Exists only for the after side.
     */
    private Long aEntId;

    public Long getbEmpId() {
        return bEmpId;
    }

    public void setbEmpId(Long bEmpId) {
        this.bEmpId = bEmpId;
    }

    public String getbChgMethod() {
        return bChgMethod;
    }

    public void setbChgMethod(String bChgMethod) {
        this.bChgMethod = bChgMethod;
    }

    public String getbEmpnumber() {
        return bEmpnumber;
    }

    public void setbEmpnumber(String bEmpnumber) {
        this.bEmpnumber = bEmpnumber;
    }

    public void setbStartdate(Date bStartdate) {
        this.bStartdate = bStartdate;
    }

    public void setbEnddate(Date bEnddate) {
        this.bEnddate = bEnddate;
    }

    public void setbEnterpriseDy(DynamicObject bEnterpriseDy) {
        this.bEnterpriseDy = bEnterpriseDy;
    }

    public void setbLaborreltypeDy(DynamicObject bLaborreltypeDy) {
        this.bLaborreltypeDy = bLaborreltypeDy;
    }

    public void setbLaborrelstatusDy(DynamicObject bLaborrelstatusDy) {
        this.bLaborrelstatusDy = bLaborrelstatusDy;
    }

    public void setbBsed(Date bBsed) {
        this.bBsed = bBsed;
    }

    public void setbBsled(Date bBsled) {
        this.bBsled = bBsled;
    }

    public void setbSysEnddate(Date bSysEnddate) {
        this.bSysEnddate = bSysEnddate;
    }

    public Long getaEmpId() {
        return aEmpId;
    }

    public void setaEmpId(Long aEmpId) {
        this.aEmpId = aEmpId;
    }

    public String getaChgMethod() {
        return aChgMethod;
    }

    public void setaChgMethod(String aChgMethod) {
        this.aChgMethod = aChgMethod;
    }

    public String getaEmpnumber() {
        return aEmpnumber;
    }

    public void setaEmpnumber(String aEmpnumber) {
        this.aEmpnumber = aEmpnumber;
    }

    public void setaStartdate(Date aStartdate) {
        this.aStartdate = aStartdate;
    }

    public void setaEnddate(Date aEnddate) {
        this.aEnddate = aEnddate;
    }

    public void setaEnterpriseDy(DynamicObject aEnterpriseDy) {
        this.aEnterpriseDy = aEnterpriseDy;
    }

    public void setaLaborreltypeDy(DynamicObject aLaborreltypeDy) {
        this.aLaborreltypeDy = aLaborreltypeDy;
    }

    public void setaLaborrelstatusDy(DynamicObject aLaborrelstatusDy) {
        this.aLaborrelstatusDy = aLaborrelstatusDy;
    }

    public void setaBsed(Date aBsed) {
        this.aBsed = aBsed;
    }

    public void setaBsled(Date aBsled) {
        this.aBsled = aBsled;
    }

    public void setaSysEnddate(Date aSysEnddate) {
        this.aSysEnddate = aSysEnddate;
    }

    public Long getaEntId() {
        return aEntId;
    }

    public void setaEntId(Long aEntId) {
        this.aEntId = aEntId;
    }

    /** One log line: the ids, change methods, dates and referenced rows reduced to their ids. */
    public String toPrintString() {
        // Every field is concatenated directly, so a null field prints as "null" and a Date prints
        // in Date.toString form. The three referenced rows on each side go through getDyId, so an
        // unset row never throws here.
        return "EmpBean{bEmpId=" + bEmpId + ", bChgMethod=" + bChgMethod + ", bEmpnumber=" + bEmpnumber
                + ", bEnterprise=" + getDyId(bEnterpriseDy) + ", bLaborreltype=" + getDyId(bLaborreltypeDy)
                + ", bLaborrelstatus=" + getDyId(bLaborrelstatusDy) + ", bStartdate=" + bStartdate + ", bEnddate=" + bEnddate
                + ", bBsed=" + bBsed + ", bBsled=" + bBsled + ", bSysEnddate=" + bSysEnddate
                + ", aEmpId=" + aEmpId + ", aChgMethod=" + aChgMethod + ", aEmpnumber=" + aEmpnumber
                + ", aEnterprise=" + getDyId(aEnterpriseDy) + ", aLaborreltype=" + getDyId(aLaborreltypeDy)
                + ", aLaborrelstatus=" + getDyId(aLaborrelstatusDy) + ", aStartdate=" + aStartdate + ", aEnddate=" + aEnddate
                + ", aBsed=" + aBsed + ", aBsled=" + aBsled + ", aSysEnddate=" + aSysEnddate + ", aEntId=" + aEntId + "}";
    }

    /**
     * Returns null for a missing row and the primary key value otherwise; it is static because it
     * reads nothing from the bean.
     */
    private static Object getDyId(DynamicObject dy) {
        return dy == null ? null : dy.getPkValue();
    }
}
