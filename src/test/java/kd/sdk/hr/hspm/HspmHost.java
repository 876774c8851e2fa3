/*
 * Test helper: sets up the stand-in host as the hspm app would have it for the education group of
 * a person file. The origin entity hrpi_pereduexp; its mobile page hspm_pereduexp_mob (form meta
 * 9001 -> hrpi_pereduexp, its savehspm, deletehspm and abandonhspm donothing operations); the file home page hspm_myermanfilereform whose fileview 7001 the
 * file-view config service answers with one group "edu" (target key T1): school (text, audited),
 * major (text), degree (text, not editable) and the attachment panel attachmentpanelap_std.
 */
package kd.sdk.hr.hspm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.mvc.bill.MobileBillView;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.sdk.hr.hpfs.Fixtures;
import kd.sdk.hr.hspm.business.helper.HomeElyMobHelper;
import kd.sdk.hr.hspm.formplugin.reform.EmployeeDataEdit;
import kd.sdk.hr.hspm.opplugin.reform.EmployeeDataDealOP;

final class HspmHost {
    static final String ORIGIN = "hrpi_pereduexp";
    static final String PAGE = "hspm_pereduexp_mob";
    static final String HOME = "hspm_myermanfilereform";
    static final String STD = "attachmentpanelap_std";
    static final long PERSON = 501L;
    static final String CACHE_KEY = "edu-entrycache";

    private HspmHost() {
    }

    /** Declares the entities, form meta and the config service. */
    static void setUp() {
        String[] fields = {"boid:long", "datastatus:string", "initstatus:string", "person>hrpi_person", "school:string",
            "major:string", "degree:string", "country>bd_country", "abroad:boolean"};
        EntityMetadataCache.declare(ORIGIN, fields);
        EntityMetadataCache.declare(PAGE, fields).setInheritPath("9000,9001").setOperationType("savehspm", "donothing")
            .setOperationType("deletehspm", "donothing").setOperationType("abandonhspm", "donothing");
        EntityMetadataCache.declare(HOME, "fileview>hspm_fileview");
        EntityMetadataCache.declare("hspm_infoapproval", "person:long", "billstatus:string", "modifytime:date",
            "entryentity[firstgroupnum:string, firstgroup:string, entityname:string, fieldname:string, dataid:long,"
                + " isnew:boolean, isdel:boolean, fieldtype:string, displayname:string, newvalue, oldvalue, reason,"
                + " status:boolean]");
        row("bos_formmeta", "id", 9001L, "number", ORIGIN);
        row("hspm_fileview", "id", 7001L);
        Map<String, Object> tab = map("pagenumber", PAGE, "groupnumber", PAGE, "groupname", "edu", "targetkey", "T1",
            "groups", list(map("fields", list(field("school", "2", true, true), field("major", "2", true, false),
                field("degree", "2", false, false), field(STD, "18", true, false)))));
        DispatchServiceHelper.register("hspm", "IFileViewConfigService", "getFileViewById", args -> {
            Map<?, ?> query = (Map<?, ?>) args[0];
            return Long.valueOf(7001L).equals(query.get("configId"))
                ? new HashMap<>(map("data", new HashMap<>(map("mainentry", list(tab))))) : new HashMap<>();
        });
    }

    /** A field of the page; school is configured by its page number alone (no entitynumber). */
    static Map<String, Object> field(String number, String type, boolean edit, boolean audit) {
        return map("number", number, "entitynumber", "school".equals(number) ? null : PAGE, "pnumber", PAGE,
            "displayname", number, "type", type, "isedit", edit, "isrequired", false, "isaudit", audit);
    }

    /** A stored education record (boid = id, effective). */
    static DynamicObject record(long id, String school, String major, String degree) {
        return row(ORIGIN, "id", id, "boid", id, "datastatus", "1", "person", PERSON, "school", school, "major", major,
            "degree", degree);
    }

    static DynamicObject row(String entity, Object... values) {
        return Fixtures.save(entity, values);
    }

    /** The file home page, its cache holding the person. */
    static FormView home() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(HOME);
        FormView home = new FormView(parameter, row(HOME, "fileview", 7001L));
        home.getPageCache().put("personId", String.valueOf(PERSON));
        return home;
    }

    /** The mobile edit page of a record, opened from the home page for the person's file, with the std attachment panel. */
    static MobileBillView editPage(FormView home, DynamicObject record, OperationStatus status) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(PAGE);
        parameter.setParentPageId(home.getPageId());
        HomeElyMobHelper.setCustomParams(parameter, Fixtures.row("hspm_ermanfile", "id", 601L, "person", PERSON));
        parameter.setStatus(status);
        DynamicObject data = new DynamicObject(EntityMetadataCache.getDataEntityType(PAGE));
        record.getValues().forEach(data::set);
        MobileBillView view = new MobileBillView(parameter, data);
        view.addControl(new AttachmentPanel(STD));
        return view;
    }

    /** A bill of the person with entry rows (firstgroupnum T1): fieldname, dataid, status, reason. */
    static DynamicObject bill(String billstatus, Object... rows) {
        DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType("hspm_infoapproval"));
        bill.set("person", PERSON);
        bill.set("billstatus", billstatus);
        for (int i = 0; i < rows.length; i += 4) {
            DynamicObject entry = bill.getDynamicObjectCollection("entryentity").addNew();
            entry.set("firstgroupnum", "T1");
            entry.set("entityname", ORIGIN);
            entry.set("fieldname", rows[i]);
            entry.set("dataid", rows[i + 1]);
            entry.set("status", rows[i + 2]);
            entry.set("reason", rows[i + 3]);
        }
        return ORM.save(bill);
    }

    /** A pending change record of the group, as the edit page writes it. */
    static Map<String, Object> change(String field, long dataId, Object newValue, Object oldValue) {
        return map("entityName", ORIGIN, "dataid", dataId, "isnew", false, "isdel", false, "groupname", "edu",
            "groupnumber", "T1", "fieldtype", "TextProp", "displayname", field, "fieldname", field,
            "newvalue", newValue, "oldvalue", oldValue, "reason", null, "status", null);
    }

    static void putChanges(FormView home, Map<?, ?>... changes) {
        home.getPageCache().put(CACHE_KEY, SerializationUtils.toJsonString(Arrays.asList(changes)));
    }

    static List<Map<String, Object>> changes(FormView home) {
        String json = home.getPageCache().get(CACHE_KEY);
        return json == null ? new ArrayList<>() : SerializationUtils.fromJsonString(json, List.class);
    }

    /** Opens the page plug-in on an edit page as the host does: registerListener, beforeBindData, afterBindData. */
    static EmployeeDataEdit open(MobileBillView view) {
        EmployeeDataEdit plugin = new EmployeeDataEdit();
        plugin.setView(view);
        plugin.registerListener(new EventObject(view));
        plugin.beforeBindData(new EventObject(view));
        plugin.afterBindData(new EventObject(view));
        return plugin;
    }

    /** Presses an operation's button on an edit page: the page plug-in and EmployeeDataDealOP run it as the host does. */
    static OperationResult press(MobileBillView view, EmployeeDataEdit plugin, String operateKey) {
        return view.runOperation(operateKey, plugin, new EmployeeDataDealOP());
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @SafeVarargs
    static <T> List<T> list(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
