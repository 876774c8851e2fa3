/*
 * Exercises the EmployeeDataEdit form plug-in on a record's edit page opened under a home page.
 * The tests cover binding pending and rejected changes, locking the page while a bill is in
 * approval, staging and saving attachments, turning saves and deletes into changes, and abandoning
 * a rejected change. The home page cache is the shared store: tests seed it with putChanges and
 * read it back with changes. host() runs setUp() and builds the home page before each test.
 */
package kd.sdk.hr.hspm;

import static kd.sdk.hr.hspm.HspmHost.*;
import static org.junit.Assert.*;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.mvc.bill.MobileBillView;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.sdk.hr.HostTestBase;
import kd.sdk.hr.hspm.formplugin.reform.EmployeeDataEdit;
import kd.sdk.hr.hspm.opplugin.reform.EmployeeDataDealOP;

public class EmployeeDataEditTest extends HostTestBase {
    private FormView home;

    @Before
    public void host() {
        setUp();
        home = home();
    }

    /** Job 46: a rejected change is shown again with the abandon button; the passed field is highlighted. */
    @Test
    public void bindShowsPendingValuesAndHighlightsPassedFields() {
        record(5000000011L, "Old U", "Math", "BA");
        // Stored country row that the pending country change below points at by id.
        row("bd_country", "id", 3000000077L);
        // Bill rows: school is flagged with a reason, and major is not.
        bill("G", "school", 5000000011L, true, "wrong school", "major", 5000000011L, false, null);
        // Pending changes: school to New U, major unchanged at Math, and a country given only by
        // its id.
        putChanges(home, change("school", 5000000011L, "New U", "Old U"), change("major", 5000000011L, "Math", "Math"),
            change("country", 5000000011L, 3000000077L, null));
        MobileBillView view = editPage(home, ORM.loadRow(ORIGIN, 5000000011L), OperationStatus.EDIT);
        EmployeeDataEdit plugin = open(view);

        // Binding copies the pending values onto the model: the new school text and the country
        // id.
        assertEquals("New U", view.getModel().getValue("school"));
        assertEquals(3000000077L, view.getModel().getDataEntity().get("country_id"));
        // After open, the plug-in listens to the tbmain toolbar and the STD attachment panel has
        // two upload listeners.
        assertTrue(plugin.getItemClickListenerKeys().contains("tbmain"));
        assertEquals(2, ((AttachmentPanel) view.getControl(STD)).getUploadListeners().size());
        // A rejected change shows both abandon buttons.
        assertTrue(view.getControl("abandonhspm").isVisible());
        assertTrue(view.getControl("btn_abandon").isVisible());
        // The school change takes the flag and reason of its bill row.
        Map<String, Object> school = changes(home).stream().filter(c -> "school".equals(c.get("fieldname"))).findFirst().get();
        assertEquals(Boolean.TRUE, school.get("status"));
        assertEquals("wrong school", school.get("reason"));
        // Binding must not leave the model dirty or move the page out of EDIT.
        assertFalse(view.getModel().getDataChanged());
        assertEquals(OperationStatus.EDIT, view.getStatus());
        // Major, the unflagged bill row, gets the colour #276FF5; school, the flagged one, gets no
        // style entry.
        assertEquals("#276FF5", view.getControlMetadata().get("major").get("fc"));
        assertFalse(view.getControlMetadata().containsKey("school"));
        // The attachment panel has a bound value.
        assertNotNull(view.getFieldProperties().get(STD).get("v"));

        // Clicking update on a page set to VIEW puts it back into EDIT.
        Control update = new Control();
        update.setKey("update");
        view.setStatus(OperationStatus.VIEW);
        plugin.click(new EventObject(update));
        assertEquals(OperationStatus.EDIT, view.getStatus());
    }

    /** Job 46 rule: while a bill is in approval the page is locked and modify is refused. */
    @Test
    public void modifyIsBlockedWhileABillIsInApproval() {
        record(5000000011L, "Old U", "Math", "BA");
        // With a bill of status B and no flagged row, opening the page forces VIEW and hides
        // btn_abandon.
        bill("B", "school", 5000000011L, false, null);
        putChanges(home, change("school", 5000000011L, "New U", "Old U"));
        MobileBillView view = editPage(home, ORM.loadRow(ORIGIN, 5000000011L), OperationStatus.EDIT);
        EmployeeDataEdit plugin = open(view);
        assertEquals(OperationStatus.VIEW, view.getStatus());
        assertFalse(view.getControl("btn_abandon").isVisible());

        // Modify is cancelled with the in-approval notice, while savehspm passes the same check.
        BeforeItemClickEvent modify = new BeforeItemClickEvent(view, "modify");
        plugin.beforeItemClick(modify);
        assertTrue(modify.isCancel());
        assertEquals("已存在流程中的审批单据，不允许操作。", view.getMessages().get(0));
        BeforeItemClickEvent save = new BeforeItemClickEvent(view, "savehspm");
        plugin.beforeItemClick(save);
        assertFalse(save.isCancel());
    }

