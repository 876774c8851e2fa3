/*
 * Jobs 25-27: beans and template fields from a bill, the must-input check, person parameters built
 * through the change-action field mapping (and the bills it fails; targets with no held record or
 * redundant copy; the candidate's rows), and the person-model queries.
 */
package kd.sdk.hr.hpfs.utils;

import static kd.sdk.hr.hpfs.Fixtures.date;
import static kd.sdk.hr.hpfs.Fixtures.entityObjects;
import static kd.sdk.hr.hpfs.Fixtures.row;
import static kd.sdk.hr.hpfs.Fixtures.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.orm.ORM;
import kd.sdk.hr.HostTestBase;
import kd.sdk.hr.common.bean.DepempBean;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgModeEnum;
import kd.sdk.hr.hpfs.business.perchg.executor.model.ChgRecordEntryDto;

/**
 * Exercises the PersonParamsUtils helpers and PersonParamsBuilder over bills held in the test ORM
 * store. declareMappingModel declares the category, action and field-mapping metadata and saves
 * action type AT01 and category 1060 with event 1020. action creates or extends mapping id×10 and
 * saves the action pointing at category 1060, and candidateMapping adds candidate rows to mapping
 * 70. A builder test saves a bill, wraps its id, source and action id with info, and calls
 * validParamsAndBuildParams once. It then reads success, the message, person params, per-entity
 * records and delete params off each info.
 */
public class PersonParamsTest extends HostTestBase {
    /**
     * The modes come from the enum, so the bill entries and the expected records use the same
     * strings.
     */
    private static final String ADD_NEW = ChgModeEnum.ADD_NEW.getChgMode();
    private static final String MODIFY = ChgModeEnum.MODIFY.getChgMode();

    @Test
    public void fillsTemplateFieldsAndBeansFromATransferBill() {
        EntityMetadataCache.declare("haos_adminorg", "number");
        EntityMetadataCache.declare("hdm_transferbasebill", "person:long", "employee:long", "depemp:long",
                "aadminorg>haos_adminorg", "realitydate:date", "bb_p_tid:long", "ba_p_tid:long", "bb_e_tid:long",
                "ba_e_tid:long", "bb_d_tid:long", "ba_d_adminorg>haos_adminorg", "ba_d_startdate:date",
                "b_effectivedate:date", "ba_d_enddate:date", "bb_d_enddate:date", "ba_d_isprimary",
                "postype>hbss_postype", "posstatus>hbss_poststate", "beforepostype>hbss_postype",
                "beforeposstatus>hbss_poststate");
        save("haos_adminorg", "id", 71L, "number", "ORG71");
        DynamicObject bill = row("hdm_transferbasebill", "person", 11L, "employee", 21L, "depemp", 31L,
                "aadminorg", 71L, "realitydate", date(2024, 5, 10), "beforepostype", row("hbss_postype", "id", 1040L));

        // Runs before the bean builders, whose results are derived from the plain bill fields.
        // With realitydate 10 May 2024, the before end is 9 May, the after start is 10 May and the
        // after end is 31 Dec 2999. Org 71 comes back with number ORG71, and the post type is
        // 1040, taken from beforepostype.
        PersonParamsUtils.setTplPropertyFromBill(bill);
        DepempBean depemp = PersonParamsUtils.setChgDepmListByDy(bill).get(0);

        assertEquals(Long.valueOf(11L), PersonParamsUtils.setChgPerListByDy(bill).get(0).getaPersonId());
        assertEquals(Long.valueOf(21L), PersonParamsUtils.setChgEmpListByDy(bill).get(0).getaEmpId());
        assertEquals(Long.valueOf(31L), depemp.getbDepempId());
        assertEquals("ORG71", depemp.getaAdminorg().get("number"));
        assertEquals(1040L, depemp.getaPostype().getPkValue());
        assertEquals(date(2024, 5, 9), depemp.getbEnddate());
        assertEquals(date(2999, 12, 31), depemp.getaEnddate());
        assertEquals(date(2024, 5, 10), depemp.getaStartdate());
        // The after primary flag is "1" although the bill never sets ba_d_isprimary.
        assertEquals("1", depemp.getaIsPrimary());
    }

