/*
 * Jobs 13-17: change-record bookkeeping and history rows, version ids written back, the change
 * record saved, person flows generated from it, and the record lookups.
 */
package kd.sdk.hr.hpfs.business.mservice.helper;

import static kd.sdk.hr.hpfs.Fixtures.date;
import static kd.sdk.hr.hpfs.Fixtures.entityObjects;
import static kd.sdk.hr.hpfs.Fixtures.row;
import static kd.sdk.hr.hpfs.Fixtures.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.sdk.hr.HostTestBase;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgModeEnum;
import kd.sdk.hr.hpfs.business.perchg.executor.model.ChgRecordEntryDto;
import kd.sdk.hr.hpfs.business.personflow.ICustomPersonFlowService;

public class ChgRecordHelperTest extends HostTestBase {
    /**
     * The mode codes are read from ChgModeEnum, so the assertions follow whatever strings the enum
     * holds.
     */
    private static final String MODIFY = ChgModeEnum.MODIFY.getChgMode();
    private static final String ADD_NEW = ChgModeEnum.ADD_NEW.getChgMode();

    /**
     * Declares the change-record model. Each hpfs_chgrecord entryentity row holds one changed
     * entity row: ids and versions before and after, the change mode and the flow type.
     */
    private static void declareRecordModel() {
        EntityMetadataCache.declare("hpfs_chgcategory", "chgevent>hbss_chgevent", "actiontype>hbss_actiontype");
        EntityMetadataCache.declare("hpfs_chgaction", "number", "name", "chgcategory>hpfs_chgcategory");
        EntityMetadataCache.declare("hpfs_chgrecord", "event", "chgaction", "datastatus", "bill:long", "billsource",
                "effecttime:date", "billno", "chgcategory>hpfs_chgcategory",
                "entryentity[chgentity>bos_entityobject,idbefore:long,vidbefore:long,idafter:long,vidafter:long,chgmode,flowtype]");
        EntityMetadataCache.declare("hpfs_personflow", "depemp>hrpi_depemp", "flowtype", "chgrecord:long", "flowtime:date");
        entityObjects("hrpi_depemp", "hrpi_employee");
    }

    /**
     * Appends one entry row to the record's entryentity; the vidbefore and vidafter fields are
     * left unset.
     */
    private static void entry(DynamicObject record, String entity, Long idBefore, Long idAfter, String mode, String flow) {
        DynamicObject row = record.getDynamicObjectCollection("entryentity").addNew();
        row.set("chgentity", entity);
        row.set("idbefore", idBefore);
        row.set("idafter", idAfter);
        row.set("chgmode", mode);
        row.set("flowtype", flow);
    }

