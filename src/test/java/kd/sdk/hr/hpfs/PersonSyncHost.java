/*
 * The host for the person-sync tests: a template bill type, the change action and its category,
 * the change-record, person-flow, developer-parameter and attachment entities, and the other apps'
 * services the sync calls (hrpi person save and discard, platform-user and time-zone sync, the
 * licence service, the org app's department heads), answering as those apps would and keeping the
 * calls made ("app/service/method"). A test changes an answer with answer(method, reply) and turns
 * a developer test switch with devSwitch.
 */
package kd.sdk.hr.hpfs;

import static kd.sdk.hr.hpfs.Fixtures.date;
import static kd.sdk.hr.hpfs.Fixtures.save;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.sdk.hr.common.bean.DepempBean;
import kd.sdk.hr.common.bean.EmpBean;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.common.bean.PersonBean;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgModeEnum;
import kd.sdk.hr.hpfs.business.perchg.executor.model.ChgRecordEntryDto;

public final class PersonSyncHost {
    public static final String BILL = "hdm_tplbill";
    /**
     * Id of the hpfs_chgaction row saved in the constructor; info() loads the action by this same
     * id, so the two must agree.
     */
    public static final long ACTION = 7L;
    /**
     * Appended on every dispatched call, in call order. The host never clears it, so the list
     * keeps growing for the life of the host.
     */
    public final List<String> calls = new ArrayList<>();
    /**
     * Keyed by method name only, not by app or service. The six registered method names all
     * differ, so no two services share a list.
     */
    public final Map<String, List<Object[]>> args = new HashMap<>();
    /**
     * A method with no entry answers null, since the lookup is a plain Map.get.
     */
    private final Map<String, Object> answers = new HashMap<>();

    public PersonSyncHost() {
        // The saves below and info() write rows of these entities, so the entities are declared
        // first, with the fields those rows use.
        EntityMetadataCache.declare("hbss_chgevent", "number");
        EntityMetadataCache.declare("hbss_actiontype", "number");
        EntityMetadataCache.declare("hpfs_chgcategory", "chgevent>hbss_chgevent", "actiontype>hbss_actiontype");
        EntityMetadataCache.declare("hpfs_chgaction", "number", "name", "msgnumber", "action>hbss_action",
                "chgcategory>hpfs_chgcategory", "createnewpersoninfo:boolean", "isnewchgaction:boolean",
                "filemapping>hpfs_filemapping");
        EntityMetadataCache.declare("hpfs_chgrecord", "event:long", "chgaction>hpfs_chgaction", "datastatus",
                "bill:long", "billsource", "effecttime:date", "billno", "evententity", "chgcategory>hpfs_chgcategory",
                "entryentity[chgentity>bos_entityobject,idbefore:long,vidbefore:long,idafter:long,vidafter:long,chgmode,flowtype]");
        EntityMetadataCache.declare("hpfs_personflow", "depemp>hrpi_depemp", "flowtype", "chgrecord:long", "flowtime:date");
        EntityMetadataCache.declare("hpfs_devconfig", "businesskey", "businessvalue", "largebusinessvalue_tag", "app");
        EntityMetadataCache.declare("bos_attachment", "finterid", "fbilltype", "name");
        EntityMetadataCache.declare("hrpi_person", "name", "number");
        Fixtures.entityObjects("hrpi_employee", "hrpi_depemp", "hrpi_person");
        save("hbss_actiontype", "id", 1L, "number", "AT01");
        // Category 1060 ties event 1020 to action type 1 ("AT01"). info() sets the same event id
        // 1020, so lookups through the action's category agree with the change info.
        save("hpfs_chgcategory", "id", 1060L, "chgevent", 1020L, "actiontype", 1L);
        save("hpfs_chgaction", "id", ACTION, "number", "A7", "name", "Transfer", "msgnumber", "hpfs_chgmsg",
                "action", 3L, "chgcategory", 1060L);
        // Person 11 is the id info() uses as both the b- and the a-person id.
        save("hrpi_person", "id", 11L, "name", "Zhang", "number", "P011");

        // Default replies: the person save, discard and sys-user sync report success, while the
        // licence, time-zone and charge-person services answer null.
        Map<String, Object> ok = Collections.singletonMap("success", Boolean.TRUE);
        answer("saveBatch", ok);
        answer("discardBatch", ok);
        answer("syncHRPersonToSysUser", ok);
        answer("addOrDelCertService", null);
        answer("syncTimeZoneToBosUserByBaseLocation", null);
        answer("syncChargePersonByDepEmp", null);
        // Replies are read from the answers map at call time, so calling answer() after
        // construction changes every later call.
        service("hrpi", "IHRPIPersonGenericService", "saveBatch");
        service("hrpi", "IHRPIPersonGenericService", "discardBatch");
        service("hrpi", "IHRPIPersonService", "syncHRPersonToSysUser");
        service("hpfs", "IHPFSLicenseService", "addOrDelCertService");
        service("hrpi", "IHRPIInteService", "syncTimeZoneToBosUserByBaseLocation");
        service("haos", "IHAOSChargePersonService", "syncChargePersonByDepEmp");
    }

