/*
 * Exercises the info-classify edit plugins on a single edit form built fresh before each test. The
 * form is declared with a person and a school field, mapped to ORIGIN through an
 * hspm_infoclassifycnf row, and saved with two attachment panels. It is opened in edit status on
 * record 21, with the STD panel already holding attachment s1. The open helper walks a plugin
 * through setView, registerListener, beforeBindData and afterBindData in that order. Each test
 * then fires upload or remove events and the before and after operation events, and checks
 * buttons, listeners, page cache, stored attachments, return data and closing.
 */
package kd.sdk.hr.hspm;

import static kd.sdk.hr.hspm.HspmHost.*;
import static org.junit.Assert.*;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.sdk.hr.HostTestBase;
import kd.sdk.hr.hspm.common.dto.InfoClassifyEntityKeyDTO;
import kd.sdk.hr.hspm.formplugin.infoclassify.InfoClassifyAttachmentEditPlugin;
import kd.sdk.hr.hspm.formplugin.infoclassify.InfoClassifyEditPlugin;

public class InfoClassifyEditPluginTest extends HostTestBase {
    private static final String FORM = "hspm_eduinfo";
    private FormView view;

    @Before
    public void host() {
        EntityMetadataCache.declare(FORM, "person>hrpi_person", "school:string");
        // This row ties the form to ORIGIN, which is the entity the stored attachments are later
        // looked up under, not the form itself.
        row("hspm_infoclassifycnf", "formkey", FORM, "sourcekey", ORIGIN);
        FormMetadata metadata = new FormMetadata(FORM);
        // Both panels are in the saved metadata and are also added as live controls below; the
        // plugin is expected to register an upload listener on the cert panel.
        metadata.getItems().add(new AttachmentPanelAp(STD));
        metadata.getItems().add(new AttachmentPanelAp("attachmentpanelap_cert"));
        MetadataDao.save(metadata);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(FORM);
        parameter.setStatus(OperationStatus.EDIT);
        DynamicObject data = new DynamicObject(EntityMetadataCache.getDataEntityType(FORM));
        // Id 21 is what the update test expects back as return data and as the owner of the stored
        // attachments.
        data.set("id", 21L);
        view = new FormView(parameter, data);
        view.addControl(new BasedataEdit("person"));
        AttachmentPanel std = new AttachmentPanel(STD);
        // Seeding s1 here lets afterBindData write it into the page cache under the STD key before
        // any upload happens.
        std.getAttachmentData().add(map("uid", "s1", "url", "f/s1", "name", "s1.pdf"));
        view.addControl(std);
        view.addControl(new AttachmentPanel("attachmentpanelap_cert"));
    }

    /**
     * The order mirrors the form lifecycle: listeners exist before data binds, and bind-time
     * caching runs after the view is set. Calling this twice on one plugin would register
     * listeners twice and break the exact listener counts asserted later.
     */
    private <T extends InfoClassifyEditPlugin> T open(T plugin) {
        plugin.setView(view);
        plugin.registerListener(new EventObject(view));
        plugin.beforeBindData(new EventObject(view));
        plugin.afterBindData(new EventObject(view));
        return plugin;
    }

    /**
     * afterDoOperation is only driven here with a successful result, which is the path that stores
     * panels and closes the form.
     */
    private static OperationResult success() {
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        return result;
    }

    /** Job 50: an edited record with new uploads is updated, its panels stored, and the form closes with its id. */
    @Test
    public void updateStoresEveryPanelAndReturnsTheRecord() {
        InfoClassifyEditPlugin plugin = open(new InfoClassifyEditPlugin());
        // In edit status the save button is hidden and the update button shown.
        assertFalse(view.getControl("btnsave").isVisible());
        assertTrue(view.getControl("btnupdate").isVisible());
        assertEquals(1, ((BasedataEdit) view.getControl("person")).getBeforeF7SelectListeners().size());
        assertEquals(1, ((AttachmentPanel) view.getControl("attachmentpanelap_cert")).getUploadListeners().size());
        assertTrue(view.getPageCache().get(STD).contains("s1"));

        // The upload event alone is not what fills the panel control, so the panel's data list is
        // extended separately. The panel then holds s1 and s2, which is where the stored count of
        // 2 comes from.
        plugin.upload(new UploadEvent(view, new Object[] {map("uid", "s2", "url", "f/s2", "name", "s2.pdf")}, STD));
        ((AttachmentPanel) view.getControl(STD)).getAttachmentData().add(map("uid", "s2", "url", "f/s2", "name", "s2.pdf"));
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new FormOperate("update"));
        plugin.beforeDoOperation(before);
        assertFalse(before.isCancel());
        // A successful update stores every panel under ORIGIN and record 21, returns 21 and closes
        // the view.
        plugin.afterDoOperation(new AfterDoOperationEventArgs(new FormOperate("update"), "update", success()));

