/*
 * Stands in for the host's kd.bos.servicehelper.AttachmentServiceHelper: the attachments of a
 * row, kept in the stand-in store as rows of bos_attachment (formid, pkid, attachkey, uid, name,
 * url, description, size, lastModified). An upload with a uid the row already holds replaces it.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class AttachmentServiceHelper {
    private static final String ENTITY = "bos_attachment";
    private static final List<String> FIELDS = Arrays.asList("uid", "name", "url", "description", "size", "lastModified");

    private AttachmentServiceHelper() {
    }

    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey, boolean isMobile) {
        return getAttachments(formId, pkId, attachKey);
    }

    /** The attachments of the row under the key (all keys when the key is null), in upload order. */
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey) {
        List<Map<String, Object>> attachments = new ArrayList<>();
        for (DynamicObject row : ORM.select(ENTITY, filters(formId, pkId, attachKey), null)) {
            Map<String, Object> attachment = new LinkedHashMap<>();
            FIELDS.forEach(field -> attachment.put(field, row.get(field)));
            attachments.add(attachment);
        }
        return attachments;
    }

    public static void upload(String formId, Object pkId, String attachKey, List<Map<String, Object>> attachments) {
        for (Map<String, Object> attachment : attachments) {
            remove(formId, pkId, attachment.get("uid"));
            DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(ENTITY));
            row.set("formid", formId);
            row.set("pkid", String.valueOf(pkId));
            row.set("attachkey", attachKey);
            FIELDS.forEach(field -> row.set(field, attachment.get(field)));
            ORM.save(row);
        }
    }

    public static void remove(String formId, Object pkId, Object uid) {
        ORM.delete(ENTITY, new QFilter[] {new QFilter("formid", "=", formId), new QFilter("pkid", "=", String.valueOf(pkId)),
            new QFilter("uid", "=", String.valueOf(uid))});
    }

    private static QFilter[] filters(String formId, Object pkId, String attachKey) {
        QFilter filter = new QFilter("formid", "=", formId).and(new QFilter("pkid", "=", String.valueOf(pkId)));
        if (attachKey != null) {
            filter.and(new QFilter("attachkey", "=", attachKey));
        }
        return new QFilter[] {filter};
    }
}
