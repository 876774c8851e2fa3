/*
 * Checks the static helpers of ManFileFormMobHelper on a home form and a mobile bill view opened
 * in edit status from it, both rebuilt before each test. The tab helper builds a tab-list config
 * entry (group number PAGE, group name "edu", one group of fields), and the field helper builds
 * one field config with edit, required and audit flags and embed number sub1. Most assertions read
 * a control's cstyles through css, which Base64-decodes it, parses the JSON, checks its type is
 * "0" and returns the CSS content. Other tests cover field enabling, the tab-list lookups,
 * face-image labels, attachment keys, parameter handover between views, floating bill pages and
 * tab-page visibility.
 */
package kd.sdk.hr.hspm;

import static kd.sdk.hr.hspm.HspmHost.*;
import static org.junit.Assert.*;

import java.nio.charset.Charset;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.FormRoot;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.embedform.EmbedForm;
import kd.bos.form.field.FieldEdit;
import kd.bos.list.MobileListShowParameter;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.mvc.bill.MobileBillView;
import kd.bos.mvc.form.FormView;
import kd.sdk.hr.HostTestBase;
import kd.sdk.hr.hspm.common.reform.ManFileFormMobHelper;

/** Job 56: the mobile form helper of the person file. */
public class ManFileFormMobHelperTest extends HostTestBase {
    private FormView home;
    private MobileBillView view;

    @Before
    public void host() {
        // This must run before home() and editPage, which build on what it sets up.
        setUp();
        home = home();
        // The bill view is opened from home, so helpers that read the parent, such as
        // setMulViewParam copying cnfjson, find the home page.
        view = editPage(home, record(5000000011L, "U", "Math", "BA"), OperationStatus.EDIT);
    }

    private static Map<String, Object> tab(Map<?, ?>... fields) {
        return map("groupnumber", PAGE, "groupname", "edu", "groups", list(map("fields", list(fields))));
    }

    private static Map<String, Object> field(String number, String type, boolean edit, boolean required, boolean audit) {
        // Every field shares embed number sub1, which is why the sub-page lookup returns all
        // fields of the tab.
        return map("number", number, "type", type, "isedit", edit, "isrequired", required, "isaudit", audit, "embednumber", "sub1");
    }

    /** The CSS carried by a control's cstyles (Base64 of the style JSON). */
    private String css(String key) {
        // cstyles is Base64 text; it is decoded with the platform default charset, then parsed as
        // JSON.
        byte[] bytes = Base64.getDecoder().decode((String) view.getControlMetadata().get(key).get("cstyles"));
        Map<?, ?> style = JSON.parseObject(new String(bytes, Charset.defaultCharset()), Map.class);
        assertEquals("0", style.get("type"));
        return (String) style.get("content");
    }

    /** Job 56: each configured field gets its enable state, must-input flag and, when audited, the audit label. */
    @Test
    public void fieldRulesApplyToTheForm() {
        view.addControl(new FieldEdit("school"));
        view.addControl(new FieldEdit("degree"));
        view.addControl(new FieldEdit("photo"));
        // The outcomes are: school (editable, required, audited) gets the audit label and
        // must-input. Degree (not editable) is disabled. Photo, of type "12", gets no control
        // metadata even though it is audited. The STD panel, of type "18", gets the audit label.
        ManFileFormMobHelper.addAuditLabelAndEditAndMustInputForField(view, tab(field("school", "2", true, true, true),
            field("degree", "2", false, false, false), field("photo", "12", true, false, true), field(STD, "18", true, true, true)));

        assertTrue(css("school").contains("content: '【审】'") && css("school").contains("width: auto") && css("school").contains("height: 16px"));
        assertTrue(((FieldEdit) view.getControl("school")).isMustInput());
        assertFalse(view.getControl("degree").isEnable());
        assertFalse(view.getControlMetadata().containsKey("photo"));
        assertTrue(css(STD).contains("【审】"));
    }

    /** Job 56 rules: the PC file form gets the PC label sizes; the reject label shows only on the PC file form itself. */
    @Test
    public void auditLabelSizesFollowTheHomePage() {
        // The first call runs before home has HOME as its parent form and the other two after it,
        // and the flags also differ, so each key's sizes are checked on its own.
        ManFileFormMobHelper.setCustomStyle(view, "a", true);
        home.getFormShowParameter().setParentFormId(HOME);
        ManFileFormMobHelper.setCustomStyle(view, "b", false);
        ManFileFormMobHelper.setCustomStyleReject(view, "c", true);

        assertTrue(css("a").contains("width: 47px") && css("a").contains("height: 16px") && css("a").contains("margin-left: 4px"));
        assertTrue(css("b").contains("width: 30px") && css("b").contains("height: 20px") && css("b").contains("margin-left: 2px"));
        assertTrue(css("c").contains("content: '【驳回】'") && css("c").contains("width: 50px"));
    }

