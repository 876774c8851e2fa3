/*
 * Builds a mobile person-file home form and drives HomeElyMobHelper against it. The form's page
 * cache holds the group config under "cnfjson", with the three groups base, edu and proj.
 * createRelatePageInfoPanelAp lays out one card per group and opens each card's page. showFilePage
 * opens a group's page or dialog, or posts a message. handleCardAddOp reveals add icons over
 * several passes, counting down the "multiTabAddCheckMap" cache. Permissions are granted to user 7
 * inside each test, and the @Before method rebuilds the form and its cache before every test.
 */
package kd.sdk.hr.hspm;

import static kd.sdk.hr.hspm.HspmHost.list;
import static kd.sdk.hr.hspm.HspmHost.map;
import static kd.sdk.hr.hspm.HspmHost.row;
import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.container.ContainerAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.sdk.hr.HostTestBase;
import kd.sdk.hr.hspm.business.helper.HomeElyMobHelper;
import kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.service.employee.IMobileHomePluginService;

/** Jobs 53-55: the mobile person-file home, opening its group forms, revealing add icons. */
public class HomeElyMobHelperTest extends HostTestBase {
    /**
     * Permission item ids that grant passes for a page; the tests tell them apart only by these
     * constant names.
     */
    private static final String VIEW = "47150e89000000ac";
    private static final String ADD = "47156aff000000ac";
    private static final String EDIT = "4715a0df000000ac";
    private FormView home;

    @Before
    public void host() {
        // Only base's mapping form, hrpi_pernontsprop, gets a person-entity conf row; the other
        // groups' mapping forms get none.
        EntityMetadataCache.declare("hrpi_personentityconf", "entity:string", "classify:string");
        row("hrpi_personentityconf", "entity", "hrpi_pernontsprop", "classify", "1");
        EntityMetadataCache.declare("hspm_ermanfilemob", "selectinfogroup>hspm_infogroup");
        EntityMetadataCache.declare("hspm_ermanfile", "name:string", "isprimary:string", "businessstatus:string",
            "person>hrpi_person", "employee>hrpi_employee", "depemp>hrpi_depemp", "cmpemp>hrpi_cmpemp",
            "empentrel>hrpi_empentrel", "empposrel>hrpi_empposrel");
        // This must equal the user id that grant uses, or no permission applies to the current
        // user.
        RequestContext.get().setCurrUserId(7L);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hspm_ermanfilemob");
        home = new FormView(parameter, row("hspm_ermanfilemob"));
        // The helper reads the groups from this cache entry, so getMultivewConfigInfoGroup and
        // showFilePage find groups here rather than in the entries passed in.
        home.getPageCache().put("cnfjson", SerializationUtils.toJsonString(map("mainentry", entries())));
    }

    /** base: single-row group; edu: multi-row education group; proj: multi-row group with two groups. */
    private static List<Map<String, Object>> entries() {
        // The list is rebuilt on each call, so a test can edit its copy without changing the cache
        // or other tests.
        return list(
            map("targetkey", "base", "groupname", "Basic", "pagenumber", "hspm_base_v", "mappingFormid", "hrpi_pernontsprop"),
            map("targetkey", "edu", "groupname", "Education", "pagenumber", "hspm_edu_v", "mappingFormid", "hrpi_pereduexp",
                "dialogpagenumber", "hspm_edu_d", "groups", list(group("E1", "hspm_edu_d1"), group("E2", "hspm_edu_d2"))),
            map("targetkey", "proj", "groupname", "Projects", "pagenumber", "hspm_proj_v", "mappingFormid", "hrpi_perprojexp",
                "dialogpagenumber", "hspm_proj_d", "groups", list(group("P1", "hspm_proj_d1"), group("P2", "hspm_proj_d2"))));
    }

    /**
     * The field's pnumber is the page a group's add opens: selecting P2 leads to hspm_proj_d2.
     */
    private static Map<String, Object> group(String name, String page) {
        return map("gname", name, "fields", list(map("number", "f", "pnumber", page)));
    }

    private static void grant(String page, String item) {
        PermissionServiceHelper.grant(7L, "hssc", page, item);
    }