    @Test
    public void pairsAssignmentRowsBeforeAndAfter() {
        // The before and after entries are paired by position, and the after entry has one extra
        // row.
        EntityMetadataCache.declare("hdm_bill", "entry_b_depemp[b_d_tid:long]", "entry_a_depemp[a_d_tid:long]");
        DynamicObject bill = row("hdm_bill");
        for (long id : new long[] {1L, 2L}) {
            bill.getDynamicObjectCollection("entry_b_depemp").addNew().set("b_d_tid", id);
        }
        for (long id : new long[] {1L, 2L, 3L}) {
            bill.getDynamicObjectCollection("entry_a_depemp").addNew().set("a_d_tid", id);
        }

        // Rows 1 and 2 pair up. After row 3 has no partner, so the third bean has after id 3 and a
        // null before id.
        List<DepempBean> beans = PersonParamsUtils.setChgDepmListByDycollect(
                bill.getDynamicObjectCollection("entry_b_depemp"), bill.getDynamicObjectCollection("entry_a_depemp"));

        assertEquals(3, beans.size());
        assertEquals(Long.valueOf(2L), beans.get(1).getbDepempId());
        assertEquals(Long.valueOf(3L), beans.get(2).getaDeempId());
        assertNull(beans.get(2).getbDepempId());
    }

    @Test
    public void failsBillsMissingARequiredInput() {
        // Each info lacks one input: a null bill id, an empty source string, action id 0, or all
        // three null.
        PerChgBizInfoNew noBill = info(null, "hdm_bill", 7L);
        PerChgBizInfoNew noSource = info(1L, "", 7L);
        PerChgBizInfoNew noAction = info(1L, "hdm_bill", 0L);
        PerChgBizInfoNew nothing = info(null, null, null);
        PerChgBizInfoNew complete = info(1L, "hdm_bill", 7L);

        // Messages accumulate in the order bill id, bill source, action, so the info missing
        // everything carries all three texts; only the complete info stays successful.
        PersonParamsUtils.validMustInput(Arrays.asList(noBill, noSource, noAction, nothing, complete));

        assertEquals("billId不能为空;", noBill.getErrMsg());
        assertEquals("billSource不能为空;", noSource.getErrMsg());
        assertEquals("变动操作不能为空；", noAction.getErrMsg());
        assertEquals("billId不能为空;billSource不能为空;变动操作不能为空；", nothing.getErrMsg());
        assertFalse(noBill.isSuccess() || noSource.isSuccess() || noAction.isSuccess() || nothing.isSuccess());
        assertTrue(complete.isSuccess());
    }

    /**
     * Sets only the bill id, bill source and action id on a fresh info.
     */
    private static PerChgBizInfoNew info(Long billId, String billSource, Long actionId) {
        PerChgBizInfoNew info = new PerChgBizInfoNew();
        info.setBillId(billId);
        info.setBillSource(billSource);
        info.setChgActionId(actionId);
        return info;
    }

    private static void declareMappingModel() {
        // Registers the bill and target names as entity objects, so the mapping's entity
        // references can point at them.
        entityObjects("hdm_educhgbill", "hdm_extbill", "hrpi_pereduexp", "hrpi_depemp");
        EntityMetadataCache.declare("hbss_actiontype", "number");
        EntityMetadataCache.declare("hpfs_chgcategory", "chgevent>hbss_chgevent", "actiontype>hbss_actiontype");
        EntityMetadataCache.declare("hpfs_chgaction", "chgcategory>hpfs_chgcategory", "filemapping>hpfs_filemapping");
        // The mapping has two entries: entryentity maps bill fields to person-model fields, and
        // entryentity_c maps candidate entities to person-model entities.
        EntityMetadataCache.declare("hpfs_filemapping", "entryentity[sourceentity>bos_entityobject,"
                + "targetentity>bos_entityobject,sourceentry,subentryentity[targetfieldnew>bos_entityfield,"
                + "sourcefieldtag,fieldtype,writepersoninfo:boolean,loadpersoninfo:boolean]]", "entryentity_c[sourceentity_c>bos_entityobject,"
                + "targetentity_c>bos_entityobject,subentryentity_c[targetfieldnew_c>bos_entityfield,sourcefieldtag_c,fieldtype_c,"
                + "writepersoninfo_c:boolean]]");
        EntityMetadataCache.declare("hrpi_personentityconf", "entity", "classify");
        save("hbss_actiontype", "id", 1L, "number", "AT01");
        // Category 1060 carries event 1020 and action type AT01, which the builder reports back as
        // the info's event id and actionTypeNumber.
        save("hpfs_chgcategory", "id", 1060L, "chgevent", 1020L, "actiontype", 1L);
    }

