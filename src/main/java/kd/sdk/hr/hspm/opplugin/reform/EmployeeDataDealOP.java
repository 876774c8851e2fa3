/*
 * Handles the save, delete and abandon operations of an HR personnel form, choosing a branch by
 * operation key inside the operation transaction. Saving copies the submitted entity onto a row of
 * the source entity that the page inherits from. Edit-locked and audited fields keep their stored
 * values. The row is then written through AttacheHandlerService or, for a new row with audited
 * fields, stored as a pending version with status -3 through the non-line-time history service.
 * Deleting keeps only rows whose audited fields still hold their empty defaults, then removes
 * those rows and their attachments and sends change notices. Field and audit settings come from a
 * view configuration fetched with the operation variable cnfid, so that option must be set before
 * any save or delete.
 */
package kd.sdk.hr.hspm.opplugin.reform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.service.impl.newhismodel.NoLineTimeHisVersionChangeService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sdk.hr.hspm.business.helper.HpfsChgexternalrecordQueueHelper;
import kd.sdk.hr.hspm.business.service.AttacheHandlerService;
import kd.sdk.hr.hspm.common.constants.DynConfigConstants;
import kd.sdk.hr.hspm.common.dto.DrawFormFieldDto;
import kd.sdk.hr.hspm.common.enums.FieldTypeEnum;
import kd.sdk.hr.hspm.common.enums.PersonModelClassificationEnum;
import kd.sdk.hr.hspm.common.result.HrpiServiceOperateResult;
import kd.sdk.hr.hspm.common.utils.ComboItemUtil;
import kd.sdk.hr.hspm.common.utils.CommonUtil;
import kd.sdk.hr.hspm.common.utils.ParamAnalysisUtil;
import kd.sdk.hr.hspm.common.utils.PersonModelUtil;

/**
 * 员工信息数据处理插件
 */
public class EmployeeDataDealOP extends HRDataBaseOp implements DynConfigConstants {
    private static final Log LOGGER = LogFactory.getLog(EmployeeDataDealOP.class);

