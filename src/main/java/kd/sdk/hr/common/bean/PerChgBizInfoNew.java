/*
 * Everything one personnel-change bill carries through the person sync: the bill and its change
 * action, the person/employee/assignment beans, the per-entity change records, the rows to delete,
 * the attachments, the sync payloads and the outcome (success, error text). The row setters
 * (setEntityRecord, setDelParams, setBosAttachs, setEntitybosAttach) add to what is held. It is
 * serialized onto the bill, so everything it holds must be serializable.
 */
package kd.sdk.hr.common.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.hpfs.business.perchg.executor.model.ChgRecordEntryDto;

/**
 * A new instance starts as a success with an empty errMsg, so a bill counts as succeeded until
 * setSuccess(false) is called. The collection fields start non-null and empty, while the bill
 * fields and both parameter maps start null.
 */
public class PerChgBizInfoNew implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long billId;
    private String billNo;
    private String billSource;
    private DynamicObject dy;
    private Long chgActionId;
    private DynamicObject chgActionDy;
    private Long eventId;
    private Date effectivedate;
    private Long chgRecordId;
    private DynamicObject cmpempDy;
    /**
     * The three bean lists can be replaced: the setters store the caller's list itself, so later
     * changes the caller makes to that list show here too, and setting null makes the getter
     * return null.
     */
    private List<PersonBean> personList = new ArrayList<>(4);
    private List<EmpBean> empList = new ArrayList<>(4);
    private List<DepempBean> depempList = new ArrayList<>(4);
    /**
     * This field is final and only ever added to. As a LinkedHashMap it keeps entity numbers in
     * the order each was first added, so iteration follows the order in which entities were first
     * recorded.
     */
    private final Map<String, List<ChgRecordEntryDto>> entityRecord = new LinkedHashMap<>(16);
    /**
     * Keyed by entity number and filled only through setDelParams, with the same insertion
     * ordering as entityRecord.
     */
    private final Map<String, List<DynamicObject>> delParams = new LinkedHashMap<>(16);
    /**
     * This list has no adder; callers fill it through the list that getEntityAndAttachIds returns.
     */
    private final List<Map<String, Set<String>>> entityAndAttachIds = new ArrayList<>(4);
    private final Map<String, List<DynamicObject>> entitybosAttach = new LinkedHashMap<>(16);
    private final List<DynamicObject> bosAttachs = new ArrayList<>(16);
    /**
     * Stays null until set; it is not an empty map.
     */
    private Map<String, Object> personParams;
    private Map<String, Object> delPersonParams;
    private boolean success = true;
    private String errMsg = "";

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getBillSource() {
        return billSource;
    }

    public void setBillSource(String billSource) {
        this.billSource = billSource;
    }

    public DynamicObject getDy() {
        return dy;
    }

    public void setDy(DynamicObject dy) {
        this.dy = dy;
    }

    public Long getChgActionId() {
        return chgActionId;
    }

    public void setChgActionId(Long chgActionId) {
        this.chgActionId = chgActionId;
    }

    public DynamicObject getChgActionDy() {
        return chgActionDy;
    }

    public void setChgActionDy(DynamicObject chgActionDy) {
        this.chgActionDy = chgActionDy;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public Date getEffectivedate() {
        return effectivedate;
    }

    public void setEffectivedate(Date effectivedate) {
        this.effectivedate = effectivedate;
    }

    public Long getChgRecordId() {
        return chgRecordId;
    }

    /**
     * The parameter is a primitive long, so null cannot be passed in, but getChgRecordId returns
     * null until this setter is called.
     */
    public void setChgRecordId(long chgRecordId) {
        this.chgRecordId = chgRecordId;
    }

    public DynamicObject getCmpempDy() {
        return cmpempDy;
    }

    public void setCmpempDy(DynamicObject cmpempDy) {
        this.cmpempDy = cmpempDy;
    }

    public List<PersonBean> getPersonList() {
        return personList;
    }

    public void setPersonList(List<PersonBean> personList) {
        this.personList = personList;
    }

    public List<EmpBean> getEmpList() {
        return empList;
    }

    public void setEmpList(List<EmpBean> empList) {
        this.empList = empList;
    }

    public List<DepempBean> getDepempList() {
        return depempList;
    }

    public void setDepempList(List<DepempBean> depempList) {
        this.depempList = depempList;
    }

    /** The change records per entity number (the live map). */
    public Map<String, List<ChgRecordEntryDto>> getEntityRecord() {
        return entityRecord;
    }

    /** Adds a change record under the entity number. */
    public void setEntityRecord(String entityNumber, ChgRecordEntryDto record) {
        // The first record for an entity number creates its list, and later records append to it;
        // duplicates are kept. For example, two calls with "hrpi_person" give one key holding a
        // list of two records.
        entityRecord.computeIfAbsent(entityNumber, key -> new ArrayList<>(4)).add(record);
    }

    public Map<String, List<DynamicObject>> getDelParams() {
        return delParams;
    }

    /** Adds rows to delete under the entity number. */
    public void setDelParams(String entityNumber, DynamicObject[] rows) {
        // Appends to any rows already held for the entity. An empty array still creates an empty
        // list under the key, and a null array throws NullPointerException from Arrays.asList.
        delParams.computeIfAbsent(entityNumber, key -> new ArrayList<>(4)).addAll(Arrays.asList(rows));
    }

    public List<Map<String, Set<String>>> getEntityAndAttachIds() {
        return entityAndAttachIds;
    }

    public Map<String, List<DynamicObject>> getEntitybosAttach() {
        return entitybosAttach;
    }

    /** Adds a bill's attachments under the entity number. */
    public void setEntitybosAttach(String entityNumber, List<DynamicObject> attachs) {
        // Appends in the same way as setDelParams; a null list throws NullPointerException in
        // addAll, after the key's list may already have been created.
        entitybosAttach.computeIfAbsent(entityNumber, key -> new ArrayList<>(4)).addAll(attachs);
    }

    public List<DynamicObject> getBosAttachs() {
        return bosAttachs;
    }

    /** Adds attachments copied onto person records. */
    public void setBosAttachs(List<DynamicObject> attachs) {
        // Appends rather than replaces; a null list throws NullPointerException.
        bosAttachs.addAll(attachs);
    }

    public Map<String, Object> getPersonParams() {
        return personParams;
    }

    public void setPersonParams(Map<String, Object> personParams) {
        this.personParams = personParams;
    }

    public Map<String, Object> getDelPersonParams() {
        return delPersonParams;
    }

    public void setDelPersonParams(Map<String, Object> delPersonParams) {
        this.delPersonParams = delPersonParams;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    @Override
    public String toString() {
        // The collections, data objects and parameter maps are left out, so the line holds only
        // the bill's identity and its outcome.
        return "PerChgBizInfoNew{billId=" + billId + ", billNo=" + billNo + ", billSource=" + billSource
                + ", chgActionId=" + chgActionId + ", eventId=" + eventId + ", effectivedate=" + effectivedate
                + ", chgRecordId=" + chgRecordId + ", success=" + success + ", errMsg=" + errMsg + "}";
    }
}