    /** What the service method answers from now on; an Exception answer is thrown. */
    public void answer(String method, Object reply) {
        answers.put(method, reply);
    }

    private void service(String app, String service, String method) {
        DispatchServiceHelper.register(app, service, method, callArgs -> {
            calls.add(app + "/" + service + "/" + method);
            // The list is created on a method's first call, so args.get(method) stays null for a
            // method never called.
            args.computeIfAbsent(method, k -> new ArrayList<>()).add(callArgs);
            Object reply = answers.get(method);
            // A RuntimeException reply is rethrown as it is, so a test can make a remote service
            // fail.
            if (reply instanceof RuntimeException) {
                throw (RuntimeException) reply;
            }
            return reply;
        });
    }

    /**
     * Matches on the "/method" suffix across all apps and services; for example, after two
     * saveBatch calls, count("saveBatch") is 2.
     */
    public int count(String method) {
        return (int) calls.stream().filter(call -> call.endsWith("/" + method)).count();
    }

    /** Sets a developer parameter row (hpfs_devconfig), as an administrator would. */
    public static void devSwitch(String key, String value) {
        // Deleting every row with the key before saving keeps a single row per key, so a later
        // call replaces the earlier value instead of adding a second row.
        ORM.delete("hpfs_devconfig", new QFilter[] {new QFilter("businesskey", "=", key)});
        save("hpfs_devconfig", "businesskey", key, "businessvalue", value);
    }

    /** A change info as the builder leaves it for a bill: one changed employee, the person save payload, an attachment. */
    public static PerChgBizInfoNew info(DynamicObject bill) {
        PerChgBizInfoNew info = new PerChgBizInfoNew();
        info.setBillId(bill.getLong("id"));
        info.setBillNo(bill.getString("billno"));
        // The bill source is the entity name taken from the bill's metadata.
        info.setBillSource(bill.getDataEntityType().getName());
        info.setChgActionId(ACTION);
        // Loads action 7 as saved by the constructor, so info() only finds the action once a host
        // has been built.
        info.setChgActionDy(ORM.loadRow("hpfs_chgaction", ACTION));
        info.setEventId(1020L);
        info.setEffectivedate(date(2024, 5, 1));
        // The b- and a-ids are set equal for the person (11), the employee (21) and the depemp
        // (31).
        PersonBean person = new PersonBean();
        person.setbPersonId(11L);
        person.setaPersonId(11L);
        info.getPersonList().add(person);
        EmpBean emp = new EmpBean();
        emp.setbEmpId(21L);
        emp.setaEmpId(21L);
        emp.setbEmpnumber("E021");
        info.getEmpList().add(emp);
        DepempBean depemp = new DepempBean();
        depemp.setbDepempId(31L);
        depemp.setaDeempId(31L);
        info.getDepempList().add(depemp);
        // Registers one MODIFY record for hrpi_employee, so the change info already carries an
        // employee change entry without any helper having run.
        info.setEntityRecord("hrpi_employee", ChgRecordEntryDto.formatRecord(21L, 20L, 21L, null,
                ChgModeEnum.MODIFY.getChgMode(), "0"));
        Map<String, Object> personParams = new HashMap<>();
        // The person payload holds a "data" list, which starts out empty here.
        personParams.put("data", new ArrayList<>());
        info.setPersonParams(personParams);
        DynamicObject attachment = new DynamicObject(EntityMetadataCache.getDataEntityType("bos_attachment"));
        // The attachment is stored against the bill id in string form.
        attachment.set("finterid", String.valueOf(bill.getLong("id")));
        attachment.set("fbilltype", "hrpi_person");
        attachment.set("name", "contract.pdf");
        List<DynamicObject> attachments = new ArrayList<>();
        attachments.add(attachment);
        info.setBosAttachs(attachments);
        return info;
    }
}