    /**
     * Handler used by the abandon and save paths to write, delete and detach data on the source
     * entity.
     */
    protected final AttacheHandlerService attacheHandlerService = AttacheHandlerService.getInstance();
    

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs beginOperationTransactionArgs) {
        // The base transaction logic runs first, then the operation key picks the branch; any key
        // other than the three below does nothing here.
        super.beginOperationTransaction(beginOperationTransactionArgs);
        String operationKey = beginOperationTransactionArgs.getOperationKey();
        switch (operationKey) {
            case "savehspm":
                // 保存
                save(beginOperationTransactionArgs);
                break;
            case "deletehspm":
                // 删除
                delete(beginOperationTransactionArgs);
                break;
            case "abandonhspm":
                // 放弃
                HRBaseServiceHelper helper = new HRBaseServiceHelper(billEntityType.getName());
                List<Long> pkIdList = Arrays.stream(beginOperationTransactionArgs.getDataEntities())
                        .map(dataEntity -> (Long) dataEntity.getPkValue()).collect(Collectors.toList());
                QFilter idFilter = new QFilter("id", "in", pkIdList);
                QFilter statusFilter = new QFilter("datastatus", "=", "-3");
                // Only rows that are still temporary pass this filter, so if none match, an empty
                // id list is passed for deletion.
                DynamicObject[] dynamicObjects = helper.query("datastatus", new QFilter[] { idFilter, statusFilter });
                // 删除临时态时，同步删除附件文件
                List<Long> tempIds = Arrays.stream(dynamicObjects).map(dy -> dy.getLong("id"))
                        .collect(Collectors.toList());
                String pageName = getOriginNameByPageName();
                Map<String, Object> resultMap = attacheHandlerService.invokeDel(tempIds, pageName, Boolean.TRUE);
                // Attachment removal runs only when the row deletion succeeded, so a failed delete
                // leaves the attachments in place.
                if (AttacheHandlerService.isSuccess(resultMap)) {
                    for (Long pk : tempIds) {
                        // 附件删除
                        attacheHandlerService.removeAllAttachment(pageName, pk);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     *
     * 删除方法
     */
    protected void delete(BeginOperationTransactionArgs beginOperationTransactionArgs) {
        // 获取删除实体
        List<Long> pkIdList = Arrays.stream(beginOperationTransactionArgs.getDataEntities())
                .map(dataEntity -> (Long) dataEntity.getPkValue()).collect(Collectors.toList());
        // Rows that fail the audit check are dropped without error; only the ids kept here are
        // deleted, checked for sync fields and detached.
        List<Long> canDeleList = new ArrayList<>(pkIdList.size());
        String originNameByPageName = getOriginNameByPageName();
        // 校验能否删除
        for (Long pkid : pkIdList) {
            if (canDelData(originNameByPageName, pkid)) {
                canDeleList.add(pkid);
            }
        }

        // The person id comes from the operation option, so every deletable row maps to that same
        // person: with ids 5 and 6 and person 100 the map is {5=100, 6=100}.
        Map<String, Object> perIdMap = buildPersonModelId(operateOption);
        Long personId = (Long) perIdMap.get("person");
        Map<Long, Long> pkPersonIdMap = new HashMap<>(16);
        for (Long pkId : canDeleList) {
            pkPersonIdMap.put(pkId, personId);
        }
        // 如果删除的数据对应员工同步到用户里有需要更新的字段，那么发送变动信息通知员工同步到用户
        List<Long> personIds = AttacheHandlerService.getInstance().validateSyncFieldsDelChange(originNameByPageName,
                pkPersonIdMap);
        // Sync fields are checked and the rows loaded before the delete call, while the rows still
        // exist, but the notice is sent only after the delete succeeds.
        HRBaseServiceHelper helper = new HRBaseServiceHelper(originNameByPageName);
        DynamicObject[] dyArr = helper.loadDynamicObjectArray(canDeleList.toArray());
        Map<String, Object> resultMap = attacheHandlerService.invokeDel(canDeleList, originNameByPageName, Boolean.TRUE);
        if (AttacheHandlerService.isSuccess(resultMap)) {
            // 发送变动信息通知员工同步到用户
            if (personIds != null && personIds.size() > 0) {
                AttacheHandlerService.getInstance().sendChangeInfoSyncToSysUser(personIds);
            }
            // The deleted rows, if an array came back, are passed with the source and page entity
            // names to the history delete queue.
            if (dyArr != null) {
                // 封装HIS删除记录到队列表
                AttacheHandlerService.getInstance().sendHpfsChgDeleteRecord(dyArr, originNameByPageName,
                        billEntityType.getName());
            }

            for (Long pk : canDeleList) {
                // 附件删除
                attacheHandlerService.removeAllAttachment(originNameByPageName, pk);
            }
        }
    }

    /**
     * 保存 更新方法
     */
    protected void save(BeginOperationTransactionArgs beginOperationTransactionArgs) {
        // Only the first data entity is handled, so a batch save processes a single row.
        DynamicObject dataEntity = beginOperationTransactionArgs.getDataEntities()[0];
        long id = dataEntity.getLong("id");
        String entityName = dataEntity.getDataEntityType().getName();
        String originName = getOriginNameByPageName();
        // A zero id marks a row that has never been stored; it takes the add path, which either
        // stores a pending version or saves directly.
        if (id == 0L) {
            // 新增
            addAttatchData(beginOperationTransactionArgs, dataEntity, entityName, originName);
            return;
        }
        // 已存在的临时版数据保存
        if ("-3".equals(dataEntity.getString("datastatus"))) {
            updateTempData(beginOperationTransactionArgs, dataEntity, originName);
            return;
        }
        // Existing non-temporary rows are rebuilt from the stored row with isAdd false, so
        // edit-locked and audited fields keep their stored values, and are then written directly.
        Tuple<Boolean, DynamicObject> tuple = getDbDynamicObject(dataEntity, originName, originName, false);
        DynamicObject dbDy = tuple.item2;
        invokeSaveOrUpdate(beginOperationTransactionArgs, dataEntity, entityName, originName, dbDy);
    }

    /**
     * 更新【临时态】
     */
    protected void updateTempData(BeginOperationTransactionArgs beginOperationTransactionArgs, 
                                  DynamicObject dataEntity,
            String originName) {
        // With isAdd true the stored row is not loaded, so every submitted field is copied onto a
        // new empty object and no field is held back for audit.
        Tuple<Boolean, DynamicObject> tuple = getDbDynamicObject(dataEntity, originName, originName, true);
        DynamicObject dbDy = tuple.item2;
        // The version is saved without immediate effect, using the no-time save operation, and the
        // service receives the source-entity row built above, its id and boid set below.
        HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
        hisVersionParamBo.setEffImmediately(Boolean.FALSE);
        hisVersionParamBo.setEntityNumber(originName);
        hisVersionParamBo.setHisDyns(new DynamicObject[] { dbDy });
        hisVersionParamBo.setOperateType(EnumHisOperateType.NO_TIME_SAVE_VERSION.getType());
        dbDy.set("id", dbDy.get("boid"));
        dbDy.set("boid", 0);

        // A failure is logged, then turned into a failed result, so validateOperateResult cancels
        // the operation and throws KDBizException with the exception message.
        try {
            NoLineTimeHisVersionChangeService.getInstance().handleNoLineData(hisVersionParamBo);
        } catch (Exception exception) {
            LOGGER.error("update_temp_data_error", exception);
            HrpiServiceOperateResult operateResult = HrpiServiceOperateResult.build(Boolean.FALSE,
                    exception.getMessage());
            validateOperateResult(beginOperationTransactionArgs, operateResult);
        }
    }

    /**
     * 获取【数据库动态表单对象】，item1 表示是否存在审核字段
     */
    protected Tuple<Boolean, DynamicObject> getDbDynamicObject(DynamicObject dataEntity, String originName,
            String pageName, boolean isAdd) {
        // The row to persist is an empty object of the source entity, filled first from the stored
        // row and then from the submitted entity minus ignored fields; item1 is true when at least
        // one visible audited field belongs to pageName, which decides whether a new row needs
        // review.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(originName);
        DynamicObject dbDy = serviceHelper.generateEmptyDynamicObject();

        Map<String, Object> perIdMap = buildPersonModelId(operateOption);
        Set<String> ignoreSet = new HashSet<>();
        List<DrawFormFieldDto> allFields = getAllFieldList();
        // Fields whose lock is "edit" keep their stored values during edits; audited fields are
        // those not hidden, flagged isaudit and owned by pageName.
        List<DrawFormFieldDto> updateFields = allFields.stream().filter(field -> "edit".equals(field.getLock()))
                .collect(Collectors.toList());
        // 需要忽略的字段
        Set<String> ignoreSetForEditLock = updateFields.stream().map(DrawFormFieldDto::getField)
                .collect(Collectors.toSet());
        // 需要审核的字段
        List<String> auditFieldList = allFields.stream()
                .filter(field -> !isFieldHidden(field) && field.isIsAudit() && pageName.equals(field.getOrigPageId()))
                .map(field -> field.getField()).collect(Collectors.toList());
        // 需审核字段，用于对基础资料类字段补充 _id
        List<DrawFormFieldDto> auditDtoList = allFields.stream()
                .filter(field -> !isFieldHidden(field) && field.isIsAudit() && pageName.equals(field.getOrigPageId()))
                .collect(Collectors.toList());
        // ignoreSet is still empty here, so the whole stored row is copied onto dbDy before the
        // submitted values are laid over it.
        if (!isAdd) {
            // 根据id到实例库取出数据库实体
            DynamicObject dy = getSingleDynamicObject(dataEntity, serviceHelper);
            HRDynamicObjectUtils.copy(dy, dbDy, ignoreSet);
        }
        if (!isAdd) {
            // 在编辑时，审核字段和编辑锁定字段取数据库里的值
            ignoreSet.addAll(ignoreSetForEditLock);
            // For reference-type audited fields the _id column is also ignored; the test is a
            // substring match on the comma list, so field dept of type BasedataProp adds dept_id.
            for (DrawFormFieldDto dto : auditDtoList) {
                if ("AddressProp,MulBasedataProp,BasedataProp,MainOrgProp"
                        .contains(dto.getClassSimpleName())) {
                    auditFieldList.add(dto.getField() + "_id");
                }
            }
            // 判断不是审核字段时，并且实体为非标人员才需要特殊处理
            if (!auditFieldList.contains("birthday") &&
                    originName.equals("hrpi_pernontsprop")) {
                ignoreSet.remove("age");
            }

            if (!auditFieldList.contains("beginservicedate") &&
                    originName.equals("hrpi_pernontsprop")) {
                ignoreSet.remove("servicelen");
            }

            // Audited fields are added after the removals above, so an audited age or servicelen
            // is still ignored.
            ignoreSet.addAll(auditFieldList);
            // boid、组织不参与赋值
            ignoreSet.add("boid");
            ignoreSet.add("org");
            ignoreSet.add("org_id");
        }

        // For hrpi_empentrel, servicelength is always copied from the submitted entity, on add and
        // edit, even when it is edit-locked or audited.
        if ((serviceHelper.getEntityName().equals("hrpi_empentrel"))) {
            ignoreSet.remove("servicelength");
        }
        // Fields in ignoreSet keep the value copied from the stored row; on add the set is empty,
        // so every submitted field is copied.
        HRDynamicObjectUtils.copy(dataEntity, dbDy, ignoreSet);
        // 设置实体多态相关字段值
        PersonModelUtil.setPersonModelValue(dbDy, perIdMap);
        // initstatus is set to 2 only on entities that define that property.
        if (dbDy.getDataEntityType().getProperties().containsKey("initstatus")) {
            dbDy.set("initstatus", "2");
        }
        return Tuple.create(auditFieldList.size() > 0, dbDy);
    }

    /**
     * Loads the stored row by the submitted id; getDbDynamicObject calls this only when editing.
     */
    protected DynamicObject getSingleDynamicObject(DynamicObject dataEntity, HRBaseServiceHelper serviceHelper) {
        return serviceHelper.loadSingle(dataEntity.getLong("id"));
    }

    /**
     * 新增方法
     */
    protected void addAttatchData(BeginOperationTransactionArgs beginOperationTransactionArgs,
            DynamicObject dataEntity,
            String entityName, String originName) {
        // The row is built without loading stored data, and item1 tells whether any audited field
        // applies to this entity.
        Tuple<Boolean, DynamicObject> tuple = getDbDynamicObject(dataEntity, originName, originName, true);
        DynamicObject dbDy = tuple.item2;
        // 存在审核字段
        if (tuple.item1) {
            // With audited fields, the new row is stored as a temporary version (-3) that is not
            // yet effective, and the returned id is written back so the page refers to the pending
            // row.
            dbDy.set("datastatus", "-3");
            HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
            hisVersionParamBo.setEffImmediately(Boolean.FALSE);
            hisVersionParamBo.setEntityNumber(originName);
            hisVersionParamBo.setHisDyns(new DynamicObject[] { dbDy });
            hisVersionParamBo.setOperateType(EnumHisOperateType.NO_TIME_SAVE_VERSION.getType());

            try {
                DynamicObject[] lineData = NoLineTimeHisVersionChangeService.getInstance()
                        .handleNoLineData(hisVersionParamBo);
                long pkId = lineData[0].getLong("id");
                // 更新前端数据的 id 为审核但还未生效的pkid
                dataEntity.set("id", pkId);
            } catch (Exception exception) {
                // 回滚整个事务
                beginOperationTransactionArgs.setCancelOperation(true);
                // The operation is marked cancelled before the exception is rethrown as
                // KDBizException carrying only the message.
                throw new KDBizException(exception.getMessage());
            }
        } else {
            // 无审核字段，保存到实例库
            invokeSaveOrUpdate(beginOperationTransactionArgs, dataEntity, entityName, originName, dbDy);
        }
    }

    /**
     * 保存方法
     */
    protected void invokeSaveOrUpdate(BeginOperationTransactionArgs beginOperationTransactionArgs,
            DynamicObject dataEntity,
            String entityName, String originName, DynamicObject dbDy) {
        // Delegates with setPkId true, so the saved id is always written back to the submitted
        // entity.
        invokeSaveOrUpdate(beginOperationTransactionArgs,dataEntity,entityName,originName,dbDy,true);
    }

    protected void invokeSaveOrUpdate(BeginOperationTransactionArgs beginOperationTransactionArgs,
            DynamicObject dataEntity,
            String entityName, String originName, DynamicObject dbDy, boolean setPkId) {
        // The single row is wrapped in a map keyed by the source entity name, the form the
        // handler's batch save takes.
        final Map<String, DynamicObjectCollection> attachMap = new HashMap<>(16);
        DynamicObjectCollection collection = new DynamicObjectCollection();
        collection.add(dbDy);
        attachMap.put(originName, collection);
        // 同步到实例库
        Map<String, Object> resultMap = attacheHandlerService.invokeSaveOrUpdate(attachMap);
        HrpiServiceOperateResult operateResult = HrpiServiceOperateResult.build(resultMap);
        if (operateResult.isSuccess()) {
            if (setPkId) {
                // The first returned id is taken as the row id, matching the single row sent.
                Long pkId = (Long) operateResult.getDataMapForIds().get(0);
                // 更新前端数据的 id 为真实pkid
                dataEntity.set("id", pkId);
                LOGGER.info(String.format(Locale.ROOT, "insert the id is %s.", pkId));
            }
            // 封装非线变更数据到队列表
            HpfsChgexternalrecordQueueHelper.sendHisNonLineInsertMsg(dataEntity, originName, entityName);
        }
        // Called on success too; it throws only when the result failed, after marking the
        // operation cancelled, so a failed save rolls back the transaction.
        validateOperateResult(beginOperationTransactionArgs, operateResult);
    }

    /**
     * 子类可覆盖该方法，排除掉不需要参与比较的字段
     */
    protected boolean isFieldHidden(DrawFormFieldDto dto) {
        // Returning false keeps every field in the audit lists built by getDbDynamicObject.
        return false;
    }

    /**
     * 获取不分页的全部字段列表
     */
    public List<DrawFormFieldDto> getAllFieldList() {
        // Each group of the tab config adds its formatted fields; with no groups key the list is
        // empty, so no field counts as edit-locked or audited.
        List<DrawFormFieldDto> list = new ArrayList<>();
        // 获取标签配置
        Map<String, Object> tabList = getTabList();
        List<Map<String, Object>> groups = (List<Map<String, Object>>) tabList.get("groups");
        if (groups == null) {
            return list;
        }
        groups.forEach(group -> list.addAll(formatFlexFields(group)));
        return list;
    }

    /**
     * 获取标签配置
     */
    public Map<String, Object> getTabList() {
        // cnfid is parsed as a long, so the option must carry a numeric config id or parsing
        // throws.
        String cnid = getOption().getVariableValue("cnfid");
        Map<String, Object> tabList = new HashMap<>();
        HashMap<Object, Object> hashMap = new HashMap<>();
        hashMap.put("configId", Long.parseLong(cnid));
        hashMap.put("employeeself", "1");
        // The view config is fetched with employeeself set to 1; its mainentry list holds one
        // entry per page, and the entry whose pagenumber equals the current entity name is
        // returned, or an empty map if none matches.
        Object invokeBizService = HRMServiceHelper.invokeBizService("hr", "hspm", "IFileViewConfigService",
                "getFileViewById", new Object[] { hashMap });
        HashMap<String, Object> data = (HashMap<String, Object>) ((HashMap) invokeBizService).get("data");
        if (data == null || data.size() == 0) {
            return tabList;
        }

        List<Map<String, Object>> mainentryList = (List<Map<String, Object>>) data.get("mainentry");
        if (mainentryList == null || mainentryList.size() == 0) {
            return tabList;
        }
        Optional<Map<String, Object>> first = mainentryList.stream()
                .filter(ag -> ag.get("pagenumber").equals(billEntityType.getName())).findFirst();
        if (first.isPresent()) {
            tabList = first.get();
        }
        return tabList;
    }

    /**
     * 格式化标签下字段数据
     */
    public List<DrawFormFieldDto> formatFlexFields(Map<String, Object> group) {
        // flexFieldsMap is created empty, so empty is true and every field of the group passes the
        // filter.
        List<Map<String, Object>> fields = (List<Map<String, Object>>) group.get("fields");
        List<String> allFieldNameList = new ArrayList<>();
        Map<String, List<DrawFormFieldDto>> flexFieldsMap = new HashMap<>(16);
        boolean empty = CollectionUtils.isEmpty(flexFieldsMap);
        if (!empty) {
            flexFieldsMap.forEach((key, flexFieldList) -> {
                flexFieldList.stream().map(DrawFormFieldDto::getField).forEach(allFieldNameList::add);
            });
        }
        return fields.stream().filter(field -> empty || allFieldNameList.contains(field.get("number"))).map(field -> {
            // 获取数据对象拼装前端Dto
            Object fieldName = field.get("number");
            // 实体编码
            String entitynumber = (String) field.get("entitynumber");
            // A field without entitynumber falls back to pnumber to find its page, which is then
            // mapped to its source entity for origPageId.
            if (HRStringUtils.isEmpty(entitynumber)) {
                entitynumber = (String) field.get("pnumber");
            }
            String entityName = CommonUtil.getOriginNameByPageName(entitynumber);
            // The DTO carries the lock from isedit, the required flag, the reference key and the
            // audit flag, which getDbDynamicObject uses to choose ignored fields.
            return new DrawFormFieldDto().setField((String) fieldName)
                    .setName((String) field.get("displayname"))
                    .setClassSimpleName(FieldTypeEnum.geCodeByFieldType((String) field.get("type")).getCodeSimpleName())
                    .setLock(((Boolean) field.get("isedit")).booleanValue())
                    .setMustInput((Boolean) field.get("isrequired")).setFireUptEvt(true).setOrigPageId(entityName)
                    .setBaseEntityId((String) field.get("refkey")).setHasEmptyText(true)
                    .setIsAudit((Boolean) field.get("isaudit"));
        }).collect(Collectors.toList());
    }

    /**
     * Builds combo options for each combo field number in the tab config; returns an empty map
     * when the config or its groups are missing.
     */
    protected Map<String, List<ComboItem>> getComboItemMap(Map<String, Object> tabList) {

        Map<String, List<ComboItem>> map = new HashMap<>(16);
        if (tabList == null || CollectionUtils.isEmpty((List) tabList.get("groups"))) {
            return map;
        }
        List<Map<String, Object>> groups = (List<Map<String, Object>>) tabList.get("groups");
        for (Map<String, Object> group : groups) {
            List<Map<String, Object>> fields = (List<Map<String, Object>>) group.get("fields");
            if (CollectionUtils.isEmpty(fields)) {
                continue;
            }
            for (Map<String, Object> field : fields) {
                if (FieldTypeEnum.COMBO.getType().equals(field.get("type"))) {
                    String number = (String) field.get("number");
                    String pnumber = (String) field.get("pnumber");
                    String fieldKey = "";
                    // The lookup name comes from the field number: with across_entity set, a
                    // number like a-b uses b; otherwise it uses a, and a number without a hyphen
                    // is used as is.
                    if (number.contains("businessstatus")) {
                        fieldKey = number.split("-")[0];
                    } else {
                        fieldKey = number;
                    }
                    if (field.get("across_entity") != null) {
                        if (number.contains("-")) {
                            fieldKey = number.substring(number.indexOf("-") + 1);
                        }
                    } else {
                        if (number.contains("-")) {
                            fieldKey = number.substring(0, number.indexOf("-"));
                        }
                    }

                    // The map key is the full number, while options are read from pnumber with the
                    // derived name; fields missing either value are skipped.
                    if (HRStringUtils.isNotEmpty(number) && HRStringUtils.isNotEmpty(pnumber)) {
                        map.put(number, ComboItemUtil.getComboItem(pnumber, fieldKey));
                    }
                }
            }
        }

        return map;
    }

    /**
     * 校验操作结果，失败时抛异常
     */
    protected void validateOperateResult(BeginOperationTransactionArgs args, HrpiServiceOperateResult operateResult) {
        validateOperateResult(args, operateResult, true);
    }

    /**
     * 校验操作结果，失败时抛异常
     */
    protected void validateOperateResult(BeginOperationTransactionArgs args, HrpiServiceOperateResult operateResult,
            boolean cancelOperationFlag) {
        // When cancelOperationFlag is false the exception is still thrown, but the operation is
        // not explicitly marked cancelled.
        if (!operateResult.isSuccess()) {
            if (cancelOperationFlag) {
                // 回滚整个事务
                args.setCancelOperation(true);
            }
            throw new KDBizException(operateResult.getMessage());
        }
    }

    /**
     * 组装参数
     */
    protected Map<String, Object> buildPersonModelId(OperateOption operateOption) {
        // Reads the four person model ids from the operation option variables; getDbDynamicObject
        // passes them to PersonModelUtil, and delete uses person.
        Map<String, Object> values = new HashMap<>();
        values.put("person", HRJSONUtils.getLongValOfCustomParam(operateOption.getVariableValue("person")));
        values.put("employee", HRJSONUtils.getLongValOfCustomParam(operateOption.getVariableValue("employee")));
        values.put("cmpemp", HRJSONUtils.getLongValOfCustomParam(operateOption.getVariableValue("cmpemp")));
        values.put("depemp", HRJSONUtils.getLongValOfCustomParam(operateOption.getVariableValue("depemp")));
        return values;
    }

    /**
     * 通过当前页面编码获取继承的源实体编码
     */
    protected String getOriginNameByPageName() {

        HRBaseServiceHelper form_meta_service_helper = new HRBaseServiceHelper("bos_formmeta");
        // The inherit path is a comma-separated list of form meta ids; the last id is looked up in
        // bos_formmeta, so path p1,p2 resolves to the number of p2.
        String inheritPath = MetadataServiceHelper.getDataEntityType(billEntityType.getName()).getInheritPath();
        String[] inheritPathArr = inheritPath.split(",");

        DynamicObject parentMeta = form_meta_service_helper.queryOne("number,id", new QFilter[] {
                new QFilter("id", "=", inheritPathArr[inheritPathArr.length - 1]) });

        return parentMeta.getString("number");
    }

    /**
     * Same lookup as the no-argument version, but for a given entity name; noNeedDelAuditForEntity
     * uses it to map each field's page to its source entity.
     */
    protected String getOriginNameByPageName(String name) {

        HRBaseServiceHelper form_meta_service_helper = new HRBaseServiceHelper("bos_formmeta");
        String inheritPath = MetadataServiceHelper.getDataEntityType(name).getInheritPath();
        String[] inheritPathArr = inheritPath.split(",");

        DynamicObject parentMeta = form_meta_service_helper.queryOne("number,id", new QFilter[] {
                new QFilter("id", "=", inheritPathArr[inheritPathArr.length - 1]) });

        return parentMeta.getString("number");
    }

    protected Boolean canDelData(String entityName, Long pk) {
        // 判断可否删除
        PersonModelClassificationEnum classification = PersonModelUtil.getClassification(entityName);
        DynamicObject dbDy = null;
        // Only attached person-model entities and hrpi_empjobrel are loaded first; a missing row
        // counts as deletable, so deleting an already removed row does not fail.
        if (PersonModelClassificationEnum.PERATTACHED == classification
                || "hrpi_empjobrel".equals(entityName)) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
            dbDy = serviceHelper.loadSingle(pk);
            // 数据可能已经被删除了，这里特殊处理：直接返回true
            if (dbDy == null) {
                return Boolean.TRUE;
            }

        }
        // 判断审核字段是否有值，据此判断是否可删
        if (noNeedDelAuditForEntity(pk.toString(), entityName)) {
            return Boolean.TRUE;
        }

        return Boolean.FALSE;
    }

    /**
     * 确认没有审核字段或审核字段没有数据，如果有，必须要走审核
     */
    protected boolean noNeedDelAuditForEntity(String pkStr, String curEntity) {
        boolean noNeed = true;

        // Temporary rows (-3) and entities without audited fields are always deletable; otherwise
        // each audited field of this entity must still equal the empty object's default.
        Map<String, Object> tabList = getTabList();

        HRBaseServiceHelper helper = new HRBaseServiceHelper(curEntity);
        // queryOne takes the primary key as text, so pkStr selects the single stored row compared
        // below; a row already removed is deletable.
        DynamicObject dbDy = helper.queryOne(pkStr);
        if (ParamAnalysisUtil.existAuditFieldForReform(tabList, curEntity) && dbDy != null
                && !"-3".equals(dbDy.getString("datastatus"))) {
            {
                DynamicObject emptyDynamicObject = helper.generateEmptyDynamicObject();
                List<Map<String, Object>> groups = ParamAnalysisUtil.getGroups(tabList);
                for (Map<String, Object> group : groups) {
                    List<Map<String, Object>> fields = ParamAnalysisUtil.getFields(group);
                    for (Map<String, Object> field : fields) {
                        String entitynumber = (String) field.get("entitynumber");
                        if (HRStringUtils.isEmpty(entitynumber)) {
                            entitynumber = (String) field.get("pnumber");
                        }
                        String originNameByPageName = getOriginNameByPageName(entitynumber);
                        String fieldName = String.valueOf(field.get("number"));
                        // Only fields whose page maps to the current source entity are checked; a
                        // field with no isaudit value is still checked, since only an explicit
                        // FALSE skips it.
                        if (originNameByPageName.equals(curEntity)) {
                            if (Boolean.FALSE.equals(field.get("isaudit"))) {
                                continue;
                            }
                            if ("AttachmentProp".equals(
                                    FieldTypeEnum.geCodeByFieldType((String) field.get("type")).getCodeSimpleName())) {
                                // Any stored attachment on an audited attachment field blocks
                                // direct deletion.
                                List<Map<String, Object>> attachmentDatas = AttachmentServiceHelper
                                        .getAttachments(originNameByPageName, pkStr, fieldName);
                                if (!CollectionUtils.isEmpty(attachmentDatas)) {
                                    noNeed = false;
                                    break;
                                }
                                continue;
                            }
                            if ("BooleanProp".equals(
                                    FieldTypeEnum.geCodeByFieldType((String) field.get("type")).getCodeSimpleName())) {
                                // A Boolean field blocks deletion when its stored value differs
                                // from the empty object's default.
                                if (!Objects.equals(emptyDynamicObject.get(fieldName), dbDy.get(fieldName))) {
                                    noNeed = false;
                                    break;
                                }
                            }
                            Object languageValue = emptyDynamicObject.get(fieldName);
                            if ("MuliLangTextProp".equals(FieldTypeEnum
                                    .geCodeByFieldType((String) field.get("type")).getCodeSimpleName())) {
                                // For multi-language text the default is taken as null, so the
                                // stored value is compared against null.
                                languageValue = null;
                            }
                            try {
                                // Values are compared with dates in yyyy-MM-dd form; any
                                // difference from the default means the row needs review, while a
                                // comparison exception is logged and treated as no difference.
                                if (!CommonUtil.customObjectEquals(languageValue, dbDy.get(fieldName), "yyyy-MM-dd")) {
                                    noNeed = false;
                                    break;
                                }
                            } catch (Exception exception) {
                                LOGGER.error("parse date error", exception);
                            }
                        }
                    }
                    // The inner break leaves only the field loop, so this check also stops the
                    // group loop.
                    if (!noNeed) {
                        break;
                    }
                }
            }
            return noNeed;
        }
        return true;
    }


}
