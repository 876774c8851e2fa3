/*
 * Tests two plug-ins. ManagePCCardDrawEdit queries a person's current rows of an info-group entity
 * and draws each row as a card of labels with edit and delete links. ManagePCDialogFormDrawEdit is
 * the drawer form that loads, saves or adds one such row with its attachments. host() registers
 * hrpi_x in hrpi_personentityconf with classify 2 and declares the drawer entity, and PARAMS names
 * hrpi_x as the mapped form and hspm_x_draw as the drawer. An IFileCardPluginService extension
 * registered through HRPlugInProxyFactory logs its calls in hooks and keeps the DTO in seen, so
 * tests can check hook order and query settings.
 */
package kd.sdk.hr.hspm;

import static kd.sdk.hr.hspm.HspmHost.list;
import static kd.sdk.hr.hspm.HspmHost.map;
import static kd.sdk.hr.hspm.HspmHost.row;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.sdk.hr.HostTestBase;
import kd.sdk.hr.hspm.common.ext.file.CardBindDataDTO;
import kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.service.card.IFileCardPluginService;
import kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.template.ManagePCCardDrawEdit;
import kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.template.ManagePCDialogFormDrawEdit;

/** Jobs 57-58: the PC info-group card and the PC drawer form of the person file. */
public class ErmanFileDrawEditTest extends HostTestBase {
    /**
     * Key of the drawer's attachment panel.
     */
    private static final String STD = "attachmentpanelap_std";
    /**
     * Layout with one group of fields a, b and zz; zz has no name and is not declared on hrpi_x.
     */
    private static final String PARAMS = "{\"mappingFormid\":\"hrpi_x\",\"dialogpagenumber\":\"hspm_x_draw\",\"groups\":[{\"fields\":"
        + "[{\"number\":\"a\",\"name\":\"A\"},{\"number\":\"b\",\"name\":\"B\"},{\"number\":\"zz\"}]}]}";
    /**
     * DTO last passed to prefixHandleModify; it stays null when no query was prepared.
     */
    private CardBindDataDTO seen;
    /**
     * One letter per hook call, in call order.
     */
    private final StringBuilder hooks = new StringBuilder();

    @Before
    public void host() {
        EntityMetadataCache.declare("hrpi_personentityconf", "entity:string", "classify:string");
        row("hrpi_personentityconf", "entity", "hrpi_x", "classify", "2");
        EntityMetadataCache.declare("hrpi_x", "person>hrpi_person", "boid:long", "a:string", "b:string", "c:string",
            "iscurrentversion:boolean", "createtime:date");
        EntityMetadataCache.declare("hspm_x_draw", "a:string", "b:string");
    }

    /**
     * Stores a row whose id equals its boid and whose a, b and c values end in the id, for example
     * a2, b2 and c2 for id 2.
     */
    private static DynamicObject record(long id, long person, boolean current, long time) {
        return row("hrpi_x", "id", id, "boid", id, "person", person, "a", "a" + id, "b", "b" + id, "c", "c" + id,
            "iscurrentversion", current, "createtime", new Date(time));
    }

    private FormView card(String params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hspm_x_card");
        parameter.setCustomParam("params", params);
        parameter.setCustomParam("person", 501L);
        FormView view = new FormView(parameter, null);
        // The plug-in draws its cards into this dyfield container; only beforeBindData is fired on
        // it.
        Container panel = new Container();
        panel.setKey("dyfield");
        view.addControl(panel);
        ManagePCCardDrawEdit plugin = new ManagePCCardDrawEdit();
        plugin.setView(view);
        plugin.beforeBindData(new EventObject(view));
        return view;
    }

    /** The drawn cards, each as its labels "key:text". */
    private static List<String> cards(FormView view) {
        // Reads each card container's labels, joined by spaces.
        return ((Container) view.getControl("dyfield")).getItems().stream().map(card -> ((Container) card).getItems().stream()
            .map(label -> label.getKey() + ":" + ((Label) label).getText()).collect(Collectors.joining(" "))).collect(Collectors.toList());
    }

