/*
 * Holds an employment-history record as two parallel field sets, one prefixed b and one prefixed
 * a, each with change method, organisation, position, job, status, empgroup, managescope and date
 * fields. Only plain getters and setters read or write them; no method checks a value or keeps one
 * set in step with the other. The a set also carries its own Long ids, a separate aManagescopeId
 * next to aManagescope, aIsPrimary and aPositionType, while the b set holds bErfile as an object.
 * toPrintString is the one method that reads all fields at once, reducing each DynamicObject field
 * except bOrg to its id for a compact log line.
 */
package kd.sdk.hr.common.bean;

import java.io.Serializable;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.annotation.SdkPublic;

/**
 * 任职经历bean
 */
@SdkPublic
public class DepempBean implements Serializable {

    /**
     * A fixed serialVersionUID keeps the serialized form matching across recompiles as long as no
     * field is changed.
     */
    private static final long serialVersionUID = -3830248008541878024L;
    /**
     * The only Long id in the b set; the a set carries four of its own ids below.
     */
    private Long bDepempId;
    private String bChgMethod;//异动类型
    private DynamicObject bAdminorg;//行政组织
    private DynamicObject bPosition;//职位
    private DynamicObject bStdposition;//标准岗位
    private DynamicObject bJob ;//职务
    private DynamicObject bPostype ;//岗位类型
    private DynamicObject bPosstatus ;//职位状态
    private Date bStartdate;//生效日期
    private Date bEnddate;//失效日期
    private DynamicObject bManagescope ;//管理范围
    private String bBusinessStatus;//业务状态
    private DynamicObject bEmpgroup ;//人员组
    /**
     * Unlike its neighbours, bOrg is appended to toPrintString as the object itself rather than
     * through getDyId.
     */
    private DynamicObject bOrg ;
    private DynamicObject bAffiliateadminorg ;//任职单位
    /**
     * The b set holds this record as a DynamicObject, while the a set keeps only aErfileId as a
     * Long.
     */
    private DynamicObject bErfile ;
    private Date bSysEnddate;//系统失效日期
    private Date bBsed;//业务起始日期
    private Date bBsled;//业务截止日期
    /**
     * These ids are plain Longs set by callers; nothing here derives them from the DynamicObject
     * fields.
     */
    private Long aDeempId;
    private Long aEmpposId;
    private Long aEmpposAllId;
    private Long aErfileId;
    private String aChgMethod;//异动类型
    private DynamicObject aAdminorg;//行政组织
    private DynamicObject aPosition;//职位
    private DynamicObject aStdposition;//标准岗位
    private DynamicObject aJob ;//职务
    private DynamicObject aPostype ;//岗位类型
    private DynamicObject aPosstatus ;//职位状态
    private Date aStartdate;//生效日期
    private Date aEnddate;//失效日期
    private String aBusinessStatus;//业务状态
    private DynamicObject aEmpgroup ;//人员组
    private DynamicObject aOrg ;
    private DynamicObject aManagescope ;//管理范围
    /**
     * Set separately from aManagescope; setting one does not update the other, so a caller must
     * keep them matching if both are used.
     */
    private Long aManagescopeId ;//管理范围ID
    private DynamicObject aAffiliateadminorg ;//任职单位
    private Date aSysEnddate;//系统失效日期
    private Date aBsed;//业务起始日期
    private Date aBsled;//业务截止日期
    /**
     * Stored as text rather than a Boolean, so any string is accepted and toPrintString prints it
     * in single quotes.
     */
    private String aIsPrimary;//是否主任职
    private String aPositionType;//职位性质


    /**
     * Every accessor returns or stores the field as given, so null is a valid value for all of
     * them.
     */
    public Long getbDepempId() {
        return bDepempId;
    }

    public void setbDepempId(Long bDepempId) {
        this.bDepempId = bDepempId;
    }

    public String getbChgMethod() {
        return bChgMethod;
    }

    public void setbChgMethod(String bChgMethod) {
        this.bChgMethod = bChgMethod;
    }


    public Date getbStartdate() {
        return bStartdate;
    }

    /**
     * The Date is stored by reference; changing the caller's Date afterwards also changes this
     * bean's value.
     */
    public void setbStartdate(Date bStartdate) {
        this.bStartdate = bStartdate;
    }

    public Date getbEnddate() {
        return bEnddate;
    }

    public void setbEnddate(Date bEnddate) {
        this.bEnddate = bEnddate;
    }

    public String getbBusinessStatus() {
        return bBusinessStatus;
    }

    public void setbBusinessStatus(String bBusinessStatus) {
        this.bBusinessStatus = bBusinessStatus;
    }

    public Long getaDeempId() {
        return aDeempId;
    }

    public void setaDeempId(Long aDeempId) {
        this.aDeempId = aDeempId;
    }

    public String getaChgMethod() {
        return aChgMethod;
    }

    public void setaChgMethod(String aChgMethod) {
        this.aChgMethod = aChgMethod;
    }



