/*
 * Exercises two base classes that integrators extend, using stores set up by HostTestBase. The
 * validator tests build three person entities and pass an optional removeIds list. They check
 * which ids the subclass's own loop over getDataEntities receives. The permission-upgrade tests
 * seed forbid rows and a schedule table, then run a task that aggregates item tasks. They check
 * which rows are deleted or rewritten and which schedule is switched off.
 */
package kd.sdk.hr.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.ORM;
import kd.sdk.hr.HostTestBase;
import kd.sdk.hr.common.schedule.SyncPersonPermUpgradeBaseTask;
import kd.sdk.hr.common.validator.AbstractLayeringBaseValidator;

public class LayeringValidatorAndTaskTest extends HostTestBase {

    /** A business-rule validator as an integrator writes one: it reports every entity it is given. */
    static class ReportingValidator extends AbstractLayeringBaseValidator {
        /**
         * Holds ids in the order getDataEntities yields them; the tests compare the whole list, so
         * both order and content matter.
         */
        final List<String> checked = new ArrayList<>();

        @Override
        public void validate() {
            for (ExtendedDataEntity entity : getDataEntities()) {
                // The pk comes back as text, e.g. "1" for the entity built with pk 1L.
                checked.add(entity.getDataEntity().getString("id"));
            }
        }
    }

    /**
     * Builds three hrpi_person entities with pks 1, 2 and 3 and row indexes 0 to 2, runs the
     * validator once and returns the ids it saw. A null removeIds leaves the option variable
     * unset, which the tests keep apart from an empty string.
     */
    private List<String> validate(String removeIds) {
        EntityMetadataCache.declare("hrpi_person", "name");
        ReportingValidator validator = new ReportingValidator();
        ExtendedDataEntity[] entities = new ExtendedDataEntity[3];
        for (int i = 0; i < 3; i++) {
            // The cast binds before the addition, so i = 0..2 gives long pks 1..3.
            entities[i] = new ExtendedDataEntity(new DynamicObject(EntityMetadataCache.getDataEntityType("hrpi_person"), (long) i + 1), i, 0);
        }
        validator.setDataEntities(entities);
        OperateOption option = OperateOption.create();
        if (removeIds != null) {
            option.setVariableValue("removeIds", removeIds);
        }
        // validate() runs only after both the entities and the option are in place, because the
        // removal list the tests expect comes from this option.
        validator.setOption(option);
        validator.validate();
        return validator.checked;
    }

    @Test
    public void validatorSkipsTheRemovedIds() {
        // "1,2" is a comma-separated id list, so only the entity with pk 3 is left to check.
        assertEquals(Arrays.asList("3"), validate("1,2"));
    }

    @Test
    public void validatorChecksAllWithoutRemoveIds() {
        // Neither an unset variable nor an empty string removes anything; all three ids are
        // checked.
        assertEquals(Arrays.asList("1", "2", "3"), validate(null));
        assertEquals(Arrays.asList("1", "2", "3"), validate(""));
    }

    /** A permission upgrade as an integrator writes one. */
    static class PermUpgradeTask extends SyncPersonPermUpgradeBaseTask {
        /**
         * Child item tasks; the outer task hands them to the base class in initTasks, while one
         * built by item() has none.
         */
        private final List<SyncPersonPermUpgradeBaseTask> upgrades;

        PermUpgradeTask(SyncPersonPermUpgradeBaseTask... upgrades) {
            this.upgrades = Arrays.asList(upgrades);
        }

        /**
         * Sets the inherited protected fields of one upgrade item; newAction decides which of the
         * two pk ids is deleted and which row is rebuilt, as traced at the assertion below.
         */
        static PermUpgradeTask item(boolean newAction, long newId, long oldId) {
            PermUpgradeTask item = new PermUpgradeTask();
            item.newChgAction = newAction;
            item.newSyncPersonPermItemPkId = newId;
            item.oldSyncPersonPermItemPkId = oldId;
            item.newEntityType = "hrpi_new";
            item.oldEntityType = "hrpi_old";
            item.newPermItem = "newItem";
            item.oldPermItem = "oldItem";
            item.appId = "app1";
            return item;
        }

