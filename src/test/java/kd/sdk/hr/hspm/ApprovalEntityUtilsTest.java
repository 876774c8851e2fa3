/*
 * Checks ApprovalEntityUtils against the HspmHost host. It covers building the home page's change
 * cache from a bill or from a saved cache row, copying pending values into list rows, reading the
 * reject state of each field, and deleting pending rows after a bill's entries are removed. host()
 * runs setUp() and then builds the home page before each test. The home page cache and the ORM
 * rows are the shared state the utility reads and writes.
 */
package kd.sdk.hr.hspm;

import static kd.sdk.hr.hspm.HspmHost.*;
import static org.junit.Assert.*;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;
import kd.sdk.hr.HostTestBase;
import kd.sdk.hr.hspm.common.utils.ApprovalEntityUtils;

public class ApprovalEntityUtilsTest extends HostTestBase {
    /**
     * Home page whose page cache holds the change list; the list and edit pages in these tests are
     * opened under it, by parent page id or through editPage.
     */
    private FormView home;

    @Before
    public void host() {
        setUp();
        home = home();
    }

    /** Job 52: the home page's change cache is filled from a rejected bill, row by row. */
    @Test
    public void initCacheFromARejectedBill() {
        // Status G, then four values per bill row (field, record id, a flag, a reason): the school
        // and headsculpture rows are flagged with reasons, and the major row is not.
        DynamicObject bill = bill("G", "school", 5000000011L, true, "wrong school", "major", 5000000011L, false, null,
            "headsculpture", 5000000011L, true, "blurred");
        // Putting the third row into group 0000 keeps it out of the main change list and caches it
        // under 0000-entrycache, which is why only two changes are expected below.
        bill.getDynamicObjectCollection("entryentity").get(2).set("firstgroupnum", "0000");
        ORM.save(bill);
        // Config map with one main entry, tab T1 of group edu.
        ApprovalEntityUtils.initCacheFromEntry(home, map("mainentry", list(map("targetkey", "T1", "groupname", "edu"))));

        List<Map<String, Object>> changes = changes(home);
        // The school row's flag and reason come through as the first change's true status and
        // reason.
        assertEquals(2, changes.size());
        assertEquals("wrong school", changes.get(0).get("reason"));
        assertEquals(Boolean.TRUE, changes.get(0).get("status"));
        assertEquals("major", changes.get(1).get("fieldname"));
        // Besides the list, the call caches the group row, shows the head tips panel, stores the
        // bill id under submitVerson and writes the changes, reason included, to
        // hspm_infoapprovalcache.
        assertNotNull(home.getPageCache().get("0000-entrycache"));
        assertTrue(home.getControl("headtipspanel").isVisible());
        assertEquals(bill.getString("id"), home.getPageCache().get("submitVerson"));
        assertTrue(ORM.rows("hspm_infoapprovalcache").get(0).getString("cachelog_tag").contains("wrong school"));
    }

    /** Job 52: with no open bill the cache comes from the saved record, also on a page that has no cnfjson. */
    @Test
    public void initCacheFromTheSavedRecordWithoutConfig() {
        // No bill is saved, so the only source is the cache row below, which moves the stored
        // school from Old U to New U.
        record(5000000011L, "Old U", "Math", "BA");
        row("hspm_infoapprovalcache", "personid", PERSON, "cachelog_tag", SerializationUtils.toJsonString(
            map(CACHE_KEY, list(change("school", 5000000011L, "New U", "Old U")))), "modifytime", new Date());

        ApprovalEntityUtils.initCacheFromEntry(home, map("mainentry", list(map("targetkey", "T1", "groupname", "edu"))));

        // Exactly one change comes back, carrying the cached new value.
        assertEquals(list("New U"), changes(home).stream().map(change -> change.get("newvalue")).collect(Collectors.toList()));
    }

    /** Job 52: pending values reach list rows; reject state per field; pending rows of a bill are deleted. */
    @Test
    public void pendingValuesRejectStateAndPendingRowDelete() {
        record(5000000011L, "Old U", "Math", "BA");
        // A change marked rejected with a reason, cached on home together with a country change
        // that holds only the base data id 77.
        Map<String, Object> rejected = change("school", 5000000011L, "New U", "Old U");
        rejected.put("status", true);
        rejected.put("reason", "wrong school");
        // Declaring bd_country and storing row 77 lets the list replace the country id with a
        // loaded row named China.
        EntityMetadataCache.declare("bd_country", "number:string", "name:string");
        row("bd_country", "id", 77L, "number", "CN", "name", "China");
        putChanges(home, rejected, change("country", 5000000011L, 77L, null));

        // The parent page id ties the list to home, whose cache holds the changes.
        FormShowParameter listParameter = new FormShowParameter();
        listParameter.setParentPageId(home.getPageId());
        ListView list = new ListView(listParameter, PAGE);
        DynamicObjectCollection rows = new DynamicObjectCollection(EntityMetadataCache.getDataEntityType(PAGE), null);
        rows.add(ORM.loadRow(PAGE, 5000000011L));
        // The pending school value overwrites the stored Old U in the row, and the country id
        // becomes a full base data row.
        ApprovalEntityUtils.setCacheValueToList(new BeforePackageDataEvent(list, rows), PAGE, list);
        assertEquals("New U", rows.get(0).getString("school"));
        assertEquals("China", rows.get(0).getDynamicObject("country").getString("name"));
        assertTrue(list.getControl("abandonhspm").isVisible());
        // The list also caches its info config params, which name tab T1.
        assertTrue(list.getPageCache().get("infoConfigParams").contains("T1"));

        // getRejectStatus answers per field from the home cache: school carries the true flag and
        // its reason; major has no rejected change, so item1 is false.
        FormView edit = editPage(home, ORM.loadRow(ORIGIN, 5000000011L), OperationStatus.EDIT);
        Tuple<Boolean, String> school = ApprovalEntityUtils.getRejectStatus("school", edit);
        assertTrue(school.item1);
        assertEquals("wrong school", school.item2);
        assertFalse(ApprovalEntityUtils.getRejectStatus("major", edit).item1);

        // Record ...12 is pending (datastatus -3) and ...11 is not, and the bill holds a new row
        // for each; after dealDataAfterDeleteEntry only the pending record is gone.
        DynamicObject pending = record(5000000012L, "New U", "Art", "BA");
        pending.set("datastatus", "-3");
        ORM.save(pending);
        DynamicObject bill = bill("G", "school", 5000000012L, false, null, "school", 5000000011L, false, null);
        bill.getDynamicObjectCollection("entryentity").forEach(row -> row.set("isnew", true));
        ApprovalEntityUtils.dealDataAfterDeleteEntry(null, bill, 0L, true);
        assertNull(ORM.loadRow(ORIGIN, 5000000012L));
        assertNotNull(ORM.loadRow(ORIGIN, 5000000011L));
    }
}