    /** A click on the control with that key, as the host fires it on the plug-in of the view. */
    private static void click(AbstractFormPlugin plugin, FormView view, String key) {
        Control control = new Control();
        control.setKey(key);
        plugin.setView(view);
        plugin.click(new EventObject(control));
    }

    /**
     * The extension appends c to the content fields, logs each hook, and refuses any label whose
     * key starts with b_.
     */
    private void extension() {
        HRPlugInProxyFactory.register("kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.service.card.IFileCardPluginService",
            new IFileCardPluginService() {
                @Override
                public void prefixHandleModify(CardBindDataDTO dto) {
                    seen = dto;
                    dto.getCardViewCompareVo().setContentFields(dto.getCardViewCompareVo().getContentFields() + ",c");
                    hooks.append("p");
                }

                @Override
                public void batchQueryDataList(CardBindDataDTO dto) {
                    // Q if the rows are already in the time map, q if not.
                    hooks.append(dto.getTimeMap().containsKey("datas") ? "Q" : "q");
                }

                @Override
                public void modifyDiffMap(CardBindDataDTO dto) {
                    hooks.append("d");
                }

                @Override
                public boolean createLabelModify(CardBindDataDTO dto) {
                    hooks.append("c");
                    return !dto.getLabelAp().getKey().startsWith("b_");
                }

                @Override
                public boolean changeLabelValueModify(CardBindDataDTO dto) {
                    // v when the label has no name, V otherwise.
                    hooks.append(dto.getLabelAp().getName() == null ? "v" : "V");
                    return true;
                }

                @Override
                public void changeLabelStyleModify(CardBindDataDTO dto) {
                    // S when the label has no fore colour, s when it has one.
                    hooks.append(dto.getLabelAp().getProperty("foreColor") == null ? "S" : "s");
                }
            });
    }

    /**
     * Job 57: the card queries the person's current rows, newest first, with the fields of the layout an extension changed,
     * and draws each as a card with its links; the extension's hooks run at their points, and it leaves the labels of b out.
     */
    @Test
    public void cardQueriesAndDrawsCurrentRowsOfThePerson() {
        record(1L, 501L, true, 1000L);
        record(2L, 501L, true, 3000L);
        record(3L, 501L, false, 5000L);
        record(4L, 502L, true, 4000L);
        extension();

        FormView view = card(PARAMS);

        // The head field is the first layout field, a; the content fields are the layout's fields
        // plus the extension's c.
        assertEquals("a", seen.getCardViewCompareVo().getHeadFields());
        assertEquals("a,b,zz,c", seen.getCardViewCompareVo().getContentFields());
        assertEquals("hrpi_x", seen.getQueryDbVo().getEntityNumber());
        assertEquals("createtime desc", seen.getQueryDbVo().getOrderBy());
        // The filters keep person 501's current rows: row 3 is not current and row 4 belongs to
        // 502, and createtime desc puts row 2 (3000) before row 1 (1000).
        assertEquals("[person = 501, iscurrentversion = 1]", Arrays.toString(seen.getQueryDbVo().getFilters()));
        // The selected fields are id plus a, b and c; zz is not selected.
        assertEquals(list("id", "a", "b", "c"), seen.getQueryDbVo().getFields());
        Map<String, Object> timeMap = seen.getTimeMap();
        DynamicObject[] rows = (DynamicObject[]) timeMap.get("datas");
        assertEquals(list(2L, 1L), Arrays.stream(rows).map(r -> r.getLong("id")).collect(Collectors.toList()));
        assertEquals("c2", rows[0].getString("c"));
        // The time map holds the card settings, the link prefixes shamedit_ and shamdel_, the
        // dyfield key and the queried rows.
        assertEquals(map("card", "1", "cardwidth", "340px", "margincontent", "96%", "attach", true, "dyfield", "dyfield",
            "resetap", true, "viewshowdialog", "1", "showadd", false, "addkey", null, "addpage", null,
            "editprefix", "shamedit_", "delprefix", "shamdel_", "datas", rows), timeMap);
        // Each card has a head label from a, then name and value labels suffixed by the row id,
        // then the edit and delete links; b's labels are refused by the extension, and c's name
        // label shows its number.
        assertEquals(list("head_2:a2 a_name_2:A a_2:a2 c_name_2:c c_2:c2 shamedit_2:编辑 shamdel_2:删除",
            "head_1:a1 a_name_1:A a_1:a1 c_name_1:c c_1:c1 shamedit_1:编辑 shamdel_1:删除"), cards(view));
        // Traced: p, then q (rows not yet in the map), then d; then for each of the two cards, cvs
        // for head, a's name and a's value, c alone for b's two refused labels, and cvs for c's
        // two labels and the two links; every drawn label reaches the value hook without a name
        // and the style hook with a fore colour.
        String labels = "cvscvscvscccvscvscvscvs";
        assertEquals("pqd" + labels + labels, hooks.toString());
    }

