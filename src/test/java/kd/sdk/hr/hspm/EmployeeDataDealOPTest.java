/*
 * Drives the savehspm, deletehspm and abandonhspm operations through a record's edit page. It
 * checks what lands in ORIGIN, in the attachment store and in the hpfs_chgexternalrecord queue.
 * host() runs setUp() and builds a home page before each test, and run opens every edit page under
 * that home page.
 */
package kd.sdk.hr.hspm;

import static kd.sdk.hr.hspm.HspmHost.*;
import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.mvc.bill.MobileBillView;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.sdk.hr.HostTestBase;

public class EmployeeDataDealOPTest extends HostTestBase {
    private FormView home;

    @Before
    public void host() {
        setUp();
        home = home();
    }

    /** Presses the operation on the record's edit page, with the page's values set first (name/value pairs). */
    private void run(String operation, DynamicObject record, Object... values) {
        MobileBillView page = editPage(home, record, OperationStatus.EDIT);
        // Values are set on the model before the press, so the operation sees them as edits; they
        // must come in name/value pairs, or values[i + 1] runs past the end.
        for (int i = 0; i < values.length; i += 2) {
            page.getModel().setValue((String) values[i], values[i + 1]);
        }
        press(page, open(page), operation);
    }

    /** Job 48: an update keeps audited and locked fields; a new record with audited fields is stored as pending. */
    @Test
    public void saveKeepsAuditedAndLockedFieldsAndStagesNewRecords() {
        // All three fields are edited, but only major is written; school and degree keep Old U and
        // BA.
        run("savehspm", record(5000000011L, "Old U", "Math", "BA"), "school", "New U", "major", "Physics", "degree", "MA");
        DynamicObject stored = ORM.loadRow(ORIGIN, 5000000011L);
        assertEquals("Old U", stored.getString("school"));
        assertEquals("Physics", stored.getString("major"));
        assertEquals("BA", stored.getString("degree"));
        assertEquals("2", stored.getString("initstatus"));
        // The saved update is queued once, under its record id.
        assertEquals(5000000011L, ORM.rows("hpfs_chgexternalrecord").get(0).getLong("dataid"));

        // Id 0 marks a new, unsaved record.
        DynamicObject added = new DynamicObject(EntityMetadataCache.getDataEntityType(PAGE), 0L);
        run("savehspm", added, "school", "Some U", "major", "Art");
        // The new row is found by its school value because its id is assigned on save; it is
        // stored with datastatus -3 and tied to the home page's person.
        DynamicObject pending = ORM.rows(ORIGIN).stream().filter(row -> "Some U".equals(row.get("school"))).findFirst().get();
        assertEquals("-3", pending.getString("datastatus"));
        assertEquals(PERSON, pending.getLong("person_id"));

        // A record already pending (datastatus -3) takes the change to major directly and ends
        // with initstatus 2, like the update above.
        DynamicObject imported = record(5000000013L, "Other U", "Art", "BA");
        imported.set("datastatus", "-3");
        run("savehspm", ORM.save(imported), "major", "Music");
        DynamicObject resaved = ORM.loadRow(ORIGIN, 5000000013L);
        assertEquals("Music", resaved.getString("major"));
        assertEquals("2", resaved.getString("initstatus"));
    }

    /** Job 48 rule: a record whose audited yes/no field is left unticked is deleted; a ticked one is kept. */
    @Test
    public void deleteWeighsAnAuditedYesNoFieldByItsValue() {
        // Stubs the file view config so that its main entry lists both school and abroad, each
        // built by field with its code and two true flags.
        DispatchServiceHelper.register("hspm", "IFileViewConfigService", "getFileViewById", args -> new HashMap<>(map("data",
            new HashMap<>(map("mainentry", list(map("pagenumber", PAGE, "groupnumber", PAGE, "groupname", "edu", "targetkey", "T1",
                "groups", list(map("fields", list(field("school", "2", true, true), field("abroad", "5", true, true)))))))))));
        // School is null in both records, so only abroad differs: the ticked record is kept and
        // the unticked one is deleted.
        DynamicObject ticked = record(5000000011L, null, "Math", "BA");
        ticked.set("abroad", true);
        run("deletehspm", ORM.save(ticked));
        run("deletehspm", record(5000000012L, null, "Art", "BA"));
        assertNotNull(ORM.loadRow(ORIGIN, 5000000011L));
        assertNull(ORM.loadRow(ORIGIN, 5000000012L));
    }

    /** Job 48 rule: delete skips a record whose audited fields are filled and queues the deleted one; abandon removes pending rows only. */
    @Test
    public void deleteSkipsFilledAuditedRecordsAndAbandonRemovesPendingOnes() {
        // The filled record (school Old U) survives the delete, while the empty one is deleted
        // together with its uploaded attachment.
        DynamicObject filled = record(5000000011L, "Old U", "Math", "BA");
        DynamicObject empty = record(5000000012L, null, "Art", "BA");
        AttachmentServiceHelper.upload(ORIGIN, 5000000011L, STD, list(map("uid", "a11", "url", "x", "name", "d.pdf")));
        AttachmentServiceHelper.upload(ORIGIN, 5000000012L, STD, list(map("uid", "a12", "url", "y", "name", "e.pdf")));
        run("deletehspm", filled);
        run("deletehspm", empty);
        assertNotNull(ORM.loadRow(ORIGIN, 5000000011L));
        assertNull(ORM.loadRow(ORIGIN, 5000000012L));
        assertTrue(AttachmentServiceHelper.getAttachments(ORIGIN, 5000000012L, STD).isEmpty());
        // The deletion is queued with message type delete and the deleted record's id.
        DynamicObject queued = ORM.rows("hpfs_chgexternalrecord").get(0);
        assertEquals("delete", queued.get("msgtype"));
        assertEquals(5000000012L, queued.getLong("dataid"));

        DynamicObject pending = record(5000000013L, "New U", "Art", "BA");
        pending.set("datastatus", "-3");
        ORM.save(pending);
        // Abandon on the surviving non-pending record keeps it and its one attachment; on the
        // pending record it deletes the row.
        run("abandonhspm", ORM.loadRow(ORIGIN, 5000000011L));
        run("abandonhspm", pending);
        assertNull(ORM.loadRow(ORIGIN, 5000000013L));
        List<?> kept = AttachmentServiceHelper.getAttachments(ORIGIN, 5000000011L, STD);
        assertEquals(1, kept.size());
        assertNotNull(ORM.loadRow(ORIGIN, 5000000011L));
    }
}
