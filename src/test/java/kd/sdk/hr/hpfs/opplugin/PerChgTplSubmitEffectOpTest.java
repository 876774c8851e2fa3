/*
 * Job 29: submit/effect of a person-change bill, run as the host runs the operation on bills in
 * the store: the validators fill and save the bill, build the person parameters through the
 * change action's field mapping and encode them onto the bill; after the transaction the change
 * record message goes out and the person is synced (hrpi answering as that app would). Also the
 * retry operation: refused on a bill that never failed, resumed without rebuilding on one whose
 * person save failed. Template bills (two transfers, a quit) hold the person, employee and assignment
 * records of their change types with the records on them, each changed row once, so the sync gets
 * the changed versions, the mapped values reach the position relation and its copies, and the
 * person flows follow.
 */
package kd.sdk.hr.hpfs.opplugin;

import static kd.sdk.hr.hpfs.Fixtures.date;
import static kd.sdk.hr.hpfs.Fixtures.row;
import static kd.sdk.hr.hpfs.Fixtures.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.mq.MQFactory;
import kd.bos.orm.ORM;
import kd.sdk.hr.HostTestBase;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.hpfs.Fixtures;
import kd.sdk.hr.hpfs.PersonSyncHost;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgModeEnum;
import kd.sdk.hr.hpfs.utils.PerChgNewBillUtils;

/**
 * Runs the submit-effect and retry operations through PerChgTplSubmitEffectOp on bills loaded from
 * the ORM store, as the host would run them, and checks what they leave behind. host() sets up the
 * bill type, employee 21 and a field mapping on the change action; bill() and templateBill() store
 * bills that op() then processes. Results are read from three places: the operation's error list,
 * the reloaded bill's perchgstatus, errmsg_tag and perchgbizinfo_tag, and the arguments the host
 * recorded for saveBatch. The change-record queue messages and the change-record and person-flow
 * rows are checked as well. The last test redeclares the bill type with template entries and adds
 * assignment records, so that one operation on three bills exercises ended, added and moved
 * assignments.
 */
public class PerChgTplSubmitEffectOpTest extends HostTestBase {
    private static final String BILL = PersonSyncHost.BILL;

    /** The template bill type, an employee in the store, and action 7 mapping the bill's employee entry onto hrpi_employee. */
    private static PersonSyncHost host() {
        PersonSyncHost host = new PersonSyncHost();
        // The bill keeps before (bb_) and after (ba_) ids for person, employee and assignment,
        // plus an employee entry whose rows carry a change type, a target id and a new number.
        EntityMetadataCache.declare(BILL, "billno", "billstatus", "perchgstatus", "errmsg_tag", "perchgbizinfo_tag",
                "affaction>hpfs_chgaction", "b_effectivedate:date", "bb_p_tid:long", "ba_p_tid:long", "bb_e_tid:long",
                "ba_e_tid:long", "bb_d_tid:long", "ba_d_tid:long", "entry_emp[emp_chgtype,emp_tid:long,emp_number]")
                .setAppId("hdm");
        EntityMetadataCache.declare("hrpi_employee", "person>hrpi_person", "number", "datastatus", "iscurrentversion",
                "businessstatus", "boid:long", "sourcevid:long", "initstatus", "creator", "bsed:date");
        // The mapping holds entity pairs (source entity and entry to target entity), and each pair
        // has field rows naming the target field and the source field tag.
        EntityMetadataCache.declare("hpfs_filemapping", "entryentity[sourceentity>bos_entityobject,"
                + "targetentity>bos_entityobject,sourceentry,subentryentity[targetfieldnew>bos_entityfield,"
                + "sourcefieldtag,fieldtype,writepersoninfo:boolean,loadpersoninfo:boolean]]", "entryentity_c[sourceentity_c]");
        EntityMetadataCache.declare("hrpi_personentityconf", "entity", "classify");
        Fixtures.entityObjects(BILL, "hrpi_employee", "hrpi_person", "hrpi_depemp");
        // Marks hrpi_employee with classify 2 in the person entity configuration, the only
        // configuration row this setup stores.
        save("hrpi_personentityconf", "entity", "hrpi_employee", "classify", "2");
        // Employee 21 is the current version (iscurrentversion 1) of person 11 with number E021,
        // the row that bill() renumbers.
        save("hrpi_employee", "id", 21L, "boid", 21L, "person", 11L, "number", "E021", "datastatus", "1",
                "iscurrentversion", "1", "businessstatus", "1", "initstatus", "2");
        // Mapping 70 copies the bill's emp_number into hrpi_employee.number; writepersoninfo is
        // set so the value is written into the person parameters.
        DynamicObject mapping = row("hpfs_filemapping", "id", 70L);
        DynamicObject entity = mapping.getDynamicObjectCollection("entryentity").addNew();
        entity.set("sourceentity", BILL);
        entity.set("targetentity", "hrpi_employee");
        entity.set("sourceentry", "entry_emp");
        DynamicObject field = entity.getDynamicObjectCollection("subentryentity").addNew();
        field.set("targetfieldnew", row("bos_entityfield", "number", "number"));
        field.set("sourcefieldtag", "emp_number");
        field.set("writepersoninfo", Boolean.TRUE);
        ORM.save(mapping);
        // Linking the mapping to the action row stored under PersonSyncHost.ACTION means only
        // bills using that action get mapped fields, so a bill under any other action has none.
        DynamicObject action = ORM.loadRow("hpfs_chgaction", PersonSyncHost.ACTION);
        action.set("filemapping", 70L);
        ORM.save(action);
        return host;
    }

