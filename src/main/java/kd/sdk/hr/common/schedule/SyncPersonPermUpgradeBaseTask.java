/*
 * Rewrites rows of the hrcs_entityforbid entity for a list of tasks that a subclass supplies, then
 * sets the status of one schedule row to 0. A subclass must fill tasks in initTasks and set
 * scheduleNum in initScheduleNum. batchExecute calls initTasks before the loop and initScheduleNum
 * only after it. For each task, newChgAction picks the direction. When it is true, the row under
 * the new id is deleted and the old one is rebuilt. When it is false, the old row is deleted and
 * the new one is rebuilt. A zero id on the side being rebuilt means only the delete happens.
 */
package kd.sdk.hr.common.schedule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;

public abstract class SyncPersonPermUpgradeBaseTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(SyncPersonPermUpgradeBaseTask.class);
    private static final String HRCS_ENTITY_FORBID = "hrcs_entityforbid";

    /**
     * Filled by initTasks. The loop reads ids, entity types, perm items and appId from each
     * element, never from the instance running the batch.
     */
    protected List<SyncPersonPermUpgradeBaseTask> tasks = new ArrayList<>();


    protected Boolean newChgAction = false;
    /**
     * 0L marks "no row on this side". The loop tests both ids against 0L before rebuilding.
     */
    protected Long newSyncPersonPermItemPkId = 0L;
    protected Long oldSyncPersonPermItemPkId = 0L;
    protected String oldEntityType;
    protected String newEntityType;
    protected String oldPermItem;
    protected String newPermItem;

    protected String appId;
    protected String scheduleNum;


    protected abstract void initTasks();

    protected abstract void initScheduleNum();


    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // Both arguments are ignored, so the work depends only on what initTasks and
        // initScheduleNum provide.
        batchExecute();
    }

    private void batchExecute() {
        LOGGER.info("SyncPersonPermUpgradeBaseTask start");
        initTasks();
        HRBaseServiceHelper forbidServiceHelper = new HRBaseServiceHelper(HRCS_ENTITY_FORBID);
        // Example: newChgAction true, new id 11, old id 22. Row 11 is deleted, then row 22 is
        // deleted and saved again from the old fields. With old id 0, only row 11 is deleted.
        tasks.forEach(task -> {
            if (task.newChgAction) {
                forbidServiceHelper.deleteOne(task.newSyncPersonPermItemPkId);
                if (0L != task.oldSyncPersonPermItemPkId) {
                    // The id is deleted right before it is saved again, so the stored row holds
                    // only the fields set in createDynamicObjectByEntityNum.
                    forbidServiceHelper.deleteOne(task.oldSyncPersonPermItemPkId);
                    DynamicObject dy = createDynamicObjectByEntityNum(task.oldSyncPersonPermItemPkId, task.oldEntityType, task.appId, task.oldPermItem);
                    forbidServiceHelper.saveOne(dy);
                }
            } else {
                forbidServiceHelper.deleteOne(task.oldSyncPersonPermItemPkId);
                if (0L != task.newSyncPersonPermItemPkId) {
                    forbidServiceHelper.deleteOne(task.newSyncPersonPermItemPkId);
                    DynamicObject dy = createDynamicObjectByEntityNum(task.newSyncPersonPermItemPkId, task.newEntityType, task.appId,
                            task.newPermItem);
                    forbidServiceHelper.saveOne(dy);
                }
            }
        });
        // scheduleNum is only needed here, after all rows are written. If the subclass leaves it
        // null, the update runs with a null parameter.
        initScheduleNum();
        disEnableTask(scheduleNum);
        LOGGER.info("SyncPersonPermUpgradeBaseTask end");
    }

    /**
     * Builds a detached object of the forbid entity. Only id, entity type, app and perm item vary.
     * forbidtype, issyspreset, creator and modifier are always the same fixed values.
     */
    private DynamicObject createDynamicObjectByEntityNum(long id, String entityType, String appId, String permItem) {
        DynamicObjectType dataEntityType = EntityMetadataCache.getDataEntityType(HRCS_ENTITY_FORBID);
        DynamicObject dataEntity = new DynamicObject(dataEntityType, null);
        dataEntity.set("id", id);
        dataEntity.set("entitytypeid", entityType);
        dataEntity.set("app", appId);
        dataEntity.set("forbidtype", "5");
        dataEntity.set("issyspreset", "1");
        dataEntity.set("permitem", permItem);
        dataEntity.set("creator", 1L);
        dataEntity.set("modifier", 1L);
        return dataEntity;
    }

    private void disEnableTask(String scheduleNum) {
        DBRoute dbRoute = new DBRoute("sys");
        // Writes to the schedule table on the "sys" route directly, and changes every row whose
        // FNUMBER equals the given number.
        String sql = "update T_SCH_SCHEDULE set fstatus = 0 where FNUMBER = ? ";
        HRDBUtil.execute(dbRoute, sql, new String[] {scheduleNum});
    }
}
