/*
 * Job 29: submit/effect of a person-change bill, run as the host runs the operation on bills in
 * the store: the validators fill and save the bill, build the person parameters through the
 * change action's field mapping and encode them onto the bill; after the transaction the change
 * record message goes out and the person is synced (hrpi answering as that app would). Also the
 * retry operation: refused on a bill that never failed, resumed without rebuilding on one whose
 * person save failed.
 */
package kd.sdk.hr.hpfs.opplugin;

import static kd.sdk.hr.hpfs.Fixtures.date;
import static kd.sdk.hr.hpfs.Fixtures.row;
import static kd.sdk.hr.hpfs.Fixtures.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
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
import kd.sdk.hr.hpfs.Fixtures;
import kd.sdk.hr.hpfs.PersonSyncHost;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgModeEnum;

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
}