        assertEquals(2, AttachmentServiceHelper.getAttachments(ORIGIN, 21L, STD).size());
        assertEquals(21L, view.getReturnData());
        assertTrue(view.isClosed());

        // With the hspm app parameter set to true, an F7 selection on person must pass it on to
        // the list as the custom parameter isAllowInfoClassifyEdit.
        SystemParamServiceHelper.setAppParameter("hspm", 100000L, "isallowinfoclassifyedit", true);
        ListShowParameter list = new ListShowParameter();
        plugin.beforeF7Select(new BeforeF7SelectEvent(view, list));
        assertEquals(Boolean.TRUE, list.getCustomParam("isAllowInfoClassifyEdit"));
    }

    /** Job 50 rule: saving an unchanged form is cancelled and closes it. */
    @Test
    public void unchangedSaveIsCancelled() {
        InfoClassifyEditPlugin plugin = open(new InfoClassifyEditPlugin());
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new FormOperate("save"));
        // No upload and no field change, so the save is cancelled and the form is closed instead
        // of saved.
        plugin.beforeDoOperation(before);
        assertTrue(before.isCancel());
        assertTrue(view.isClosed());
    }

    /** Job 50 rule: saving a new record whose only change is an uploaded attachment goes on, on both forms. */
    @Test
    public void saveWithOnlyAnUploadGoesOn() {
        // The status is set before open, so both plugins bind in add-new mode. Both are opened on
        // the same view before the loop runs, and the view stays open after the first pass, so the
        // second plugin's checks still mean something.
        view.setStatus(OperationStatus.ADDNEW);
        for (InfoClassifyEditPlugin plugin : list(open(new InfoClassifyEditPlugin()), open(new InfoClassifyAttachmentEditPlugin()))) {
            plugin.upload(new UploadEvent(view, new Object[] {map("uid", "s2", "url", "f/s2", "name", "s2.pdf")}, STD));
            BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new FormOperate("save"));
            plugin.beforeDoOperation(before);
            assertFalse(before.isCancel());
            assertFalse(view.isClosed());
        }
    }

    /** Job 50: the attachment edit form hands the staged list (sizes as numbers) and removed uids to its hook. */
    @Test
    public void attachmentFormHandsStagedAttachmentsToItsHook() {
        // Captures what the overridden hook receives, so the two lists can be checked after the
        // operation.
        Object[] handed = new Object[2];
        InfoClassifyAttachmentEditPlugin plugin = open(new InfoClassifyAttachmentEditPlugin() {
            @Override
            protected void doOperationWithAttachment(List<Map<String, Object>> attachments, Set<String> removeUidSet,
                    InfoClassifyEntityKeyDTO dto) {
                handed[0] = attachments;
                handed[1] = removeUidSet;
            }
        });
        // The staged cache is keyed by "TampAttCache" plus the page id and holds panel key to
        // attachment list as JSON. Size is given as the string "12" and must reach the hook as the
        // long 12.
        view.getPageCache().put("TampAttCache" + view.getPageId(),
            SerializationUtils.toJsonString(map(STD, list(map("uid", "s3", "size", "12")))));
        // Removing s1 from STD must put its uid in the set handed to the hook.
        plugin.remove(new UploadEvent(view, new Object[] {map("uid", "s1")}, STD));
        plugin.afterDoOperation(new AfterDoOperationEventArgs(new FormOperate("update"), "update", success()));
        assertEquals(12L, ((List<Map<String, Object>>) handed[0]).get(0).get("size"));
        assertTrue(((Set<?>) handed[1]).contains("s1"));
        assertTrue(view.isClosed());

        // This plugin is never opened and keeps the base hook, which is expected to throw
        // KDBizException with the message below.
        InfoClassifyAttachmentEditPlugin undefined = new InfoClassifyAttachmentEditPlugin();
        undefined.setView(view);
        try {
            undefined.afterDoOperation(new AfterDoOperationEventArgs(new FormOperate("save"), "save", success()));
            fail();
        } catch (KDBizException e) {
            assertEquals("无法操作未定义实现类。", e.getMessage());
        }
    }
}
