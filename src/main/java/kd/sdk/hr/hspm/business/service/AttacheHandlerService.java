/*
 * Writes person-file records and their attachments: saves and deletes rows of the record
 * entities, keeps the attachments of a row per attachment key (temporary uploads are moved to the
 * file service first), and queues the change messages of deleted rows. Results are maps with
 * success, message and data (the ids concerned, in order).
 */
package kd.sdk.hr.hspm.business.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hspm.business.helper.HpfsChgexternalrecordQueueHelper;
import kd.sdk.hr.hspm.common.utils.BusinessUtils;

public class AttacheHandlerService {
    public static final String SUCCESS = "success";
    public static final String MESSAGE = "message";
    public static final String DATA = "data";
    /** Entities whose rows are synchronised to the person's system user. */
    private static final Set<String> SYNC_USER_ENTITIES = new LinkedHashSet<>(Arrays.asList("hrpi_percontact"));
    private static final AttacheHandlerService INSTANCE = new AttacheHandlerService();

    public static AttacheHandlerService getInstance() {
        return INSTANCE;
    }

    public static boolean isSuccess(Map<String, Object> result) {
        return result != null && Boolean.TRUE.equals(result.get(SUCCESS));
    }

    /** Each key's list becomes the attachments of the row under that key. */
    @SuppressWarnings("unchecked")
    public void invokeAttachment(String entityNumber, Object pkId, String appId, Map<String, Object> attachmentInfo) {
        for (Map.Entry<String, Object> entry : attachmentInfo.entrySet()) {
            List<Map<String, Object>> attachments = (List<Map<String, Object>>) entry.getValue();
            Set<Object> keep = attachments.stream().map(att -> att.get("uid")).collect(Collectors.toSet());
            for (Map<String, Object> old : AttachmentServiceHelper.getAttachments(entityNumber, pkId, entry.getKey())) {
                if (!keep.contains(old.get("uid"))) {
                    AttachmentServiceHelper.remove(entityNumber, pkId, old.get("uid"));
                }
            }
            for (Map<String, Object> attachment : attachments) {
                BusinessUtils.reSetAttachmentUrl(FileServiceFactory.getAttachmentFileService(),
                        CacheFactory.getCommonCacheFactory().getTempFileCache(), attachment);
            }
            AttachmentServiceHelper.upload(entityNumber, pkId, entry.getKey(), attachments);
        }
    }

    public void invokeRemoveAttachment(String entityNumber, long pkId, String uid) {
        AttachmentServiceHelper.remove(entityNumber, pkId, uid);
    }

    public void removeAllAttachment(String entityNumber, Long pk) {
        for (Map<String, Object> attachment : AttachmentServiceHelper.getAttachments(entityNumber, pk, null)) {
            AttachmentServiceHelper.remove(entityNumber, pk, attachment.get("uid"));
        }
    }

    /** Deletes the rows; with history, also the other versions of those business objects. */
    public Map<String, Object> invokeDel(List<Long> ids, String entityNumber, Boolean withHistory) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        if (!ids.isEmpty()) {
            helper.deleteByFilter(new QFilter[] {new QFilter("id", "in", ids)});
            if (Boolean.TRUE.equals(withHistory)) {
                helper.deleteByFilter(new QFilter[] {new QFilter("boid", "in", ids)});
            }
        }
        return result(true, "", new ArrayList<>(ids));
    }

    /** Saves the rows of each entity (insert or update); data holds their ids in order. */
    public Map<String, Object> invokeSaveOrUpdate(Map<String, DynamicObjectCollection> entityToRows) {
        List<Object> ids = new ArrayList<>();
        try {
            for (Map.Entry<String, DynamicObjectCollection> entry : entityToRows.entrySet()) {
                HRBaseServiceHelper helper = new HRBaseServiceHelper(entry.getKey());
                for (DynamicObject row : entry.getValue()) {
                    ids.add(helper.saveOne(row).getPkValue());
                }
            }
        } catch (RuntimeException exception) {
            return result(false, exception.getMessage(), ids);
        }
        return result(true, "", ids);
    }

    /** The persons of the rows to delete when their entity is synchronised to system users. */
    public List<Long> validateSyncFieldsDelChange(String entityNumber, Map<Long, Long> pkToPersonId) {
        if (!SYNC_USER_ENTITIES.contains(entityNumber)) {
            return new ArrayList<>();
        }
        return pkToPersonId.values().stream().filter(id -> id != null).distinct().collect(Collectors.toList());
    }

    public void sendChangeInfoSyncToSysUser(List<Long> personIds) {
        personIds.forEach(personId -> HpfsChgexternalrecordQueueHelper.queue(HpfsChgexternalrecordQueueHelper.SYNC_USER,
                null, null, null, null, personId));
    }

    public void sendHpfsChgDeleteRecord(DynamicObject[] rows, String originEntity, String pageEntity) {
        for (DynamicObject row : rows) {
            HpfsChgexternalrecordQueueHelper.queue(HpfsChgexternalrecordQueueHelper.DELETE, originEntity, pageEntity,
                    row.getPkValue(), row.get("boid"), row.get("person_id"));
        }
    }

    private static Map<String, Object> result(boolean success, String message, List<Object> ids) {
        Map<String, Object> result = new HashMap<>();
        result.put(SUCCESS, success);
        result.put(MESSAGE, message);
        result.put(DATA, ids);
        return result;
    }
}