    @Test
    public void recordsChangesAndSuppliesHistoryRows() {
        EntityMetadataCache.declare("hrpi_depemp", "boid:long", "sourcevid:long", "adminorg:long");
        PerChgBizInfoNew info = new PerChgBizInfoNew();
        // The current row's id equals its boid (10), and its source version is 9.
        DynamicObject current = row("hrpi_depemp", "id", 10L, "boid", 10L, "sourcevid", 9L, "adminorg", 5L);

        // The first lookup for boid 10 builds a history row. It is expected to get a new id but
        // copy fields such as adminorg 5.
        DynamicObject his = ChgRecordHelper.getHisDyByBoId(info, current, "hrpi_depemp");
        assertNotEquals(10L, his.getLong("id"));
        assertEquals(5L, his.getLong("adminorg"));
        // After the current/history pair is recorded in MODIFY mode, later lookups are expected to
        // return this same history object.
        ChgRecordHelper.updIdsRecord("hrpi_depemp", current, his, info, MODIFY);
        assertSame(his, ChgRecordHelper.getHisDyByBoId(info, current, "hrpi_depemp"));
        // The by-id lookup is also expected to hand back that recorded history row, here for a row
        // with id 77.
        assertSame(his, ChgRecordHelper.getHisDyById(info, row("hrpi_depemp", "id", 77L), "hrpi_depemp"));

        // createDynamicObject gives a new depemp row. Once addChgIdRecord records it, the next
        // createDynamicObject call returns that same row instead of building another.
        DynamicObject added = ChgRecordHelper.createDynamicObject(info, "hrpi_depemp");
        ChgRecordHelper.addChgIdRecord("hrpi_depemp", info, added.getLong("id"), "1", added);
        assertSame(added, ChgRecordHelper.createDynamicObject(info, "hrpi_depemp"));
        ChgRecordHelper.unChgIdRecord(info, current, "hrpi_depemp");

        // Records are kept per entity in insertion order: the MODIFY entry for id 10, the added
        // row as idAfter, then the UNCHANGED entry.
        List<ChgRecordEntryDto> records = info.getEntityRecord().get("hrpi_depemp");
        assertEquals(3, records.size());
        assertEquals(Long.valueOf(10L), records.get(0).getIdBefore());
        assertEquals(MODIFY, records.get(0).getChgMode());
        assertEquals(Long.valueOf(added.getLong("id")), records.get(1).getIdAfter());
        assertEquals(ChgModeEnum.UNCHANGED.getChgMode(), records.get(2).getChgMode());

        // The person payload has the shape personParams "data" -> list of maps whose "hisDyns"
        // collection holds the history row recorded above.
        DynamicObjectCollection hisDyns = new DynamicObjectCollection();
        hisDyns.add(his);
        List<Map<String, DynamicObjectCollection>> data = new ArrayList<>(
                Collections.singletonList(Collections.singletonMap("hisDyns", hisDyns)));
        Map<String, Object> personParams = new HashMap<>();
        personParams.put("data", data);
        info.setPersonParams(personParams);
        // deleteEntityRecord is expected to drop both the entity's records and the payload entry
        // holding its history row, which leaves the data list empty.
        ChgRecordHelper.deleteEntityRecord(info, "hrpi_depemp");
        assertFalse(info.getEntityRecord().containsKey("hrpi_depemp"));
        assertTrue(data.isEmpty());
    }

    @Test
    public void writesVersionIdsBackAfterPersonSave() {
        EntityMetadataCache.declare("hrpi_depemp", "boid:long", "sourcevid:long");
        PerChgBizInfoNew info = new PerChgBizInfoNew();
        // A MODIFY pair: the current row has id 100 and source version 90, and the history row has
        // id 101.
        ChgRecordHelper.updIdsRecord("hrpi_depemp", row("hrpi_depemp", "id", 100L, "sourcevid", 90L),
                row("hrpi_depemp", "id", 101L), info, MODIFY);
        Map<String, Object> depemps = new HashMap<>();
        depemps.put("entitynumber", "hrpi_depemp");
        // Both depemp rows have boid 100. The one with id 150, not the current row 100, is
        // expected to become vidafter.
        depemps.put("newDynamicObjects", new DynamicObject[] {row("hrpi_depemp", "id", 150L, "boid", 100L),
            row("hrpi_depemp", "id", 100L, "boid", 100L)});
        Map<String, Object> employees = new HashMap<>();
        employees.put("entitynumber", "hrpi_employee");
        // Rows are matched by the "entitynumber" value, not by the row's own entity. The employee
        // had no record before, yet an entry with idafter 300 and vidafter 302 is expected.
        employees.put("newDynamicObjects", new DynamicObject[] {row("hrpi_depemp", "id", 300L, "boid", 300L, "sourcevid", 302L)});
        Map<String, Object> res = new HashMap<>();
        // Response shape: "data" -> list of maps whose "data" holds "versionChangeRespDataList",
        // the per-entity results.
        res.put("data", Collections.singletonList(Collections.singletonMap("data",
                Collections.singletonMap("versionChangeRespDataList", Arrays.asList(depemps, employees)))));

        ChgRecordHelper.doWriteBackVidAfterSuccess(info, res);

        // The DTO is written onto a scratch entry row so its values can be read as record fields.
        DynamicObject entryRow = row("hpfs_chgrecord_entry");
        ChgRecordEntryDto.recordEntrySetValue(entryRow, "hrpi_depemp", info.getEntityRecord().get("hrpi_depemp").get(0));
        assertEquals(150L, entryRow.get("vidafter"));
        ChgRecordEntryDto.recordEntrySetValue(entryRow, "hrpi_employee", info.getEntityRecord().get("hrpi_employee").get(0));
        assertEquals(300L, entryRow.get("idafter"));
        assertEquals(302L, entryRow.get("vidafter"));

        // When the inner "data" lacks versionChangeRespDataList, a KDException coded
        // parseVersionChangeRespDataList is expected, with the offending content ("boid":100) in
        // its message.
        res.put("data", Collections.singletonList(Collections.singletonMap("data", depemps)));
        try {
            ChgRecordHelper.doWriteBackVidAfterSuccess(info, res);
            fail();
        } catch (KDException e) {
            assertEquals("parseVersionChangeRespDataList", e.getErrorCode().getCode());
            assertTrue(e.getErrorCode().getMessage().contains("\"boid\":100"));
        }
    }

