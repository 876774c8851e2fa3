/*
 * Jobs 19-24: change-action mapping lookup, file types by labour relation and position type,
 * system fields and field mapping onto history rows, the person-sync payload, the "skip creating a
 * new person" switch, and the remote file-mapping queries.
 */
package kd.sdk.hr.hpfs.business.mservice.helper;

import static kd.sdk.hr.hpfs.Fixtures.date;
import static kd.sdk.hr.hpfs.Fixtures.row;
import static kd.sdk.hr.hpfs.Fixtures.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.sdk.hr.HostTestBase;
import kd.sdk.hr.common.bean.ChgActionMappedBean;
import kd.sdk.hr.common.bean.DepempBean;
import kd.sdk.hr.common.bean.EmpBean;
import kd.sdk.hr.common.bean.KeyValueDTO;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.common.bean.PersonBean;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgModeEnum;

public class HPFSNewChgHelperTest extends HostTestBase {

    /**
     * Saves action 7 pointing to category 1060 (with the given event and action type 1, "AT01")
     * and to file mapping 5, then returns the saved action.
     */
    private static DynamicObject declareActionWithCategory(long chgevent) {
        EntityMetadataCache.declare("hbss_actiontype", "number");
        EntityMetadataCache.declare("hpfs_chgcategory", "chgevent>hbss_chgevent", "actiontype>hbss_actiontype");
        EntityMetadataCache.declare("hpfs_chgaction", "chgcategory>hpfs_chgcategory", "filemapping>hpfs_filemapping");
        save("hbss_actiontype", "id", 1L, "number", "AT01");
        save("hpfs_chgcategory", "id", 1060L, "chgevent", chgevent, "actiontype", 1L);
        return save("hpfs_chgaction", "id", 7L, "chgcategory", 1060L, "filemapping", 5L);
    }

    /**
     * One field-mapping row: a target field reference by number, a source field tag, and a field
     * type name; the AttachmentProp name marks an attachment field.
     */
    private static DynamicObject mapping(String target, String source, String fieldType) {
        return row("hpfs_fieldmap", "targetfieldnew", row("bos_entityfield", "number", target), "sourcefieldtag", source,
                "fieldtype", fieldType);
    }

    @Test
    public void looksUpChangeActionMappings() {
        declareActionWithCategory(1010L);
        // File mapping 5 exists, so action 7 resolves; id 8 has no action row.
        save("hpfs_filemapping", "id", 5L);

        // One bean is expected per requested id, in no order the test relies on.
        List<ChgActionMappedBean> beans = HPFSNewChgHelper.queryMapped(new LinkedHashSet<>(Arrays.asList(7L, 8L)));

        ChgActionMappedBean found = beans.get(0).getChgActionId() == 7L ? beans.get(0) : beans.get(1);
        ChgActionMappedBean unknown = found == beans.get(0) ? beans.get(1) : beans.get(0);
        assertTrue(found.isSuccess());
        assertEquals(5L, found.getMappedDy().getPkValue());
        assertEquals(7L, found.getChgActionDy().getPkValue());
        assertFalse(unknown.isSuccess());
        // An unknown action id is expected to fail with the fixed not-found message.
        assertEquals("变动操作不存在；", unknown.getErrMsg());
        // The API form returns, for each id, a map keyed by that id with a "success" flag; id 8
        // gives false.
        Map<String, Object> api = HPFSNewChgHelper.queryMappedApi(Collections.singleton(8L)).get(0).get(8L);
        assertEquals(Boolean.FALSE, api.get("success"));
    }

    @Test
    public void findsFileTypesByLabourRelationAndPositionType() {
        EntityMetadataCache.declare("hspm_erfiletype", "enable", "postype>hbss_postype", "laborreltypemul*>hbss_laborreltype");
        // Each row gives id, enable, postype and two labour relation ids. Type 1 is enabled for
        // position type 22 with relations 11 and 12; type 2 has the same values but is disabled;
        // type 3 is for position type 23.
        Object[][] fileTypes = {{1L, "1", 22L, 11L, 12L}, {2L, "0", 22L, 11L, 12L}, {3L, "1", 23L, 11L, 11L}};
        for (Object[] fileType : fileTypes) {
            DynamicObject dy = row("hspm_erfiletype", "id", fileType[0], "enable", fileType[1], "postype", fileType[2]);
            // Each multi-select value is added as an fbasedataid row of the laborreltypemul
            // collection.
            dy.getDynamicObjectCollection("laborreltypemul").addNew().set("fbasedataid", fileType[3]);
            dy.getDynamicObjectCollection("laborreltypemul").addNew().set("fbasedataid", fileType[4]);
            kd.bos.orm.ORM.save(dy);
        }

        // Keys take the form "labourRelation_positionType". Asking for "11_22" is expected to
        // return type 1 under both "11_22" and "12_22", since type 1 covers both relations.
        // Disabled type 2 and position type 23 are left out.
        Map<String, Long> found = HPFSNewChgHelper.getFileTypeByLabAndPosType(Collections.singletonList("11_22"));

        assertEquals(Long.valueOf(1L), found.get("11_22"));
        assertEquals(Long.valueOf(1L), found.get("12_22"));
        assertEquals(2, found.size());
    }

