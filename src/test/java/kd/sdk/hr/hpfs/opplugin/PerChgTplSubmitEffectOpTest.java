/*
 * Job 29: submit/effect of a person-change bill, run as the host runs the operation on bills in
 * the store: the validators fill and save the bill, build the person parameters through the
 * change action's field mapping and encode them onto the bill; after the transaction the change
 * record message goes out and the person is synced (hrpi answering as that app would). Also the
 * retry operation: refused on a bill that never failed, resumed without rebuilding on one whose
 * person save failed. Template bills (a transfer, a quit) hold the person, employee and assignment
 * records of their change types, so the sync gets the changed versions and the person flows follow.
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

public class PerChgTplSubmitEffectOpTest extends HostTestBase {
    private static final String BILL = PersonSyncHost.BILL;

    /** The template bill type, an employee in the store, and action 7 mapping the bill's employee entry onto hrpi_employee. */
    private static PersonSyncHost host() {
        PersonSyncHost host = new PersonSyncHost();
        EntityMetadataCache.declare(BILL, "billno", "billstatus", "perchgstatus", "errmsg_tag", "perchgbizinfo_tag",
                "affaction>hpfs_chgaction", "b_effectivedate:date", "bb_p_tid:long", "ba_p_tid:long", "bb_e_tid:long",
                "ba_e_tid:long", "bb_d_tid:long", "ba_d_tid:long", "entry_emp[emp_chgtype,emp_tid:long,emp_number]")
                .setAppId("hdm");
        EntityMetadataCache.declare("hrpi_employee", "person>hrpi_person", "number", "datastatus", "iscurrentversion",
                "businessstatus", "boid:long", "sourcevid:long", "initstatus", "creator", "bsed:date");
        EntityMetadataCache.declare("hpfs_filemapping", "entryentity[sourceentity>bos_entityobject,"
                + "targetentity>bos_entityobject,sourceentry,subentryentity[targetfieldnew>bos_entityfield,"
                + "sourcefieldtag,fieldtype,writepersoninfo:boolean,loadpersoninfo:boolean]]", "entryentity_c[sourceentity_c]");
        EntityMetadataCache.declare("hrpi_personentityconf", "entity", "classify");
        Fixtures.entityObjects(BILL, "hrpi_employee", "hrpi_person", "hrpi_depemp");
        save("hrpi_personentityconf", "entity", "hrpi_employee", "classify", "2");
        save("hrpi_employee", "id", 21L, "boid", 21L, "person", 11L, "number", "E021", "datastatus", "1",
                "iscurrentversion", "1", "businessstatus", "1", "initstatus", "2");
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
        DynamicObject action = ORM.loadRow("hpfs_chgaction", PersonSyncHost.ACTION);
        action.set("filemapping", 70L);
        ORM.save(action);
        return host;
    }

    /** A saved bill renumbering employee 21 under the given action. */
    private static DynamicObject bill(long id, long action, String status) {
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
        op.initialize(EntityMetadataCache.getDataEntityType(BILL), OperateOption.create());
        return op;
    }

    private static DynamicObject stored(long id) {
        return ORM.loadRow(BILL, id);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void submitBuildsEncodesAndSyncsThePerson() {
        PersonSyncHost host = host();
        DynamicObject good = bill(1L, PersonSyncHost.ACTION, null);
        DynamicObject unknownAction = bill(2L, 8L, null);

        List<OperateErrorInfo> errors = op().runOperation("submiteffect", ORM.loadRow(BILL, 1L), ORM.loadRow(BILL, 2L));

        assertEquals(1, errors.size());
        assertEquals(2L, errors.get(0).getPkValue());
        assertEquals("变动操作不存在；", errors.get(0).getMessage());
        assertEquals(",30,90,80,40,60,120,110,50,200,", stored(1L).getString("perchgstatus"));
        assertTrue(stored(1L).getString("perchgbizinfo_tag").length() > 0);
        assertEquals(null, stored(2L).getString("perchgbizinfo_tag"));
        Map<String, Object> saved = (Map<String, Object>) host.args.get("saveBatch").get(0)[0];
        assertEquals(1, host.count("saveBatch"));
        assertEquals("AT01", saved.get("actionTypeNumber"));
        DynamicObjectCollection hisDyns = ((List<Map<String, DynamicObjectCollection>>) saved.get("data")).get(0).get("hisDyns");
        assertEquals("E021-N", hisDyns.get(0).getString("number"));
        assertEquals(21L, hisDyns.get(0).getLong("boid"));
        assertEquals(1, MQFactory.messages("hr", "hpfs_chgrecord_queue").size());
        assertTrue(((String) MQFactory.messages("hr", "hpfs_chgrecord_queue").get(0)).contains("\"billNo\":\"B1\""));
        DynamicObject record = ORM.rows("hpfs_chgrecord").get(0);
        assertEquals("B1", record.get("billno"));
        assertEquals(21L, record.getDynamicObjectCollection("entryentity").get(0).getLong("idbefore"));
    }

    @Test
    public void retryIsRefusedOnABillThatNeverFailed() {
        PersonSyncHost host = host();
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
        Map<String, Object> refusal = new HashMap<>();
        refusal.put("success", false);
        refusal.put("message", "number E021-N exists");
        host.answer("saveBatch", refusal);

        assertTrue(op().runOperation("submiteffect", ORM.loadRow(BILL, 1L)).isEmpty());
        DynamicObject failed = stored(1L);
        assertEquals(",35,", failed.getString("perchgstatus"));
        assertTrue(failed.getString("errmsg_tag").contains("number E021-N exists"));
        String tag = failed.getString("perchgbizinfo_tag");

        host.answer("saveBatch", Collections.singletonMap("success", true));
        assertTrue(op().runOperation("donothing_retry", failed).isEmpty());

        DynamicObject done = stored(1L);
        assertEquals(",30,90,80,40,60,120,110,50,200,", done.getString("perchgstatus"));
        assertEquals(2, host.count("saveBatch"));
        assertEquals("the retry reuses the encoded parameters", host.args.get("saveBatch").get(0)[0].toString(),
                host.args.get("saveBatch").get(1)[0].toString());
        assertTrue(tag.length() > 0);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void templateTransferAndQuitSendTheirChangedVersionsAndFlows() {
        PersonSyncHost host = host();
        EntityMetadataCache.declare(BILL, "billno", "billstatus", "perchgstatus", "errmsg_tag", "perchgbizinfo_tag",
                "affaction>hpfs_chgaction", "b_effectivedate:date", "entry_a_person[a_p_tid:long,a_p_chgtype]",
                "entry_b_employee[b_e_tid:long,b_e_chgtype]", "entry_a_employee[a_e_tid:long,a_e_chgtype]",
                "entry_b_depemp[b_d_tid:long,b_d_chgtype,b_d_adminorg>haos_adminorg,b_d_enddate:date,b_d_bsed:date]",
                "entry_a_depemp[a_d_tid:long,a_d_chgtype,a_d_adminorg>haos_adminorg]").setAppId("hdm");
        EntityMetadataCache.declare("hrpi_depemp", "person>hrpi_person", "employee>hrpi_employee",
                "adminorg>haos_adminorg", "boid:long", "businessstatus", "enddate:date", "bsed:date");
        EntityMetadataCache.declare("hrpi_empentrel", "employee:long", "datastatus", "iscurrentversion", "initstatus");
        EntityMetadataCache.declare("hrpi_pernontsprop", "person:long", "datastatus", "iscurrentversion", "initstatus");
        save("hrpi_empentrel", "id", 51L, "employee", 21L, "datastatus", "1", "iscurrentversion", "1", "initstatus", "2");
        save("hrpi_pernontsprop", "id", 61L, "person", 11L, "datastatus", "1", "iscurrentversion", "1", "initstatus", "2");
        save("haos_adminorg", "id", 71L);
        save("haos_adminorg", "id", 72L);
        save("hrpi_employee", "id", 22L, "boid", 22L, "person", 12L, "businessstatus", "1");
        for (long[] depemp : new long[][] {{31L, 11L, 21L}, {33L, 12L, 22L}}) {
            save("hrpi_depemp", "id", depemp[0], "boid", depemp[0], "person", depemp[1], "employee", depemp[2],
                    "adminorg", 71L, "businessstatus", "1");
        }
        String unchanged = ChgModeEnum.UNCHANGED.getChgMode();
        String invalid = ChgModeEnum.INVALID.getChgMode();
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

        assertTrue(op().runOperation("submiteffect", stored(3L), stored(4L)).isEmpty());

        List<DynamicObject> sent = new ArrayList<>();
        host.args.get("saveBatch").forEach(call -> ((List<Map<String, DynamicObjectCollection>>)
                ((Map<String, Object>) call[0]).get("data")).forEach(data -> sent.addAll(data.get("hisDyns"))));
        Map<Long, DynamicObject> byBoid = sent.stream().collect(Collectors.toMap(dy -> dy.getLong("boid"), dy -> dy));
        assertEquals(new HashSet<>(Arrays.asList(0L, 31L, 22L, 33L)), byBoid.keySet());
        for (long bill : new long[] {3L, 4L}) {
            assertEquals(",30,90,80,40,60,120,110,50,200,", stored(bill).getString("perchgstatus"));
        }
        DynamicObject added = byBoid.get(0L);
        assertEquals(Arrays.asList(32L, 72L, 11L, 21L), Arrays.asList(added.getLong("id"), added.getLong("adminorg"),
                added.getLong("person"), added.getLong("employee")));
        DynamicObject ended = byBoid.get(31L);
        assertTrue(ended.getLong("id") != 31L);
        assertEquals(Arrays.asList(date(2024, 4, 30), date(2024, 5, 1), 71L),
                Arrays.asList(ended.get("enddate"), ended.get("bsed"), ended.getLong("adminorg")));
        for (long boid : new long[] {31L, 22L, 33L}) {
            assertEquals("2", byBoid.get(boid).get("businessstatus"));
        }
        Map<Long, String> flows = ORM.rows("hpfs_personflow").stream()
                .collect(Collectors.toMap(flow -> flow.getLong("depemp"), flow -> flow.getString("flowtype")));
        Map<Long, String> expected = new HashMap<>();
        expected.put(31L, "2");
        expected.put(32L, "1");
        expected.put(33L, "2");
        assertEquals(expected, flows);
        PerChgBizInfoNew transfer = PerChgNewBillUtils.decodePerChgInfo(new DynamicObject[] {stored(3L)}).get(0);
        assertEquals(Arrays.asList(51L, 61L), Arrays.asList(transfer.getEmpList().get(0).getaEntId(),
                transfer.getPersonList().get(0).getaPernonId()));
    }
}
