/*
 * Looks up bos_attachment rows linked to bills by matching finterid against ids and fbilltype
 * against an entity number. One path walks each change info's entity-to-id maps, runs one query
 * per map entry and stores the rows back on that info. The other two query for one bill or for
 * many bills, then group the rows by attachment panel or by finterid.
 */
package kd.sdk.hr.hpfs.business.mservice.helper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

public class AttachmentHelper {

    /**
     * 获取单据中分录和附件的映射关系。
     * 
     * @param bizInfos
     */
    public static void buildAttachParams(List<PerChgBizInfoNew> bizInfos) {
        // 批量查询单据关联附件
        for (PerChgBizInfoNew bizInfoNew : bizInfos) {
            List<Map<String, Set<String>>> entryAttachIds = bizInfoNew.getEntityAndAttachIds();
            // Infos without any entity/id maps are skipped, so they get no attachments set.
            if (CollectionUtils.isEmpty(entryAttachIds)) {
                continue;
            }
            for (Map<String, Set<String>> entityAttach : entryAttachIds) {
                for (Map.Entry<String, Set<String>> entry : entityAttach.entrySet()) {
                    String entityName = entry.getKey();
                    Set<String> attachIds = entry.getValue();
                    // Each map entry triggers its own query, so three entries across all infos
                    // mean three queries. An empty id set is still queried, because nothing checks
                    // it.
                    QFilter filter =
                            new QFilter("finterid", "in", attachIds)
                                    .and("fbilltype", "=", entityName);
                    // The rows found are handed to the setter under the entity name. If a later
                    // map repeats the same entity name, the setter is called again with that map's
                    // rows.
                    DynamicObject[] attachs = RepositoryUtils.queryDynamicObjects("bos_attachment",
                            "", filter);
                    // 设置附件
                    bizInfoNew.setEntitybosAttach(entityName,
                            Arrays.stream(attachs).collect(Collectors.toList()));
                }
            }
        }
    }

    /**
     * 获取单据对应实体编码下的附件，按附件面板分组
     *
     * @param entityNumber
     * @param billId
     */
    public static Map<String, List<DynamicObject>> getAttachementsByEntityNumber(String entityNumber, String billId) {
        // Only attachments whose finterid equals billId and whose fbilltype equals entityNumber
        // are returned.
        QFilter filter = new QFilter("finterid", "=", billId).and("fbilltype",
                "=", entityNumber);
        DynamicObject[] attachmentDyArray = RepositoryUtils.queryDynamicObjects("bos_attachment", "",
                filter);
        // Grouping by fattachmentpanel gives one list per panel: rows in panels A, A, B become A
        // with two rows and B with one. A bill with no attachments yields an empty map. A row with
        // a null panel makes groupingBy throw NullPointerException.
        return Arrays.stream(attachmentDyArray).collect(Collectors
                .groupingBy(attachmentDy -> attachmentDy.getString("fattachmentpanel")));
    }

    /**
     * 获取多个单据对应实体编码下的附件，按单据id分组
     *
     * @param entityNumber
     * @param billIds
     */
    public static Map<String, List<DynamicObject>> getAttacheByEntityNumberAndIds(String entityNumber,
            List<String> billIds) {
        QFilter filter = new QFilter("finterid", "in", billIds).and("fbilltype",
                "=", entityNumber);
        DynamicObject[] attachmentDyArray = RepositoryUtils.queryDynamicObjects("bos_attachment", "",
                filter);
        // Keys are finterid read as strings, so lookups must use the same string form as billIds.
        // Bills without attachments have no key at all.
        return Arrays.stream(attachmentDyArray).collect(Collectors
                .groupingBy(attachmentDy -> attachmentDy.getString("finterid")));
    }

}
