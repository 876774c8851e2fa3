/*
 * Looks up change actions and their file-mapping settings, copies configured field values from a
 * source record onto a history record, fills in system and model fields, and builds the parameter
 * maps sent to the person sync service. A typical path starts with setFieldMapping, which copies
 * each configured field through setValue. It then calls setSysField and setIdFromCache to fill
 * creator, modifier, init status, person and employee ids and the effective date, taken from the
 * last entries of a PerChgBizInfoNew. handlePersonParams later groups each change's records by
 * entity into save and delete payloads and logs them. Every method is static, and the only shared
 * state is LOG and the LICENSE_IN set read by isSkipCreateNewPerson.
 */
package kd.sdk.hr.hpfs.business.mservice.helper;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.common.bean.ChgActionMappedBean;
import kd.sdk.hr.common.bean.DepempBean;
import kd.sdk.hr.common.bean.EmpBean;
import kd.sdk.hr.common.bean.KeyValueDTO;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.common.bean.PersonBean;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgModeEnum;
import kd.sdk.hr.hpfs.business.perchg.executor.model.ChgRecordEntryDto;
import kd.sdk.hr.hpfs.utils.ChgActionUtils;
import kd.sdk.hr.hpfs.utils.ChgApiDataReturnUtils;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

public class HPFSNewChgHelper {

    private static final Log LOG = LogFactory.getLog(HPFSNewChgHelper.class);

    /**
     * Change event ids for which isSkipCreateNewPerson may return true; the id to test comes from
     * ChgRecordHelper.getChgEventId.
     */
    public static final Set<Long> LICENSE_IN = Sets.newHashSet(1010L, 1060L, 1150L);

    /**
     * Runs queryMapped and converts its beans into the list-of-maps API shape through
     * ChgActionMappedBean.apiDataReturn, so failed beans are converted along with successful ones.
     */
    public static List<Map<Long, Map<String, Object>>> queryMappedApi(Set<Long> chgActionIds) {
        List<ChgActionMappedBean> beanList = queryMapped(chgActionIds);
        return ChgActionMappedBean.apiDataReturn(beanList);
    }

    /**
     * Returns one bean per requested id, seeded by ChgApiDataReturnUtils.initData. Each bean is
     * then marked successful with its action record, category id and "filemapping" object, or
     * marked failed with a not-found message when no record matched its id.
     */
    public static List<ChgActionMappedBean> queryMapped(Set<Long> chgActionIds) {
        if (CollectionUtils.isEmpty(chgActionIds)) {
            // Null or empty input returns an empty list before any query is made.
            return new ArrayList<>(1);
        }
        List<ChgActionMappedBean> beanList = ChgApiDataReturnUtils.initData(chgActionIds);

        // 查询变动操作对应附件同步信息
        QFilter filter = new QFilter("id", "in", chgActionIds);
        DynamicObject[] chgActions = RepositoryUtils
            .queryDynamicObjects("hpfs_chgaction", "", filter);

        // When the query yields null, every bean is marked failed with the same not-found message
        // and returned at once.
        if (chgActions == null) {
            for (ChgActionMappedBean bean : beanList) {
                bean.setSuccess(false);
                bean.setErrMsg(ResManager.loadKDString("变动操作不存在；", "HPFSNewChgSerivce_0", "sdk-hr",
                    new Object[0]));
            }
            return beanList;
        }

        // Indexes the actions by id. If two records share an id, the merge function keeps the
        // later one instead of throwing IllegalStateException, which is toMap's default.
        Map<Long, DynamicObject> actionIdDy = Arrays.stream(chgActions).collect(
            Collectors.toMap(action -> action.getLong("id"), action -> action, (oldval, newval) -> {
                return newval;
            }));
        for (ChgActionMappedBean bean : beanList) {
            Long chgActionId = bean.getChgActionId();
            DynamicObject chgActionDy = actionIdDy.get(chgActionId);
            if (chgActionDy == null) {
                bean.setSuccess(false);
                bean.setErrMsg(ResManager.loadKDString("变动操作不存在；", "HPFSNewChgSerivce_0", "sdk-hr",
                    new Object[0]));
                continue;
            }
            bean.setChgActionDy(chgActionDy);
            bean.setCategoryId(chgActionDy.getLong("chgcategory.id"));
            // 根据变动操作实体id配置查询
            DynamicObject mappedDy = chgActionDy.getDynamicObject("filemapping");
            // Success here only means the action exists; mappedDy can still be null when the
            // action has no file mapping, so callers must check it separately.
            bean.setSuccess(true);
            bean.setMappedDy(mappedDy);
        }
        return beanList;
    }