    @Test
    public void savesTheChangeRecordOverAnOpenOne() {
        declareRecordModel();
        // This user, 42, is expected as the creator of the saved record.
        RequestContext.get().setCurrUserId(42L);
        save("hpfs_chgcategory", "id", 1060L, "chgevent", 1010L);
        // An open record (datastatus "0") already exists for bill 55 of hdm_transferbill. The save
        // is expected to reuse it, so only one record exists afterwards and its id is written back
        // to the info.
        DynamicObject open = save("hpfs_chgrecord", "bill", 55L, "billsource", "hdm_transferbill", "datastatus", "0");
        PerChgBizInfoNew info = new PerChgBizInfoNew();
        info.setBillId(55L);
        info.setBillSource("hdm_transferbill");
        info.setBillNo("BN1");
        info.setEventId(1010L);
        info.setChgActionId(7L);
        info.setChgActionDy(save("hpfs_chgaction", "id", 7L, "chgcategory", 1060L));
        // One depemp row, id 501, is recorded with "1" and no object. It is expected to come out
        // as an entry with idafter 501 in ADD_NEW mode.
        ChgRecordHelper.addChgIdRecord("hrpi_depemp", info, 501L, "1", null);

        ChgRecordHelper.addFileChgRecord(Collections.singletonList(info));

        assertEquals(1, ORM.rows("hpfs_chgrecord").size());
        DynamicObject saved = ORM.loadRow("hpfs_chgrecord", open.getPkValue());
        assertEquals(open.getPkValue(), info.getChgRecordId());
        // Saving moves the record from datastatus "0" to "1", and fills the bill number from the
        // info and the category (1060) from the action.
        assertEquals("1", saved.get("datastatus"));
        assertEquals("BN1", saved.get("billno"));
        assertEquals(1060L, saved.getLong("chgcategory"));
        assertEquals(42L, saved.getLong("creator"));
        DynamicObject entryRow = saved.getDynamicObjectCollection("entryentity").get(0);
        // chgentity references bos_entityobject, so the entity is read through its number.
        assertEquals("hrpi_depemp", entryRow.getString("chgentity.number"));
        assertEquals(501L, entryRow.getLong("idafter"));
        assertEquals(ADD_NEW, entryRow.get("chgmode"));
    }