    /** A saved bill renumbering employee 21 under the given action. */
    private static DynamicObject bill(long id, long action, String status) {
        // Before and after ids are equal (person 11, employee 21, assignment 31), so the only
        // change is the MODIFY row giving employee 21 the number E021-N.
        DynamicObject bill = row(BILL, "id", id, "billno", "B" + id, "billstatus", "B", "perchgstatus", status,
                "affaction", action, "b_effectivedate", date(2024, 5, 1), "bb_p_tid", 11L, "ba_p_tid", 11L,
                "bb_e_tid", 21L, "ba_e_tid", 21L, "bb_d_tid", 31L, "ba_d_tid", 31L);
        DynamicObject emp = bill.getDynamicObjectCollection("entry_emp").addNew();
        emp.set("emp_chgtype", ChgModeEnum.MODIFY.getChgMode());
        emp.set("emp_tid", 21L);
        emp.set("emp_number", "E021-N");
        return ORM.save(bill);
    }

    /** A saved template bill: per entry row its entry name, then field name/value pairs. */
    private static void templateBill(long id, Object[]... rows) {
        DynamicObject bill = row(BILL, "id", id, "billno", "B" + id, "billstatus", "B", "affaction",
                PersonSyncHost.ACTION, "b_effectivedate", date(2024, 5, 1));
        // Each array gives the entry name first and then name/value pairs from index 1, so {"e",
        // "f", 1L} adds one row of entry e with f = 1L; an array with an odd number of items after
        // the name overruns its end.
        for (Object[] values : rows) {
            DynamicObject entryRow = bill.getDynamicObjectCollection((String) values[0]).addNew();
            for (int i = 1; i < values.length; i += 2) {
                entryRow.set((String) values[i], values[i + 1]);
            }
        }
        ORM.save(bill);
    }

    private static PerChgTplSubmitEffectOp op() {
        PerChgTplSubmitEffectOp op = new PerChgTplSubmitEffectOp();
        // The operation is initialised with the bill's entity type and a fresh option, so each
        // call to op() starts with no state left from an earlier run.
        op.initialize(EntityMetadataCache.getDataEntityType(BILL), OperateOption.create());
        return op;
    }