    /**
     * Throws ClassCastException if the control is not a container.
     */
    private static List<String> keys(ControlAp<?> container) {
        return ((ContainerAp<?>) container).getItems().stream().map(ControlAp::getKey).collect(Collectors.toList());
    }

    /**
     * Walks the path one child index at a time. For example, item(tab, 0, 0, 0, 1) goes from the
     * tab to base's page, its card, the card's header and the header's icon panel, whose keys are
     * [base-vec].
     */
    private static ControlAp<?> item(ControlAp<?> container, int... path) {
        ControlAp<?> current = container;
        for (int index : path) {
            current = ((ContainerAp<?>) current).getItems().get(index);
        }
        return current;
    }

    /** Job 53: one card per permitted group, header icons by permission, bodies opened in place, add icons hidden and polled. */
    @Test
    public void homeLayoutBuildsOneCardPerGroup() {
        // All three groups get view permission, base also gets edit and proj add, with hiding of
        // unpermitted buttons on.
        grant("hspm_base_v", VIEW);
        grant("hspm_edu_v", VIEW);
        grant("hspm_proj_v", VIEW);
        grant("hspm_base_v", EDIT);
        grant("hspm_proj_v", ADD);
        SystemParamServiceHelper.setAppParameter("perm", 0L, "enablenopermbtnhide", true);
        HRPlugInProxyFactory.register("kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.service.employee.IMobileHomePluginService",
            new IMobileHomePluginService() {
                @Override
                public void modifyMobileHomeVector(kd.sdk.hr.hspm.common.ext.file.MobileHomeVectorDTO dto) {
                    dto.setEnable(true);
                    dto.setDefaultVetor("kdfont kdfont-x");
                }
            });

        FlexPanelAp root = HomeElyMobHelper.createRelatePageInfoPanelAp(home, entries());

        assertEquals("relatepageflexpanellistap", root.getKey());
        ControlAp<?> tab = item(root, 0);
        // One tab page per permitted group, in config order, keyed "tabPageKey_" plus the target
        // key.
        assertEquals(list("tabPageKey_base", "tabPageKey_edu", "tabPageKey_proj"), keys(tab));
        assertEquals("infogroupcard_base", item(tab, 0, 0).getKey());
        assertEquals(Boolean.TRUE, item(tab, 0, 0).getProperty("clickable"));
        assertEquals(list("base-vector", "base-lbl", "basenotpass"), keys(item(tab, 0, 0, 0, 0)));
        assertEquals("kdfont kdfont-x", item(tab, 0, 0, 0, 0, 0).getProperty("fontClass"));
        assertEquals(list("base-vec"), keys(item(tab, 0, 0, 0, 1)));
        // edu has no add permission and hiding is on, so its icon panel is empty, while proj shows
        // its add icon.
        assertEquals(list(), keys(item(tab, 1, 0, 0, 1)));
        assertEquals(list("proj-addvec"), keys(item(tab, 2, 0, 0, 1)));
        assertEquals(list("datapanelbase"), keys(item(tab, 0, 0, 1)));
        assertEquals("8px", item(tab, 0, 0, 1, 0).getProperty("paddingBottom"));
        // Both multi-row groups' add icons start hidden and are entered in multiTabAddCheckMap
        // with 3 polls each, for handleCardAddOp to resolve.
        assertFalse(home.getControl("edu-addvec").isVisible());
        assertFalse(home.getControl("proj-addvec").isVisible());
        assertEquals(map("edu", 3, "proj", 3), SerializationUtils.fromJsonString(home.getPageCache().get("multiTabAddCheckMap"), Map.class));
        assertEquals(Boolean.TRUE, SerializationUtils.fromJsonString(home.getPageCache().get("MOBILEHOMEVECTOR_DATA"), Map.class).get("enable"));
        List<FormShowParameter> shown = home.getShownForms();
        // Each permitted group's view page opens in its card body, the panel "datapanel" plus the
        // target key, in view status and marked as opened at init.
        assertEquals(list("hspm_base_v", "hspm_edu_v", "hspm_proj_v"), shown.stream().map(FormShowParameter::getFormId).collect(Collectors.toList()));
        assertEquals("datapanelbase", shown.get(0).getOpenStyle().getTargetKey());
        assertEquals(ShowType.InContainer, shown.get(0).getOpenStyle().getShowType());
        assertEquals("cus_view", shown.get(0).getCustomParam("cus_status"));
        assertEquals("1", shown.get(0).getCustomParam("isfrominitopen"));
    }