    @Test
    public void generatesPersonFlowsFromTheSavedRecord() {
        declareRecordModel();
        // Record 800 has four entries: depemp 501 added with flow "1", depemp 502 with flow "2",
        // depemp 503 with flow "0", and employee 600 with flow "1".
        DynamicObject record = row("hpfs_chgrecord", "id", 800L, "bill", 55L, "billsource", "hdm_transferbill");
        entry(record, "hrpi_depemp", null, 501L, ADD_NEW, "1");
        entry(record, "hrpi_depemp", 502L, 502L, MODIFY, "2");
        entry(record, "hrpi_depemp", 503L, 503L, MODIFY, "0");
        entry(record, "hrpi_employee", 600L, 600L, MODIFY, "1");
        ORM.save(record);
        // Answers one info row per requested depemp id, all for employee 900, person 11 and admin
        // org 70.
        DispatchServiceHelper.register("hrpi", "IHRPIDepempService", "listDataEmpOrgrelDys", args -> {
            List<DynamicObject> infos = new ArrayList<>();
            for (Object depemp : (List<?>) args[0]) {
                infos.add(row("hrpi_depemp_info", "depemp.id", depemp, "employee.id", 900L, "person.id", 11L,
                        "person.name", "Zhang", "adminorg.id", 70L));
            }
            return infos;
        });
        // Employee 900 belongs to enterprise 9, which is expected on the flow.
        DispatchServiceHelper.register("hrpi", "IHRPIEmployeeService", "listBatchPropEmployeeAttachs",
                args -> Collections.singletonList(new HashMap<String, Object>() { {
                    put("employee", 900L);
                    put("enterprise", 9L);
                } }));
        // Admin org 70 is answered with id 71, which is expected in adminorghis.
        DispatchServiceHelper.register("haos", "IHAOSBatchAdminOrgStructQueryService", "adminOrgStructQuery",
                args -> Collections.singletonMap("70", Collections.singletonMap("id", 71L)));
        // The custom plug-in runs on the generated flows. It copies billsource into remark so the
        // test can see that it ran.
        HRPlugInProxyFactory.register(ICustomPersonFlowService.class.getName(), new ICustomPersonFlowService() {
            @Override
            public void setCustomField(DynamicObjectCollection flows, DynamicObject chgRecord, Map<String, Object> params) {
                flows.forEach(flow -> flow.set("remark", chgRecord.get("billsource")));
            }
        });
        PerChgBizInfoNew info = new PerChgBizInfoNew();
        info.setEffectivedate(date(2024, 3, 1));
        info.setChgActionId(7L);
        info.setChgActionDy(save("hpfs_chgaction", "id", 7L, "chgcategory", 1060L));
        // chgRecordId 800 ties the info to the saved record; the flow year is expected to come
        // from the effective date.
        info.setChgRecordId(800L);

        ChgRecordHelper.generatePersonFlow(Collections.singletonList(info));

        List<DynamicObject> flows = ORM.rows("hpfs_personflow");
        // Only depemps 501 (flow "1") and 502 (flow "2") are expected to produce flows. Depemp 503
        // (flow "0") and the employee entry produce none.
        assertEquals(2, flows.size());
        // Flows are told apart by depemp id, since their saved order is not relied on.
        DynamicObject in = flows.get(0).getLong("depemp") == 501L ? flows.get(0) : flows.get(1);
        DynamicObject out = flows.get(0) == in ? flows.get(1) : flows.get(0);
        assertEquals(502L, out.getLong("depemp"));
        assertEquals("0", in.get("exceptionstatus"));
        // exceptionstatus is expected to be "0" for depemp 501's flow and "1" for depemp 502's.
        assertEquals("1", out.get("exceptionstatus"));
        assertEquals("0", in.get("completionresult"));
        assertEquals("Zhang", in.get("personname"));
        assertEquals(9L, in.get("enterprise"));
        assertEquals(71L, in.get("adminorghis"));
        assertEquals(2024, in.get("flowyear"));
        assertEquals("hdm_transferbill", in.get("remark"));
        // An empty error message marks the info-based run as successful.
        assertEquals("", info.getErrMsg());

        Map<String, Object> params = new HashMap<>();
        params.put("flowTime", date(2024, 3, 1));
        params.put("chgAction", 7L);
        params.put("chgCategory", 1060L);
        params.put("chgRecord", 800L);
        // The map form needs flowTime, chgAction, chgCategory and chgRecord. With flows for record
        // 800 already saved, it is expected to answer false with an "Already exists" message
        // instead of adding more.
        Tuple<Boolean, String> again = ChgRecordHelper.generatePersonFlow(params);
        assertFalse(again.item1);
        assertTrue(again.item2.startsWith("Already exists the chgRecord:"));
    }