    /** Job 47: staged uploads, then the page's save records the audited change and stores the attachments. */
    @Test
    public void saveRecordsAuditedChangesAndStoresStagedAttachments() {
        DynamicObject stored = record(5000000011L, "Old U", "Math", "BA");
        MobileBillView view = editPage(home, stored, OperationStatus.EDIT);
        EmployeeDataEdit plugin = open(view);
        // Two files saved to the temp file cache give the URLs that the upload event carries.
        String url1 = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl("a.pdf", null, 60);
        String url2 = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl("b.pdf", null, 60);
        plugin.upload(new UploadEvent(view, new Object[] {map("uid", "u1", "url", url1, "name", "a.pdf"),
            map("uid", "u2", "url", url2, "name", "b.pdf")}, STD));
        // Removing u1 before the save leaves only u2 staged and sets isAttachChanged to 1.
        plugin.remove(new UploadEvent(view, new Object[] {map("uid", "u1")}, STD));
        assertEquals("1", view.getPageCache().get("isAttachChanged"));

        // Only school changes, from Old U to New U, and the save must succeed.
        view.getModel().setValue("school", "New U");
        assertTrue(press(view, plugin, "savehspm").isSuccess());

        // The audited change is recorded once in the home cache, with old value, new value and
        // record id, while the stored row keeps Old U.
        List<Map<String, Object>> changes = changes(home);
        assertEquals(1, changes.size());
        assertEquals("New U", changes.get(0).get("newvalue"));
        assertEquals("Old U", changes.get(0).get("oldvalue"));
        assertEquals(5000000011L, changes.get(0).get("dataid"));
        assertEquals("Old U", ORM.loadRow(ORIGIN, 5000000011L).getString("school"));
        // A flag keyed by entity and record id, here hasFieldChange-ORIGIN-5000000011, marks that
        // the record has field changes.
        assertEquals("true", home.getPageCache().get("hasFieldChange-" + ORIGIN + "-5000000011"));
        assertTrue(ORM.rows("hspm_infoapprovalcache").get(0).getString("cachelog_tag").contains("New U"));
        // Only u2 is stored, and it is moved off its temp file URL.
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(ORIGIN, 5000000011L, STD);
        assertEquals(1, attachments.size());
        assertEquals("u2", attachments.get(0).get("uid"));
        assertFalse(attachments.get(0).get("url").toString().contains("tempfile"));
        // After the save the page goes back to VIEW, home gets a client callback for PAGE, and the
        // page runs refresh.
        assertEquals(OperationStatus.VIEW, view.getStatus());
        assertEquals(PAGE, home.getClientCallBacks().get(0));
        assertEquals("refresh", view.getInvokedOperations().get(0));
    }

    /** Job 47 rule: removing a shown attachment when nothing is staged for its panel (no file-view config) records the removal. */
    @Test
    public void removeWithNothingStagedIsRecorded() {
        // Clearing fileview leaves no config, so nothing is staged for the STD panel.
        home.getModel().getDataEntity().set("fileview", null);
        MobileBillView view = editPage(home, record(5000000011L, "Old U", "Math", "BA"), OperationStatus.EDIT);
        EmployeeDataEdit plugin = open(view);
        // The removed uid s1 is recorded under removeUid, and no staged list is created under the
        // panel key.
        plugin.remove(new UploadEvent(view, new Object[] {map("uid", "s1")}, STD));
        assertTrue(view.getPageCache().get("removeUid").contains("s1"));
        assertNull(view.getPageCache().get(STD));
    }