    public Date getaStartdate() {
        return aStartdate;
    }

    public void setaStartdate(Date aStartdate) {
        this.aStartdate = aStartdate;
    }

    public Date getaEnddate() {
        return aEnddate;
    }

    public void setaEnddate(Date aEnddate) {
        this.aEnddate = aEnddate;
    }

    public String getaBusinessStatus() {
        return aBusinessStatus;
    }

    public void setaBusinessStatus(String aBusinessStatus) {
        this.aBusinessStatus = aBusinessStatus;
    }

    /**
     * The DynamicObject is stored and returned as the same instance, so changes made through it
     * are seen by every holder of the bean.
     */
    public DynamicObject getaAffiliateadminorg() {
        return aAffiliateadminorg;
    }

    public void setaAffiliateadminorg(DynamicObject aAffiliateadminorg) {
        this.aAffiliateadminorg = aAffiliateadminorg;
    }

    public DynamicObject getbPosition() {
        return bPosition;
    }

    public void setbPosition(DynamicObject bPosition) {
        this.bPosition = bPosition;
    }

    public DynamicObject getbStdposition() {
        return bStdposition;
    }

    public void setbStdposition(DynamicObject bStdposition) {
        this.bStdposition = bStdposition;
    }

    public DynamicObject getbJob() {
        return bJob;
    }

    public void setbJob(DynamicObject bJob) {
        this.bJob = bJob;
    }

    public DynamicObject getaPosition() {
        return aPosition;
    }

    public void setaPosition(DynamicObject aPosition) {
        this.aPosition = aPosition;
    }

    public DynamicObject getaStdposition() {
        return aStdposition;
    }

    public void setaStdposition(DynamicObject aStdposition) {
        this.aStdposition = aStdposition;
    }

    public DynamicObject getaJob() {
        return aJob;
    }

    public void setaJob(DynamicObject aJob) {
        this.aJob = aJob;
    }

    public DynamicObject getbAdminorg() {
        return bAdminorg;
    }

    public void setbAdminorg(DynamicObject bAdminorg) {
        this.bAdminorg = bAdminorg;
    }

    public DynamicObject getbPostype() {
        return bPostype;
    }

    public void setbPostype(DynamicObject bPostype) {
        this.bPostype = bPostype;
    }

    public DynamicObject getbPosstatus() {
        return bPosstatus;
    }

    public void setbPosstatus(DynamicObject bPosstatus) {
        this.bPosstatus = bPosstatus;
    }

    public DynamicObject getbEmpgroup() {
        return bEmpgroup;
    }

    public void setbEmpgroup(DynamicObject bEmpgroup) {
        this.bEmpgroup = bEmpgroup;
    }

    public DynamicObject getbOrg() {
        return bOrg;
    }

    public void setbOrg(DynamicObject bOrg) {
        this.bOrg = bOrg;
    }

    public DynamicObject getbAffiliateadminorg() {
        return bAffiliateadminorg;
    }

    public void setbAffiliateadminorg(DynamicObject bAffiliateadminorg) {
        this.bAffiliateadminorg = bAffiliateadminorg;
    }

    public DynamicObject getbErfile() {
        return bErfile;
    }

    public void setbErfile(DynamicObject bErfile) {
        this.bErfile = bErfile;
    }

    public DynamicObject getaAdminorg() {
        return aAdminorg;
    }

    public void setaAdminorg(DynamicObject aAdminorg) {
        this.aAdminorg = aAdminorg;
    }

    public DynamicObject getaPostype() {
        return aPostype;
    }

    public void setaPostype(DynamicObject aPostype) {
        this.aPostype = aPostype;
    }

    public DynamicObject getaPosstatus() {
        return aPosstatus;
    }

    public void setaPosstatus(DynamicObject aPosstatus) {
        this.aPosstatus = aPosstatus;
    }

    public DynamicObject getaEmpgroup() {
        return aEmpgroup;
    }

    public void setaEmpgroup(DynamicObject aEmpgroup) {
        this.aEmpgroup = aEmpgroup;
    }

    public DynamicObject getaOrg() {
        return aOrg;
    }

    public void setaOrg(DynamicObject aOrg) {
        this.aOrg = aOrg;
    }

    public DynamicObject getaManagescope() {
        return aManagescope;
    }

    public void setaManagescope(DynamicObject aManagescope) {
        this.aManagescope = aManagescope;
    }

    public Long getaEmpposId() {
        return aEmpposId;
    }

    public void setaEmpposId(Long aEmpposId) {
        this.aEmpposId = aEmpposId;
    }

    public Long getaEmpposAllId() {
        return aEmpposAllId;
    }

    public void setaEmpposAllId(Long aEmpposAllId) {
        this.aEmpposAllId = aEmpposAllId;
    }

    public Long getaErfileId() {
        return aErfileId;
    }

    public void setaErfileId(Long aErfileId) {
        this.aErfileId = aErfileId;
    }