    @Test
    public void personFlowAnswersMissingParametersAndUnknownRecords() {
        declareRecordModel();
        // The checks come in order: an empty map fails first, then a missing chgCategory, then a
        // record id (999) that is not found.
        assertEquals("The parameter is empty", ChgRecordHelper.generatePersonFlow(new HashMap<>()).item2);
        Map<String, Object> params = new HashMap<>();
        params.put("flowTime", date(2024, 3, 1));
        params.put("chgAction", 7L);
        params.put("chgRecord", 999L);
        assertEquals("Can not found the parameter chgCategory", ChgRecordHelper.generatePersonFlow(params).item2);
        params.put("chgCategory", 1060L);
        assertEquals("Can not found the chg record", ChgRecordHelper.generatePersonFlow(params).item2);

        PerChgBizInfoNew noAction = new PerChgBizInfoNew();
        noAction.setChgActionId(7L);
        // This info has an action id but no action object and no record id. The run is expected to
        // store an error message naming both values rather than throw.
        ChgRecordHelper.generatePersonFlow(Collections.singletonList(noAction));
        assertEquals("==generatePersonFlow CHG_HPFS_ERROR generatePersonFlow chgActionId : 7, chgRecordId: null",
                noAction.getErrMsg());
    }

    @Test
    public void looksUpRecordsByEmployeeAndBillNumber() {
        declareRecordModel();
        // Category 3001 belongs to event 1070, and category 3002 to event 1010.
        save("hpfs_chgcategory", "id", 3001L, "chgevent", 1070L);
        save("hpfs_chgcategory", "id", 3002L, "chgevent", 1010L);
        long[] ids = new long[3];
        // Three records for employee 77: two for bill B1 in category 3001 (the first and second
        // saved) and one for B2 in category 3002.
        Object[][] records = {{3001L, date(2024, 1, 1), "B1"}, {3001L, date(2024, 6, 1), "B1"}, {3002L, date(2025, 1, 1), "B2"}};
        for (int i = 0; i < records.length; i++) {
            DynamicObject record = row("hpfs_chgrecord", "datastatus", "1", "chgcategory", records[i][0],
                    "effecttime", records[i][1], "billno", records[i][2]);
            entry(record, "hrpi_employee", 77L, 77L, MODIFY, "0");
            ids[i] = ORM.save(record).getLong("id");
        }

        // For employee 77 the expected record is ids[1], the second B1 record. Employee 78 has no
        // record and gets no key.
        assertEquals(Collections.singletonMap(77L, ids[1]), ChgRecordHelper.getRecordByEmployee(Arrays.asList(77L, 78L)));
        // Grouped by bill number; B3 has no record, so it gets no key.
        Map<String, List<DynamicObject>> byBillNo = ChgRecordHelper.getRecordByBillNos(Arrays.asList("B1", "B2", "B3"));
        assertEquals(2, byBillNo.get("B1").size());
        assertEquals(1, byBillNo.get("B2").size());
        assertFalse(byBillNo.containsKey("B3"));

        PerChgBizInfoNew info = new PerChgBizInfoNew();
        info.setChgActionDy(save("hpfs_chgaction", "chgcategory", 3001L));
        // The event id is read through the action's category: category 3001 gives event 1070.
        assertEquals(1070L, ChgRecordHelper.getChgEventId(info));
    }
}
