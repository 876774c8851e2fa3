/*
 * Tests FileBusUtils against a fake hspm file-view config service that answers only for config 5.
 * detailPage builds a home page whose fileview points at a chosen config, then a child
 * hspm_contactdv page that names the home page as its parent. The test expects dealFileView to
 * apply the config's required, editable and visible settings to the child page's controls, and
 * getConfigFields to count the configured fields. Another test checks which form
 * buildFormShowParameter opens for the file focused in a list.
 */
package kd.sdk.hr.hpfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.field.FieldEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.sdk.hr.HostTestBase;
import kd.sdk.hr.hpfs.common.util.FileBusUtils;

public class FileBusUtilsTest extends HostTestBase {

    /**
     * Builds one configured field with its key, required flag and edit flag.
     */
    private static Map<String, Object> field(String number, boolean required, boolean edit) {
        Map<String, Object> field = new HashMap<>();
        field.put("number", number);
        field.put("isrequired", required);
        field.put("isedit", edit);
        return field;
    }

    /** The hspm app's file-view config service, answering for config 5 only. */
    private void fileViewConfig() {
        DispatchServiceHelper.register("hspm", "IFileViewConfigService", "getFileViewById", args -> {
            Map<?, ?> param = (Map<?, ?>) args[0];
            Map<String, Object> reply = new HashMap<>();
            // Long.equals is true only for a Long, so configId must arrive as the Long 5; 6, or an
            // Integer 5, gives success false.
            reply.put("success", Long.valueOf(5L).equals(param.get("configId")));
            Map<String, Object> group = new HashMap<>();
            group.put("fields", new ArrayList<>(Arrays.asList(field("phone", true, false), field("email", false, true))));
            Map<String, Object> entry = new LinkedHashMap<>();
            // groupnumber matches the detail page's form id and pagenumber its entity, which is
            // how the page is matched to this config entry.
            entry.put("groupnumber", "hspm_contactdv");
            entry.put("pagenumber", "hrpi_percontact");
            Map<String, Object> secondGroup = new HashMap<>();
            secondGroup.put("fields", new ArrayList<>(Arrays.asList(field("mobile", true, true))));
            // Two groups hold three fields in all, phone, email and mobile, the count expected
            // from getConfigFields below.
            entry.put("groups", Arrays.asList(group, secondGroup));
            Map<String, Object> data = new HashMap<>();
            data.put("mainentry", new ArrayList<>(Arrays.asList(entry)));
            reply.put("data", data);
            return reply;
        });
    }

    private FormView detailPage(long fileViewId) {
        EntityMetadataCache.declare("hspm_home", "fileview>hspm_fileview");
        DynamicObject home = new DynamicObject(EntityMetadataCache.getDataEntityType("hspm_home"));
        home.set("fileview", new DynamicObject(EntityMetadataCache.getDataEntityType("hspm_fileview"), fileViewId));
        FormShowParameter homeParam = new FormShowParameter();
        // The home view gives the detail page a parent page id; the config id is expected to be
        // read from the home's fileview.
        new FormView(homeParam, home);
        // fax is declared on the entity but appears in no group, so it is expected to be hidden.
        EntityMetadataCache.declare("hrpi_percontact", "phone", "email", "mobile", "fax");
        FormShowParameter param = new FormShowParameter();
        param.setFormId("hspm_contactdv");
        param.setParentPageId(homeParam.getPageId());
        return new FormView(param, new DynamicObject(EntityMetadataCache.getDataEntityType("hrpi_percontact")));
    }

    @Test
    public void detailPageFieldsFitTheFileViewConfig() {
        fileViewConfig();
        FormView view = detailPage(5L);
        FileBusUtils.dealFileView(view);
        FieldEdit phone = view.getControl("phone");
        assertTrue(phone.isMustInput());
        // phone is required and not editable, so it must be mandatory and disabled; email is
        // editable, so it stays enabled.
        assertFalse(phone.isEnable());
        assertTrue(view.<FieldEdit>getControl("email").isEnable());
        assertFalse(view.getControl("fax").isVisible());
        // A field of the second group is shown with its settings too.
        assertTrue(view.getControl("mobile").isVisible());
        assertTrue(view.<FieldEdit>getControl("mobile").isMustInput());
        assertEquals(3, FileBusUtils.getConfigFields(view).size());
    }

    @Test
    public void unknownFileViewGivesNoFields() {
        fileViewConfig();
        assertTrue(FileBusUtils.getConfigFields(detailPage(6L)).isEmpty());
        // Config 6 gets no successful reply and yields ""; config 5 with an unknown page number
        // yields null.
        assertEquals("", FileBusUtils.getEntityByPageNumber(6L, "hspm_contactdv", "0"));
        assertNull(FileBusUtils.getEntityByPageNumber(5L, "other", "0"));
    }

    /**
     * Builds a list view for the given bill form with the given pk as the focused row.
     */
    private ListView fileList(String billFormId, long focusRow) {
        ListShowParameter param = new ListShowParameter();
        param.setBillFormId(billFormId);
        ListView list = new ListView(param);
        list.setFocusRowPkId(focusRow);
        return list;
    }

    @Test
    public void detailPageIsOpenedForTheFocusedFile() {
        EntityMetadataCache.declare("hspm_ermanfile", "filetype>hbss_filetype", "person>hrpi_person", "employee>hrpi_employee");
        DynamicObject fileType = ORM.save(new DynamicObject(EntityMetadataCache.getDataEntityType("hbss_filetype")));
        fileType.set("name", "Staff");
        ORM.save(fileType);
        DynamicObject person = new DynamicObject(EntityMetadataCache.getDataEntityType("hrpi_person"));
        person.set("name", "Li");
        ORM.save(person);
        DynamicObject file = new DynamicObject(EntityMetadataCache.getDataEntityType("hspm_ermanfile"));
        file.set("filetype", fileType.getPkValue());
        file.set("person", person);
        file.set("employee", 77L);
        ORM.save(file);

        // The caption joins the file type name and the person name with "-", e.g. "Staff-Li";
        // employee and erfileid come from the focused file.
        FormShowParameter shown = FileBusUtils.buildFormShowParameter(fileList("hspm_erfilelistreform", (Long) file.getPkValue()), null);
        assertEquals("hspm_ermanfilereform", shown.getFormId());
        assertEquals("Staff-Li", shown.getCaption());
        assertEquals(77L, (long) shown.getCustomParam("employee"));
        assertEquals(file.getPkValue(), shown.getCustomParam("erfileid"));
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());

        // For hom_list no form is opened until hom_listdv, the list's form id followed by "dv", is
        // registered as a form.
        assertNull(FileBusUtils.buildFormShowParameter(fileList("hom_list", 1L), null));
        MetadataDao.register("hom_listdv", MetaCategory.Form);
        assertEquals("hom_listdv", FileBusUtils.buildFormShowParameter(fileList("hom_list", 1L), null).getFormId());
    }
}