    /** Job 53 rules: a blank page or a missing view permission leaves a group out; the old self-service skips the checks. */
    @Test
    public void groupsWithoutPageOrViewPermissionAreLeftOut() {
        grant("hspm_edu_v", VIEW);
        List<Map<String, Object>> entries = entries();
        // A page number of spaces only counts as blank, so proj is left out just as base is for
        // lacking view permission.
        entries.get(2).put("pagenumber", "  ");
        assertEquals(list("tabPageKey_edu"), keys(item(HomeElyMobHelper.createRelatePageInfoPanelAp(home, entries), 0)));
        // Hiding of unpermitted buttons is off: the add icon shows without the add permission.
        assertEquals(list("edu-addvec"), keys(item(HomeElyMobHelper.createRelatePageInfoPanelAp(home, entries), 0, 0, 0, 0, 1)));

        // With this parent form, base appears without view permission, but proj stays out because
        // its page is still blank.
        home.getFormShowParameter().setParentFormId("hss_businessoffice");
        assertEquals(list("tabPageKey_base", "tabPageKey_edu"), keys(item(HomeElyMobHelper.createRelatePageInfoPanelAp(home, entries), 0)));
    }

    /** Job 54: editing a single-row group opens its page with the ids of the person's primary file. */
    @Test
    public void editOpensSingleRowPageWithPrimaryFile() {
        grant("hspm_base_v", EDIT);
        // Both files belong to person 501; only file 91 has isprimary "1", so its ids must be the
        // ones passed.
        row("hspm_ermanfile", "id", 90L, "name", "Old file", "isprimary", "0", "businessstatus", "1", "person", 501L);
        row("hspm_ermanfile", "id", 91L, "name", "Zhang", "isprimary", "1", "businessstatus", "1", "person", 501L,
            "employee", 601L, "depemp", 602L, "cmpemp", 603L, "empentrel", 604L, "empposrel", 605L);
        home.getPageCache().put("personId", "501");
        // The cached "true" is expected to reach the page as custom param ispreview "1".
        home.getPageCache().put("ispreview", "true");

        // The upper-case key still finds group base, so the key match ignores case.
        HomeElyMobHelper.showFilePage(home, "BASE", ShowType.Modal, "");

        FormShowParameter shown = home.getShownForms().get(0);
        assertEquals("hspm_base_v", shown.getFormId());
        assertEquals("Basic", shown.getCaption());
        assertTrue(shown.isHasRight());
        // A modal open has no target container, unlike the in-place opens at layout.
        assertNull(shown.getOpenStyle().getTargetKey());
        assertEquals("cus_edit", shown.getCustomParam("cus_status"));
        assertEquals("1", shown.getCustomParam("ispreview"));
        assertEquals(map("person", 501L, "employee", 601L, "depemp", 602L, "cmpemp", 603L, "empentrel", 604L,
            "empposrel", 605L, "name", "Zhang", "erfileid", 91L), pick(shown.getCustomParams(),
            "person", "employee", "depemp", "cmpemp", "empentrel", "empposrel", "name", "erfileid"));
        assertEquals("hspm_base_v", SerializationUtils.fromJsonString((String) shown.getCustomParam("params"), Map.class).get("pagenumber"));
    }

    /**
     * Keys that are absent map to null, so a missing custom param fails the map comparison instead
     * of being skipped.
     */
    private static Map<String, Object> pick(Map<String, Object> from, String... keys) {
        Map<String, Object> picked = map();
        for (String key : keys) {
            picked.put(key, from.get(key));
        }
        return picked;
    }