    /** Job 56 rules: the tab-list walkers. */
    @Test
    public void tabListWalkers() {
        Map<String, Object> tab = tab(field("school", "2", true, true, true), field("major", "2", true, false, false));
        assertTrue(ManFileFormMobHelper.existAuditField(tab));
        // Only school is flagged for audit, so it is the only key listed.
        assertEquals(list("school"), ManFileFormMobHelper.getAllAuditFieldKeyList(tab));
        assertFalse(ManFileFormMobHelper.hasAuditField(tab));
        assertTrue(ManFileFormMobHelper.hasAuditField(tab(field("major", "2", true, false, false))));
        // Both fields carry embed number sub1, so both come back in tab order.
        assertEquals(list("school", "major"), ManFileFormMobHelper.getSubPageFieldKeyByTabList(tab, "sub1"));
        assertEquals(Boolean.FALSE, ManFileFormMobHelper.getFieldFromTabList(tab, "major").get("isrequired"));
        // An unknown key yields an empty map rather than null.
        assertTrue(ManFileFormMobHelper.getFieldFromTabList(tab, "none").isEmpty());
        // The first entry has no group name and a different group number. A lookup of an unknown
        // group number gives "" rather than null.
        List<Map<String, Object>> entries = list(map("groupnumber", "x"), tab);
        assertEquals("edu", ManFileFormMobHelper.getGroupNameByMulView(entries, PAGE));
        assertEquals("", ManFileFormMobHelper.getGroupNameByMulView(entries, "other"));
    }

    /** Job 56: face collection shows the required and check labels of each image by its config. */
    @Test
    public void faceImagesFollowTheirConfig() {
        ManFileFormMobHelper.addAuditLabelAndEditAndMustInputForPercre(view, tab(field("faceimage", "12", false, true, false),
            field("reverseimage", "12", true, false, true)));
        // faceimage is not editable, required and not audited, so it is disabled, its required
        // label is shown and its check label hidden. reverseimage has the opposite flags and shows
        // the opposite labels.
        assertFalse(view.getControl("faceimage").isEnable());
        assertTrue(view.getControl("faceimagerequiredlabel").isVisible());
        assertFalse(view.getControl("faceimagechecklabel").isVisible());
        assertTrue(view.getControl("reverseimage").isEnable());
        assertFalse(view.getControl("reverseimagerequirelabel").isVisible());
        assertTrue(view.getControl("reverseimagechecklabel").isVisible());
    }

    /** Job 56: attachment panels of the form's metadata; the tab list handed to a form through its params. */
    @Test
    public void attachmentKeysAndTabListHandOver() {
        FormMetadata meta = new FormMetadata(PAGE);
        ControlAp<Object> text = new ControlAp<>();
        text.setKey("school");
        meta.getItems().add(new AttachmentPanelAp("att1"));
        meta.getItems().add(text);
        meta.getItems().add(new AttachmentPanelAp("att2"));
        MetadataDao.save(meta);
        // Only AttachmentPanelAp items are returned, in metadata order; the plain control between
        // them is skipped.
        assertEquals(list("att1", "att2"), ManFileFormMobHelper.getAttachmentKeyList(view));

        home.getPageCache().put("cnfjson", "{\"mainentry\":[]}");
        // The home page's cnfjson is copied into the bill view's page cache unchanged.
        ManFileFormMobHelper.setMulViewParam(view);
        assertEquals("{\"mainentry\":[]}", view.getPageCache().get("cnfjson"));
        assertEquals("T1", ManFileFormMobHelper.getTabListFromView(view).get("targetkey"));
        assertFalse(ManFileFormMobHelper.isHomeShow(view));
    }

    /**
     * Setting the parent page id links each child view to its parent, which the certificate
     * helpers use to reach the card and home views. Every child is bound to record 5000000012.
     */
    private FormView child(FormView parent, FormShowParameter parameter, String formId) {
        parameter.setFormId(formId);
        parameter.setParentPageId(parent.getPageId());
        return new FormView(parameter, record(5000000012L, "V", "Art", "MA"));
    }