    @Test
    public void mapsFieldsAndSystemFieldsOntoAHistoryRow() {
        EntityMetadataCache.declare("hdm_edubill_entry", "a_school", "a_org>bos_org", "a_primary:boolean", "a_file");
        EntityMetadataCache.declare("hrpi_pereduexp", "school", "adminorg", "isprimary:combo", "attach", "person",
                "employee", "depemp", "bsed:date", "initstatus", "creator");
        RequestContext.get().setCurrUserId(42L);
        PerChgBizInfoNew info = new PerChgBizInfoNew();
        Date effective = date(2024, 5, 1);
        // The bill's b_effectivedate is expected to become the history row's bsed.
        info.setDy(row("hdm_edubill", "b_effectivedate", effective));
        PersonBean person = new PersonBean();
        person.setaPersonId(11L);
        info.getPersonList().add(person);
        EmpBean emp = new EmpBean();
        // With an a-employee id of 0, the employee expected on the history row is the b-id 21.
        emp.setaEmpId(0L);
        emp.setbEmpId(21L);
        info.getEmpList().add(emp);
        DepempBean depemp = new DepempBean();
        depemp.setaDeempId(31L);
        depemp.setaManagescopeId(0L);
        info.getDepempList().add(depemp);
        DynamicObject source = row("hdm_edubill_entry", "a_school", "MIT", "a_org", row("bos_org", "id", 70L),
                "a_primary", Boolean.TRUE, "a_file", "cv.pdf");
        DynamicObjectCollection fields = new DynamicObjectCollection();
        fields.addAll(Arrays.asList(mapping("school", "a_school", ""), mapping("adminorg", "a_org", ""),
                mapping("isprimary", "a_primary", ""), mapping("attach", "a_file", AttachmentProp.class.getName())));
        // The history row starts with adminorg 0, which the mapping is expected to overwrite.
        DynamicObject his = row("hrpi_pereduexp", "adminorg", 0L);

        HPFSNewChgHelper.setFieldMapping(source, fields, info, his);

        // A plain field is copied as it is. The reference a_org is stored as its id 70, the
        // boolean true becomes "1" for the combo field, and the attachment-typed mapping leaves
        // attach null.
        assertEquals("MIT", his.get("school"));
        assertEquals(70L, his.get("adminorg"));
        assertEquals("1", his.get("isprimary"));
        assertNull(his.get("attach"));
        // System fields are filled as well: creator 42, initstatus "2", person 11, employee 21 and
        // depemp 31.
        assertEquals(42L, his.get("creator"));
        assertEquals("2", his.get("initstatus"));
        assertEquals(11L, his.get("person"));
        assertEquals(21L, his.get("employee"));
        assertEquals(31L, his.get("depemp"));
        assertEquals(effective, his.get("bsed"));
    }