    /** Job 54 rules: a multi-group add opens the selected group's dialog with only that group; education always its own dialog. */
    @Test
    public void addOpensDialogOfSelectedGroup() {
        // Add permission is granted on the pages that will open: the selected proj group's page
        // and edu's dialog page.
        grant("hspm_proj_d2", ADD);
        grant("hspm_edu_d", ADD);
        // The selected group's name "p2" differs in case from the config's "P2" and still matches.
        home.getModel().getDataEntity().set("selectinfogroup", row("hspm_infogroup", "name", "p2"));

        HomeElyMobHelper.showFilePage(home, "proj", ShowType.Floating, null);
        // edu has two groups too, yet it opens its own dialogpagenumber, not a group page.
        HomeElyMobHelper.showFilePage(home, "edu", ShowType.Floating, null);

        FormShowParameter proj = home.getShownForms().get(0);
        assertEquals("hspm_proj_d2", proj.getFormId());
        assertEquals("cus_addnew", proj.getCustomParam("cus_status"));
        Map<String, Object> params = SerializationUtils.fromJsonString((String) proj.getCustomParam("params"), Map.class);
        // The params passed to the dialog keep only the selected group.
        assertEquals(list("P2"), ((List<Map<String, Object>>) params.get("groups")).stream().map(g -> g.get("gname")).collect(Collectors.toList()));
        assertEquals("hspm_edu_d", home.getShownForms().get(1).getFormId());
        assertEquals("Education", HomeElyMobHelper.getMultivewConfigInfoGroup(home, "EDU").get("groupname"));
        assertNull(HomeElyMobHelper.getMultivewConfigInfoGroup(home, "nope"));
    }

    /** Job 54 errors: no add permission, view but no edit permission, an unknown group, or no group selected opens nothing and tells the user. */
    @Test
    public void deniedOrUnresolvedOpenShowsError() {
        // Each call fails differently: edu lacks add, base has view but not edit, nope is unknown,
        // and proj has no group selected, so no form id resolves.
        grant("hspm_base_v", VIEW);
        HomeElyMobHelper.showFilePage(home, "edu", ShowType.Floating, "");
        HomeElyMobHelper.showFilePage(home, "base", ShowType.Modal, "");
        HomeElyMobHelper.showFilePage(home, "nope", ShowType.Floating, "");
        HomeElyMobHelper.showFilePage(home, "proj", ShowType.Floating, "");

        assertTrue(home.getShownForms().isEmpty());
        // Messages arrive in call order; the last two name the key and a null form id.
        assertEquals(list(HRBaseUtils.getNoPermMsg(), HRBaseUtils.getNoPermMsg(), "system error! infogroup key:nope, formId:null",
            "system error! infogroup key:proj, formId:null"), home.getMessages());
    }

    /** Job 55: add icons show once a card reports add permission; unanswered cards are polled three times. */
    @Test
    public void addIconsRevealedOverSeveralPasses() {
        // Each card starts with 3 polls; lang has no card cache, so it can only count down.
        home.getPageCache().put("multiTabAddCheckMap", SerializationUtils.toJsonString(map("edu", 3, "proj", 3, "lang", 3)));
        home.getPageCache().put("cardOpCache_edu", SerializationUtils.toJsonString(map("hasAddOperate", true)));

        // Pass 1: edu reported add permission, so its icon shows and edu leaves the map; proj and
        // lang, with no answer yet, drop to 2.
        HomeElyMobHelper.handleCardAddOp(home);
        assertTrue(home.getControl("edu-addvec").isVisible());
        assertEquals(map("proj", 2, "lang", 2), SerializationUtils.fromJsonString(home.getPageCache().get("multiTabAddCheckMap"), Map.class));

        home.getControl("proj-addvec").setVisible(false);
        // proj now answers false, so the next pass removes it without showing the icon; lang drops
        // to 1.
        home.getPageCache().put("cardOpCache_proj", SerializationUtils.toJsonString(map("hasAddOperate", false)));
        HomeElyMobHelper.handleCardAddOp(home);
        assertFalse(home.getControl("proj-addvec").isVisible());
        assertEquals(map("lang", 1), SerializationUtils.fromJsonString(home.getPageCache().get("multiTabAddCheckMap"), Map.class));

        // lang reaches 0, so the map is removed from the cache. Only the two passes that left
        // entries pending registered a 1000 callback.
        HomeElyMobHelper.handleCardAddOp(home);
        assertNull(home.getPageCache().get("multiTabAddCheckMap"));
        assertEquals(list("handleCardAddOp:1000", "handleCardAddOp:1000"), home.getClientCallBacks());
    }
}