    /** Job 47: a new record saved from the page becomes one pending addition, and saving it again keeps one. */
    @Test
    public void newRecordWithAuditedFieldsBecomesOnePendingAddition() {
        // ADDNEW on a row with id 0.
        MobileBillView view = editPage(home, new DynamicObject(EntityMetadataCache.getDataEntityType(PAGE), 0L), OperationStatus.ADDNEW);
        EmployeeDataEdit plugin = open(view);
        view.getModel().setValue("school", "New U");
        press(view, plugin, "savehspm");
        // The recorded change names the new record, which is stored under the home page's person.
        Object dataId = changes(home).get(0).get("dataid");
        assertEquals(PERSON, ORM.loadRow(ORIGIN, dataId).getLong("person_id"));

        // Reopening the same record and changing school again must update the existing addition
        // rather than add a second one.
        MobileBillView again = editPage(home, ORM.loadRow(ORIGIN, dataId), OperationStatus.EDIT);
        EmployeeDataEdit reopened = open(again);
        again.getModel().setValue("school", "Other U");
        press(again, reopened, "savehspm");

        List<Map<String, Object>> schools = changes(home).stream().filter(c -> "school".equals(c.get("fieldname")))
            .collect(java.util.stream.Collectors.toList());
        // One school change remains, marked isnew and holding the latest value, and ORIGIN still
        // has one row, pending with datastatus -3.
        assertEquals(1, schools.size());
        assertEquals(Boolean.TRUE, schools.get(0).get("isnew"));
        assertEquals("Other U", schools.get(0).get("newvalue"));
        assertEquals(1, ORM.rows(ORIGIN).size());
        assertEquals("-3", ORM.rows(ORIGIN).get(0).getString("datastatus"));
    }

    /** Job 47: deleting a record whose audited field is filled records the deletion for approval. */
    @Test
    public void deleteOfAFilledRecordBecomesAPendingDeletion() {
        DynamicObject stored = record(5000000011L, "Old U", "Math", "BA");
        MobileBillView view = editPage(home, stored, OperationStatus.VIEW);
        EmployeeDataEdit plugin = open(view);
        // The plug-in is handed a successful deletehspm result for the record, as the host does
        // after the operation.
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        result.getSuccessPkIds().add(5000000011L);
        plugin.afterDoOperation(new AfterDoOperationEventArgs(view, "deletehspm", result));

        // The filled record gives one change marked isdel with the old school value, and home runs
        // refresh.
        List<Map<String, Object>> changes = changes(home);
        assertEquals(1, changes.size());
        assertEquals(Boolean.TRUE, changes.get(0).get("isdel"));
        assertEquals("Old U", changes.get(0).get("oldvalue"));
        assertEquals("refresh", home.getInvokedOperations().get(0));
    }

    /** Job 47: abandoning the rejected change drops it, discards the bill and hides the buttons. */
    @Test
    public void abandonDropsRejectedChangesAndDiscardsTheBill() {
        record(5000000011L, "Old U", "Math", "BA");
        DynamicObject bill = bill("G", "school", 5000000011L, true, "wrong school");
        Map<String, Object> rejected = change("school", 5000000011L, "New U", "Old U");
        rejected.put("status", true);
        putChanges(home, rejected);
        // The bill id under submitVerson tells abandon which bill to discard.
        home.getPageCache().put("submitVerson", bill.getString("id"));
        // Stub for the bos discard operation: it sets billstatus X on the passed bill, saves it
        // and reports success, so the final assertion can see the discard.
        kd.bos.servicehelper.DispatchServiceHelper.register("bos", "OperationService", "discard", args -> {
            DynamicObject discarded = ((DynamicObject[]) args[0])[0];
            discarded.set("billstatus", "X");
            ORM.save(discarded);
            OperationResult ok = new OperationResult();
            ok.setSuccess(true);
            return ok;
        });
        MobileBillView view = editPage(home, ORM.loadRow(ORIGIN, 5000000011L), OperationStatus.VIEW);
        EmployeeDataEdit plugin = open(view);
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        result.getSuccessPkIds().add(5000000011L);
        // A successful abandonhspm result, as the host reports it.
        plugin.afterDoOperation(new AfterDoOperationEventArgs(view, "abandonhspm", result));

        // The change list is cleared, the bill shows X, submitVerson is gone, abandonhspm is
        // hidden and the page refreshes.
        assertNull(home.getPageCache().get(CACHE_KEY));
        assertEquals("X", ORM.loadRow("hspm_infoapproval", bill.getPkValue()).getString("billstatus"));
        assertNull(home.getPageCache().get("submitVerson"));
        assertFalse(view.getControl("abandonhspm").isVisible());
        assertEquals("refresh", view.getInvokedOperations().get(0));
    }
}