    private static DynamicObject stored(long id) {
        // Reloads the bill so that assertions see what the operation saved rather than the row
        // object it was given.
        return ORM.loadRow(BILL, id);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void submitBuildsEncodesAndSyncsThePerson() {
        PersonSyncHost host = host();
        DynamicObject good = bill(1L, PersonSyncHost.ACTION, null);
        // Action 8 is absent from the store, so this bill is expected to fail validation while
        // bill 1 in the same call still goes through.
        DynamicObject unknownAction = bill(2L, 8L, null);

        List<OperateErrorInfo> errors = op().runOperation("submiteffect", ORM.loadRow(BILL, 1L), ORM.loadRow(BILL, 2L));

        // Only bill 2 is reported; bill 1 runs every step, and its status shows 90 before the
        // person-save steps and 200 after the message.
        assertEquals(1, errors.size());
        assertEquals(2L, errors.get(0).getPkValue());
        assertEquals("变动操作不存在；", errors.get(0).getMessage());
        assertEquals(",30,90,80,40,60,120,110,50,200,", stored(1L).getString("perchgstatus"));
        assertTrue(stored(1L).getString("perchgbizinfo_tag").length() > 0);
        // The refused bill gets no encoded parameters, so encoding happens only after validation
        // passes.
        assertEquals(null, stored(2L).getString("perchgbizinfo_tag"));
        // A single saveBatch call for bill 1 carries action type AT01; its first hisDyns row has
        // the mapped number E021-N while keeping boid 21, so the mapping changes the row's values
        // and not which employee it is.
        Map<String, Object> saved = (Map<String, Object>) host.args.get("saveBatch").get(0)[0];
        assertEquals(1, host.count("saveBatch"));
        assertEquals("AT01", saved.get("actionTypeNumber"));
        DynamicObjectCollection hisDyns = ((List<Map<String, DynamicObjectCollection>>) saved.get("data")).get(0).get("hisDyns");
        assertEquals("E021-N", hisDyns.get(0).getString("number"));
        assertEquals(21L, hisDyns.get(0).getLong("boid"));
        // Exactly one change-record message reaches the hr queue, for bill B1, and the change
        // record keeps employee 21 as idbefore.
        assertEquals(1, MQFactory.messages("hr", "hpfs_chgrecord_queue").size());
        assertTrue(((String) MQFactory.messages("hr", "hpfs_chgrecord_queue").get(0)).contains("\"billNo\":\"B1\""));
        DynamicObject record = ORM.rows("hpfs_chgrecord").get(0);
        assertEquals("B1", record.get("billno"));
        assertEquals(21L, record.getDynamicObjectCollection("entryentity").get(0).getLong("idbefore"));
    }

    @Test
    public void aBillThatCannotBeFilledIsRefused() {
        PersonSyncHost host = host();
        DynamicObject noDate = bill(1L, PersonSyncHost.ACTION, null);
        // Clearing the effective date makes the fill step fail, which blocks the person save and
        // the message.
        noDate.set("b_effectivedate", null);
        ORM.save(noDate);

        List<OperateErrorInfo> errors = op().runOperation("submiteffect", ORM.loadRow(BILL, 1L));

        assertEquals(Collections.singletonList("b_effectivedate cannot be empty"),
                errors.stream().map(OperateErrorInfo::getMessage).collect(Collectors.toList()));
        assertEquals(0, host.count("saveBatch"));
        assertTrue(MQFactory.messages("hr", "hpfs_chgrecord_queue").isEmpty());
    }

    @Test
    public void retryIsRefusedOnABillThatNeverFailed() {
        PersonSyncHost host = host();
        // A status of ",10," has no failure code, so the retry operation refuses the bill and
        // nothing is called.
        bill(1L, PersonSyncHost.ACTION, ",10,");

        List<OperateErrorInfo> errors = op().runOperation("donothing_retry", ORM.loadRow(BILL, 1L));

        assertEquals(Collections.singletonList("未同步失败，无法进行重新同步人员。"),
                errors.stream().map(OperateErrorInfo::getMessage).collect(Collectors.toList()));
        assertEquals(0, host.count("saveBatch"));
        assertTrue(MQFactory.messages("hr", "hpfs_chgrecord_queue").isEmpty());
    }

    @Test
    public void aFailedPersonSaveStaysOnTheBillAndARetryResumesIt() {
        PersonSyncHost host = host();
        bill(1L, PersonSyncHost.ACTION, null);
        // The refusal answer carries a message, which the bill's errmsg_tag has to keep.
        Map<String, Object> refusal = new HashMap<>();
        refusal.put("success", false);
        refusal.put("message", "number E021-N exists");
        host.answer("saveBatch", refusal);

        // The operation reports no error for the failed person save; the failure is recorded only
        // as 35 on the bill and as text in errmsg_tag.
        assertTrue(op().runOperation("submiteffect", ORM.loadRow(BILL, 1L)).isEmpty());
        DynamicObject failed = stored(1L);
        assertEquals(",35,", failed.getString("perchgstatus"));
        assertTrue(failed.getString("errmsg_tag").contains("number E021-N exists"));
        String tag = failed.getString("perchgbizinfo_tag");

        host.answer("saveBatch", Collections.singletonMap("success", true));
        // The retry gets the failed bill as reloaded, with 35 in its status and its encoded
        // parameters still on it.
        assertTrue(op().runOperation("donothing_retry", failed).isEmpty());

        DynamicObject done = stored(1L);
        assertEquals(",30,90,80,40,60,120,110,50,200,", done.getString("perchgstatus"));
        // The two saveBatch arguments print the same, so the retry decodes the stored parameters
        // instead of building them again from the bill.
        assertEquals(2, host.count("saveBatch"));
        assertEquals("the retry reuses the encoded parameters", host.args.get("saveBatch").get(0)[0].toString(),
                host.args.get("saveBatch").get(1)[0].toString());
        assertTrue(tag.length() > 0);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void templateBillsSendTheirChangedVersionsWithTheRecordsOnThemAndFlows() {
        PersonSyncHost host = host();
        // The bill type is redeclared with one entry per record type, before (entry_b_) and after
        // (entry_a_), each row holding the record id and its change type.
        EntityMetadataCache.declare(BILL, "billno", "billstatus", "perchgstatus", "errmsg_tag", "perchgbizinfo_tag",
                "affaction>hpfs_chgaction", "b_effectivedate:date", "entry_a_person[a_p_tid:long,a_p_chgtype]",
                "entry_b_employee[b_e_tid:long,b_e_chgtype]", "entry_a_employee[a_e_tid:long,a_e_chgtype]",
                "entry_b_depemp[b_d_tid:long,b_d_chgtype,b_d_adminorg>haos_adminorg,b_d_enddate:date,b_d_bsed:date]",
                "entry_a_depemp[a_d_tid:long,a_d_chgtype,a_d_adminorg>haos_adminorg,a_d_remark]").setAppId("hdm");
        EntityMetadataCache.declare("hrpi_depemp", "person>hrpi_person", "employee>hrpi_employee",
                "adminorg>haos_adminorg", "boid:long", "businessstatus", "enddate:date", "bsed:date");
        // The current rows for employee 21 (51) and person 11 (61) are the ids the transfer bill's
        // decoded parameters have to carry.
        EntityMetadataCache.declare("hrpi_empentrel", "employee:long", "datastatus", "iscurrentversion", "initstatus");
        EntityMetadataCache.declare("hrpi_pernontsprop", "person:long", "datastatus", "iscurrentversion", "initstatus");
        // The records on an assignment, as the person app holds them.
        for (String entity : new String[] {"hrpi_empposorgrel", "hrpi_emporgrelall", "hspm_ermanfile"}) {
            EntityMetadataCache.declare(entity, "depemp>hrpi_depemp", "person>hrpi_person", "adminorg>haos_adminorg",
                    "remark", "boid:long", "sourcevid:long", "datastatus", "iscurrentversion", "initstatus",
                    "businessstatus");
        }
        save("hrpi_empentrel", "id", 51L, "employee", 21L, "datastatus", "1", "iscurrentversion", "1", "initstatus", "2");
        save("hrpi_pernontsprop", "id", 61L, "person", 11L, "datastatus", "1", "iscurrentversion", "1", "initstatus", "2");
        for (long org = 70L; org <= 72L; org++) {
            save("haos_adminorg", "id", org);
        }
        save("hrpi_person", "id", 15L, "name", "Li", "number", "P015");
        for (long[] employee : new long[][] {{22L, 12L}, {25L, 15L}}) {
            save("hrpi_employee", "id", employee[0], "boid", employee[0], "person", employee[1], "businessstatus", "1");
        }
        // Assignments 31 (person 11, employee 21, org 71), 33 (person 12, employee 22, org 71) and
        // 35 (person 15, employee 25, org 70) are the ones the three bills end, end or move.
        for (long[] depemp : new long[][] {{31L, 11L, 21L, 71L}, {33L, 12L, 22L, 71L}, {35L, 15L, 25L, 70L}}) {
            save("hrpi_depemp", "id", depemp[0], "boid", depemp[0], "person", depemp[1], "employee", depemp[2],
                    "adminorg", depemp[3], "businessstatus", "1");
        }
        // Records 4035 and 5035 hang on assignment 35 and record 6033 on assignment 33, all at org
        // 70, so the move and the quit each have records to carry along.
        for (Object[] current : new Object[][] {{"hrpi_empposorgrel", 4035L, 35L}, {"hrpi_emporgrelall", 5035L, 35L},
            {"hspm_ermanfile", 6033L, 33L}}) {
            save((String) current[0], "id", current[1], "boid", current[1], "depemp", current[2], "adminorg", 70L,
                    "datastatus", "1", "iscurrentversion", "1", "initstatus", "2", "businessstatus", "1");
        }
        Fixtures.entityObjects("hrpi_empposorgrel");
        // A second pair is added to mapping 70: the after-assignment entry's org and remark go to
        // hrpi_empposorgrel, the record that the added and moved assignments carry.
        DynamicObject mapping = ORM.loadRow("hpfs_filemapping", 70L);
        DynamicObject toRelation = mapping.getDynamicObjectCollection("entryentity").addNew();
        toRelation.set("sourceentity", BILL);
        toRelation.set("targetentity", "hrpi_empposorgrel");
        toRelation.set("sourceentry", "entry_a_depemp");
        for (String[] pair : new String[][] {{"adminorg", "a_d_adminorg"}, {"remark", "a_d_remark"}}) {
            DynamicObject field = toRelation.getDynamicObjectCollection("subentryentity").addNew();
            field.set("targetfieldnew", row("bos_entityfield", "number", pair[0]));
            field.set("sourcefieldtag", pair[1]);
            field.set("writepersoninfo", Boolean.TRUE);
        }
        ORM.save(mapping);
        String unchanged = ChgModeEnum.UNCHANGED.getChgMode();
        String invalid = ChgModeEnum.INVALID.getChgMode();
        String modify = ChgModeEnum.MODIFY.getChgMode();
        // Bill 3 transfers person 11 by ending assignment 31 on 30 April and adding 32 at org 72;
        // bill 4 ends employee 22 and assignment 33; bill 5 moves assignment 35 from org 70 to 72
        // with a remark.
        templateBill(3L, new Object[] {"entry_a_person", "a_p_tid", 11L, "a_p_chgtype", unchanged},
                new Object[] {"entry_a_employee", "a_e_tid", 21L, "a_e_chgtype", unchanged},
                new Object[] {"entry_b_depemp", "b_d_tid", 31L, "b_d_chgtype", invalid, "b_d_adminorg", 71L,
                    "b_d_enddate", date(2024, 4, 30)},
                new Object[] {"entry_a_depemp", "a_d_tid", 32L, "a_d_chgtype", ChgModeEnum.ADD_NEW.getChgMode(),
                    "a_d_adminorg", 72L});
        templateBill(4L, new Object[] {"entry_a_person", "a_p_tid", 12L, "a_p_chgtype", unchanged},
                new Object[] {"entry_b_employee", "b_e_tid", 22L, "b_e_chgtype", invalid},
                new Object[] {"entry_b_depemp", "b_d_tid", 33L, "b_d_chgtype", invalid, "b_d_adminorg", 71L,
                    "b_d_enddate", date(2024, 4, 30)});
        templateBill(5L, new Object[] {"entry_a_person", "a_p_tid", 15L, "a_p_chgtype", unchanged},
                new Object[] {"entry_a_employee", "a_e_tid", 25L, "a_e_chgtype", unchanged},
                new Object[] {"entry_b_depemp", "b_d_tid", 35L, "b_d_chgtype", modify, "b_d_adminorg", 70L},
                new Object[] {"entry_a_depemp", "a_d_tid", 35L, "a_d_chgtype", modify, "a_d_adminorg", 72L,
                    "a_d_remark", "调往72"});

        // All three bills go through one operation call with no errors.
        assertTrue(op().runOperation("submiteffect", stored(3L), stored(4L), stored(5L)).isEmpty());

        // entity -> boid -> the row sent; a row sent twice fails the map.
        Map<String, Map<Long, DynamicObject>> sent = new HashMap<>();
        host.args.get("saveBatch").forEach(call -> ((List<Map<String, DynamicObjectCollection>>)
                ((Map<String, Object>) call[0]).get("data")).forEach(data -> data.get("hisDyns").forEach(dy ->
                    assertEquals(null, sent.computeIfAbsent(dy.getDynamicObjectType().getName(), k -> new HashMap<>())
                            .put(dy.getLong("boid"), dy)))));
        // Boid 0 marks a new row; employee 21 and employee 25, both unchanged, are not sent, and
        // neither are person rows, while 22 is sent because bill 4 ends it.
        assertEquals(new HashSet<>(Arrays.asList(0L, 31L, 33L, 35L)), sent.get("hrpi_depemp").keySet());
        assertEquals(Collections.singleton(22L), sent.get("hrpi_employee").keySet());
        assertEquals(new HashSet<>(Arrays.asList(0L, 4035L)), sent.get("hrpi_empposorgrel").keySet());
        assertEquals(new HashSet<>(Arrays.asList(0L, 5035L)), sent.get("hrpi_emporgrelall").keySet());
        assertEquals(new HashSet<>(Arrays.asList(0L, 6033L)), sent.get("hspm_ermanfile").keySet());
        for (long bill : new long[] {3L, 4L, 5L}) {
            assertEquals(",30,90,80,40,60,120,110,50,200,", stored(bill).getString("perchgstatus"));
        }
        // The added assignment keeps id 32 and org 72 from the bill, and takes person 11 and
        // employee 21 from the same bill's person and employee entries.
        DynamicObject added = sent.get("hrpi_depemp").get(0L);
        assertEquals(Arrays.asList(32L, 72L, 11L, 21L), Arrays.asList(added.getLong("id"), added.getLong("adminorg"),
                added.getLong("person"), added.getLong("employee")));
        // The new relation record is tied to assignment 32 at org 72, so the added assignment gets
        // a record of its own.
        DynamicObject addedRelation = sent.get("hrpi_empposorgrel").get(0L);
        assertEquals(Arrays.asList(32L, 72L), Arrays.asList(addedRelation.getLong("depemp"),
                addedRelation.getLong("adminorg")));
        // The ended assignment is sent as a new version (id other than 31), with end date 30
        // April, start date 1 May (the bill's effective date) and its old org 71.
        DynamicObject ended = sent.get("hrpi_depemp").get(31L);
        assertTrue(ended.getLong("id") != 31L);
        assertEquals(Arrays.asList(date(2024, 4, 30), date(2024, 5, 1), 71L),
                Arrays.asList(ended.get("enddate"), ended.get("bsed"), ended.getLong("adminorg")));
        // The ended assignment, employee 22 and assignment 33 all get businessstatus 2, while
        // record 6033 on assignment 33 gets -1.
        assertEquals(Arrays.asList("2", "2", "2", "-1"), Arrays.asList(ended.get("businessstatus"),
                sent.get("hrpi_employee").get(22L).get("businessstatus"), sent.get("hrpi_depemp").get(33L)
                    .get("businessstatus"), sent.get("hspm_ermanfile").get(6033L).get("businessstatus")));
        // The moved relation record is a new version taking org 72 and the remark from the
        // mapping, and its copy 5035 and assignment 35 also show org 72.
        DynamicObject moved = sent.get("hrpi_empposorgrel").get(4035L);
        assertTrue(moved.getLong("id") != 4035L);
        assertEquals(Arrays.asList(72L, "调往72", 72L, 72L), Arrays.asList(moved.getLong("adminorg"), moved.get("remark"),
                sent.get("hrpi_emporgrelall").get(5035L).getLong("adminorg"),
                sent.get("hrpi_depemp").get(35L).getLong("adminorg")));
        // Person flows are keyed by assignment: 31 and 33 get type 2 and 32 gets type 1, while the
        // move within assignment 35 leaves no flow.
        Map<Long, String> flows = ORM.rows("hpfs_personflow").stream()
                .collect(Collectors.toMap(flow -> flow.getLong("depemp"), flow -> flow.getString("flowtype")));
        Map<Long, String> expected = new HashMap<>();
        expected.put(31L, "2");
        expected.put(32L, "1");
        expected.put(33L, "2");
        assertEquals(expected, flows);
        // The encoded parameters of bill 3 carry the current employee relation 51 and person
        // property 61, and those of bill 5 end with relation record 4035 on their last assignment.
        PerChgBizInfoNew transfer = PerChgNewBillUtils.decodePerChgInfo(new DynamicObject[] {stored(3L)}).get(0);
        assertEquals(Arrays.asList(51L, 61L), Arrays.asList(transfer.getEmpList().get(0).getaEntId(),
                transfer.getPersonList().get(0).getaPernonId()));
        PerChgBizInfoNew move = PerChgNewBillUtils.decodePerChgInfo(new DynamicObject[] {stored(5L)}).get(0);
        assertEquals(Long.valueOf(4035L), move.getDepempList().get(move.getDepempList().size() - 1).getaEmpposId());
    }
}