    /**
     * Resolves "labourRelTypeId_posTypeId" keys to every enabled file type configured for them,
     * keeping all matches in a list. For example, a file type with position type 22 and labour
     * relation types 11 and 12 adds its id under both "11_22" and "12_22".
     */
    public static Map<String, List<Long>> getFileTypeByLabAndPosTypeList(
        Collection<String> labAndPosTypes) {

        // Returning early on empty input also keeps queryFileType from running with no pair filter
        // built.
        if (CollectionUtils.isEmpty(labAndPosTypes)) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        DynamicObject[] dys = queryFileType(labAndPosTypes);

        Map<String, List<Long>> result = new HashMap<>(dys.length * 3);

        for (DynamicObject dy : dys) {
            MulBasedataDynamicObjectCollection labRelTypes = (MulBasedataDynamicObjectCollection) dy.getDynamicObjectCollection(
                "laborreltypemul");
            String postypeIdStr = dy.getString("postype_id");
            long fileTypeId = dy.getLong("id");
            // Every labour relation type on a matched file type produces its own key. The map can
            // therefore hold keys that were never requested, because the record only had to match
            // on one of its labour types.
            labRelTypes.forEach(labRelType -> {
                String labTypeIdStr = labRelType.getString("fbasedataid.id");
                String key = labTypeIdStr + "_" + postypeIdStr;

                List<Long> fileTypeIds = result.get(key);
                // The first time a key is seen, a new list is started for it.
                if (CollectionUtils.isEmpty(fileTypeIds)) {
                    fileTypeIds = new ArrayList<>();
                }

                // Stops the same file type id from appearing twice under one key when several rows
                // lead to the same key.
                if (!fileTypeIds.contains(fileTypeId)) {
                    fileTypeIds.add(fileTypeId);
                }
                result.put(key, fileTypeIds);
            });
        }
        return result;

    }

    /**
     * 根据劳动关系类型和职位类型查询对应的档案类型
     *
     * @param labAndPosTypes 劳动关系类型id和职位类型id，格式：劳动关系类型id_职位类型id
     * @return Map<劳动关系类型id_职位类型id,档案类型id>
     */
    public static Map<String, Long> getFileTypeByLabAndPosType(Collection<String> labAndPosTypes) {
        if (CollectionUtils.isEmpty(labAndPosTypes)) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        DynamicObject[] dys = queryFileType(labAndPosTypes);
        // Unlike the list variant, each key keeps a single id. When several file types produce the
        // same key, the record processed last overwrites the earlier ones, so the surviving id
        // depends on query order.
        Map<String, Long> result = new HashMap<>(dys.length * 3);
        for (DynamicObject dy : dys) {
            MulBasedataDynamicObjectCollection labRelTypes = (MulBasedataDynamicObjectCollection) dy.getDynamicObjectCollection(
                "laborreltypemul");
            String postypeIdStr = dy.getString("postype_id");
            long fileTypeId = dy.getLong("id");
            labRelTypes.forEach(labRelType -> {
                String labTypeIdStr = labRelType.getString("fbasedataid.id");
                result.put(labTypeIdStr + "_" + postypeIdStr, fileTypeId);
            });
        }
        return result;

    }