    /** Job 57: an edit link opens the drawer on its record, whose save draws the card again; a delete link deletes its record. */
    @Test
    public void cardLinksEditAndDeleteTheirRecords() {
        record(1L, 501L, true, 1000L);
        record(2L, 501L, true, 3000L);
        FormView view = card(PARAMS);

        // The edit link shamedit_2 opens hspm_x_draw as a modal form for record 2.
        click(new ManagePCCardDrawEdit(), view, "shamedit_2");
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("hspm_x_draw", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        // The drawer is built from the shown parameters, so it loads the record they name.
        FormView drawer = new FormView(shown, new DynamicObject(EntityMetadataCache.getDataEntityType("hspm_x_draw")));
        ManagePCDialogFormDrawEdit plugin = open(drawer);
        assertEquals("a2", drawer.getModel().getValue("a"));
        drawer.getModel().setValue("a", "new");
        // Saving the drawer redraws the card with the new a; without the extension, b's labels are
        // shown and c is not drawn.
        click(plugin, drawer, "btnsave");
        assertEquals(list("head_2:new a_name_2:A a_2:new b_name_2:B b_2:b2 shamedit_2:编辑 shamdel_2:删除",
            "head_1:a1 a_name_1:A a_1:a1 b_name_1:B b_1:b1 shamedit_1:编辑 shamdel_1:删除"), cards(view));

        // The delete link removes row 2, and only row 1 is redrawn.
        click(new ManagePCCardDrawEdit(), view, "shamdel_2");
        assertNull(ORM.loadRow("hrpi_x", 2L));
        assertEquals(list("head_1:a1 a_name_1:A a_1:a1 b_name_1:B b_1:b1 shamedit_1:编辑 shamdel_1:删除"), cards(view));
    }

    /** Job 57 rules: without params, or for an entity without a person filter, nothing is queried. */
    @Test
    public void cardWithoutParamsOrPersonFilterQueriesNothing() {
        extension();
        // Neither null params nor a mapped form other than hrpi_x reaches prefixHandleModify, so
        // seen stays null.
        card(null);
        card(PARAMS.replace("hrpi_x", "hrpi_other"));
        assertNull(seen);
    }

    /**
     * Drawer page for person 501 with PARAMS, the given status and pkid, and the STD attachment
     * panel.
     */
    private FormView drawer(OperationStatus status, Object pkId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hspm_x_draw");
        parameter.setStatus(status);
        parameter.setCustomParam("params", PARAMS);
        parameter.setCustomParam("pkid", pkId);
        parameter.setCustomParam("person", 501L);
        FormView view = new FormView(parameter, new DynamicObject(EntityMetadataCache.getDataEntityType("hspm_x_draw")));
        view.addControl(new AttachmentPanel(STD));
        return view;
    }

    /**
     * Attaches the plug-in, registers its listeners and binds data, in the order that opening the
     * form takes.
     */
    private static ManagePCDialogFormDrawEdit open(FormView view) {
        ManagePCDialogFormDrawEdit plugin = new ManagePCDialogFormDrawEdit();
        plugin.setView(view);
        plugin.registerListener(new EventObject(view));
        plugin.beforeBindData(new EventObject(view));
        return plugin;
    }

    /** Job 58: the drawer loads a record and its attachments, stages an upload and a removal, and saves both. */
    @Test
    public void drawerEditsRecordAndAttachments() {
        record(21L, 501L, true, 1000L);
        AttachmentServiceHelper.upload("hrpi_x", 21L, STD, list(map("uid", "u1", "name", "a.pdf", "url", "/att/a.pdf")));
        FormView view = drawer(OperationStatus.EDIT, 21L);
        ManagePCDialogFormDrawEdit plugin = open(view);

        // Opening registers the plug-in on the panel and on btnsave, loads a21 and the one stored
        // attachment, and leaves the model clean.
        assertTrue(((AttachmentPanel) view.getControl(STD)).getUploadListeners().contains(plugin));
        assertTrue(plugin.getClickListenerKeys().contains("btnsave"));
        assertEquals("a21", view.getModel().getValue("a"));
        assertEquals(1, ((List<?>) view.getFieldProperties().get(STD).get("v")).size());
        assertFalse(view.getModel().getDataChanged());

        String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl("b.pdf", null, 60);
        plugin.upload(new UploadEvent(view, new Object[] {map("uid", "u2", "name", "b.pdf", "url", url)}, STD));
        plugin.remove(new UploadEvent(view, new Object[] {map("uid", "u1")}, STD));
        // The removal is staged in the page cache as a JSON list of uids.
        assertEquals(list("u1"), SerializationUtils.fromJsonString(view.getPageCache().get("removeUid"), List.class));
        view.getModel().setValue("a", "new");
        click(plugin, view, "btnsave");

        // The save writes a and keeps c, which the drawer entity lacks; it stores u2 off its temp
        // URL, drops u1, posts the saved message, returns record id 21 and closes.
        DynamicObject stored = ORM.loadRow("hrpi_x", 21L);
        assertEquals("new", stored.getString("a"));
        assertEquals("c21", stored.getString("c"));
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("hrpi_x", 21L, STD);
        assertEquals(list("u2"), attachments.stream().map(a -> a.get("uid")).collect(Collectors.toList()));
        assertFalse(attachments.get(0).get("url").toString().contains("tempfile"));
        assertEquals(list("保存成功。"), view.getMessages());
        assertEquals(21L, view.getReturnData());
        assertTrue(view.isClosed());
    }

    /** Job 58 rules: adding stores a new current record of the person and hands back its boid; a viewed record is not saved. */
    @Test
    public void drawerAddsNewRecordAndViewSavesNothing() {
        FormView view = drawer(OperationStatus.ADDNEW, null);
        ManagePCDialogFormDrawEdit plugin = open(view);
        view.getModel().setValue("a", "fresh");
        click(plugin, view, "btnsave");

        // The added row is current, belongs to person 501 and has a boid equal to its id, and that
        // id is the return data.
        DynamicObject added = ORM.rows("hrpi_x").get(0);
        assertEquals("fresh", added.getString("a"));
        assertEquals(501L, added.getLong("person.id"));
        assertEquals(added.getLong("id"), added.getLong("boid"));
        assertTrue(added.getBoolean("iscurrentversion"));
        assertEquals(added.getLong("id"), view.getReturnData());

        // Saving in VIEW status writes nothing, posts no message and leaves the page open.
        FormView viewed = drawer(OperationStatus.VIEW, added.getLong("id"));
        click(open(viewed), viewed, "btnsave");
        assertEquals("fresh", viewed.getModel().getValue("a"));
        assertTrue(viewed.getMessages().isEmpty());
        assertFalse(viewed.isClosed());
    }
}