    /** Job 56: edit and add open a floating bill; adding a certificate passes the types that already have attachments. */
    @Test
    public void floatingBillsAndCertificateFlags() {
        FormShowParameter homeParameter = new FormShowParameter();
        homeParameter.setFormId("hspm_ermanfilemob");
        // The chain runs from the mobile home (hspm_ermanfilemob) to the card on PAGE, which
        // carries the person, then to the certificate list, whose bill form is
        // hspm_pereduexpcert_fmob, and then to the certificate bill.
        FormView mobHome = new FormView(homeParameter, null);
        FormView card = child(mobHome, new FormShowParameter(), PAGE);
        card.getFormShowParameter().setCustomParam("person", PERSON);
        MobileListShowParameter listParameter = new MobileListShowParameter();
        listParameter.setBillFormId("hspm_pereduexpcert_fmob");
        FormView list = child(card, listParameter, "hspm_certlist");
        FormView cert = child(list, new FormShowParameter(), "hspm_pereduexpcert_fmob");

        // Trace: after init on the card, put "11" with "2" from the list and "12" with "3" from
        // the certificate, removing "12" with "2" from the list leaves only "11". That is the list
        // the add-new bill receives.
        ManFileFormMobHelper.initAdvconapCert(card);
        ManFileFormMobHelper.putAdvconapCert(list, "11", "2");
        ManFileFormMobHelper.putAdvconapCert(cert, "12", "3");
        ManFileFormMobHelper.removeAdvconapCert(list, "12", "2");
        ManFileFormMobHelper.showEditPage(card);
        ManFileFormMobHelper.showAddNewPage(list);

        // The edit page opened from the card is a floating mobile bill on PAGE, in edit status,
        // with the card's pk 5000000012, cus_status cus_edit and the card's person passed on.
        MobileBillShowParameter edit = (MobileBillShowParameter) card.getShownForms().get(0);
        assertEquals(ShowType.Floating, edit.getOpenStyle().getShowType());
        assertEquals(PAGE, edit.getFormId());
        assertEquals(5000000012L, edit.getPkId());
        assertEquals(OperationStatus.EDIT, edit.getStatus());
        assertEquals("cus_edit", edit.getCustomParam("cus_status"));
        assertEquals(PERSON, (long) edit.getCustomParam("person"));
        MobileBillShowParameter add = (MobileBillShowParameter) list.getShownForms().get(0);
        assertEquals("hspm_pereduexpcert_fmob", add.getFormId());
        assertEquals(OperationStatus.ADDNEW, add.getStatus());
        assertEquals(list("11"), SerializationUtils.fromJsonString((String) add.getCustomParam("hasReformAttachEducerttype"), List.class));
        // The mobile home itself holds nothing for key "1", so the set is empty, not null.
        Set<String> own = ManFileFormMobHelper.hasAttachmentEducerttypeIdSet(mobHome, "1");
        assertTrue(own.isEmpty());
    }

    /** Job 56: home tab pages whose embedded form is not configured are hidden; a bill form finds its tab page. */
    @Test
    public void tabPagesByEmbeddedForm() {
        Tab tab = new Tab();
        tab.getItems().add(page("tp1", "hspm_a"));
        tab.getItems().add(page("tp2", "hspm_b"));
        ((FormRoot) home.getRootControl()).getItems().add(tab);

        // Only hspm_a is in the tab list, so tp1 stays visible and tp2, which embeds hspm_b, is
        // hidden.
        ManFileFormMobHelper.setTabPageVisibleByMulView(home, list(map("groupnumber", "hspm_a")));
        assertTrue(home.getControl("tp1").isVisible());
        assertFalse(home.getControl("tp2").isVisible());
        // hspm_b_fmob resolves to the page embedding hspm_b; hspm_c has no page and gives "".
        assertEquals("tp2", ManFileFormMobHelper.getTabPageKeyByBillFormId(home, "hspm_b_fmob"));
        assertEquals("", ManFileFormMobHelper.getTabPageKeyByBillFormId(home, "hspm_c"));
    }

    /**
     * Builds a tab page whose only item is an embedded form of refForm, keyed key plus "_embed".
     */
    private static TabPage page(String key, String refForm) {
        TabPage page = new TabPage();
        page.setKey(key);
        page.getItems().add(new EmbedForm(key + "_embed", refForm));
        return page;
    }
}