    /**
     * A change action whose mapping sends one source field of an entry (or header) to a target field;
     * called again, it adds that row to the action's mapping.
     */
    private static void action(long id, String bill, String sourceEntry, String target, String sourceField, String targetField) {
        // The mapping id is the action id times ten, so action 7 owns mapping 70. The first call
        // finds no row and starts one; a later call for the same action loads it and appends
        // another entity row.
        DynamicObject mapping = ORM.loadRow("hpfs_filemapping", id * 10);
        mapping = mapping == null ? row("hpfs_filemapping", "id", id * 10) : mapping;
        DynamicObject entity = mapping.getDynamicObjectCollection("entryentity").addNew();
        entity.set("sourceentity", bill);
        entity.set("targetentity", target);
        entity.set("sourceentry", sourceEntry);
        DynamicObject field = entity.getDynamicObjectCollection("subentryentity").addNew();
        field.set("targetfieldnew", row("bos_entityfield", "number", targetField));
        field.set("sourcefieldtag", sourceField);
        field.set("writepersoninfo", Boolean.TRUE);
        ORM.save(mapping);
        // The action is saved after its mapping, so its filemapping reference finds mapping id×10.
        save("hpfs_chgaction", "id", id, "chgcategory", 1060L, "filemapping", id * 10);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void buildsPersonParametersThroughTheFieldMapping() {
        declareMappingModel();
        EntityMetadataCache.declare("hrpi_pereduexp", "person>hrpi_person", "school", "datastatus", "iscurrentversion",
                "boid:long", "sourcevid:long", "initstatus", "creator", "bsed:date");
        EntityMetadataCache.declare("hdm_educhgbill", "ba_p_tid:long", "ba_e_tid:long", "ba_d_tid:long",
                "b_effectivedate:date", "entry_edu[edu_chgtype,edu_tid:long,edu_school]");
        save("hrpi_personentityconf", "entity", "hrpi_pereduexp", "classify", "2");
        // Person 11 has current rows 900 and 901. The bill changes 900 and never mentions 901,
        // which the builder then lists for deletion.
        for (Object[] edu : new Object[][] {{900L, "Old"}, {901L, "Gone"}}) {
            save("hrpi_pereduexp", "id", edu[0], "boid", edu[0], "person", 11L, "school", edu[1], "datastatus", "1",
                    "iscurrentversion", "1");
        }
        action(7L, "hdm_educhgbill", "entry_edu", "hrpi_pereduexp", "edu_school", "school");
        DynamicObject bill = row("hdm_educhgbill", "ba_p_tid", 11L, "ba_e_tid", 21L, "ba_d_tid", 31L,
                "b_effectivedate", date(2024, 5, 1));
        DynamicObjectCollection edus = bill.getDynamicObjectCollection("entry_edu");
        // The ADD_NEW row has no target id; the MODIFY row names 900 through edu_tid.
        DynamicObject added = edus.addNew();
        added.set("edu_chgtype", ADD_NEW);
        added.set("edu_school", "New");
        DynamicObject changed = edus.addNew();
        changed.set("edu_chgtype", MODIFY);
        changed.set("edu_tid", 900L);
        changed.set("edu_school", "Changed");
        // The info holds only the bill's id and source, so the bill is saved first for the builder
        // to find.
        PerChgBizInfoNew info = info(ORM.save(bill).getLong("id"), "hdm_educhgbill", 7L);

        new PersonParamsBuilder().validParamsAndBuildParams(Collections.singletonList(info));

        assertTrue(info.getErrMsg(), info.isSuccess());
        assertEquals(1020L, info.getEventId().longValue());
        assertEquals("AT01", info.getPersonParams().get("actionTypeNumber"));
        List<Map<String, DynamicObjectCollection>> data = (List<Map<String, DynamicObjectCollection>>) info.getPersonParams().get("data");
        // hisDyns of the first data map holds the rows to be written to the person model.
        DynamicObjectCollection saved = data.get(0).get("hisDyns");
        Map<String, DynamicObject> bySchool = saved.stream().collect(Collectors.toMap(dy -> dy.getString("school"), dy -> dy));
        assertEquals(new HashSet<>(Arrays.asList("New", "Changed")), bySchool.keySet());
        // The changed row keeps business id 900 but is saved under a fresh id, as a new version of
        // that record.
        assertEquals(900L, bySchool.get("Changed").getLong("boid"));
        assertTrue(bySchool.get("Changed").getLong("id") != 900L);
        // The added row takes person 11 from ba_p_tid and its start date bsed from
        // b_effectivedate.
        assertEquals(11L, bySchool.get("New").getLong("person"));
        assertEquals(date(2024, 5, 1), bySchool.get("New").get("bsed"));
        List<ChgRecordEntryDto> records = info.getEntityRecord().get("hrpi_pereduexp");
        // The records follow the entry order: ADD_NEW for the new school, then MODIFY for row 900.
        assertEquals(Arrays.asList(ADD_NEW, MODIFY), records.stream().map(ChgRecordEntryDto::getChgMode).collect(Collectors.toList()));
        List<Map<String, Object>> deletes = (List<Map<String, Object>>) info.getDelPersonParams().get("data");
        // Row 901 is current for the person but absent from the bill, and it is the only business
        // id sent for deletion.
        assertEquals(Collections.singletonList(901L), deletes.get(0).get("boIdList"));
    }

    @Test
    public void failsBillsWithAnUnknownActionNoCategoryOrTwoTemplateRows() {
        declareMappingModel();
        EntityMetadataCache.declare("hdm_extbill", "ext_a_remark", "entry_a_depemp[a_d_tid:long]");
        // The header field ext_a_remark maps to hrpi_depemp. The bill holds two assignment rows
        // (31 and 32) for that entity, so one header value matches more than one row.
        action(7L, "hdm_extbill", "n_extinfo_fields", "hrpi_depemp", "ext_a_remark", "remark");
        DynamicObject bill = row("hdm_extbill", "ext_a_remark", "note");
        bill.getDynamicObjectCollection("entry_a_depemp").addNew().set("a_d_tid", 31L);
        bill.getDynamicObjectCollection("entry_a_depemp").addNew().set("a_d_tid", 32L);
        long billId = ORM.save(bill).getLong("id");
        PerChgBizInfoNew twoRows = info(billId, "hdm_extbill", 7L);
        // Action 8 is never saved.
        PerChgBizInfoNew unknownAction = info(billId, "hdm_extbill", 8L);
        action(9L, "hdm_extbill", "n_extinfo_fields", "hrpi_depemp", "ext_a_remark", "remark");
        // Action 9 is re-saved with only its mapping, which leaves it without a change category.
        save("hpfs_chgaction", "id", 9L, "filemapping", 90L);
        PerChgBizInfoNew noCategory = info(billId, "hdm_extbill", 9L);

        // All three infos go through one call, and each fails with its own message.
        new PersonParamsBuilder().validParamsAndBuildParams(Arrays.asList(twoRows, unknownAction, noCategory));

        assertFalse(twoRows.isSuccess());
        assertEquals("匹配到实体模板分录的多行数据，请检查字段配置。", twoRows.getErrMsg());
        // The two-row failure stops before any person params are built.
        assertNull(twoRows.getPersonParams());
        assertFalse(unknownAction.isSuccess());
        assertEquals("变动操作不存在；", unknownAction.getErrMsg());
        assertEquals("变动大类不存在；", noCategory.getErrMsg());
    }

    @Test
    public void copiesAMappedPositionRelationOnlyIntoTheHeldRecordsOnIt() {
        declareMappingModel();
        EntityMetadataCache.declare("hdm_tplbill", "b_effectivedate:date", "entry_a_person[a_p_tid:long,a_p_chgtype]",
                "entry_a_depemp[a_d_tid:long,a_d_chgtype,a_d_remark]");
        EntityMetadataCache.declare("hrpi_depemp", "person>hrpi_person", "remark", "boid:long", "businessstatus");
        EntityMetadataCache.declare("hrpi_empposorgrel", "depemp>hrpi_depemp", "remark", "boid:long", "sourcevid:long",
                "datastatus", "iscurrentversion", "initstatus", "businessstatus");
        entityObjects("hdm_tplbill", "hrpi_empposorgrel");
        // Assignment 35 belongs to person 11 and is the assignment that the bill's entry names.
        save("hrpi_depemp", "id", 35L, "boid", 35L, "person", 11L, "businessstatus", "1");
        // The assignment has its position relation but no hrpi_emporgrelall row.
        save("hrpi_empposorgrel", "id", 4035L, "boid", 4035L, "depemp", 35L, "datastatus", "1", "iscurrentversion", "1",
                "initstatus", "2", "businessstatus", "1");
        // The bill field a_d_remark maps to the position relation, not to hrpi_depemp itself.
        action(7L, "hdm_tplbill", "entry_a_depemp", "hrpi_empposorgrel", "a_d_remark", "remark");
        DynamicObject bill = row("hdm_tplbill", "b_effectivedate", date(2024, 5, 1));
        bill.getDynamicObjectCollection("entry_a_person").addNew().set("a_p_tid", 11L);
        DynamicObject depemp = bill.getDynamicObjectCollection("entry_a_depemp").addNew();
        depemp.set("a_d_tid", 35L);
        depemp.set("a_d_chgtype", MODIFY);
        depemp.set("a_d_remark", "Moved");
        PerChgBizInfoNew info = info(ORM.save(bill).getLong("id"), "hdm_tplbill", 7L);

        new PersonParamsBuilder().validParamsAndBuildParams(Collections.singletonList(info));

        assertTrue(info.getErrMsg(), info.isSuccess());
        // The remark lands on both the relation record and the assignment record, while
        // hrpi_emporgrelall, which holds no row for the assignment, gets no record.
        assertEquals("Moved", info.getEntityRecord().get("hrpi_empposorgrel").get(0).getDataDy().get("remark"));
        assertEquals("Moved", info.getEntityRecord().get("hrpi_depemp").get(0).getDataDy().get("remark"));
        assertNull(info.getEntityRecord().get("hrpi_emporgrelall"));
    }

    @Test
    public void versionsTheCurrentRowsOfTargetsNoRecordIsHeldFor() {
        declareMappingModel();
        EntityMetadataCache.declare("hdm_extbill", "ba_p_tid:long", "ba_e_tid:long", "ba_d_tid:long",
                "b_effectivedate:date", "ext_a_remark", "entry_nts[nts_chgtype,nts_pid:long,nts_tid:long,nts_remark]");
        EntityMetadataCache.declare("hrpi_employee", "number");
        EntityMetadataCache.declare("hrpi_empentrel", "employee>hrpi_employee", "remark", "boid:long", "datastatus",
                "iscurrentversion", "initstatus", "businessstatus");
        EntityMetadataCache.declare("hrpi_pernontsprop", "person>hrpi_person", "remark", "boid:long", "datastatus",
                "iscurrentversion", "initstatus");
        entityObjects("hrpi_empentrel", "hrpi_pernontsprop");
        // Row 51 hangs off employee 21 and row 61 off person 11. The bill carries only a header
        // remark and an entry row naming 61, not the rows' own data.
        save("hrpi_personentityconf", "entity", "hrpi_empentrel", "classify", "3");
        save("hrpi_employee", "id", 21L, "number", "E021");
        save("hrpi_empentrel", "id", 51L, "boid", 51L, "employee", 21L, "remark", "Old", "datastatus", "1",
                "iscurrentversion", "1", "initstatus", "2", "businessstatus", "1");
        save("hrpi_pernontsprop", "id", 61L, "boid", 61L, "person", 11L, "remark", "Old", "datastatus", "1",
                "iscurrentversion", "1", "initstatus", "2");
        // Two calls for action 7 append both rows to mapping 70: the header field goes to
        // hrpi_empentrel and the entry field to hrpi_pernontsprop.
        action(7L, "hdm_extbill", "n_extinfo_fields", "hrpi_empentrel", "ext_a_remark", "remark");
        action(7L, "hdm_extbill", "entry_nts", "hrpi_pernontsprop", "nts_remark", "remark");
        DynamicObject bill = row("hdm_extbill", "ba_p_tid", 11L, "ba_e_tid", 21L, "ba_d_tid", 31L,
                "b_effectivedate", date(2024, 5, 1), "ext_a_remark", "Relation");
        DynamicObject nts = bill.getDynamicObjectCollection("entry_nts").addNew();
        nts.set("nts_chgtype", MODIFY);
        nts.set("nts_pid", 11L);
        nts.set("nts_tid", 61L);
        nts.set("nts_remark", "Person");
        PerChgBizInfoNew info = info(ORM.save(bill).getLong("id"), "hdm_extbill", 7L);

        new PersonParamsBuilder().validParamsAndBuildParams(Collections.singletonList(info));

        assertTrue(info.getErrMsg(), info.isSuccess());
        // Each target yields one MODIFY record. Its before id is the current row (51 or 61), its
        // data keeps that business id under a new id, and its remark comes from the bill.
        for (Object[] expected : new Object[][] {{"hrpi_empentrel", 51L, "Relation"}, {"hrpi_pernontsprop", 61L, "Person"}}) {
            List<ChgRecordEntryDto> records = info.getEntityRecord().get((String) expected[0]);
            assertEquals(1, records.size());
            assertEquals(MODIFY, records.get(0).getChgMode());
            assertEquals(expected[1], records.get(0).getIdBefore());
            assertEquals(expected[1], records.get(0).getDataDy().getLong("boid"));
            assertTrue(records.get(0).getDataDy().getLong("id") != (Long) expected[1]);
            assertEquals(expected[2], records.get(0).getDataDy().get("remark"));
        }
    }

    /** A candidate mapping row of action 7's mapping: its source, target and fields (source, target, field type). */
    private static void candidateMapping(String source, String target, String[]... fields) {
        // Mapping 70 must already be saved, because the loaded row is used without a null check.
        DynamicObject mapping = ORM.loadRow("hpfs_filemapping", 70L);
        DynamicObject entity = mapping.getDynamicObjectCollection("entryentity_c").addNew();
        entity.set("sourceentity_c", source);
        entity.set("targetentity_c", target);
        for (String[] pair : fields) {
            DynamicObject field = entity.getDynamicObjectCollection("subentryentity_c").addNew();
            field.set("sourcefieldtag_c", pair[0]);
            field.set("targetfieldnew_c", row("bos_entityfield", "number", pair[1]));
            // fieldtype_c is null for the plain pairs and holds the attachment-panel class name
            // for the attachment pair.
            field.set("fieldtype_c", pair[2]);
            field.set("writepersoninfo_c", Boolean.TRUE);
        }
        ORM.save(mapping);
    }

    @Test
    public void mapsTheCandidatesTraitsAndACertificateWithoutItsEducation() {
        declareMappingModel();
        EntityMetadataCache.declare("hdm_onbrdbill", "ba_p_tid:long", "ba_e_tid:long", "ba_d_tid:long",
                "b_effectivedate:date", "candidate>hcf_candidate");
        EntityMetadataCache.declare("hcf_canbaseinfo", "candidate>hcf_candidate", "height");
        EntityMetadataCache.declare("hcf_caneduexp", "candidate>hcf_candidate", "iscurrentversion");
        EntityMetadataCache.declare("hcf_educertificate", "candidate>hcf_candidate", "edu>hcf_caneduexp", "number");
        EntityMetadataCache.declare("hrpi_pertsprop", "person>hrpi_person", "height", "boid:long", "datastatus");
        EntityMetadataCache.declare("hrpi_pereduexpcert", "person>hrpi_person", "number", "pereduexp:long");
        EntityMetadataCache.declare("bos_attachment", "finterid", "fbilltype", "fattachmentpanel");
        entityObjects("hcf_canbaseinfo", "hcf_educertificate", "hrpi_pertsprop", "hrpi_pereduexpcert");
        // Person 11 already holds traits row 81 with height 170, while candidate 5 has height 180.
        save("hrpi_pertsprop", "id", 81L, "boid", 81L, "person", 11L, "height", "170", "datastatus", "1");
        save("hcf_canbaseinfo", "candidate", 5L, "height", "180");
        save("hcf_caneduexp", "id", 601L, "candidate", 5L, "iscurrentversion", "1");
        // Certificate 701 points at candidate education 601, which no mapping row carries over.
        save("hcf_educertificate", "id", 701L, "candidate", 5L, "edu", 601L, "number", "C-1");
        // Mapping 70 is saved empty first, because candidateMapping loads it.
        save("hpfs_filemapping", "id", 70L);
        save("hpfs_chgaction", "id", 7L, "chgcategory", 1060L, "filemapping", 70L);
        candidateMapping("hcf_canbaseinfo", "hrpi_pertsprop", new String[] {"height", "height", null});
        candidateMapping("hcf_educertificate", "hrpi_pereduexpcert", new String[] {"number", "number", null},
                new String[] {"attachmentpanel", "attachmentpanel", AttachmentPanelAp.class.getName()});
        DynamicObject bill = row("hdm_onbrdbill", "ba_p_tid", 11L, "ba_e_tid", 21L, "ba_d_tid", 31L,
                "b_effectivedate", date(2024, 5, 1), "candidate", 5L);
        PerChgBizInfoNew info = info(ORM.save(bill).getLong("id"), "hdm_onbrdbill", 7L);

        new PersonParamsBuilder().validParamsAndBuildParams(Collections.singletonList(info));

        assertTrue(info.getErrMsg(), info.isSuccess());
        ChgRecordEntryDto traits = info.getEntityRecord().get("hrpi_pertsprop").get(0);
        // The traits become a MODIFY of row 81 carrying the candidate's height, 180.
        assertEquals(Arrays.asList(MODIFY, 81L, "180"), Arrays.asList(traits.getChgMode(), traits.getIdBefore(),
                traits.getDataDy().get("height")));
        DynamicObject certificate = info.getEntityRecord().get("hrpi_pereduexpcert").get(0).getDataDy();
        assertEquals("C-1", certificate.get("number"));
        // The certificate keeps its number C-1, but pereduexp stays 0 because the education it
        // points at is not mapped.
        assertEquals(0L, certificate.getLong("pereduexp"));
    }

    @Test
    public void queriesCurrentPersonModelRows() {
        EntityMetadataCache.declare("hbss_postype", "postcategory>hbss_postcategory");
        // Post types 1040 and 1020 sit in categories 1010 and 1020; with these rows,
        // getPosCateGory returns only 1040.
        save("hbss_postype", "id", 1040L, "postcategory", 1010L);
        save("hbss_postype", "id", 1020L, "postcategory", 1020L);
        // Row 1 belongs to person 11, current, business status 1. Row 2 belongs to person 11, not
        // current. Row 3 belongs to person 12, current, business status 2.
        Object[][] rows = {{1L, 11L, "1", "1"}, {2L, 11L, "0", "1"}, {3L, 12L, "1", "2"}};
        for (Object[] r : rows) {
            save("hrpi_depemp", "id", r[0], "person", r[1], "iscurrentversion", r[2], "businessstatus", r[3],
                    "datastatus", "1", "initstatus", "2");
        }
        Set<Long> persons = new HashSet<>(Arrays.asList(11L, 12L));

        // Keyed by person, row 1 wins for person 11 over the non-current row 2, and row 3 stands
        // for person 12 despite its business status.
        Map<Long, DynamicObject> byPerson = PersonParamsUtils.queryModifyDataSetKey(persons, "hrpi_depemp", "person");
        // This query returns only row 1: row 2 is not current, and row 3 differs from row 1 only
        // in business status.
        DynamicObject[] effective = PersonParamsUtils.queryModifyData(persons, "hrpi_depemp", "person", "id");

        assertEquals(1L, byPerson.get(11L).getPkValue());
        assertEquals(3L, byPerson.get(12L).getPkValue());
        // Queried by ids, rows 1 and 2 both come back, current or not.
        assertEquals(new HashSet<>(Arrays.asList(1L, 2L)),
                PersonParamsUtils.queryModifyData(new HashSet<>(Arrays.asList(1L, 2L)), "hrpi_depemp").keySet());
        assertEquals(1, effective.length);
        assertEquals(1L, effective[0].getPkValue());
        // A single-person query for person 12 returns row 3.
        assertEquals(3L, PersonParamsUtils.queryEntityData("person", "hrpi_depemp", 12L).getPkValue());
        assertEquals(Collections.singleton(1040L), PersonParamsUtils.getPosCateGory());
    }
}
