/*
 * Queues change messages for the person-file change records: each message is a row of
 * hpfs_chgexternalrecord (msgtype, entitynumber, pagenumber, dataid, boid, personid) that the
 * change-record service picks up.
 */
package kd.sdk.hr.hspm.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HpfsChgexternalrecordQueueHelper {
    public static final String HIS_NON_LINE_INSERT = "hisnonlineinsert";
    public static final String DELETE = "delete";
    public static final String SYNC_USER = "syncuser";
    private static final HRBaseServiceHelper QUEUE = new HRBaseServiceHelper("hpfs_chgexternalrecord");

    private HpfsChgexternalrecordQueueHelper() {
    }

    /** Queues the insert of a non-line-time history row (a saved person-file record). */
    public static void sendHisNonLineInsertMsg(DynamicObject dataEntity, String originEntity, String pageEntity) {
        queue(HIS_NON_LINE_INSERT, originEntity, pageEntity, dataEntity.getPkValue(),
                dataEntity.containsProperty("boid") ? dataEntity.get("boid") : null, null);
    }

    public static void queue(String msgType, String entityNumber, String pageNumber, Object dataId, Object boid, Object personId) {
        DynamicObject msg = QUEUE.generateEmptyDynamicObject();
        msg.set("msgtype", msgType);
        msg.set("entitynumber", entityNumber);
        msg.set("pagenumber", pageNumber);
        msg.set("dataid", dataId);
        msg.set("boid", boid);
        msg.set("personid", personId);
        QUEUE.saveOne(msg);
    }
}