    /**
     * Builds one OR filter over the pairs, where each pair means labour type = a AND position type
     * = b, and requires enable = "1". Each item must be "a_b" with two numeric parts: "11_22"
     * gives labTypeId 11 and posTypeId 22. A malformed item throws NumberFormatException or
     * ArrayIndexOutOfBoundsException.
     */
    private static DynamicObject[] queryFileType(Collection<String> labAndPosTypes) {
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter filter = null;

        for (String item : labAndPosTypes) {
            String[] items = item.split("_");
            Long labTypeId = Long.valueOf(items[0]);
            Long posTypeId = Long.valueOf(items[1]);
            QFilter labTypeFilter = new QFilter("laborreltypemul.fbasedataid", "=", labTypeId);
            QFilter posTypeFilter = new QFilter("postype", "=", posTypeId);
            QFilter labAndPosTypeFilter = labTypeFilter.and(posTypeFilter);
            // The first pair becomes the base filter, and each later pair is ORed onto it.
            if (filter == null) {
                filter = labAndPosTypeFilter;
                continue;
            }
            filter.or(labAndPosTypeFilter);
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hspm_erfiletype");
        // laborreltypemul is selected because both callers expand it into one key per labour type.
        return helper.query("id,postype_id,laborreltype_id,laborreltypemul",
            new QFilter[]{filter, enableFilter});
    }

    /**
     * Loads only id and name of the file types whose ids are in the list.
     */
    public static DynamicObject[] queryFileTypeByIds(List<Long> ids) {
        QFilter filter = new QFilter("id", "in", ids);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hspm_erfiletype");
        return helper.query("id,name", new QFilter[]{filter});
    }


    /**
     * Writes "2" only when the entity declares initstatus, so the method can be called on any
     * history type.
     */
    public static void setInit(DynamicObject hisDy) {
        // 设置新的单据列表新增字段初始化状态
        DataEntityPropertyCollection depc = hisDy.getDataEntityType().getProperties();
        if (Objects.nonNull(depc.get("initstatus"))) {
            hisDy.set("initstatus", "2");
        }
    }

    /**
     * Keeps an existing creator only when it is loaded as an object with a non-zero id. If the
     * creator is missing, a plain value, or has id 0, the current request user is written instead.
     * createtime is filled only when empty, so a creation time that is already set survives.
     */
    public static void setCreateField(DynamicObject hisDy) {
        long userId =
            hisDy.get("creator") instanceof DynamicObject ? hisDy.getDynamicObject("creator")
                .getLong("id") : 0L;
        if (userId == 0L) {
            hisDy.set("creator", RequestContext.get().getCurrUserId());
        }

        if (hisDy.getDate("createtime") == null) {
            hisDy.set("createtime", new Date());
        }
    }

    public static void setModifyField(DynamicObject hisDy) {
        // Modifier and modify time are always overwritten with the current user and now, unlike
        // the creator fields.
        hisDy.set("modifier", RequestContext.get().getCurrUserId());
        hisDy.set("modifytime", new Date());
    }

    public static void setSysField(DynamicObject hisDy) {
        // 设置创建人、修改人、initstatus
        setCreateField(hisDy);
        setModifyField(hisDy);
        setInit(hisDy);
    }

    /**
     * 设置属性值
     *
     * @param sourceDy
     * @param fieldEntry
     * @param bizInfoNew
     */
    public static void setFieldMapping(DynamicObject sourceDy,
        DynamicObjectCollection fieldEntry,
        PerChgBizInfoNew bizInfoNew, DynamicObject newHis) {

        // 获取sourceDy里的所有属性字段
        DataEntityPropertyCollection properties = sourceDy.getDataEntityType().getProperties();

        // Each mapping row names a source field in "sourcefieldtag", a target field in
        // "targetfieldnew.number" and a type class name in "fieldtype".
        for (DynamicObject fieldDy : fieldEntry) {
            String fieldType = fieldDy.getString("fieldtype");
            // 附件字段不在此处映射
            if (AttachmentProp.class.getName().equals(fieldType)
                || AttachmentPanelAp.class.getName().equals(fieldType)) {
                continue;
            }

            String targetField = fieldDy.getString("targetfieldnew.number");
            String sourceField = fieldDy.getString("sourcefieldtag");

            // A mapping row whose source field the source entity lacks is logged and skipped
            // rather than failing the whole copy.
            if (!properties.containsKey(sourceField)) {
                LOG.info("==sourceField:{} targetField_NotHavaField:{}== ", sourceField,
                    targetField);
                continue;
            }

            Object sourceObject = sourceDy.get(sourceField);
            LOG.info("==sourceField:{} targetField:{}== ", sourceField, targetField);
            setValue(newHis, targetField, sourceObject);
        }
        // System fields and model ids are written after the mapped values. The modifier, and any
        // model id that is present and non-zero, therefore replace what a mapping put in those
        // fields. bsed is filled only while still null, so a mapped effective date is kept.
        setSysField(newHis);
        setIdFromCache(bizInfoNew, newHis);
    }

    public static void setMappingField(DynamicObject sourceDy, DynamicObjectCollection fieldEntry,
        PerChgBizInfoNew bizInfoNew, DynamicObject newHis) {
        // Uses the same copy loop as setFieldMapping but does no attachment filtering and sets no
        // system fields or model ids; newHis changes only in the mapped targets.
        for (DynamicObject fieldDy : fieldEntry) {
            DataEntityPropertyCollection sourceType = sourceDy.getDataEntityType()
                .getProperties();
            String targetField = fieldDy.getString("targetfieldnew.number");
            String sourceField = fieldDy.getString("sourcefieldtag");
            if (!sourceType.containsKey(sourceField)) {
                LOG.info("==extField_sourceFieldNotHaveField:{} targetField:{}== ", sourceField,
                    targetField);
                continue;
            }

            Object sourceObject = sourceDy.get(sourceField);
            LOG.info("==extField_sourceField:{} targetField:{}== ", sourceField, targetField);
            setValue(newHis, targetField, sourceObject);
        }
    }

    public static void setFieldMappingHCF(DynamicObject sourceDy,
        DynamicObjectCollection fieldEntry,
        PerChgBizInfoNew bizInfoNew, DynamicObject newHis) {

        for (DynamicObject fieldDy : fieldEntry) {
            // Reads the "_c" mapping columns instead of the plain ones; like setFieldMapping, it
            // skips a row whose source field the source entity does not declare.
            String fieldType = fieldDy.getString("fieldtype_c");
            // 附件字段不在此处映射
            if (AttachmentProp.class.getName().equals(fieldType)
                || AttachmentPanelAp.class.getName().equals(fieldType)) {
                continue;
            }

            String targetField = fieldDy.getString("targetfieldnew_c.number");
            String sourceField = fieldDy.getString("sourcefieldtag_c");
            if (!sourceDy.getDataEntityType().getProperties().containsKey(sourceField)) {
                LOG.info("==sourceField:{} targetField_NotHavaField:{}== ", sourceField, targetField);
                continue;
            }

            Object sourceObject = sourceDy.get(sourceField);
            LOG.info("==sourceField:{} targetField:{}== ", sourceField, targetField);
            setValue(newHis, targetField, sourceObject);
        }
        // Same closing steps as setFieldMapping: system fields, then person and organisation ids
        // from the last change entries.
        setSysField(newHis);
        setIdFromCache(bizInfoNew, newHis);
    }

    /**
     * Copies every property of the source attachment into a new bos_attachment, then gives it a
     * freshly generated id so saving it adds a row instead of overwriting the source. finterid
     * points the copy at newId, fbilltype is set to hrpiEntity, the panel key is fixed to
     * "attachmentpanelap_std", and both timestamps are set to now.
     */
    public static DynamicObject formatAttachment(DynamicObject attach, Long newId,
        String hrpiEntity) {
        DynamicObject dynamicObject = new DynamicObject(
            MetadataServiceHelper.getDataEntityType("bos_attachment"));
        // 赋值主billId和attachmentPanelKey
        HRDynamicObjectUtils.copy(attach, dynamicObject);
        dynamicObject.set("id", ORM.create().genLongId("bos_attachment"));
        dynamicObject.set("finterid", newId);
        dynamicObject.set("fbilltype", hrpiEntity);
        dynamicObject.set("fattachmentpanel", "attachmentpanelap_std");
        dynamicObject.set("fcreatetime", new Date());
        dynamicObject.set("fmodifytime", new Date());
        return dynamicObject;
    }

    /**
     * Same as formatAttachment, except the attachment panel key comes from the caller instead of
     * being fixed.
     */
    public static DynamicObject copySourceAttachmentToTargetAttachement(DynamicObject attach,
        Long newId, String hrpiEntity, String attachmentPanelKey) {
        DynamicObject dynamicObject = new DynamicObject(
            MetadataServiceHelper.getDataEntityType("bos_attachment"));
        // 赋值主billId和attachmentPanelKey
        HRDynamicObjectUtils.copy(attach, dynamicObject);
        dynamicObject.set("id", ORM.create().genLongId("bos_attachment"));
        dynamicObject.set("finterid", newId);
        dynamicObject.set("fbilltype", hrpiEntity);
        dynamicObject.set("fattachmentpanel", attachmentPanelKey);
        dynamicObject.set("fcreatetime", new Date());
        dynamicObject.set("fmodifytime", new Date());
        return dynamicObject;
    }

    /**
     * 设置属性值
     *
     * @param targetDy
     * @param targetField
     * @param sourceObject
     */
    public static void setValue(DynamicObject targetDy, String targetField, Object sourceObject) {
        DataEntityPropertyCollection targetProps = targetDy.getDataEntityType().getProperties();
        // A target field the target entity does not declare is silently ignored.
        if (!targetProps.containsKey(targetField)) {
            return;
        }

        // The branch depends on the source value type and on the target's current value. A
        // referenced object written into a Long field stores its "id", mirrored into "<field>_id"
        // when that property exists. Written into a String field, it stores its "name". When the
        // target's current value is null, neither instanceof matches and the object falls through
        // to the final plain set.
        if ((sourceObject instanceof DynamicObject)
            && (targetDy.get(targetField) instanceof Long)) {
            targetDy.set(targetField, ((DynamicObject) sourceObject).getLong("id"));
            if (targetDy.getDataEntityType().getProperties()
                .containsKey(targetField + "_" + "id")) {
                targetDy.set(targetField + "_" + "id", ((DynamicObject) sourceObject).getLong("id"));
            }
        } else if ((sourceObject instanceof DynamicObject)
            && (targetDy.get(targetField) instanceof String)) {
            targetDy.set(targetField, ((DynamicObject) sourceObject).getString("name"));
        } else {
            DynamicProperty targetProperty = (DynamicProperty) targetProps.get(targetField);
            String val;
            // A combo target is recognised by its simple class name, and a Boolean source becomes
            // "1" for true and "0" for false.
            if (HRStringUtils.equals(ComboProp.class.getSimpleName(),
                targetProperty.getClass().getSimpleName()) && sourceObject instanceof Boolean) {
                val = (Boolean) sourceObject ? "1" : "0";
                targetDy.set(targetField, val);
            } else if ((sourceObject instanceof MulBasedataDynamicObjectCollection)
                && ((DynamicObjectCollection) sourceObject).size() > 0) {
                DynamicObjectCollection fromEntityDys = (DynamicObjectCollection) sourceObject;
                // 子分录数据
                DynamicObjectCollection toEntityDys = targetDy
                    .getDynamicObjectCollection(targetField);
                if (toEntityDys == null) {
                    targetDy.set(targetField, sourceObject);
                } else {
                    DynamicObjectType entityType = toEntityDys.getDynamicObjectType();
                    fromEntityDys.forEach(fromEntity -> {
                        DynamicObject newEntry = new DynamicObject(entityType);
                        HRDynamicObjectUtils.copy(fromEntity, newEntry);
                        toEntityDys.add(newEntry);
                    });
                }
            } else {
                // All remaining cases, null included, are set directly with no conversion.
                targetDy.set(targetField, sourceObject);
            }
        }
    }

    /**
     * Before save Data Operation 保存前更新变动单对象和人员对象的更新字段和主标识
     *
     */
    public static void setIdFromCache(PerChgBizInfoNew chgBizInfoNew, DynamicObject hisDy) {
        // The person, employee and depemp lists must all be non-null and non-empty. The last
        // element of each is used, and get(size - 1) on an empty list throws
        // IndexOutOfBoundsException.
        List<PersonBean> personList = chgBizInfoNew.getPersonList();
        List<EmpBean> empList = chgBizInfoNew.getEmpList();
        List<DepempBean> depeList = chgBizInfoNew.getDepempList();
        DynamicObject cmpempDy = chgBizInfoNew.getCmpempDy();
        // 取最后一次变动的人员
        PersonBean perBean = personList.get(personList.size() - 1);
        EmpBean empBean = empList.get(empList.size() - 1);
        DepempBean depBean = depeList.get(depeList.size() - 1);

        setPersonModelVal(hisDy, perBean, empBean, cmpempDy, depBean);
        // Each of these writes is skipped by setModelVal when the id is null or 0, or when the
        // history entity lacks the field.
        setModelVal(hisDy, "empentrel", empBean.getaEntId());
        setModelVal(hisDy, "empposrel", depBean.getaEmpposId());
        setModelVal(hisDy, "pernontsprop", perBean.getaPernonId());
        //生效日期
        if (Objects.nonNull(hisDy.getDataEntityType().getProperties().get("bsed"))
            && Objects.isNull(hisDy.get("bsed"))) {
            DynamicObject mainBillDy = chgBizInfoNew.getDy();
            // 生效日期
            Date effectiveDateValue = (Date) mainBillDy.get("b_effectivedate");
            if (effectiveDateValue == null) {
                effectiveDateValue = chgBizInfoNew.getEffectivedate();
            }
            hisDy.set("bsed", effectiveDateValue);
        }

    }

    /**
     * 组织信息变动记录信息
     *
     * @param hisDy
     * @param perBean
     * @param empBean
     * @param cmpempDy
     * @param depBean
     */
    protected static void setPersonModelVal(DynamicObject hisDy, PersonBean perBean,
        EmpBean empBean,
        DynamicObject cmpempDy,
        DepempBean depBean) {
        // The "a" id is preferred, and the "b" id is used only when the "a" id is exactly 0. For
        // example, aPersonId 0 and bPersonId 8 give 8, while a null aPersonId stays null and
        // setModelVal then leaves the person field alone.
        Long personId =
            perBean.getaPersonId() != null && perBean.getaPersonId() == 0L ? perBean.getbPersonId()
                : perBean.getaPersonId();
        Long employeeId =
            empBean.getaEmpId() != null && empBean.getaEmpId() == 0L ? empBean.getbEmpId()
                : empBean.getaEmpId();
        // The cmpemp id comes from the passed cmpempDy when one is given, otherwise from the
        // depemp bean's "a" manage-scope id.
        Long cmpEmpId = cmpempDy != null ? cmpempDy.getLong("id") : depBean.getaManagescopeId();
        Long depEmpId =
            depBean.getaDeempId() != null && depBean.getaDeempId() == 0L ? depBean.getbDepempId()
                : depBean.getaDeempId();

        setModelVal(hisDy, "person", personId);
        setModelVal(hisDy, "employee", employeeId);
        setModelVal(hisDy, "cmpemp", cmpEmpId);
        setModelVal(hisDy, "depemp", depEmpId);
    }

    /**
     * 组织信息变动记录信息
     *
     * @param hisDy
     * @param modelField
     * @param val
     */
    protected static void setModelVal(DynamicObject hisDy, String modelField, Long val) {
        DataEntityPropertyCollection depc = hisDy.getDataEntityType().getProperties();
        // Returns without writing when the field is absent or the value is null or 0. So for
        // example val 0 never clears an existing link.
        if (Objects.isNull(depc.get(modelField)) || val == null || val == 0L) {
            return;
        }

        // When the current value is a loaded object (a reference field), the "<field>_id"
        // companion is written as well, so the object and its id column agree.
        if (hisDy.get(modelField) instanceof DynamicObject) {
            hisDy.set(modelField + "_id", val);
        }

        hisDy.set(modelField, val);
    }

    public static void checkBusistatus(String chgType, DynamicObject dy) {
        DataEntityPropertyCollection properties = dy.getDataEntityType().getProperties();
        // Acts only in INVALID change mode and only when the entity has businessstatus.
        // hspm_ermanfile gets "-1" and every other entity gets "2"; other modes leave the status
        // untouched.
        if (ChgModeEnum.INVALID.getChgMode().equals(chgType) && properties.containsKey(
            "businessstatus")) {
            String entityName = dy.getDynamicObjectType().getName();
            if ("hspm_ermanfile".equals(entityName)) {
                dy.set("businessstatus", "-1");
            } else {
                dy.set("businessstatus", "2");
            }
        }
    }

    /**
     * 组装接口信息
     */
    public static void handlePersonParams(List<PerChgBizInfoNew> successData) {
        // For each change: group its changed records by entity, build the save payload, build the
        // delete payload when there is one, then log everything.
        for (PerChgBizInfoNew perChgBizInfoNew : successData) {
            // entityNum和动态对象集合的映射
            Map<String, DynamicObjectCollection> dynMap = Maps
                .newHashMapWithExpectedSize(successData.size());
            Map<String, List<ChgRecordEntryDto>> entityRecord =
                perChgBizInfoNew.getEntityRecord();
            for (Map.Entry<String, List<ChgRecordEntryDto>> entry : entityRecord.entrySet()) {
                String entityName = entry.getKey();
                List<ChgRecordEntryDto> chgRecords = entry.getValue();
                // 过滤掉不变和删除的数据
                List<ChgRecordEntryDto> filterRecords = chgRecords.stream().filter(
                    record -> !ChgModeEnum.UNCHANGED.getChgMode().equals(record.getChgMode()) && !ChgModeEnum.DELETE.getChgMode().equals(record.getChgMode()))
                    .collect(Collectors.toList());
                for (ChgRecordEntryDto chgRecord : filterRecords) {
                    DynamicObject dy = chgRecord.getDataDy();
                    // The first record of an entity creates its collection, and later records are
                    // appended to it.
                    if (dynMap.containsKey(entityName)) {
                        DynamicObjectCollection doc = dynMap.get(entityName);
                        doc.add(dy);
                    } else {
                        DynamicObjectCollection doc = new DynamicObjectCollection();
                        doc.add(dy);
                        dynMap.put(entityName, doc);
                    }
                }
            }
            // 按接口入参格式组装
            List<Map<String, DynamicObjectCollection>> dynList = formatDataByApiFormat(dynMap);
            Map<String, Object> personParams = formatParamMap(dynList, perChgBizInfoNew);
            perChgBizInfoNew.setPersonParams(personParams);

            // 处理失效数据
            Map<String, List<DynamicObject>> delParams = perChgBizInfoNew.getDelParams();
            // delPersonParams is assigned only when there are delete params; otherwise whatever
            // the bean already held is left unchanged.
            if (!CollectionUtils.isEmpty(delParams)) {
                List<Map<String, Object>> delList = formatListDataByApiFormat(delParams);
                Map<String, Object> delPersonParams = formatDelParamMap(delList);
                perChgBizInfoNew.setDelPersonParams(delPersonParams);
            }

            // 打印同步内容
            printSyncPersonLog(perChgBizInfoNew, dynList);
        }

    }

    private static void printSyncPersonLog(PerChgBizInfoNew perChgBizInfoNew,
        List<Map<String, DynamicObjectCollection>> dynList) {
        // The whole body sits in a try, so any failure while rendering log text is logged as an
        // error and never reaches the sync caller.
        try {
            // billInfoNew
            if (perChgBizInfoNew == null) {
                LOG.info("==syncPersonLog_billInfo_Empty==");
                return;
            }
            LOG.info("==syncPersonLog_billInfo:{}==", perChgBizInfoNew.toString());
            // 人员人职岗合并实体
            List<PersonBean> personList = perChgBizInfoNew.getPersonList();
            List<EmpBean> empList = perChgBizInfoNew.getEmpList();
            List<DepempBean> depemList = perChgBizInfoNew.getDepempList();
            if (!CollectionUtils.isEmpty(personList)) {
                LOG.info("==syncPersonLog_personInfo:{}==", personList.toString());
            }
            if (!CollectionUtils.isEmpty(empList)) {
                LOG.info("==syncPersonLog_employeeInfo:{}==",
                    empList.stream().map(EmpBean::toPrintString).collect(Collectors.toSet()));
            }
            if (!CollectionUtils.isEmpty(depemList)) {
                LOG.info("==syncPersonLog_depInfo:{}==",
                    depemList.stream().map(DepempBean::toPrintString).collect(Collectors.toSet()));
            }
            // entityRecord
            Map<String, List<ChgRecordEntryDto>> entityRecord =
                perChgBizInfoNew.getEntityRecord();
            // Builds "{entity=[record strings]}" per entity, or "{entity=-}" when an entity has no
            // records.
            StringBuilder entityInfo = new StringBuilder();
            if (!HRMapUtils.isEmpty(entityRecord)) {
                for (Map.Entry<String, List<ChgRecordEntryDto>> entries : entityRecord.entrySet()) {
                    entityInfo.append("{");
                    String key = entries.getKey();
                    entityInfo.append(key);
                    entityInfo.append("=");
                    if (CollectionUtils.isEmpty(entries.getValue())) {
                        entityInfo.append("-");
                    } else {
                        Set<String> entitySet = entries.getValue()
                            .stream().map(ChgRecordEntryDto::toPrintString)
                            .collect(Collectors.toSet());
                        entityInfo.append(entitySet);
                    }
                    entityInfo.append("}");
                }
            }
            LOG.info("==syncPersonLog_entity:{}==", entityInfo.toString());
            StringBuilder syncInfo = new StringBuilder();

            if (!CollectionUtils.isEmpty(dynList)) {
                for (Map<String, DynamicObjectCollection> dyMap : dynList) {
                    for (Map.Entry<String, DynamicObjectCollection> entries : dyMap.entrySet()) {
                        syncInfo.append("{");
                        String key = entries.getKey();
                        DynamicObjectCollection dys = entries.getValue();
                        // An empty collection prints its map key ("hisDyns") followed by "-". A
                        // non-empty one prints the entity type name and one
                        // "[id=..-bsed=..-boid=..]" per record.
                        if (CollectionUtils.isEmpty(dys)) {
                            syncInfo.append(key);
                            syncInfo.append("=");
                            syncInfo.append("-");
                        } else {
                            String name = dys.getDynamicObjectType().getName();
                            syncInfo.append(name);
                            syncInfo.append("=");
                            for (DynamicObject dy : dys) {
                                syncInfo.append("[");
                                String hisModeField = getHisModeField(dy);
                                syncInfo.append(hisModeField);
                                syncInfo.append("]");
                            }
                        }
                        syncInfo.append("}");
                    }
                }
            }
            LOG.info("==syncPersonLog_syncSaveInfo:{}==", syncInfo.toString());

            Map<String, Object> delPersonParams = perChgBizInfoNew.getDelPersonParams();
            LOG.info("==syncPersonLog_syncDelInfo:{}==", delPersonParams);
        } catch (Exception ex) {
            LOG.error("==syncPersonLog_Error==", ex);
        }

    }

    /**
     * True only when the last person bean's change method equals UNCHANGED, the config switch is
     * on, and the change event id is in LICENSE_IN. A null or empty person list returns false
     * without touching the database. Otherwise configOn runs first, so the config query is made
     * whenever the list is non-empty.
     */
    public static boolean isSkipCreateNewPerson(PerChgBizInfoNew bizInfoNew) {
        Long chgEventId = ChgRecordHelper.getChgEventId(bizInfoNew);
        List<PersonBean> personList = bizInfoNew.getPersonList();
        if (!CollectionUtils.isEmpty(personList)) {
            // 取最后一次变动的人员信息
            PersonBean personBean = personList.get(personList.size() - 1);
            String chgType = personBean.getaChgMethod();
            return configOn() && Objects.nonNull(chgEventId)
                && LICENSE_IN.contains(chgEventId) && HRStringUtils
                .isNotEmpty(chgType) && chgType.equals(ChgModeEnum.UNCHANGED.getChgMode());
        }
        return false;
    }

    /**
     * 判断配置开关
     */
    public static boolean configOn() {
        // Reads the "person_model_switch" row of t_hpfs_devconfig on the "hr" route. The result is
        // true only when the value is exactly the string "true", compared case-sensitively. No row
        // means false, and with several rows the last one read decides.
        final String selectSql = "select fbusinessvalue from t_hpfs_devconfig where fbusinesskey = ?";
        // An AtomicBoolean serves as a mutable holder that the result-set lambda can update.
        AtomicBoolean configOn = new AtomicBoolean(false);

        return HRDBUtil.query(new DBRoute("hr"), selectSql,
            new Object[]{"person_model_switch"},
            rs -> {
                while (rs.next()) {
                    configOn.set(
                        "true".equals(rs.getString("fbusinessvalue")));
                }
                return configOn.get();
            });
    }

    /**
     * Wraps each entity's collection in its own map under the key "hisDyns". The entity name key
     * is dropped, so the entity can only be told from the collection's type, and the list order
     * follows the map's value order.
     */
    public static List<Map<String, DynamicObjectCollection>> formatDataByApiFormat(
        Map<String, DynamicObjectCollection> dynMap) {
        return dynMap.values().stream().map(collection -> {
            Map<String, DynamicObjectCollection> map = new HashMap<>();
            map.put("hisDyns", collection);
            return map;
        }).collect(Collectors.toList());
    }

    /**
     * Produces one map per entity holding "entityNumber" and "boIdList", the list being the "boid"
     * of each record in input order.
     */
    public static List<Map<String, Object>> formatListDataByApiFormat(
        Map<String, List<DynamicObject>> dynMap) {
        List<Map<String, Object>> delList = new ArrayList<>(dynMap.size());
        for (Map.Entry<String, List<DynamicObject>> entry : dynMap.entrySet()) {
            String entityNum = entry.getKey();
            Map<String, Object> map = new HashMap<>();
            List<DynamicObject> dyList = entry.getValue();
            map.put("entityNumber", entityNum);
            map.put("boIdList", dyList.stream().map(dy -> dy.getLong("boid")).collect(
                Collectors.toList()));
            delList.add(map);
        }
        return delList;
    }

    public static Map<String, Object> formatParamMap(
        List<Map<String, DynamicObjectCollection>> dynList, PerChgBizInfoNew bizInfo) {
        // Sets fixed flags (caller "hpfs", mustAllSuccess and syncBosUser both TRUE) plus the
        // event id, change action id and derived action type number. The map is logged before
        // "data" is added, so the log leaves out the record payload.
        Map<String, Object> map = new HashMap<>(8);
        map.put("caller", "hpfs");
        map.put("eventId", bizInfo.getEventId());
        map.put("mustAllSuccess", Boolean.TRUE);
        map.put("syncBosUser", Boolean.TRUE);
        map.put("chgActionId", bizInfo.getChgActionId());
        map.put("actionTypeNumber", ChgActionUtils.convertChgActionId2ActionTypeNumber(bizInfo.getChgActionId()));
        LOG.info("syncPersonLog_HPFSNewChgHelper#formatParamMap paramMap is {}", map);
        map.put("data", dynList);
        return map;
    }

    public static Map<String, Object> formatDelParamMap(List<Map<String, Object>> dynList) {
        // The delete payload carries only the caller and the per-entity boid lists.
        Map<String, Object> map = new HashMap<>(16);
        map.put("caller", "hpfs");
        map.put("data", dynList);
        return map;
    }

    public static void fixDate(DynamicObject hisDy, Date bsed) {
        // bsed and startdate are always overwritten with the given date, even when it is null.
        // bsled, enddate, sysenddate and lastworkdate get HRBaseUtils.getMaxEndDate() only when
        // empty, and createtime gets now only when empty. Each field is touched only if the entity
        // declares it.
        DataEntityPropertyCollection depc = hisDy.getDataEntityType().getProperties();
        if (Objects.nonNull(depc.get("bsed"))) {
            hisDy.set("bsed", bsed);
        }
        if (Objects.nonNull(depc.get("startdate"))) {
            hisDy.set("startdate", bsed);
        }
        if (Objects.nonNull(depc.get("bsled")) && Objects.isNull(hisDy.get("bsled"))) {
            hisDy.set("bsled", HRBaseUtils.getMaxEndDate());
        }
        if (Objects.nonNull(depc.get("enddate")) && Objects.isNull(hisDy.get("enddate"))) {
            hisDy.set("enddate", HRBaseUtils.getMaxEndDate());
        }
        if (Objects.nonNull(depc.get("sysenddate")) && Objects.isNull(hisDy.get("sysenddate"))) {
            hisDy.set("sysenddate", HRBaseUtils.getMaxEndDate());
        }
        if (Objects.nonNull(depc.get("lastworkdate")) && Objects
            .isNull(hisDy.get("lastworkdate"))) {
            hisDy.set("lastworkdate", HRBaseUtils.getMaxEndDate());
        }
        if (Objects.nonNull(depc.get("createtime")) && Objects.isNull(hisDy.get("createtime"))) {
            hisDy.set("createtime", new Date());
        }
    }

    /**
     * 生成id
     */
    public static long getId(DynamicObjectType dyType) {
        // Generates a new long id for the given type through the ORM.
        return ORM.create().genLongId(dyType);
    }

    /**
     * 获取历史信息子实体id、bsed字段、boId字段
     */
    public static String getHisModeField(DynamicObject dy) {
        // Returns "-" for a null record. A missing bsed prints null and a missing boid prints 0,
        // for example "id=5-bsed=null-boid=0".
        if (dy == null) {
            return "-";
        }
        DataEntityPropertyCollection properties = dy.getDataEntityType().getProperties();
        boolean containsBsed = properties.containsKey("bsed");
        Date date = null;
        if (containsBsed) {
            date = dy.getDate("bsed");
        }
        long boId = 0L;
        boolean containsKey = properties.containsKey("boid");
        if (containsKey) {
            boId = dy.getLong("boid");
        }
        return "id=" + dy.getString("id")
            + "-" + "bsed" + "=" + date
            + "-" + "boid" + "=" + boId;
    }

    public static Map<String, Map<String, Object>> queryFileMappingInfoByDepEmpId(
        List<KeyValueDTO<Long, Long>> depEmpIdToChgIdList) {
        // Calls queryFileMappingInfoByDepEmpId on IHPFSNewChgService in the "hpfs" app, passing
        // the pair list as the only argument, and casts the result without checking its type.
        return (Map<String, Map<String, Object>>) HRMServiceHelper.invokeHRService("hpfs", "IHPFSNewChgService",
            "queryFileMappingInfoByDepEmpId", new Object[]{depEmpIdToChgIdList});
    }

    public static Map<String, Map<String, Object>> queryFileMappingInfoByFileId(
        List<KeyValueDTO<Long, Long>> fileIdToChgIdDtoList) {
        // Same remote call pattern as the depemp lookup, but keyed by file id through
        // queryFileMappingInfoByFileId.
        return (Map<String, Map<String, Object>>) HRMServiceHelper.invokeHRService("hpfs", "IHPFSNewChgService",
            "queryFileMappingInfoByFileId", new Object[]{fileIdToChgIdDtoList});
    }

}