        @Override
        protected void initTasks() {
            // Adds to the inherited tasks list instead of replacing it.
            tasks.addAll(upgrades);
        }

        @Override
        protected void initScheduleNum() {
            // "SCH-1" matches the schedule row the test expects to be set to status 0, while
            // "SCH-2" must stay at 1.
            scheduleNum = "SCH-1";
        }
    }

    /**
     * Creates or empties T_SCH_SCHEDULE on the "sys" route and inserts two schedules with status
     * 1, so each test starts from the same rows.
     */
    private DBRoute scheduleTable() {
        DBRoute sys = new DBRoute("sys");
        DB.execute(sys, "create table if not exists T_SCH_SCHEDULE (FNUMBER varchar(20), fstatus int)");
        DB.execute(sys, "delete from T_SCH_SCHEDULE");
        DB.execute(sys, "insert into T_SCH_SCHEDULE values ('SCH-1', 1), ('SCH-2', 1)");
        return sys;
    }

    /**
     * Leaves entitytypeid unset, so an untouched row prints as "id:null:stale" in forbidRows.
     */
    private void forbidRow(long id) {
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType("hrcs_entityforbid"), id);
        row.set("permitem", "stale");
        ORM.save(row);
    }

    /**
     * Formats each row as pk:entitytypeid:permitem and sorts the strings, so storage order does
     * not affect the comparison.
     */
    private List<String> forbidRows() {
        return ORM.rows("hrcs_entityforbid").stream()
                .map(r -> r.getPkValue() + ":" + r.getString("entitytypeid") + ":" + r.getString("permitem"))
                .sorted().collect(Collectors.toList());
    }

    @Test
    public void permissionUpgradeRewritesForbidRowsAndDisablesTheSchedule() throws Exception {
        EntityMetadataCache.declare("hrcs_entityforbid", "entitytypeid", "app", "forbidtype", "issyspreset", "permitem", "creator", "modifier");
        DBRoute sys = scheduleTable();
        for (long id : new long[] {11, 22, 33, 44}) {
            forbidRow(id);
        }
        new PermUpgradeTask(PermUpgradeTask.item(true, 11, 22), PermUpgradeTask.item(false, 44, 33))
                .execute(null, null);
        // Trace: item(true, 11, 22) deletes 11 and rebuilds 22 with the old type and item;
        // item(false, 44, 33) deletes 33 and rebuilds 44 with the new ones.
        assertEquals(Arrays.asList("22:hrpi_old:oldItem", "44:hrpi_new:newItem"), forbidRows());
        DynamicObject rebuilt = ORM.loadRow("hrcs_entityforbid", 22L);
        // The rebuilt row also gets forbidtype "5" and the item's appId.
        assertEquals("5", rebuilt.getString("forbidtype"));
        assertEquals("app1", rebuilt.getString("app"));
        try (ResultSet rs = DB.connection(sys).createStatement()
                .executeQuery("select FNUMBER, fstatus from T_SCH_SCHEDULE order by FNUMBER")) {
            // Ordered by FNUMBER, the first row is SCH-1, now 0, and the second SCH-2, still 1.
            rs.next();
            assertEquals(0, rs.getInt(2));
            rs.next();
            assertEquals(1, rs.getInt(2));
        }
    }

    @Test
    public void permissionUpgradeWithoutOldItemOnlyDeletes() {
        scheduleTable();
        forbidRow(11);
        forbidRow(22);
        // With oldId 0 only the row with pk 11 is deleted and nothing is rebuilt; row 22 keeps its
        // seeded values.
        new PermUpgradeTask(PermUpgradeTask.item(true, 11, 0)).execute(null, null);
        assertEquals(Arrays.asList("22:null:stale"), forbidRows());
        assertNull(ORM.loadRow("hrcs_entityforbid", 11L));
    }
}