    @Test
    public void fixesHistoryDatesAndCopiesAttachments() {
        EntityMetadataCache.declare("hrpi_pereduexp", "bsed:date", "startdate:date", "enddate:date", "bsled:date");
        EntityMetadataCache.declare("bos_attachment", "finterid", "fbilltype", "fattachmentpanel", "fname");
        Date end = date(2030, 1, 1);
        DynamicObject his = row("hrpi_pereduexp", "enddate", end);

        // Called with the effective date, it is expected to set startdate to that date, keep the
        // enddate already present, and set bsled to the far-future end date.
        HPFSNewChgHelper.fixDate(his, date(2024, 5, 1));
        // The attachment is expected to be copied under a new id, keeping its name, onto owner
        // 700, in the "attachmentpanelap_std" panel.
        DynamicObject copy = HPFSNewChgHelper.formatAttachment(row("bos_attachment", "id", 1L, "fname", "cv.pdf",
                "finterid", "9"), 700L, "hrpi_pereduexp");

        assertEquals(date(2024, 5, 1), his.get("startdate"));
        assertEquals(end, his.get("enddate"));
        assertEquals(date(2999, 12, 31), his.get("bsled"));
        assertNotEquals(1L, copy.getLong("id"));
        assertEquals("cv.pdf", copy.get("fname"));
        assertEquals(700L, copy.get("finterid"));
        assertEquals("attachmentpanelap_std", copy.get("fattachmentpanel"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void buildsThePersonSyncPayload() {
        declareActionWithCategory(1010L);
        EntityMetadataCache.declare("hrpi_depemp", "boid:long");
        PerChgBizInfoNew info = new PerChgBizInfoNew();
        info.setChgActionId(7L);
        info.setEventId(1010L);
        // A MODIFY pair (10 to 11), an UNCHANGED row 12 and an added hrpi_person row 20 give two
        // entities in the payload.
        ChgRecordHelper.updIdsRecord("hrpi_depemp", row("hrpi_depemp", "id", 10L, "boid", 10L),
                row("hrpi_depemp", "id", 11L), info, ChgModeEnum.MODIFY.getChgMode());
        ChgRecordHelper.unChgIdRecord(info, row("hrpi_depemp", "id", 12L, "boid", 12L), "hrpi_depemp");
        ChgRecordHelper.addChgIdRecord("hrpi_person", info, 20L, "0", row("hrpi_person", "id", 20L));
        // Deletions are given per entity as rows carrying a boid.
        info.setDelParams("hrpi_empentrel", new DynamicObject[] {row("hrpi_empentrel", "boid", 30L)});

        HPFSNewChgHelper.handlePersonParams(Collections.singletonList(info));

        Map<String, Object> params = info.getPersonParams();
        // The payload carries caller "hpfs", the action type number "AT01" (reached through action
        // 7's category) and the event id.
        assertEquals("hpfs", params.get("caller"));
        assertEquals("AT01", params.get("actionTypeNumber"));
        assertEquals(1010L, params.get("eventId"));
        List<Map<String, DynamicObjectCollection>> data = (List<Map<String, DynamicObjectCollection>>) params.get("data");
        assertEquals(2, data.size());
        // The two data entries may come in either order; the depemp entry is the one whose first
        // row is not person 20.
        DynamicObjectCollection depemps = data.get(0).get("hisDyns").get(0).getLong("id") == 20L
                ? data.get(1).get("hisDyns") : data.get(0).get("hisDyns");
        // Only the changed history row 11 is sent for depemp; the unchanged row 12 is expected to
        // be left out.
        assertEquals(1, depemps.size());
        assertEquals(11L, depemps.get(0).getPkValue());
        // The delete payload has one entry per entity, carrying entityNumber and the boid list,
        // here [30].
        List<Map<String, Object>> deletes = (List<Map<String, Object>>) info.getDelPersonParams().get("data");
        assertEquals("hrpi_empentrel", deletes.get(0).get("entityNumber"));
        assertEquals(Collections.singletonList(30L), deletes.get(0).get("boIdList"));
    }

    @Test
    public void skipsCreatingANewPersonOnlyWithTheSwitchOn() {
        DBRoute hr = new DBRoute("hr");
        // The switch row is written directly into t_hpfs_devconfig on the "hr" route. The table is
        // created if absent and emptied, so each run starts from one known row.
        DB.execute(hr, "create table if not exists t_hpfs_devconfig (fbusinesskey varchar(50), fbusinessvalue varchar(50))");
        DB.execute(hr, "delete from t_hpfs_devconfig");
        DB.execute(hr, "insert into t_hpfs_devconfig values (?, ?)", new Object[] {"person_model_switch", "true"});
        PerChgBizInfoNew info = new PerChgBizInfoNew();
        info.setChgActionDy(declareActionWithCategory(1010L));
        PersonBean person = new PersonBean();
        // With the person's change method UNCHANGED, the result is expected to follow
        // person_model_switch: "true" skips creating a new person and "false" does not.
        person.setaChgMethod(ChgModeEnum.UNCHANGED.getChgMode());
        info.getPersonList().add(person);

        assertTrue(HPFSNewChgHelper.isSkipCreateNewPerson(info));
        DB.execute(hr, "update t_hpfs_devconfig set fbusinessvalue = ?", new Object[] {"false"});
        assertFalse(HPFSNewChgHelper.isSkipCreateNewPerson(info));
    }

    @Test
    public void asksTheHpfsServiceForFileMappings() {
        List<KeyValueDTO<Long, Long>> pairs = Collections.singletonList(new KeyValueDTO<>(31L, 7L));
        Map<String, Map<String, Object>> byDepEmp = Collections.singletonMap("31", Collections.singletonMap("file", 1L));
        Map<String, Map<String, Object>> byFile = Collections.singletonMap("1", Collections.singletonMap("depemp", 31L));
        DispatchServiceHelper.register("hpfs", "IHPFSNewChgService", "queryFileMappingInfoByDepEmpId",
                args -> args[0] == pairs ? byDepEmp : null);
        DispatchServiceHelper.register("hpfs", "IHPFSNewChgService", "queryFileMappingInfoByFileId",
                args -> args[0] == pairs ? byFile : null);

        assertSame(byDepEmp, HPFSNewChgHelper.queryFileMappingInfoByDepEmpId(pairs));
        assertSame(byFile, HPFSNewChgHelper.queryFileMappingInfoByFileId(pairs));
    }
}