    public Date getbSysEnddate() {
        return bSysEnddate;
    }

    public void setbSysEnddate(Date bSysEnddate) {
        this.bSysEnddate = bSysEnddate;
    }

    public Date getbBsed() {
        return bBsed;
    }

    public void setbBsed(Date bBsed) {
        this.bBsed = bBsed;
    }

    public Date getbBsled() {
        return bBsled;
    }

    public void setbBsled(Date bBsled) {
        this.bBsled = bBsled;
    }

    public Date getaSysEnddate() {
        return aSysEnddate;
    }

    public void setaSysEnddate(Date aSysEnddate) {
        this.aSysEnddate = aSysEnddate;
    }

    public Date getaBsed() {
        return aBsed;
    }

    public void setaBsed(Date aBsed) {
        this.aBsed = aBsed;
    }

    public Date getaBsled() {
        return aBsled;
    }

    public void setaBsled(Date aBsled) {
        this.aBsled = aBsled;
    }

    public DynamicObject getbManagescope() {
        return bManagescope;
    }

    public void setbManagescope(DynamicObject bManagescope) {
        this.bManagescope = bManagescope;
    }

    /**
     * Returns the stored Long, null until set; it is not read from aManagescope.
     */
    public Long getaManagescopeId() {
        return aManagescopeId;
    }

    public void setaManagescopeId(Long aManagescopeId) {
        this.aManagescopeId = aManagescopeId;
    }

    /**
     * Returns the raw string as set, null if never set.
     */
    public String getaIsPrimary() {
        return aIsPrimary;
    }

    public void setaIsPrimary(String aIsPrimary) {
        this.aIsPrimary = aIsPrimary;
    }

    public String getaPositionType() {
        return aPositionType;
    }

    public void setaPositionType(String aPositionType) {
        this.aPositionType = aPositionType;
    }

    /**
     * Builds one line for logging: Strings go in single quotes, Longs and Dates print with their
     * own text, and DynamicObject fields go through getDyId. Worked example: with aAdminorg having
     * id "100" and aJob null, the text contains "aAdminorg=100, ... aJob=-"; a null aChgMethod
     * prints as aChgMethod='null'.
     */
    public String toPrintString() {
        return "DepempBean{" +
                "bDepempId=" + bDepempId +
                ", bChgMethod='" + bChgMethod + '\'' +
                ", bAdminorg=" + getDyId(bAdminorg)+
                ", bPosition=" + getDyId(bPosition) +
                ", bStdposition=" + getDyId(bStdposition) +
                ", bJob=" + getDyId(bJob) +
                ", bPostype=" + getDyId(bPostype) +
                ", bPosstatus=" + getDyId(bPosstatus) +
                ", bStartdate=" + bStartdate +
                ", bEnddate=" + bEnddate +
                ", bManagescope=" + getDyId(bManagescope) +
                ", bBusinessStatus='" + bBusinessStatus + '\'' +
                ", bEmpgroup=" + getDyId(bEmpgroup) +
                ", bOrg=" + bOrg +
                ", bAffiliateadminorg=" + getDyId(bAffiliateadminorg) +
                ", bErfile=" + getDyId(bErfile) +
                ", bSysEnddate=" + bSysEnddate +
                ", bBsed=" + bBsed +
                ", bBsled=" + bBsled +
                ", aDeempId=" + aDeempId +
                ", aEmpposId=" + aEmpposId +
                ", aEmpposAllId=" + aEmpposAllId +
                ", aErfileId=" + aErfileId +
                ", aChgMethod='" + aChgMethod + '\'' +
                ", aAdminorg=" + getDyId(aAdminorg) +
                ", aPosition=" + getDyId(aPosition) +
                ", aStdposition=" + getDyId(aStdposition) +
                ", aJob=" + getDyId(aJob) +
                ", aPostype=" + getDyId(aPostype) +
                ", aPosstatus=" + getDyId(aPosstatus) +
                ", aStartdate=" + aStartdate +
                ", aEnddate=" + aEnddate +
                ", aBusinessStatus='" + aBusinessStatus + '\'' +
                ", aEmpgroup=" + getDyId(aEmpgroup) +
                ", aOrg=" + getDyId(aOrg) +
                ", aManagescope=" + getDyId(aManagescope) +
                ", aManagescopeId=" + aManagescopeId +
                ", aAffiliateadminorg=" + getDyId(aAffiliateadminorg) +
                ", aSysEnddate=" + aSysEnddate +
                ", aBsed=" + aBsed +
                ", aBsled=" + aBsled +
                ", aIsPrimary='" + aIsPrimary + '\'' +
                ", aPositionType='" + aPositionType + '\'' +
                '}';
    }

    /**
     * Turns an object into its "id" string, with "-" for null, so a missing reference stays
     * distinguishable from a present one in toPrintString.
     */
    private String getDyId(DynamicObject dy){
       return dy==null?"-":dy.getString("id");
    }
}
