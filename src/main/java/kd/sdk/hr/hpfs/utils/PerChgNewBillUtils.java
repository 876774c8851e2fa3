/*
 * Fills a personnel change bill from the selected employee file and related person records,
 * derives change types, statuses, dates and IDs from them, and runs the post-submit sync steps.
 * Before-change values are read from hrpi_person, hrpi_employee, hrpi_depemp and
 * hrpi_empposorgrel. They go into the bill's "entry_b_*" entries when the bill type declares them,
 * otherwise into header fields with "bb_"/"ba_" prefixes. A header name is the entry field name
 * prefixed with 'b' unless ENTRY_AND_BILL_FIELDS overrides it. setChgTypeDefaultValue has to run
 * before the business status, effective date and after-change ID steps, because they all read the
 * "_chgtype" values it fills. Most methods work either on the bare DynamicObject or, when an
 * IFormView is passed, through the view model with updateView refreshes. The batch save runs
 * person sync, discard and charge-person steps in that order, skips any step whose success code is
 * already recorded, and stops at the first failure.
 */
package kd.sdk.hr.hpfs.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.LogPrivacyUtil;
import kd.sdk.hr.common.bean.ChgActionMappedBean;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.common.helper.HpfsMetaDataServiceHelper;
import kd.sdk.hr.hpfs.business.mservice.helper.ChgRecordHelper;
import kd.sdk.hr.hpfs.business.mservice.helper.HPFSNewChgHelper;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgModeEnum;
import kd.sdk.hr.hpfs.business.service.impl.PerSaveSuccessService;
import kd.sdk.hr.hpfs.common.constants.HPFSConstants;
import kd.sdk.hr.hpfs.common.constants.PerChgNewBillTplConstants;
import kd.sdk.hr.hpfs.common.enums.ChgPerEntityClassifyEnum;
import kd.sdk.hr.hpfs.common.enums.PerChgStatusEnum;
import kd.sdk.hr.hspm.common.utils.QFilterUtil;

import org.apache.commons.lang3.SerializationUtils;

/**
 * Holds static helpers only; implementing PerChgNewBillTplConstants lets the code use its entry
 * and field name lists such as THREE_PERSON_ORDERS, AFTER_DEP_FIELDS and ENTRY_AND_BILL_FIELDS
 * without qualification.
 */
public class PerChgNewBillUtils implements PerChgNewBillTplConstants {
    private static final Log LOGGER = LogFactory.getLog(PerChgNewBillUtils.class);
    /**
     * Shared helper over the person entity configuration; getTargetEntityData and
     * getTargetEntityDataOfExtFields query it for the classify of an extension entity before
     * loading that entity's rows.
     */
    private static final HRBaseServiceHelper PER_ENTITY_CONF_HELPER = new HRBaseServiceHelper("hrpi_personentityconf");
    /**
     * One shared instance serves every bill in saveBatchPersonAttach: smallestAfterPerSaveSuccess
     * ends handleSmallest, and otherAfterPerSaveSuccess runs only when that returned true.
     */
    private static final PerSaveSuccessService PER_SAVE_SUCCESS_SERVICE = new PerSaveSuccessService();

    /**
     * 处理分录及表单字段数据
     *
     * @param mainBillDy 主界面
     */
    public static void setEntryAndBillFields(DynamicObject mainBillDy) {
        LOGGER.info("###PerChgNewBillUtils.setEntryAndBillFields-start mainBillDy={}",
            LogPrivacyUtil.filterPrivacyPropForDynamicObj(mainBillDy, HPFSConstants.HR_PRIVACY_PROPERTIES));
        // Validation comes first, so a bill missing b_effectivedate or affaction raises
        // KDBizException before any field or entry is touched.
        validMustInfo(mainBillDy);
        DataEntityPropertyCollection properties = mainBillDy.getDataEntityType().getProperties();
        // Only EntryProp properties qualify, so a plain header field whose name happens to start
        // with "entry_" is not treated as an entry.
        List<String> entryList = getEntryList(properties, "entry_");
        DynamicObject erManFileDy = mainBillDy.getDynamicObject("b_ermanfile");
        long afterPid = mainBillDy.getLong("ba_p_tid");
        // A nonzero ba_p_tid takes the short path: template-derived values (change type, business
        // status, effective date) are recomputed and header fields are refreshed from the entries.
        // No before-change data is copied from the employee file and no extension mapping runs.
        if (afterPid != 0) {
            LOGGER.info("###PerChgNewBillUtils.setEntryAndBillFields-is not Empty");
            setMainBillTplField(mainBillDy, entryList);
            //处理表单字段
            setBillFieldByEntryField(mainBillDy, null);
            return;
        }
        // Full path: copy before-change data from the employee file, set change types and
        // after-change IDs, then apply extension mappings. erManFileDy may be null here;
        // setThreePersonInfo then skips the before-change copy and setErManFileIdOfAfterDepEmp
        // substitutes an empty file object.
        setEntryAndBillFields(mainBillDy, erManFileDy, entryList, null);
        setExtUtilsEntryData(mainBillDy, null);
        LOGGER.info("###PerChgNewBillUtils.setEntryAndBillFields-end mainBillDy={}", mainBillDy.getPkValue());
    }

    /**
     * 选择员工信息
     *
     * @param mainBillDy 业务申请单
     */
    public static void setEntryFields(DynamicObject mainBillDy) {
        LOGGER.info("###PerChgNewBillUtils.setEntryFields-start mainBillDy={}",
            LogPrivacyUtil.filterPrivacyPropForDynamicObj(mainBillDy, HPFSConstants.HR_PRIVACY_PROPERTIES));
        // 校验
        validMustInfo(mainBillDy);
        // A null employee file restricts the work to AFTER_THREE_PERSON, because no before-change
        // source exists to read from; with a file all THREE_PERSON_ORDERS entries take part.
        DynamicObject erManFileDy = mainBillDy.getDynamicObject("b_ermanfile");
        DataEntityPropertyCollection properties = mainBillDy.getDataEntityType().getProperties();
        // 获取基础分录信息
        List<String> entryList;
        // 人事档案为空情况下只处理变动后三人信息的基础分录
        if (Objects.isNull(erManFileDy)) {
            entryList = AFTER_THREE_PERSON;
        } else {
            entryList = THREE_PERSON_ORDERS;
        }
        // 获取分录及分录字段
        Map<String, List<String>> entryAndFieldMap = getEntryAndFieldMap(mainBillDy, entryList);
        // 获取分录和值
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(entryAndFieldMap.size());
        // Each entry's field list becomes a map of entry field to the current header value. Entry
        // field "a_d_cmpemp", for instance, is looked up under header "ba_d_cmpemp" unless
        // ENTRY_AND_BILL_FIELDS names another header.
        for (Map.Entry<String, List<String>> entryAndField : entryAndFieldMap.entrySet()) {
            // 获取业务单表单字段和分录字段
            Map<String, String> billFieldAndEntryFieldMap = getBillFieldAndEntryFieldMap(entryAndField);
            // 获取实体字段值对
            Map<String, Object> entryFieldAndValueMap =
                billFieldAndEntryFieldMap.entrySet().stream().collect(HashMap::new, (map, data) -> {
                    // A header field missing from the bill type contributes nothing, so the
                    // matching entry field keeps its value instead of being cleared to null.
                    if (properties.containsKey(data.getKey())) {
                        map.put(data.getValue(), mainBillDy.get(data.getKey()));
                    }
                }, HashMap::putAll);
            resultMap.put(entryAndField.getKey(), entryFieldAndValueMap);
        }
        // 分录赋值
        for (String entry : entryList) {
            // containEntry with a null view checks the bill's own type, the same test
            // getEntryAndFieldMap applied, so every entry reaching the cast below has a map in
            // resultMap.
            boolean hasEntry = containEntry(null, mainBillDy, entry);
            if (!hasEntry) {
                continue;
            }
            DynamicObjectCollection dynamicObjectCollection = mainBillDy.getDynamicObjectCollection(entry);
            if (Objects.isNull(dynamicObjectCollection)) {
                continue;
            }
            // 基础分录在代码中新增
            if (CollectionUtils.isEmpty(dynamicObjectCollection)) {
                // An empty entry gets one fresh row so the header values have a row to land in.
                dynamicObjectCollection.addNew();
            }
            // Entries holding two or more rows are left alone, since one set of header values
            // cannot be spread across several rows.
            if (dynamicObjectCollection.size() != 1) {
                continue;
            }
            DynamicObject dynamicObject = dynamicObjectCollection.get(0);
            Map<String, Object> entryFieldAndValueMap = (Map<String, Object>)resultMap.get(entry);
            // Each collected header value is written into the single row under its entry field
            // name; a header value of null is written as null.
            entryFieldAndValueMap.forEach(dynamicObject::set);
        }
        LOGGER.info("###PerChgNewBillUtils.setEntryFields-end mainBillDy={}", mainBillDy.getPkValue());
    }

    /**
     * Loads full rows of hrpi_empposorgrel whose employee_id is in the given collection, narrowed
     * by QFilterUtil's current-record, data-status and business-status filters; an empty
     * collection gives an "in" filter with no values.
     */
    public static DynamicObject[] loadEmpPosByEmployeeId(Collection<Long> employeeIdSet) {
        LOGGER.info("###PerChgNewBillUtils.loadEmpPosByEmployeeId-start employeeIdSet={}", employeeIdSet);
        QFilter employeeFilter = new QFilter("employee_id", "in", employeeIdSet);
        HRBaseServiceHelper empRelServiceHelper = new HRBaseServiceHelper("hrpi_empposorgrel");
        return empRelServiceHelper.loadDynamicObjectArray(new QFilter[] {employeeFilter, QFilterUtil.getCurrentQf(),
            QFilterUtil.getDataStatusFilter(), QFilterUtil.getBusinessStatus()});
    }

    /**
     * 处理模板相关信息
     * 
     * @param mainBillDy 业务申请单
     * @param entryList 实体列表
     */
    public static void setMainBillTplField(DynamicObject mainBillDy, List<String> entryList) {
        LOGGER.info("###PerChgNewBillUtils.setMainBillTplField-start mainBillDy={}",
            LogPrivacyUtil.filterPrivacyPropForDynamicObj(mainBillDy, HPFSConstants.HR_PRIVACY_PROPERTIES));
        // Delegates with a null view, so every write goes straight to the bill object and nothing
        // is refreshed on screen.
        setMainBillTplField(mainBillDy, entryList, null);
        LOGGER.info("###PerChgNewBillUtils.setMainBillTplField-end mainBillDy={}", mainBillDy.getPkValue());
    }

    /**
     * 处理模板相关信息
     *
     * @param mainBillDy 业务申请单
     * @param entryList 实体列表
     * @param view 视图模型
     */
    public static void setMainBillTplField(DynamicObject mainBillDy, List<String> entryList, IFormView view) {
        LOGGER.info("###PerChgNewBillUtils.setMainBillTplField-start mainBillDy={}",
            LogPrivacyUtil.filterPrivacyPropForDynamicObj(mainBillDy, HPFSConstants.HR_PRIVACY_PROPERTIES));
        // 设置变动类型默认值
        // 设置变动状态 在变动类型后设置
        setChgTypeDefaultValue(mainBillDy, entryList, view);
        // The entryList is passed through unchanged; an empty or null list makes the called steps
        // fall back to every "entry_" entry except the three-person ones.
        setMainBillTplFieldExcludeChgType(mainBillDy, entryList, view);
        LOGGER.info("###PerChgNewBillUtils.setMainBillTplField-end mainBillDy={}", mainBillDy.getPkValue());
    }

    /**
     * 处理模板相关信息-排除变动类型
     *
     * @param mainBillDy 业务申请单
     * @param entryList 实体列表
     * @param view 视图模型
     */
    public static void setMainBillTplFieldExcludeChgType(DynamicObject mainBillDy, List<String> entryList,
            IFormView view) {
        // 设置业务状态 在变动类型后设置
        setBusinessStatusByChgType(mainBillDy, entryList, view);
        // 设置生效日期
        setEffectiveDateByChgType(mainBillDy, entryList, view);
    }

    /**
     * 附加校验信息
     * 
     * @param mainBillDy 业务申请单
     */
    private static void validMustInfo(DynamicObject mainBillDy) {
        // Both checks throw KDBizException whose message names the missing header field; callers
        // rely on this to guarantee b_effectivedate is present for the effective-date step.
        if (Objects.isNull(mainBillDy.get("b_effectivedate"))) {
            throw new KDBizException("b_effectivedate cannot be empty");
        }
        if (Objects.isNull(mainBillDy.get("affaction"))) {
            throw new KDBizException("affaction cannot be empty");
        }
    }

    /**
     * 选中员工信息
     * 
     * @param mainBillDy 业务申请单
     * @param erManFileDy 人事档案对象
     * @param entryList 分录实体列表
     * @param view 视图
     */
    public static void setEntryAndBillFields(DynamicObject mainBillDy, DynamicObject erManFileDy,
        List<String> entryList, IFormView view) {
        LOGGER.info("###PerChgNewBillUtils.setEntryAndBillFields-start mainBillDy={}",
            LogPrivacyUtil.filterPrivacyPropForDynamicObj(mainBillDy, HPFSConstants.HR_PRIVACY_PROPERTIES));
        // 字段排序 三人消息分录字段先进行赋值
        entryList.sort(PerChgNewBillUtils::compare);
        // The sorted list is used only to build the entry-to-field map for the before-change copy;
        // the later steps in setThreePersonInfo work on THREE_PERSON_ORDERS or the bill's own
        // entry list.
        setThreePersonInfo(mainBillDy, erManFileDy, entryList, view);
        LOGGER.info("###PerChgNewBillUtils.setEntryAndBillFields-end mainBillDy={}", mainBillDy.getPkValue());
    }

    private static void setThreePersonInfo(DynamicObject mainBillDy, DynamicObject erManFileDy, List<String> entryList,
        IFormView view) {
        LOGGER.info("###PerChgNewBillUtils.setThreePersonInfo-start mainBillDy={}",
            LogPrivacyUtil.filterPrivacyPropForDynamicObj(mainBillDy, HPFSConstants.HR_PRIVACY_PROPERTIES));
        // 获取分录及分录字段
        Map<String, List<String>> entryAndFieldMap = getEntryAndFieldMap(mainBillDy, entryList);
        // 处理变动前信息-在人事档案属性不为空的情况下才进行赋值
        if (Objects.nonNull(erManFileDy)) {
            setBeforeThreePersonInfo(mainBillDy, erManFileDy, entryAndFieldMap);
        }
        // 设置变动类型默认值
        setChgTypeDefaultValue(mainBillDy, THREE_PERSON_ORDERS, null);
        // 处理人员ID
        setAfterPeoplesIdByChgType(mainBillDy);
        // 处理后信息
        // 设置人事档案属性 在变动类型和人员 之后进行赋值
        setErManFileIdOfAfterDepEmp(erManFileDy, mainBillDy);
        // 设置主动部门任职信息的管理范围
        setManageScopeOfAfterDepEmp(mainBillDy);

        // Business statuses and effective dates are derived here only for the three-person
        // entries; extension entries are handled later by setExtUtilsEntryData.
        setMainBillTplFieldExcludeChgType(mainBillDy, THREE_PERSON_ORDERS, null);

        LOGGER.info("###PerChgNewBillUtils.setThreePersonInfo-end mainBillDy={}", mainBillDy.getPkValue());
    }

    /**
     * 前人员相关分录信息赋值
     * 
     * @param mainBillDy 主界面
     * @param erManFileDy 人事档案对象
     * @param entryAndFieldMap 分录Key与实体字段词典
     */
    private static void setBeforeThreePersonInfo(DynamicObject mainBillDy, DynamicObject erManFileDy,
        Map<String, List<String>> entryAndFieldMap) {
        // 变动前人员信息-人员基础分录
        boolean hasEntry = containEntry(null, mainBillDy, "entry_b_person");
        // Each of the three before-change groups is handled alike: with its "entry_b_*" entry the
        // row is filled from the record; without it the bb_p_, bb_e_ or bb_d_ header fields are
        // filled instead.
        if (hasEntry) {
            beforePersonInfo(entryAndFieldMap, erManFileDy, mainBillDy);
        } else {
            // Reads hrpi_person by the employee file's person.id and writes the values into header
            // fields containing "bb_p_".
            beforeBillPersonInfo(mainBillDy, erManFileDy, "bb_p_", "hrpi_person", "person.id");
        }
        // 变动前人员信息-人员任职基础分录
        hasEntry = containEntry(null, mainBillDy, "entry_b_employee");
        if (hasEntry) {
            beforeEmployeeInfo(entryAndFieldMap, erManFileDy, mainBillDy);
        } else {
            // Reads hrpi_employee by the employee file's employee.id; the "bb_e_" prefix also
            // pulls in AFTER_EMPLOYEE_FIELDS inside beforeBillPersonInfo.
            beforeBillPersonInfo(mainBillDy, erManFileDy, "bb_e_", "hrpi_employee", "employee.id");
        }
        // 变动前人员信息-部门任职基础分录
        hasEntry = containEntry(null, mainBillDy, "entry_b_depemp");
        if (hasEntry) {
            beforeDepEmpInfo(entryAndFieldMap, erManFileDy, mainBillDy);
        } else {
            // Department employment gathers values from three records, hrpi_depemp,
            // hrpi_empposorgrel and the employee file, merged in beforeBillDepInfo.
            beforeBillDepInfo(mainBillDy, erManFileDy);
        }
    }

    private static void beforeBillDepInfo(DynamicObject mainBillDy, DynamicObject erManFileDy) {
        DataEntityPropertyCollection properties = mainBillDy.getDataEntityType().getProperties();
        // Header fields containing "bb_d_" and not ending in "_id", plus AFTER_DEP_FIELDS, so
        // after-change department fields can also receive a before-change copy.
        List<String> bDepFields = properties.stream()
            .filter(data -> data.getName().contains("bb_d_") && filterId(data.getName())).map(IMetadata::getName)
            .collect(Collectors.toList());
        bDepFields.addAll(AFTER_DEP_FIELDS);
        // 获取任职相关字段的值
        Map<String, Object> depEmpFieldsAndValue = getEntryFieldsAndValue(erManFileDy, "hrpi_depemp", "depemp.id",
            bDepFields);
        Map<String, Object> relFieldsAndValue = getEntryFieldsAndValue(erManFileDy, "hrpi_empposorgrel",
            "empposrel.id", bDepFields);
        // 获取任人事档案相关字段的值
        Map<String, Object> fieldAndValue = getFieldAndValue(bDepFields, erManFileDy);
        // 合并指定
        fieldAndValue.putAll(relFieldsAndValue);
        fieldAndValue.putAll(depEmpFieldsAndValue);
        // BEFORE_DEP_FIELDS are skipped. AFTER_DEP_FIELDS are written only to "before"+name and
        // only when that field exists, overwriting it even if already filled. Every other field
        // present on the bill is written directly.
        fieldAndValue.forEach((key, value) -> {
            if (properties.containsKey(key)) {
                if (BEFORE_DEP_FIELDS.contains(key)) {
                    return;
                }
                if (AFTER_DEP_FIELDS.contains(key)) {
                    if (properties.containsKey("before" + key)) {
                        mainBillDy.set("before" + key, value);
                    }
                } else {
                    mainBillDy.set(key, value);
                }
            }
        });
    }

    private static void beforeBillPersonInfo(DynamicObject mainBillDy, DynamicObject erManFileDy, String prefix,
        String entityName, String pkField) {
        DataEntityPropertyCollection properties = mainBillDy.getDataEntityType().getProperties();
        // 获取业务单相关字段
        List<String> bFields;
        // Unlike the department variant, names ending in "_id" are not filtered out here; any
        // header field whose name contains the prefix is queried.
        bFields = properties.stream().filter(data -> data.getName().contains(prefix)).map(IMetadata::getName)
            .collect(Collectors.toList());
        // 人员任职追加变动后特定字段
        if ("bb_e_".equals(prefix)) {
            bFields.addAll(AFTER_EMPLOYEE_FIELDS);
        }
        // 查询变动前人员信息
        Map<String, Object> fieldAndValueMap = getEntryFieldsAndValue(erManFileDy, entityName, pkField, bFields);
        // BEFORE_EMPLOYEE_FIELDS are skipped for both prefixes. AFTER_EMPLOYEE_FIELDS fill
        // "before"+name and the field itself only while each is still null, so values already
        // entered survive. All other present fields are overwritten.
        fieldAndValueMap.forEach((key, value) -> {
            if (properties.containsKey(key)) {
                // 跳过变动前特定字段
                if (BEFORE_EMPLOYEE_FIELDS.contains(key)) {
                    return;
                }
                // 特定字段-变动后录入前自动带出的情况
                if (AFTER_EMPLOYEE_FIELDS.contains(key)) {
                    if (properties.containsKey("before" + key) && Objects.isNull(mainBillDy.get("before" + key))) {
                        mainBillDy.set("before" + key, value);
                    }
                    if (Objects.isNull(mainBillDy.get(key))) {
                        mainBillDy.set(key, value);
                    }
                } else {
                    mainBillDy.set(key, value);
                }
            }
        });
    }

    private static void setManageScopeOfAfterDepEmp(DynamicObject mainBillDy) {
        // Without an entry_a_depemp entry the ba_d_cmpemp header field is handled instead; with
        // the entry, its rows are processed and ba_d_cmpemp mirrors them.
        boolean hasEntry = containEntry(null, mainBillDy, "entry_a_depemp");
        if (!hasEntry) {
            // 任职基础分录不存在处理主申请单部分人事范围处理
            setBillManageScopeAfterDepEmp(mainBillDy);
            LOGGER.info("###PerChgNewBillUtils.setBillManageScopeAfterDepEmp-start mainBillDy={}",
                LogPrivacyUtil.filterPrivacyPropForDynamicObj(mainBillDy, HPFSConstants.HR_PRIVACY_PROPERTIES));
            return;
        }
        LOGGER.info("###PerChgNewBillUtils.setManageScopeOfAfterDepEmp-start mainBillDy={}",
            LogPrivacyUtil.filterPrivacyPropForDynamicObj(mainBillDy, HPFSConstants.HR_PRIVACY_PROPERTIES));

        DynamicObjectCollection entryEntityDys = mainBillDy.getDynamicObjectCollection("entry_a_depemp");
        if (CollectionUtils.isEmpty(entryEntityDys)) {
            return;
        }
        // 遍历基础分录进行赋值
        for (DynamicObject entryEntityDy : entryEntityDys) {
            // Rows that already hold a_d_cmpemp are kept, so a scope chosen earlier is never
            // replaced.
            if (Objects.nonNull(entryEntityDy.get("a_d_cmpemp"))) {
                continue;
            }
            String chgTypeValue = entryEntityDy.getString("a_d_chgtype");
            // Only ADD_NEW rows inherit the before-change scope bb_d_cmpemp; rows with a blank or
            // other change type stay empty. ba_d_cmpemp is mirrored when the bill type has it.
            if (ChgModeEnum.ADD_NEW.getChgMode().equals(chgTypeValue)) {
                entryEntityDy.set("a_d_cmpemp", mainBillDy.get("bb_d_cmpemp"));
                if (mainBillDy.getDataEntityType().getProperties().containsKey("ba_d_cmpemp")) {
                    mainBillDy.set("ba_d_cmpemp", mainBillDy.get("bb_d_cmpemp"));
                }
            }
        }
        LOGGER.info("###PerChgNewBillUtils.setManageScopeOfAfterDepEmp-end mainBillDy={}", mainBillDy.getPkValue());
    }

    private static void setBillManageScopeAfterDepEmp(DynamicObject mainBillDy) {
        // The header copy needs ba_d_cmpemp still empty, ba_d_chgtype equal to ADD_NEW, and the
        // ba_d_cmpemp property on the bill type.
        if (Objects.isNull(mainBillDy.get("ba_d_cmpemp"))) {
            String chgTypeValue = mainBillDy.getString("ba_d_chgtype");
            if (ChgModeEnum.ADD_NEW.getChgMode().equals(chgTypeValue)
                && mainBillDy.getDataEntityType().getProperties().containsKey("ba_d_cmpemp")) {
                mainBillDy.set("ba_d_cmpemp", mainBillDy.get("bb_d_cmpemp"));
            }
        }
    }

    /**
     * 设置生效日期
     * 
     * @param mainBillDy 业务申请单
     * @param entryList 实体列表
     * @param view 视图
     */
    public static void setEffectiveDateByChgType(DynamicObject mainBillDy, List<String> entryList, IFormView view) {
        LOGGER.info("###PerChgNewBillUtils.setEffectiveDateByChgType-start mainBillDy={}",
            LogPrivacyUtil.filterPrivacyPropForDynamicObj(mainBillDy, HPFSConstants.HR_PRIVACY_PROPERTIES));
        // Without a header effective date nothing is changed; callers that went through
        // validMustInfo always have one, but other public callers may not.
        if (Objects.isNull(mainBillDy.get("b_effectivedate"))) {
            return;
        }
        // The header fallback for the four employment and department entries runs first,
        // independent of the entry list below.
        setMainBillEffectiveDate(mainBillDy, view);
        Date effectiveDateValue = (Date)mainBillDy.get("b_effectivedate");
        DataEntityPropertyCollection properties = mainBillDy.getDataEntityType().getProperties();
        // An empty or null list means every "entry_" entry except THREE_PERSON_ORDERS; passing
        // THREE_PERSON_ORDERS explicitly restricts the work to those entries instead.
        if (CollectionUtils.isEmpty(entryList)) {
            entryList = getEntryExcludeThreePersonList(properties, "entry_", THREE_PERSON_ORDERS);
        }
        for (String entry : entryList) {
            DynamicObjectCollection entryEntityDys;
            // With a view the entry presence check and the rows come from the view model, and the
            // view is refreshed afterwards; without one the bill's own collections are used.
            if (Objects.nonNull(view)) {
                boolean hasEntry = view.getModel().getDataEntityType().getProperties().containsKey(entry);
                if (!hasEntry) {
                    continue;
                }
                entryEntityDys = view.getModel().getEntryEntity(entry);
            } else {
                boolean hasEntry = mainBillDy.getDataEntityType().getProperties().containsKey(entry);
                if (!hasEntry) {
                    continue;
                }
                entryEntityDys = mainBillDy.getDynamicObjectCollection(entry);
            }
            if (entryEntityDys.isEmpty()) {
                continue;
            }
            DataEntityPropertyCollection entryEntityProperties = entryEntityDys.getDynamicObjectType().getProperties();
            // The first property ending "_bsed" and the first ending "_chgtype" on the row type
            // are used; an entry lacking either is skipped entirely.
            List<String> effectiveDates = entryEntityProperties.stream().filter(data -> data.getName().endsWith("_bsed"))
                .map(IMetadata::getName).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(effectiveDates)) {
                continue;
            }
            List<String> chgTypes = entryEntityProperties.stream().filter(data -> data.getName().endsWith("_chgtype"))
                .map(IMetadata::getName).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(chgTypes)) {
                continue;
            }
            String chgType = chgTypes.get(0);
            String effectiveDate = effectiveDates.get(0);
            for (int i = 0; i < entryEntityDys.size(); i++) {
                DynamicObject entryEntityDy = entryEntityDys.get(i);
                String chgTypeValue = entryEntityDy.getString(chgType);

                // Rows with change type ADD_NEW, MODIFY or INVALID take the header date; rows with
                // a blank or any other type keep theirs. The header mirror is 'b' plus the field
                // name, e.g. "a_e_bsed" becomes "ba_e_bsed", written only when that header exists.
                if (ChgModeEnum.ADD_NEW.getChgMode().equals(chgTypeValue)
                    || ChgModeEnum.MODIFY.getChgMode().equals(chgTypeValue)
                    || ChgModeEnum.INVALID.getChgMode().equals(chgTypeValue)) {
                    entryEntityDy.set(effectiveDate, effectiveDateValue);
                    if (mainBillDy.getDataEntityType().getProperties().containsKey('b' + effectiveDate)) {
                        mainBillDy.set('b' + effectiveDate, effectiveDateValue);
                        if (Objects.nonNull(view)) {
                            view.updateView('b' + effectiveDate);
                        }
                    }
                    // With a view the row date is written again and the mirrored header field is
                    // also set through the view model's setValue.
                    if (Objects.nonNull(view)) {
                        entryEntityDy.set(effectiveDate, effectiveDateValue);
                        if (mainBillDy.getDataEntityType().getProperties().containsKey('b' + effectiveDate)) {
                            view.getModel().setValue('b' + effectiveDate, effectiveDateValue);
                        }
                    }
                }
            }
            if (Objects.nonNull(view)) {
                view.updateView(entry);
            }
        }
        LOGGER.info("###PerChgNewBillUtils.setEffectiveDateByChgType-end mainBillDy={}", mainBillDy.getPkValue());
    }

    /**
     * 主申请单基础信息-生效日期
     *
     * @param mainBillDy 业务申请单
     * @param view 视图界面
     */
    private static void setMainBillEffectiveDate(DynamicObject mainBillDy, IFormView view) {
        // Only the employment and department groups have header effective-date fallbacks; person
        // groups have none here.
        boolean hasEntry = containEntry(null, mainBillDy, "entry_b_employee");
        if (!hasEntry) {
            setBillEffectiveDate(mainBillDy, view, "bb_e_chgtype", "bb_e_bsed");
        }
        hasEntry = containEntry(null, mainBillDy, "entry_a_employee");
        if (!hasEntry) {
            setBillEffectiveDate(mainBillDy, view, "ba_e_chgtype", "ba_e_bsed");
        }
        hasEntry = containEntry(null, mainBillDy, "entry_b_depemp");
        if (!hasEntry) {
            setBillEffectiveDate(mainBillDy, view, "bb_d_chgtype", "bb_d_bsed");
        }
        hasEntry = containEntry(null, mainBillDy, "entry_a_depemp");
        if (!hasEntry) {
            setBillEffectiveDate(mainBillDy, view, "ba_d_chgtype", "ba_d_bsed");
        }
    }

    /**
     * 设置主申请单字段的生效日期
     *
     * @param mainBillDy 业务申请单
     * @param view 视图
     * @param chgTypeField 变动类型字段
     * @param bsedField 生效日期字段
     */
    private static void setBillEffectiveDate(DynamicObject mainBillDy, IFormView view, String chgTypeField,
        String bsedField) {
        // The date is applied under the same ADD_NEW, MODIFY or INVALID rule as the entry rows;
        // any other header change type leaves the header date alone.
        Date effectiveDateValue = (Date)mainBillDy.get("b_effectivedate");
        String chgTypeValue = mainBillDy.getString(chgTypeField);
        if (ChgModeEnum.ADD_NEW.getChgMode().equals(chgTypeValue)
            || ChgModeEnum.MODIFY.getChgMode().equals(chgTypeValue)
            || ChgModeEnum.INVALID.getChgMode().equals(chgTypeValue)) {
            // Nothing is written when the bill type lacks the header date field, so this is a
            // no-op for bills without that group.
            if (mainBillDy.getDataEntityType().getProperties().containsKey(bsedField)) {
                mainBillDy.set(bsedField, effectiveDateValue);
                if (Objects.nonNull(view)) {
                    view.updateView(bsedField);
                }
            }
            if (Objects.nonNull(view) && mainBillDy.getDataEntityType().getProperties().containsKey(bsedField)) {
                view.getModel().setValue(bsedField, effectiveDateValue);
            }
        }
    }

    /**
     * 设置业务状态
     *
     * @param mainBillDy 业务申请单
     * @param entryList 实体列表
     * @param view 视图界面
     */
    public static void setBusinessStatusByChgType(DynamicObject mainBillDy, List<String> entryList, IFormView view) {
        LOGGER.info("###PerChgNewBillUtils.setBusinessStatusByChgType-start mainBillDy={}",
            LogPrivacyUtil.filterPrivacyPropForDynamicObj(mainBillDy, HPFSConstants.HR_PRIVACY_PROPERTIES));
        DataEntityPropertyCollection properties = mainBillDy.getDataEntityType().getProperties();
        // An empty or null entry list falls back to every "entry_" entry except the three-person
        // ones, matching setEffectiveDateByChgType.
        if (CollectionUtils.isEmpty(entryList)) {
            entryList = getEntryExcludeThreePersonList(properties, "entry_", THREE_PERSON_ORDERS);
        }
        // The department header fallback runs before the entry loop, so it applies whatever entry
        // list is passed.
        setMainBillDepStatus(mainBillDy, view);
        for (String entry : entryList) {
            DynamicObjectCollection entryEntityDys;
            if (Objects.nonNull(view)) {
                boolean hasEntry = view.getModel().getDataEntityType().getProperties().containsKey(entry);
                if (!hasEntry) {
                    continue;
                }
                entryEntityDys = view.getModel().getEntryEntity(entry);
            } else {
                boolean hasEntry = mainBillDy.getDataEntityType().getProperties().containsKey(entry);
                if (!hasEntry) {
                    continue;
                }
                entryEntityDys = mainBillDy.getDynamicObjectCollection(entry);
            }
            if (entryEntityDys.isEmpty()) {
                continue;
            }
            DataEntityPropertyCollection entryEntityProperties = entryEntityDys.getDynamicObjectType().getProperties();
            // The first field ending "_businessstatus" and the first ending "_chgtype" are used;
            // entries lacking either are skipped.
            List<String> businessStatusList =
                entryEntityProperties.stream().filter(data -> data.getName().endsWith("_businessstatus"))
                    .map(IMetadata::getName).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(businessStatusList)) {
                continue;
            }
            List<String> chgTypes = entryEntityProperties.stream().filter(data -> data.getName().endsWith("_chgtype"))
                .map(IMetadata::getName).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(chgTypes)) {
                continue;
            }
            String chgType = chgTypes.get(0);
            String businessStatus = businessStatusList.get(0);
            for (DynamicObject entryEntityDy : entryEntityDys) {
                // 变动类型为作废
                String chgTypeValue = entryEntityDy.getString(chgType);
                // INVALID rows get "2" and continue, so they never reach the "1" branch below. The
                // header mirror is 'b' plus the field name, e.g. "a_d_businessstatus" becomes
                // "ba_d_businessstatus".
                if (ChgModeEnum.INVALID.getChgMode().equals(chgTypeValue)) {
                    entryEntityDy.set(businessStatus, "2");
                    if (mainBillDy.getDataEntityType().getProperties().containsKey('b' + businessStatus)) {
                        mainBillDy.set('b' + businessStatus, "2");
                        if (Objects.nonNull(view)) {
                            view.updateView('b' + businessStatus);
                        }
                    }
                    continue;
                }
                // Only ADD_NEW and MODIFY rows get "1"; rows with a blank or other change type
                // keep their current status.
                if (!ChgModeEnum.ADD_NEW.getChgMode().equals(chgTypeValue)
                    && !ChgModeEnum.MODIFY.getChgMode().equals(chgTypeValue)) {
                    continue;
                }
                entryEntityDy.set(businessStatus, "1");
                if (mainBillDy.getDataEntityType().getProperties().containsKey('b' + businessStatus)) {
                    mainBillDy.set('b' + businessStatus, "1");
                    if (Objects.nonNull(view)) {
                        view.updateView('b' + businessStatus);
                    }
                }
            }
            if (Objects.nonNull(view)) {
                view.updateView(entry);
            }
        }
        LOGGER.info("###PerChgNewBillUtils.setBusinessStatusByChgType-end mainBillDy={}", mainBillDy.getPkValue());
    }

    /**
     * 处理主申请单部门任职的业务状态
     * 
     * @param mainBillDy 业务申请单
     * @param view 视图
     */
    static void setMainBillDepStatus(DynamicObject mainBillDy, IFormView view) {
        // 不存在任职分录时处理主申请单字段的业务状态
        boolean hasEntry = containEntry(null, mainBillDy, "entry_b_depemp");
        // Only the department group has a header fallback for business status; person and
        // employment headers are not touched here.
        if (!hasEntry) {
            setBillDepBusinessStatus(mainBillDy, view, "bb_d_chgtype", "bb_d_businessstatus");
        }
        hasEntry = containEntry(null, mainBillDy, "entry_a_depemp");
        if (!hasEntry) {
            setBillDepBusinessStatus(mainBillDy, view, "ba_d_chgtype", "ba_d_businessstatus");
        }
    }

    /**
     * 设置主申请单字段的业务状态
     * 
     * @param mainBillDy 业务申请单
     * @param view 视图
     * @param chgTypeField 变动类型字段
     * @param status 业务状态
     */
    private static void setBillDepBusinessStatus(DynamicObject mainBillDy, IFormView view, String chgTypeField,
        String status) {
        // Same mapping as the entry rows: INVALID writes "2", ADD_NEW or MODIFY write "1", any
        // other value leaves the header field unchanged; nothing is written when the field is
        // absent.
        String chgType = mainBillDy.getString(chgTypeField);
        if (ChgModeEnum.INVALID.getChgMode().equals(chgType)) {
            if (mainBillDy.getDataEntityType().getProperties().containsKey(status)) {
                mainBillDy.set(status, "2");
                if (Objects.nonNull(view)) {
                    view.updateView(status);
                }
            }
        } else if (ChgModeEnum.ADD_NEW.getChgMode().equals(chgType)
            || ChgModeEnum.MODIFY.getChgMode().equals(chgType)) {
            if (mainBillDy.getDataEntityType().getProperties().containsKey(status)) {
                mainBillDy.set(status, "1");
                if (Objects.nonNull(view)) {
                    view.updateView(status);
                }
            }
        }
    }

    /**
     * 设置主动部门任职信息的人事档案属性
     * 
     * @param erManFileDy 人事档案对象
     * @param mainBillDy 业务申请单
     */
    private static void setErManFileIdOfAfterDepEmp(DynamicObject erManFileDy, DynamicObject mainBillDy) {
        LOGGER.info("###PerChgNewBillUtils.setErManFileIdOfAfterDepEmp-start mainBillDy={}",
            LogPrivacyUtil.filterPrivacyPropForDynamicObj(mainBillDy, HPFSConstants.HR_PRIVACY_PROPERTIES));
        // A null employee file is replaced by an empty hspm_ermanfile object, so the id and entity
        // name reads below have an object to work on.
        if (Objects.isNull(erManFileDy)) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("hspm_ermanfile");
            erManFileDy = helper.generateEmptyDynamicObject();
        }
        // Without entry_a_depemp only the ba_d_mtid header is assigned, under the same rules as
        // the rows.
        boolean hasEntry = containEntry(null, mainBillDy, "entry_a_depemp");
        if (!hasEntry) {
            setBillErManFileIdByAfterDepEmp(erManFileDy, mainBillDy);
            LOGGER.info("###PerChgNewBillUtils.setBillErManFileIdByAfterDepEmp-end mainBillDy={}",
                mainBillDy.getPkValue());
            return;
        }
        DynamicObjectCollection entryEntityDys = mainBillDy.getDynamicObjectCollection("entry_a_depemp");
        if (CollectionUtils.isEmpty(entryEntityDys)) {
            return;
        }
        for (DynamicObject entryEntityDy : entryEntityDys) {
            String chgTypeValue = entryEntityDy.getString("a_d_chgtype");
            // Rows already holding a nonzero a_d_mtid are skipped, so repeated calls keep the
            // first assignment.
            if (entryEntityDy.getLong("a_d_mtid") != 0) {
                continue;
            }
            // A blank change type reuses the employee file's id; ADD_NEW takes a freshly generated
            // id for the file's entity. Other modes leave the row untouched, and ba_d_mtid ends up
            // with the last value assigned.
            if (StringUtils.isBlank(chgTypeValue)) {
                long id = erManFileDy.getLong("id");
                entryEntityDy.set("a_d_mtid", id);
                if (mainBillDy.getDataEntityType().getProperties().containsKey("ba_d_mtid")) {
                    mainBillDy.set("ba_d_mtid", id);
                }
            } else if (ChgModeEnum.ADD_NEW.getChgMode().equals(chgTypeValue)) {
                String entityName = erManFileDy.getDataEntityType().getName();
                long id = ORM.create().genLongId(entityName);
                entryEntityDy.set("a_d_mtid", id);
                if (mainBillDy.getDataEntityType().getProperties().containsKey("ba_d_mtid")) {
                    mainBillDy.set("ba_d_mtid", id);
                }
            }
        }
        LOGGER.info("###PerChgNewBillUtils.setErManFileIdOfAfterDepEmp-end mainBillDy={}", mainBillDy.getPkValue());
    }

    /**
     * 设置主申请单部分字段的人事档案ID
     * 
     * @param erManFileDy 人事档案对象
     * @param mainBillDy 业务申请单
     */
    private static void setBillErManFileIdByAfterDepEmp(DynamicObject erManFileDy, DynamicObject mainBillDy) {
        String chgType = mainBillDy.getString("ba_d_chgtype");
        // A nonzero ba_d_mtid stops here, keeping an earlier assignment; otherwise the rule is the
        // same as for rows: blank reuses the file id, ADD_NEW generates one.
        if (mainBillDy.getLong("ba_d_mtid") != 0) {
            return;
        }
        if (StringUtils.isBlank(chgType)) {
            long id = erManFileDy.getLong("id");
            if (mainBillDy.getDataEntityType().getProperties().containsKey("ba_d_mtid")) {
                mainBillDy.set("ba_d_mtid", id);
            }
        } else if (ChgModeEnum.ADD_NEW.getChgMode().equals(chgType)) {
            String entityName = erManFileDy.getDataEntityType().getName();
            long id = ORM.create().genLongId(entityName);
            if (mainBillDy.getDataEntityType().getProperties().containsKey("ba_d_mtid")) {
                mainBillDy.set("ba_d_mtid", id);
            }
        }
    }

    /**
     * 前人员任职信息-分录赋值
     * 
     * @param entryAndFieldMap 分录Key与实体字段词典
     * @param erManFileDy 人事档案对象
     * @param mainBillDy 业务申请单
     */
    public static void beforeEmployeeInfo(Map<String, List<String>> entryAndFieldMap, DynamicObject erManFileDy,
        DynamicObject mainBillDy) {
        LOGGER.info("###PerChgNewBillUtils.beforeEmployeeInfo-start mainBillDy={}",
            LogPrivacyUtil.filterPrivacyPropForDynamicObj(mainBillDy, HPFSConstants.HR_PRIVACY_PROPERTIES));
        // Employment wrapper: queries hrpi_employee by the file's employee.id and fills
        // entry_b_employee only when that entry is currently empty.
        beforeCommBeforeEntryInfo(entryAndFieldMap, erManFileDy, "entry_b_employee", "hrpi_employee", "employee.id",
            mainBillDy);
        LOGGER.info("###PerChgNewBillUtils.beforeEmployeeInfo-end mainBillDy={}", mainBillDy.getPkValue());
    }

    /**
     * 前人员信息-分录赋值
     * 
     * @param entryAndFieldMap 分录Key与实体字段词典
     * @param erManFileDy 人事档案对象
     * @param mainBillDy 业务申请单
     */
    public static void beforePersonInfo(Map<String, List<String>> entryAndFieldMap, DynamicObject erManFileDy,
        DynamicObject mainBillDy) {
        LOGGER.info("###PerChgNewBillUtils.beforePersonInfo-start mainBillDy={}",
            LogPrivacyUtil.filterPrivacyPropForDynamicObj(mainBillDy, HPFSConstants.HR_PRIVACY_PROPERTIES));
        // Person wrapper: queries hrpi_person by the file's person.id and fills entry_b_person
        // only when that entry is currently empty.
        beforeCommBeforeEntryInfo(entryAndFieldMap, erManFileDy, "entry_b_person", "hrpi_person", "person.id",
            mainBillDy);
        LOGGER.info("###PerChgNewBillUtils.beforePersonInfo-end mainBillDy={}", mainBillDy.getPkValue());

    }

    /**
     * 前人员部门任职信息-分录赋值
     * 
     * @param entryAndFields 分录Key与实体字段词典
     * @param erManFileDy 人事档案对象
     * @param mainBillDy 业务申请单
     */
    public static void beforeDepEmpInfo(Map<String, List<String>> entryAndFields, DynamicObject erManFileDy,
        DynamicObject mainBillDy) {
        LOGGER.info("###PerChgNewBillUtils.beforeDepEmpInfo-start mainBillDy={}",
            LogPrivacyUtil.filterPrivacyPropForDynamicObj(mainBillDy, HPFSConstants.HR_PRIVACY_PROPERTIES));
        boolean hasEntry = mainBillDy.getDataEntityType().getProperties().containsKey("entry_b_depemp");
        if (!hasEntry) {
            return;
        }
        DynamicObjectCollection entryEntityDys = mainBillDy.getDynamicObjectCollection("entry_b_depemp");
        // An entry that already has rows is left as it is; only an empty before-change department
        // entry is filled.
        if (!CollectionUtils.isEmpty(entryEntityDys)) {
            return;
        }
        // The field list comes from getEntryAndFieldMap for entry_b_depemp; the three sources are
        // merged so hrpi_depemp wins over hrpi_empposorgrel, which wins over the employee file.
        List<String> fields = entryAndFields.get("entry_b_depemp");
        // 获取任职相关字段的值
        Map<String, Object> depEmpFieldsAndValue = getEntryFieldsAndValue(erManFileDy, "hrpi_depemp", "depemp.id", fields);
        Map<String, Object> relFieldsAndValue = getEntryFieldsAndValue(erManFileDy, "hrpi_empposorgrel",
            "empposrel.id", fields);
        // 获取人事档案相关字段的值
        Map<String, Object> fieldAndValue = getFieldAndValue(fields, erManFileDy);
        // 合并指定
        fieldAndValue.putAll(relFieldsAndValue);
        fieldAndValue.putAll(depEmpFieldsAndValue);
        // One new row receives the merged values, and matching header fields get the same values
        // through the entry-to-header name mapping.
        assignEntryAndBill("entry_b_depemp", mainBillDy, fields, fieldAndValue);
        LOGGER.info("###PerChgNewBillUtils.beforeDepEmpInfo-end mainBillDy={}", mainBillDy.getPkValue());

    }

    /**
     * 前人员相关信息-分录赋值
     * 
     * @param entryAndFieldMap 分录Key与实体字段词典
     * @param erManFileDy 人事档案对象
     * @param mainBillDy 业务申请单
     * @param entryEntity 三人消息分录
     * @param entityName 实体名称
     * @param pkField 主键字段
     */
    public static void beforeCommBeforeEntryInfo(Map<String, List<String>> entryAndFieldMap, DynamicObject erManFileDy,
        String entryEntity, String entityName, String pkField, DynamicObject mainBillDy) {
        LOGGER.info("###PerChgNewBillUtils.beforeCommBeforeEntryInfo-start mainBillDy={}",
            LogPrivacyUtil.filterPrivacyPropForDynamicObj(mainBillDy, HPFSConstants.HR_PRIVACY_PROPERTIES));
        boolean hasEntry = mainBillDy.getDataEntityType().getProperties().containsKey(entryEntity);
        if (!hasEntry) {
            return;
        }
        DynamicObjectCollection entryEntityDys = mainBillDy.getDynamicObjectCollection(entryEntity);
        // 分录已有数据则不再赋值
        if (!CollectionUtils.isEmpty(entryEntityDys)) {
            return;
        }
        // The map must hold this entry key; it does whenever the entry was in the list passed to
        // getEntryAndFieldMap, since both use the same type check.
        List<String> fields = entryAndFieldMap.get(entryEntity);
        // 查询变动前人员信息
        Map<String, Object> fieldAndValue = getEntryFieldsAndValue(erManFileDy, entityName, pkField, fields);
        assignEntryAndBill(entryEntity, mainBillDy, fields, fieldAndValue);
        LOGGER.info("###PerChgNewBillUtils.beforeCommBeforeEntryInfo-end mainBillDy={}", mainBillDy.getPkValue());
    }

    /**
     * 分录及指定字段赋值
     * 
     * @param entryEntity 分录标识
     * @param mainBillDy 主单据
     * @param fields 实体字段列表
     * @param fieldAndValue 字段-值词典
     */
    private static void assignEntryAndBill(String entryEntity, DynamicObject mainBillDy, List<String> fields,
        Map<String, Object> fieldAndValue) {
        LOGGER.info("###PerChgNewBillUtils.assignEntryAndBill-start mainBillDy={}",
            LogPrivacyUtil.filterPrivacyPropForDynamicObj(mainBillDy, HPFSConstants.HR_PRIVACY_PROPERTIES));
        // 转换为主申请单字段
        Map<String, Object> billFieldAndValue = getBillFieldAndValue(fieldAndValue);
        if (Objects.isNull(mainBillDy)) {
            return;
        }
        DynamicObjectCollection entryEntityDys = mainBillDy.getDynamicObjectCollection(entryEntity);
        if (Objects.isNull(entryEntityDys)) {
            return;
        }
        // An empty entry gets one row; if it already has rows, every row receives the same values.
        if (CollectionUtils.isEmpty(entryEntityDys)) {
            entryEntityDys.addNew();
        }
        for (DynamicObject entryEntityDy : entryEntityDys) {
            fieldAndValue.forEach((key, value) -> {
                // Only keys in the requested field list reach the rows; getFieldAndValue already
                // limits keys to that list.
                if (fields.contains(key)) {
                    entryEntityDy.set(key, value);
                }
            });
        }
        // Header values are written only for header fields the bill type declares; others are
        // dropped.
        billFieldAndValue.forEach((key, value) -> {
            if (mainBillDy.getDataEntityType().getProperties().containsKey(key)) {
                mainBillDy.set(key, value);
            }
        });
        LOGGER.info("###PerChgNewBillUtils.assignEntryAndBill-end mainBillDy={}", mainBillDy.getPkValue());

    }

    /**
     * 通过任职实体获取分录及其字段内容
     * 
     * @param erManFileDy 人事档案对象
     * @param entityName 实体名称
     * @param pkField 主键字段
     * @param fields 字段列表
     * @return 字段与值
     */
    public static Map<String, Object> getEntryFieldsAndValue(DynamicObject erManFileDy, String entityName,
        String pkField, List<String> fields) {
        LOGGER.info("###PerChgNewBillUtils.assignEntryAndBill-start erManFileDy={}", erManFileDy);
        // 查询变动前人员信息
        String realFields = getRealFields(fields, entityName);
        // The record is fetched by the id at pkField on the file (e.g. employee.id);
        // getFieldAndValue then maps its values back to the bill-side names and returns an empty
        // map when nothing is found.
        DynamicObject fieldsDy =
            new HRBaseServiceHelper(entityName).queryOne(realFields, erManFileDy.getLong(pkField));
        return getFieldAndValue(fields, fieldsDy);
    }

    public static List<String> getEntryList(DataEntityPropertyCollection properties, String pre) {
        // Keeps entry properties only, in the order the property collection lists them.
        return properties.stream().filter(data -> data.getName().startsWith(pre) && data instanceof EntryProp)
            .map(IMetadata::getName).collect(Collectors.toList());
    }

    public static List<String> getEntryExcludeThreePersonList(DataEntityPropertyCollection properties, String pre,
        List<String> filterEntryList) {
        // Same as getEntryList but drops names found in filterEntryList, which is how callers
        // exclude the three-person entries.
        return properties.stream()
            .filter(data -> data.getName().startsWith(pre) && data instanceof EntryProp
                && !(filterEntryList.contains(data.getName())))
            .map(IMetadata::getName).collect(Collectors.toList());
    }

    public static Map<String, List<String>> getEntryAndFieldMap(DynamicObject mainBillDy, List<String> entryList) {
        // entryList must not repeat a name, since Collectors.toMap throws IllegalStateException on
        // duplicate keys. Entries missing from the bill type are dropped rather than mapped to an
        // empty list.
        return entryList.stream().filter(entry -> mainBillDy.getDataEntityType().getProperties().containsKey(entry))
            .collect(Collectors.toMap(entry -> entry, entry -> {
                DynamicObjectCollection entryEntityDys = mainBillDy.getDynamicObjectCollection(entry);
                DataEntityPropertyCollection entryEntityProperties =
                    entryEntityDys.getDynamicObjectType().getProperties();
                // 基础分录前缀 为b_ a_
                return entryEntityProperties.stream().filter(
                    data -> (data.getName().contains("b_") || data.getName().contains("a_")) && filterId(data.getName()))
                    .map(IMetadata::getName).collect(Collectors.toList());
            }));
    }

    public static Map<String, String> getBillFieldAndEntryFieldMap(Map.Entry<String, List<String>> entryAndField) {
        // Builds header field to entry field. If two entry fields resolve to the same header name,
        // the one iterated last wins.
        return entryAndField.getValue().stream().collect(HashMap::new, (map, data) -> {
            map.put(ENTRY_AND_BILL_FIELDS.getOrDefault(data, 'b' + data), data);
        }, HashMap::putAll);
    }

    public static boolean filterId(String fieldName) {
        // "b_d_tid" returns true because the character before "id" is 't', not '_'; only names
        // ending exactly in "_id" are rejected.
        return !fieldName.endsWith("_id");
    }

    public static String getRealFields(List<String> fields, String entityName) {
        List<String> results = Lists.newArrayListWithCapacity(fields.size());
        DataEntityPropertyCollection properties = MetadataServiceHelper.getDataEntityType(entityName).getProperties();
        for (String field : fields) {
            // The part after the last underscore is taken as the entity property name, e.g.
            // "bb_d_cmpemp" gives "cmpemp"; a name with no underscore is used whole.
            String fieldStr = field.substring(field.lastIndexOf('_') + 1);
            if (!properties.containsKey(fieldStr)) {
                continue;
            }
            results.add(fieldStr);
        }
        // An empty string is returned when no field matches the entity, and is passed on as the
        // select list unchanged.
        return CollectionUtils.isEmpty(results) ? "" : String.join(",", results);
    }

    public static Map<String, Object> getBillFieldAndValue(Map<String, Object> fieldsAndValue) {
        // Uses the same naming rule as getBillFieldAndEntryFieldMap, ENTRY_AND_BILL_FIELDS or 'b'
        // plus the key; if two keys resolve to one header, the last one iterated wins.
        return fieldsAndValue.entrySet().stream().collect(HashMap::new, (map, data) -> map
            .put(ENTRY_AND_BILL_FIELDS.getOrDefault(data.getKey(), 'b' + data.getKey()), data.getValue()),
            HashMap::putAll);
    }

    public static Map<String, Object> getFieldAndValue(List<String> fields, DynamicObject dy) {
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(fields.size());
        // A null record gives an empty map, so callers write nothing rather than clearing fields.
        if (Objects.isNull(dy)) {
            return resultMap;
        }
        for (String field : fields) {
            String fieldStr = field.substring(field.lastIndexOf('_') + 1);
            // Names ending "_tid" or "_mtid" read the record's own id, e.g. "b_d_tid" takes the
            // queried hrpi_depemp row's id; other names read their suffix property.
            if (field.endsWith("_tid") || field.endsWith("_mtid")) {
                fieldStr = "id";
            }
            // Suffixes the record does not have are skipped, so the result can hold fewer keys
            // than the field list.
            if (!dy.getDataEntityType().getProperties().containsKey(fieldStr)) {
                continue;
            }
            resultMap.put(field, dy.get(fieldStr));
        }
        return resultMap;
    }

    /**
     * 查询部门任职实体对象-字段赋值
     *
     * @param fields 字段
     * @param dy 人事档案
     * @return 查询部门任职实体
     */
    public static Map<String, Object> getDepEmpFieldAndValue(List<String> fields, DynamicObject dy) {
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(fields.size());
        if (Objects.isNull(dy)) {
            return resultMap;
        }
        for (String field : fields) {
            String fieldStr = field.substring(field.lastIndexOf('_') + 1);
            // Unlike getFieldAndValue, "_tid" fields read the nested "depemp.id" without a
            // property check, and "_mtid" gets no special handling.
            if (field.endsWith("_tid")) {
                fieldStr = "depemp.id";
                resultMap.put(field, dy.get(fieldStr));
                continue;
            }
            if (!dy.getDataEntityType().getProperties().containsKey(fieldStr)) {
                continue;
            }
            resultMap.put(field, dy.get(fieldStr));
        }
        return resultMap;
    }

    /**
     * 设置变动类型默认值
     * 
     * @param mainBillDy 业务申请单
     * @param entryList 实体列表
     * @param view 视图界面
     */
    public static void setChgTypeDefaultValue(DynamicObject mainBillDy, List<String> entryList, IFormView view) {
        LOGGER.info("###PerChgNewBillUtils.setChgTypeDefaultValue-start");
        DataEntityPropertyCollection properties = mainBillDy.getDataEntityType().getProperties();
        // An empty or null list means all "entry_" entries except the three-person ones.
        if (CollectionUtils.isEmpty(entryList)) {
            entryList = getEntryExcludeThreePersonList(properties, "entry_", THREE_PERSON_ORDERS);
        }

        // 处理主申请单部分部门任职 无值时设置默认变动类型
        setBillDefChgType(mainBillDy, view, properties, AFTER_FIELD_DEP_PREFIX);

        // The before-change person id is read from entries or headers; it decides below whether
        // the after-change person is always ADD_NEW.
        Map<String, Long> threePersonId = getThreePersonId(mainBillDy, view);
        long bId = threePersonId.getOrDefault("bb_p_tid", 0L);
        // 主申请单变动后人员变动类型
        setAfterPersonBillChgType(view, mainBillDy, bId);
        // When called with exactly THREE_PERSON_ORDERS on a bill whose viewtype is "1" and whose
        // type passes isHomTpl, only AFTER_THREE_PERSON entries get defaults, leaving the
        // before-change entries' change types as they are.
        if (THREE_PERSON_ORDERS.equals(entryList)) {
            String name = mainBillDy.getDynamicObjectType().getName();
            if (isNewHom(mainBillDy) && HpfsMetaDataServiceHelper.isHomTpl(name)) {
                entryList = AFTER_THREE_PERSON;
            }
        }
        for (String entry : entryList) {
            DynamicObjectCollection entryEntityDys;
            // With a view, empty entries are skipped; without one, an empty entry gets a new row
            // so the default change type has somewhere to land.
            if (Objects.nonNull(view)) {
                // 判断是否存在实体 不存在不做初始化
                boolean hasEntry = view.getModel().getDataEntityType().getProperties().containsKey(entry);
                if (!hasEntry) {
                    continue;
                }
                entryEntityDys = view.getModel().getEntryEntity(entry);
                if (entryEntityDys.isEmpty()) {
                    continue;
                }
            } else {
                boolean hasEntry = mainBillDy.getDataEntityType().getProperties().containsKey(entry);
                if (!hasEntry) {
                    continue;
                }
                entryEntityDys = mainBillDy.getDynamicObjectCollection(entry);
                if (entryEntityDys.isEmpty()) {
                    entryEntityDys.addNew();
                }
            }
            DataEntityPropertyCollection entryEntityProperties = entryEntityDys.getDynamicObjectType().getProperties();
            // The first "_chgtype" field on the row type is used; entries with none are skipped.
            List<String> chgTypes = entryEntityProperties.stream().filter(data -> data.getName().endsWith("_chgtype"))
                .map(IMetadata::getName).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(chgTypes)) {
                continue;
            }
            String chgType = chgTypes.get(0);
            // 变动后人员分录单独处理
            if ("entry_a_person".equals(entry)) {
                setAfterPersonChgType(mainBillDy, entryEntityDys, chgType, bId);
                if (Objects.nonNull(view)) {
                    view.updateView('b' + chgType);
                }
            } else {
                for (DynamicObject entryEntityDy : entryEntityDys) {
                    // 主申请单存在值 且存在对应基础分录的变动类型
                    if (mainBillDy.getDataEntityType().getProperties().containsKey('b' + chgType)
                        && StringUtils.isNotBlank(mainBillDy.getString('b' + chgType))) {
                        entryEntityDy.set(chgType, mainBillDy.getString('b' + chgType));
                    }
                    // 已有变动类型则跳过
                    if (StringUtils.isNotBlank(entryEntityDy.getString(chgType))) {
                        continue;
                    }
                    IDataEntityProperty prop = entryEntityProperties.get(chgType);
                    // A field without a default value leaves blank rows blank.
                    if (prop instanceof FieldProp && ((FieldProp)prop).getDefValue() != null) {
                        entryEntityDy.set(prop.getName(), ((FieldProp)prop).getDefValue());
                        if (properties.containsKey('b' + prop.getName())) {
                            mainBillDy.set('b' + prop.getName(), ((FieldProp)prop).getDefValue());
                            if (Objects.nonNull(view)) {
                                view.updateView('b' + prop.getName());
                            }
                        }
                    }
                }
            }
            if (Objects.nonNull(view)) {
                view.updateView(entry);
            }
        }
        LOGGER.info("###PerChgNewBillUtils.setChgTypeDefaultValue-end");
    }

    private static void setBillDefChgType(DynamicObject mainBillDy, IFormView view,
        DataEntityPropertyCollection properties, List<String> fields) {
        for (String fieldPreFix : fields) {
            // For each prefix, the first header property starting with it and ending "_chgtype" is
            // used.
            List<String> chgTypes =
                properties.stream().filter(data -> data.getName().endsWith("_chgtype") && data.getName().startsWith(fieldPreFix))
                    .map(IMetadata::getName).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(chgTypes)) {
                continue;
            }
            String chgType = chgTypes.get(0);
            IDataEntityProperty prop = properties.get(chgType);
            // A default is applied only when the property is a FieldProp with a non-null default
            // value.
            if (prop instanceof FieldProp && ((FieldProp)prop).getDefValue() != null && properties.containsKey(prop.getName())) {
                Object objType = mainBillDy.get(prop.getName());
                // String values count as empty when blank per HRStringUtils; values of other types
                // count as empty only when null.
                if (objType instanceof String) {
                    String chgTypeStr = (String)objType;
                    if (HRStringUtils.isEmpty(chgTypeStr)) {
                        mainBillDy.set(prop.getName(), ((FieldProp)prop).getDefValue());
                        if (Objects.nonNull(view)) {
                            view.updateView(prop.getName());
                        }
                    }
                } else {
                    if (Objects.isNull(mainBillDy.get(prop.getName()))) {
                        mainBillDy.set(prop.getName(), ((FieldProp)prop).getDefValue());
                        if (Objects.nonNull(view)) {
                            view.updateView(prop.getName());
                        }
                    }
                }
            }
        }
    }

    private static boolean isNewHom(DynamicObject mainBillDy) {
        // Returns true only when the bill type has a viewtype property whose value is "1"; a
        // missing property gives false.
        if (mainBillDy.getDynamicObjectType().getProperties().containsKey("viewtype")) {
            return "1".equals(mainBillDy.getString("viewtype"));
        }
        return false;
    }

    private static void setAfterPersonBillChgType(IFormView view, DynamicObject mainBillDy, long bId) {
        DataEntityPropertyCollection properties = mainBillDy.getDataEntityType().getProperties();
        List<String> chgTypes = properties.stream()
            .filter(data -> data.getName().endsWith("_chgtype") && data.getName().startsWith("ba_p_"))
            .map(IMetadata::getName).collect(Collectors.toList());
        // Returns early when the bill type has no "ba_p_" change type field, leaving ba_p_chgtype
        // untouched.
        if (CollectionUtils.isEmpty(chgTypes)) {
            return;
        }
        String chgType = chgTypes.get(0);
        if (Objects.nonNull(view)) {
            view.updateView('b' + chgType);
        }
        // With a before-change person, ADD_NEW is set only when affaction's createnewpersoninfo is
        // true, and a missing affaction changes nothing. Without a before-change person ADD_NEW is
        // always set. The write goes to the fixed name "ba_p_chgtype".
        if (bId != 0) {
            DynamicObject affActionDy = mainBillDy.getDynamicObject("affaction");
            if (Objects.isNull(affActionDy)) {
                return;
            }
            boolean createNewPersonInfo = affActionDy.getBoolean("createnewpersoninfo");
            // 变动操作需新建人员信息时设置为新增，无变动前人员时直接新增
            if (createNewPersonInfo) {
                mainBillDy.set("ba_p_chgtype", ChgModeEnum.ADD_NEW.getChgMode());
            }
        } else {
            mainBillDy.set("ba_p_chgtype", ChgModeEnum.ADD_NEW.getChgMode());
        }
        if (Objects.nonNull(view)) {
            view.updateView("ba_p_chgtype");
        }
    }

    private static void setAfterPersonChgType(DynamicObject mainBillDy, DynamicObjectCollection entryEntityDys,
        String chgType, long bId) {
        LOGGER.info("###PerChgNewBillUtils.setAfterPersonChgType-start mainBillDy={}",
            LogPrivacyUtil.filterPrivacyPropForDynamicObj(mainBillDy, HPFSConstants.HR_PRIVACY_PROPERTIES));
        // For each row a non-blank header value is copied in first, then rows whose a_p_chgtype is
        // now non-blank are skipped.
        for (int i = 0; i < entryEntityDys.size(); i++) {
            DynamicObject entryEntityDy = entryEntityDys.get(i);
            // 主申请单存在值 且存在对应基础分录的变动类型
            if (mainBillDy.getDataEntityType().getProperties().containsKey('b' + chgType)
                && StringUtils.isNotBlank(mainBillDy.getString('b' + chgType))) {
                entryEntityDy.set(chgType, mainBillDy.getString('b' + chgType));
            }
            // 已有变动类型则跳过
            if (StringUtils.isNotBlank(entryEntityDy.getString("a_p_chgtype"))) {
                continue;
            }
            // Same rule as the header: a nonzero bId needs createnewpersoninfo, a zero bId always
            // yields ADD_NEW, and both the row and ba_p_chgtype are set.
            if (bId != 0) {
                DynamicObject affActionDy = mainBillDy.getDynamicObject("affaction");
                if (Objects.isNull(affActionDy)) {
                    continue;
                }
                boolean createNewPersonInfo = affActionDy.getBoolean("createnewpersoninfo");
                // 变动操作需新建人员信息时设置为新增，无变动前人员时直接新增
                if (createNewPersonInfo) {
                    entryEntityDy.set("a_p_chgtype", ChgModeEnum.ADD_NEW.getChgMode());
                    mainBillDy.set("ba_p_chgtype", ChgModeEnum.ADD_NEW.getChgMode());
                }
            } else {
                entryEntityDy.set("a_p_chgtype", ChgModeEnum.ADD_NEW.getChgMode());
                mainBillDy.set("ba_p_chgtype", ChgModeEnum.ADD_NEW.getChgMode());
            }

        }
        LOGGER.info("###PerChgNewBillUtils.setAfterPersonChgType-end mainBillDy={}", mainBillDy.getPkValue());
    }

    /**
     * 处理扩展设置指定信息
     * 
     * @param mainBillDy 业务申请单
     * @param view 视图
     */
    public static void setExtUtilsEntryData(DynamicObject mainBillDy, IFormView view) {
        LOGGER.info("###PerChgNewBillUtils.setExtUtilsEntryData-start mainBillDy={}",
            LogPrivacyUtil.filterPrivacyPropForDynamicObj(mainBillDy, HPFSConstants.HR_PRIVACY_PROPERTIES));
        // 选中人员信息且是新操作
        if (Objects.isNull(mainBillDy.get("b_ermanfile")) || !mainBillDy.getBoolean("affaction.isnewchgaction")) {
            return;
        }
        // A true result means mapping stopped on a null bean or a failed lookup, so the defaults
        // below are skipped too.
        if (setExtUtilsEntryInfoByMappedInfo(mainBillDy, view)) {
            return;
        }
        // Defaults and template fields run after the mapping, so extension rows it created get
        // change types, statuses and dates; the null list means all non-three-person entries.
        setChgTypeDefaultValue(mainBillDy, null, view);
        setMainBillTplFieldExcludeChgType(mainBillDy, null, view);
        if (Objects.nonNull(view)) {
            // Only with a view: rows built in the view model are copied into the bill object's
            // empty extension entries.
            setMainBillDyExtUtilsEntryByEntryInfo(mainBillDy, view);
        }
        LOGGER.info("###PerChgNewBillUtils.setExtUtilsEntryData-end mainBillDy={}", mainBillDy.getPkValue());
    }

    private static void setMainBillDyExtUtilsEntryByEntryInfo(DynamicObject mainBillDy, IFormView view) {
        DataEntityPropertyCollection properties = mainBillDy.getDynamicObjectType().getProperties();
        List<String> entryList = getEntryExcludeThreePersonList(properties, "entry_", THREE_PERSON_ORDERS);
        for (String entry : entryList) {
            DynamicObjectCollection entryEntity = mainBillDy.getDynamicObjectCollection(entry);
            // Only empty collections are filled, so rows already on the bill object are not
            // duplicated.
            if (CollectionUtils.isEmpty(entryEntity)) {
                entryEntity.addAll(view.getModel().getEntryEntity(entry));
            }
        }
    }

    /**
     * 根据映射信息源数据赋值 处理扩展设置指定信息
     * 
     * @param mainBillDy 业务申请单
     * @param view 视图
     * @return 是否终止后续处理
     */
    public static boolean setExtUtilsEntryInfoByMappedInfo(DynamicObject mainBillDy, IFormView view) {
        LOGGER.info("###PerChgNewBillUtils.setExtUtilsEntryInfoByMappedInfo-start mainBillDy={}",
            LogPrivacyUtil.filterPrivacyPropForDynamicObj(mainBillDy, HPFSConstants.HR_PRIVACY_PROPERTIES));
        long chgActionId = mainBillDy.getLong("affaction.id");
        // Mapping beans are looked up for this change action alone; an empty result skips the loop
        // and returns false.
        List<ChgActionMappedBean> chgActionMappedBeans = HPFSNewChgHelper.queryMapped(Collections.singleton(chgActionId));
        // 这里需要进行做映射
        for (ChgActionMappedBean chgActionMappedBean : chgActionMappedBeans) {
            // A null bean ends all processing with true, skipping later beans as well.
            if (Objects.isNull(chgActionMappedBean)) {
                return true;
            }
            LOGGER.info("###PerChgNewBillUtil.setExtUtilsEntryInfoByMappedInfo-chgActionMappedBean {}",
                chgActionMappedBean.toString());
            // 映射信息获取失败时提示并不再处理
            if (!chgActionMappedBean.isSuccess()) {
                String errMsg = chgActionMappedBean.getErrMsg();
                if (Objects.nonNull(view)) {
                    view.showTipNotification(errMsg);
                    LOGGER.warn("###PerChgNewBillUtil.setExtUtilsEntryInfoByMappedInfo-errMsg {}", errMsg);
                }
                return true;
            }
            DynamicObject mappedDy = chgActionMappedBean.getMappedDy();
            if (Objects.isNull(mappedDy)) {
                LOGGER.warn("###PerChgNewBillUtil.setExtUtilsEntryInfoByMappedInfo-mappedDy is null");
                continue;
            }
            LOGGER.info("###PerChgNewBillUtil.setExtUtilsEntryInfoByMappedInfo-mappedDy {}", mappedDy);
            // 获取基础分录
            DynamicObjectCollection entryEntityDys = mappedDy.getDynamicObjectCollection("entryentity");
            String name = mainBillDy.getDynamicObjectType().getName();
            Set<String> allParentAndSelfEntityNames = HpfsMetaDataServiceHelper.getAllParentAndSelfEntityName(name, null);
            // A mapping applies only when its personnelbusinessbill id is among the names returned
            // for this bill type and its parents; others are skipped.
            String personnelBusinessBill = mappedDy.getString("personnelbusinessbill.id");
            if (!allParentAndSelfEntityNames.contains(personnelBusinessBill)) {
                LOGGER.warn("###PerChgNewBillUtil.setExtUtilsEntryInfoByMappedInfo-allParentAndSelfEntityNames not exist personnelBusinessBill");
                continue;
            }
            // 赋值基础分录映射信息
            setExtUtilsEntryInfo(mainBillDy, view, entryEntityDys, allParentAndSelfEntityNames);
            // 设置基础信息
            setExtUtilsFieldsInfo(mainBillDy, view, entryEntityDys);
        }
        LOGGER.info("###PerChgNewBillUtils.setExtUtilsEntryInfoByMappedInfo-end mainBillDy={}",
            mainBillDy.getPkValue());
        return false;
    }

    private static void setExtUtilsFieldsInfo(DynamicObject mainBillDy, IFormView view,
        DynamicObjectCollection entryEntityDys) {
        // Only rows whose sourceentry is "n_extinfo_fields" and that name a target entity are
        // applied as header field mappings.
        List<DynamicObject> extinfoFieldsDys =
            entryEntityDys.stream().filter(data -> "n_extinfo_fields".equals(data.getString("sourceentry")))
                .filter(data -> Objects.nonNull(data.getDynamicObject("targetentity"))).collect(Collectors.toList());
        for (DynamicObject extInfoFieldsDy : extinfoFieldsDys) {
            setExtUtilsFieldsInfo(mainBillDy, extInfoFieldsDy, view);
        }
    }

    /**
     * 基础字段扩展映射信息
     * 
     * @param mainBillDy 业务申请单
     * @param entryEntityDy 分录对象
     * @param view 视图
     */
    private static void setExtUtilsFieldsInfo(DynamicObject mainBillDy, DynamicObject entryEntityDy, IFormView view) {
        LOGGER.info("###PerChgNewBillUtils.setExtUtilsFieldsInfo-start mainBillDy={}",
            LogPrivacyUtil.filterPrivacyPropForDynamicObj(mainBillDy, HPFSConstants.HR_PRIVACY_PROPERTIES));
        String sourceEntry = entryEntityDy.getString("sourceentry");
        String targetEntity = entryEntityDy.getString("targetentity.number");
        DynamicObject targetEntityDy = entryEntityDy.getDynamicObject("targetentity");
        DynamicObjectCollection subEntryEntity = entryEntityDy.getDynamicObjectCollection("subentryentity");
        // A row missing its source entry, target entity number or sub-rows is skipped with a
        // warning.
        if (StringUtils.isBlank(sourceEntry) || StringUtils.isBlank(targetEntity) || Objects.isNull(subEntryEntity)
            || subEntryEntity.isEmpty()) {
            LOGGER.warn("###PerChgNewBillUtil.setExtUtilsFieldsInfo-entryEntityDy field is null");
            return;
        }
        // 加载人员信息且已有指定字段
        List<DynamicObject> fieldEntryDys =
            subEntryEntity.stream()
                .filter(data -> Objects.nonNull(data.getDynamicObject("targetfieldnew")) && data.getBoolean("loadpersoninfo"))
                .collect(Collectors.toList());
        LOGGER.info("###PerChgNewBillUtil.setExtUtilsFieldsInfo-fieldEntryDys is {}", fieldEntryDys);
        if (CollectionUtils.isEmpty(fieldEntryDys)) {
            return;
        }
        // 处理变动前
        List<DynamicObject> bFieldEntryDys = fieldEntryDys.stream()
            .filter(data -> StringUtils.isNotBlank(data.getString("sourcefieldtag"))
                && (data.getString("sourcefieldtag").contains("_b_")
                    || !data.getString("sourcefieldtag").contains("_a_") && data.getBoolean("loadpersoninfo")))
            .collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(bFieldEntryDys)) {
            // Before-change values load only while billstatus, when present, is "A" or "G"; any
            // other status returns here, so the after-change set below is skipped too.
            if (mainBillDy.containsProperty("billstatus")) {
                String billStatus = mainBillDy.getString("billstatus");
                if (!"A".equals(billStatus) && !"G".equals(billStatus)) {
                    return;
                }
            }
            // true selects the ids from the bb_p_tid, bb_e_tid and bb_d_tid header fields; all
            // three must be nonzero or an empty list comes back.
            List<DynamicObject> bTargetEntityDataOfExtFields = getTargetEntityDataOfExtFields(mainBillDy, targetEntityDy, true);
            setValue(mainBillDy, view, bFieldEntryDys, bTargetEntityDataOfExtFields);
        }
        // 处理变动后
        List<DynamicObject> aFieldEntryDys = fieldEntryDys.stream()
            .filter(data -> StringUtils.isNotBlank(data.getString("sourcefieldtag"))
                && data.getString("sourcefieldtag").contains("_a_") && data.getBoolean("loadpersoninfo"))
            .collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(aFieldEntryDys)) {
            // false selects the ba_p_tid, ba_e_tid and ba_d_tid header fields for the lookup.
            List<DynamicObject> aTargetEntityDataOfExtFields = getTargetEntityDataOfExtFields(mainBillDy, targetEntityDy, false);
            setValue(mainBillDy, view, aFieldEntryDys, aTargetEntityDataOfExtFields);
        }
        LOGGER.info("###PerChgNewBillUtils.setExtUtilsFieldsInfo-end mainBillDy={}", mainBillDy.getPkValue());
    }

    private static void setValue(DynamicObject mainBillDy, IFormView view, List<DynamicObject> aFieldEntryDys,
        List<DynamicObject> aTargetEntityDataOfExtFields) {
        if (!CollectionUtils.isEmpty(aTargetEntityDataOfExtFields)) {
            // Only the first target row is used; an empty list writes nothing.
            DynamicObject targetFieldDy = aTargetEntityDataOfExtFields.get(0);
            for (DynamicObject fieldDy : aFieldEntryDys) {
                String targetField = fieldDy.getString("targetfieldnew.number");
                String sourceField = fieldDy.getString("sourcefieldtag");
                String fieldType = fieldDy.getString("fieldtype");
                // Attachment panel fields are skipped, as their values are not copied field to
                // field.
                if (AttachmentPanelAp.class.getName().equals(fieldType)) {
                    continue;
                }
                // 获取目标字段数据
                Object sourceObject = targetFieldDy.get(targetField);
                LOGGER.info("###PerChgNewBillUtils.setValue-targetField={}", targetField);
                LOGGER.info("###PerChgNewBillUtils.setValue-sourceField={}", sourceField);
                // 设置数据 目标字段不为空的情况 则不替换
                DataEntityPropertyCollection targetProps = mainBillDy.getDataEntityType().getProperties();
                // The value is written to the bill field named by the source tag only if that
                // field exists and is still empty, so values already entered are not replaced;
                // with a view it goes through the model and is refreshed.
                if (targetProps.containsKey(sourceField) && HRObjectUtils.isEmpty(mainBillDy.get(sourceField))) {
                    if (Objects.isNull(view)) {
                        mainBillDy.set(sourceField, sourceObject);
                    } else {
                        view.getModel().setValue(sourceField, sourceObject);
                        view.updateView(sourceField);
                    }
                }
            }
        }
    }

    /**
     * 基础分录扩展映射信息
     * 
     * @param mainBillDy 业务申请单
     * @param entryEntityDys 分录对象
     * @param allParentAndSelfEntityNames 所有实体缓存信息
     * @param view 视图
     */
    private static void setExtUtilsEntryInfo(DynamicObject mainBillDy, IFormView view, DynamicObjectCollection entryEntityDys, Set<String> allParentAndSelfEntityNames) {
        // The entry-to-target cache is filled first, and only when a view exists.
        getEntityAndTarget(entryEntityDys, allParentAndSelfEntityNames, view);
        List<DynamicObject> entryEntityDyList =
            entryEntityDys.stream()
                .filter(data -> data.getString("sourceentry").startsWith("entry_")
                    && !THREE_PERSON_ORDERS.contains(data.getString("sourceentry")))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(entryEntityDyList)) {
            LOGGER.warn("###PerChgNewBillUtil.setExtUtilsEntryInfoByMappedInfo-entryEntityDyList is null");
            return;
        }
        for (DynamicObject entryEntityDy : entryEntityDyList) {
            setExtUtilsEntryInfo(mainBillDy, entryEntityDy, view);
        }
    }

    /**
     * 缓存分录及目标实体信息
     * 
     * @param entryEntityDys 基础分录
     * @param allParentAndSelfEntityNames 所有实体集合
     * @param view 视图
     */
    private static void getEntityAndTarget(DynamicObjectCollection entryEntityDys, Set<String> allParentAndSelfEntityNames, IFormView view) {
        // Without a view there is no page cache to write, so nothing is recorded.
        if (Objects.isNull(view)) {
            return;
        }
        List<DynamicObject> entryEntityDyList = entryEntityDys.stream().filter(data -> data.getString("sourceentry").startsWith("entry_")
                && !THREE_PERSON_ORDERS.contains(data.getString("sourceentry"))).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(entryEntityDyList)) {
            LOGGER.warn("###PerChgNewBillUtil.setExtUtilsEntryInfoByMappedInfo-entryEntityDyList is null");
            return;
        }
        HRPageCache hrPageCache = new HRPageCache(view);
        for (DynamicObject entryEntityDy : entryEntityDyList) {
            String sourceEntry = entryEntityDy.getString("sourceentry");
            String targetEntity = entryEntityDy.getString("targetentity.number");
            // A row with a blank source entry or target number ends the caching loop, so rows
            // after it are not cached.
            if (StringUtils.isBlank(sourceEntry) || StringUtils.isBlank(targetEntity)) {
                LOGGER.warn("###PerChgNewBillUtil.setExtUtilsEntryInfo-entryEntityDy field is null");
                return;
            }
            // Stores source entry key to target entity number in the page cache for later use with
            // the same view.
            hrPageCache.put(sourceEntry, targetEntity);
        }
    }

    /**
     * 获取实体数据源信息
     * 
     * @param mainBillDy 业务申请单
     * @param entryEntityDy 分录对象
     * @param view 视图
     */
    private static void setExtUtilsEntryInfo(DynamicObject mainBillDy, DynamicObject entryEntityDy, IFormView view) {
        LOGGER.info("###PerChgNewBillUtils.setExtUtilsEntryInfo-start mainBillDy={}",
            LogPrivacyUtil.filterPrivacyPropForDynamicObj(mainBillDy, HPFSConstants.HR_PRIVACY_PROPERTIES));
        String sourceEntry = entryEntityDy.getString("sourceentry");
        String targetEntity = entryEntityDy.getString("targetentity.number");
        DynamicObjectCollection subEntryEntity = entryEntityDy.getDynamicObjectCollection("subentryentity");
        if (StringUtils.isBlank(sourceEntry) || StringUtils.isBlank(targetEntity) || Objects.isNull(subEntryEntity)
            || subEntryEntity.isEmpty()) {
            LOGGER.warn("###PerChgNewBillUtil.setExtUtilsEntryInfo-entryEntityDy field is null");
            return;
        }
        // Maps each sub-row's sourcefieldtag to its target field number; with duplicate tags the
        // first one is kept.
        Map<String, String> sourceFieldAndTargetField =
            subEntryEntity.stream()
                .filter(data -> Objects.nonNull(data.getDynamicObject("targetfieldnew")) && data.getBoolean("loadpersoninfo"))
                .collect(Collectors.toMap(data -> data.getString("sourcefieldtag"),
                    data -> data.getString("targetfieldnew.number"), (o1, o2) -> o1));
        LOGGER.info("###PerChgNewBillUtil.setExtUtilsEntryInfo-sourceFieldAndTargetField is {}", sourceFieldAndTargetField);
        if (CollectionUtils.isEmpty(sourceFieldAndTargetField)) {
            return;
        }
        // 从人员信息获取映射信息 pid
        Map<String, Long> threePersonId = getThreePersonId(mainBillDy, view);
        long pid;
        long eid;
        long did;
        // Entries named "entry_b_*" use the before-change ids, all others the after-change ids;
        // any zero id stops the method.
        if (sourceEntry.startsWith("entry_b_")) {
            pid = threePersonId.getOrDefault("bb_p_tid", 0L);
            eid = threePersonId.getOrDefault("bb_e_tid", 0L);
            did = threePersonId.getOrDefault("bb_d_tid", 0L);
        } else {
            pid = threePersonId.getOrDefault("ba_p_tid", 0L);
            eid = threePersonId.getOrDefault("ba_e_tid", 0L);
            did = threePersonId.getOrDefault("ba_d_tid", 0L);
        }
        if (pid == 0 || eid == 0 || did == 0) {
            LOGGER.warn("###PerChgNewBillUtil.setExtUtilsEntryInfo-entryEntityDy id is null");
            return;
        }
        // getTargetEntityData repeats the same id selection and loads the rows of the mapped
        // extension entity.
        List<DynamicObject> targetEntityDys = getTargetEntityData(mainBillDy, entryEntityDy, view);
        if (CollectionUtils.isEmpty(targetEntityDys)) {
            LOGGER.warn("###PerChgNewBillUtil.setExtUtilsEntryInfo-targetEntityDys is null");
            return;
        }
        if (!mainBillDy.getDynamicObjectType().getProperties().containsKey(sourceEntry)) {
            LOGGER.warn("###PerChgNewBillUtil.setExtUtilsEntryInfo-sourceEntry is not exist");
            return;
        }
        // The bill-side fields of the source entry come from getEntryAndFieldMap, i.e. names
        // containing "b_" or "a_" and not ending in "_id".
        Map<String, List<String>> entryAndFieldMap = getEntryAndFieldMap(mainBillDy, Collections.singletonList(sourceEntry));
        List<String> sourceFields = entryAndFieldMap.get(sourceEntry);
        DynamicObjectCollection mainBillEntryEntityDys;
        // With a view the entry is cleared and one row is created per target record; without one,
        // new rows are appended after any existing ones.
        if (Objects.nonNull(view)) {
            view.getModel().deleteEntryData(sourceEntry);
            view.getModel().batchCreateNewEntryRow(sourceEntry, targetEntityDys.size());
            mainBillEntryEntityDys = view.getModel().getEntryEntity(sourceEntry);
        } else {
            mainBillEntryEntityDys = mainBillDy.getDynamicObjectCollection(sourceEntry);
            targetEntityDys.forEach(data -> mainBillEntryEntityDys.addNew());
        }
        // Target properties are taken from the first record's type; all records share that type
        // since they come from one entity.
        DataEntityPropertyCollection targetProperties = targetEntityDys.get(0).getDynamicObjectType().getProperties();
        for (int i = 0; i < mainBillEntryEntityDys.size(); i++) {
            DynamicObject mainBillEntryEntityDy = mainBillEntryEntityDys.get(i);
            for (String sourceField : sourceFields) {
                // "_tid" takes the target record's id, while "_pid", "_eid" and "_did" take the
                // person, employment and department ids. A mapped field is then copied from the
                // target, overwriting any of those when its tag is also mapped.
                if (sourceField.endsWith("_tid")) {
                    mainBillEntryEntityDy.set(sourceField, targetEntityDys.get(i).get("id"));
                }
                if (sourceField.endsWith("_pid")) {
                    mainBillEntryEntityDy.set(sourceField, pid);
                }
                if (sourceField.endsWith("_eid")) {
                    mainBillEntryEntityDy.set(sourceField, eid);
                }
                if (sourceField.endsWith("_did")) {
                    mainBillEntryEntityDy.set(sourceField, did);
                }
                if (!sourceFieldAndTargetField.containsKey(sourceField)) {
                    continue;
                }
                String targetField = sourceFieldAndTargetField.get(sourceField);
                if (!targetProperties.containsKey(targetField)) {
                    continue;
                }
                mainBillEntryEntityDy.set(sourceField, targetEntityDys.get(i).get(targetField));
            }
        }
        if (Objects.nonNull(view)) {
            view.updateView(sourceEntry);
        }
        LOGGER.info("###PerChgNewBillUtils.setExtUtilsEntryInfo-end mainBillDy={}", mainBillDy.getPkValue());
    }

    public static List<DynamicObject> getTargetEntityData(DynamicObject mainBillDy, DynamicObject entryEntityDy, IFormView formView) {
        Map<String, Long> threePersonId = getThreePersonId(mainBillDy, formView);
        String sourceEntry = entryEntityDy.getString("sourceentry");
        long pid;
        long eid;
        long did;
        // Entries named "entry_b_*" use before-change ids and all others after-change ids; the ids
        // come from entries when present, otherwise from header fields.
        if (sourceEntry.startsWith("entry_b_")) {
            pid = threePersonId.getOrDefault("bb_p_tid", 0L);
            eid = threePersonId.getOrDefault("bb_e_tid", 0L);
            did = threePersonId.getOrDefault("bb_d_tid", 0L);
        } else {
            pid = threePersonId.getOrDefault("ba_p_tid", 0L);
            eid = threePersonId.getOrDefault("ba_e_tid", 0L);
            did = threePersonId.getOrDefault("ba_d_tid", 0L);
        }
        if (pid == 0 || eid == 0 || did == 0) {
            LOGGER.warn("###PerChgNewBillUtil.setExtUtilsEntryInfo-entryEntityDy id is null");
            return Collections.emptyList();
        }
        // 人员扩展信息获取
        String targetEntity = entryEntityDy.getString("targetentity.number");
        // The configuration rows for the target entity supply its classify, which fixes the
        // foreign field used to link records to the person.
        QFilter entityQFilter = new QFilter("entity", "in", targetEntity);
        DynamicObject[] personConfig =
            PER_ENTITY_CONF_HELPER.queryOriginalArray("number,name,classify,historytype,entity", new QFilter[] {entityQFilter});
        if (HRArrayUtils.isEmpty(personConfig)) {
            LOGGER.warn("###PerChgNewBillUtil.setExtUtilsEntryInfo-personConfig is null");
            return Collections.emptyList();
        }
        // Keys are the foreign field names the classify enum returns, so each classify finds its
        // id with personIds.get(getForeign()).
        Map<String, Long> personIds = Maps.newHashMapWithExpectedSize(3);
        personIds.put("person.id", pid);
        personIds.put("employee.id", eid);
        personIds.put("depemp.id", did);
        Map<String, List<DynamicObject>> targetEntityDataMap = getEntryAndTargetData(personConfig, personIds);
        // Returns null when the target entity was filtered out in getEntryAndTargetData, e.g. when
        // its classify is PERSON_MODEL.
        return targetEntityDataMap.get(targetEntity);
    }

    public static List<DynamicObject> getTargetEntityDataOfExtFields(DynamicObject mainBillDy,
        DynamicObject targetEntityDy, boolean isBefore) {
        long pid;
        long eid;
        long did;
        if (isBefore) {
            // Unlike getTargetEntityData, ids come straight from the header fields, even when the
            // bill has three-person entries.
            pid = mainBillDy.getLong("bb_p_tid");
            eid = mainBillDy.getLong("bb_e_tid");
            did = mainBillDy.getLong("bb_d_tid");
        } else {
            pid = mainBillDy.getLong("ba_p_tid");
            eid = mainBillDy.getLong("ba_e_tid");
            did = mainBillDy.getLong("ba_d_tid");
        }
        if (pid == 0 || eid == 0 || did == 0) {
            LOGGER.warn("###PerChgNewBillUtil.setExtUtilsEntryInfo-entryEntityDy id is null");
            return Collections.emptyList();
        }
        // 人员扩展信息获取
        String targetEntity = targetEntityDy.getString("number");
        QFilter entityQFilter = new QFilter("entity", "in", targetEntity);
        DynamicObject[] personConfig =
            PER_ENTITY_CONF_HELPER.queryOriginalArray("number,name,classify,historytype,entity", new QFilter[] {entityQFilter});
        if (HRArrayUtils.isEmpty(personConfig)) {
            LOGGER.warn("###PerChgNewBillUtil.setExtUtilsEntryInfo-personConfig is null");
            return Collections.emptyList();
        }
        Map<String, Long> personIds = Maps.newHashMapWithExpectedSize(3);
        personIds.put("person.id", pid);
        personIds.put("employee.id", eid);
        personIds.put("depemp.id", did);
        Map<String, List<DynamicObject>> targetEntityDataMap = getEntryAndTargetData(personConfig, personIds);
        return targetEntityDataMap.get(targetEntity);
    }

    /**
     * 获取三人信息ID
     *
     * @param mainBillDy 业务申请单
     * @param view 视图界面
     * @return 三人信息的ID
     */
    public static Map<String, Long> getThreePersonId(DynamicObject mainBillDy, IFormView view) {
        Map<String, Long> idFieldValueMap = Maps.newHashMapWithExpectedSize(6);
        // Header ids are collected first for groups without an entry; entry values then fill the
        // groups that do have one.
        setNoEntryThreePersonId(mainBillDy, view, idFieldValueMap);
        for (String entry : THREE_PERSON_ORDERS) {
            DynamicObjectCollection entryDys;
            if (Objects.nonNull(view)) {
                // 判断是否存在实体 不存在不做初始化
                boolean hasEntry = view.getModel().getDataEntityType().getProperties().containsKey(entry);
                if (!hasEntry) {
                    continue;
                }
                entryDys = view.getModel().getEntryEntity(entry);
            } else {
                boolean hasEntry = mainBillDy.getDataEntityType().getProperties().containsKey(entry);
                if (!hasEntry) {
                    continue;
                }
                entryDys = mainBillDy.getDynamicObjectCollection(entry);
            }
            if (CollectionUtils.isEmpty(entryDys)) {
                continue;
            }
            // With several before-change department rows, getDid picks the primary one instead of
            // the last row.
            if ("entry_b_depemp".equals(entry) && entryDys.size() > 1) {
                long did = getDid(entryDys);
                idFieldValueMap.put("bb_d_tid", did);
            } else {
                DataEntityPropertyCollection entryEntityProperties =
                    entryDys.getDynamicObjectType().getProperties();
                // The first "_tid" field on the row type is read; every row writes to the same key
                // from ENTRY_PI_ID, so the last row's value wins.
                List<String> tids = entryEntityProperties.stream().filter(data -> data.getName().endsWith("_tid"))
                    .map(IMetadata::getName).collect(Collectors.toList());
                if (CollectionUtils.isEmpty(tids)) {
                    continue;
                }
                String tid = tids.get(0);
                for (DynamicObject entryDy : entryDys) {
                    long tidValue = entryDy.getLong(tid);
                    String idField = ENTRY_PI_ID.get(entry);
                    idFieldValueMap.put(idField, tidValue);
                }
            }
        }
        return idFieldValueMap;
    }

    /**
     * <p>
     * 无基础分录时三人信息ID处理
     * </p>
     * 
     * @param mainBillDy 业务申请单
     * @param view 视图
     * @param entryEntityAndId 三人信息及ID
     */
    static void setNoEntryThreePersonId(DynamicObject mainBillDy, IFormView view, Map<String, Long> entryEntityAndId) {
        // Each of the six groups whose entry is absent contributes its header id field, read from
        // the view model when a view exists.
        boolean hasEntry = containEntry(view, mainBillDy, "entry_b_person");
        if (!hasEntry) {
            setFieldToMap(mainBillDy, view, entryEntityAndId, "bb_p_tid");
        }
        hasEntry = containEntry(view, mainBillDy, "entry_a_person");
        if (!hasEntry) {
            setFieldToMap(mainBillDy, view, entryEntityAndId, "ba_p_tid");
        }
        hasEntry = containEntry(view, mainBillDy, "entry_b_employee");
        if (!hasEntry) {
            setFieldToMap(mainBillDy, view, entryEntityAndId, "bb_e_tid");
        }
        hasEntry = containEntry(view, mainBillDy, "entry_a_employee");
        if (!hasEntry) {
            setFieldToMap(mainBillDy, view, entryEntityAndId, "ba_e_tid");
        }
        hasEntry = containEntry(view, mainBillDy, "entry_b_depemp");
        if (!hasEntry) {
            setFieldToMap(mainBillDy, view, entryEntityAndId, "bb_d_tid");
        }
        hasEntry = containEntry(view, mainBillDy, "entry_a_depemp");
        if (!hasEntry) {
            setFieldToMap(mainBillDy, view, entryEntityAndId, "ba_d_tid");
        }
    }

    /**
     * 设置主申请单单条记录获取与赋值
     * 
     * @param mainBillDy 业务申请单
     * @param view 视图
     * @param fieldIdMap 字段与ID
     * @param field 字段
     */
    private static void setFieldToMap(DynamicObject mainBillDy, IFormView view, Map<String, Long> fieldIdMap,
        String field) {
        if (Objects.nonNull(view)) {
            Object value = view.getModel().getValue(field);
            // View values may arrive as Integer or Long; an Integer is widened to long, anything
            // else is cast to Long as it stands.
            if (value instanceof Integer) {
                fieldIdMap.put(field, ((Integer)value).longValue());
            } else {
                fieldIdMap.put(field, (Long)value);
            }
        } else {
            fieldIdMap.put(field, mainBillDy.getLong(field));
        }
    }

    /**
     * 主任职ID获取
     * 
     * @param entryEntity 分录实体
     * @return 任职ID
     */
    public static long getDid(DynamicObjectCollection entryEntity) {
        long did = 0;
        // One row gives its b_d_tid directly, without checking isprimary.
        if (entryEntity.size() == 1) {
            did = entryEntity.get(0).getLong("b_d_tid");
        } else {
            // Several rows query hrpi_depemp for those ids with isprimary "1" under
            // RepositoryUtils' current-version and data-status filters; the first hit wins, and no
            // hit leaves 0.
            List<Long> tidList = entryEntity.stream().map(data -> data.getLong("b_d_tid")).collect(Collectors.toList());
            HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_depemp");
            QFilter qFilter = new QFilter("id", "in", tidList);
            qFilter.and("isprimary", "=", "1");
            DynamicObject[] dys = helper.query("id", new QFilter[] {qFilter, RepositoryUtils.isCurrentVersion(),
                RepositoryUtils.isDataStatus()});
            if (Objects.nonNull(dys) && dys.length != 0) {
                did = dys[0].getLong("id");
            }
        }
        return did;
    }

    /**
     * 获取实体-目标实体数据
     * 
     * @param personConfig 人员配置表
     * @param personIds 人员信息ID
     * @return 实体-目标实体数据分录
     */
    private static Map<String, List<DynamicObject>> getEntryAndTargetData(DynamicObject[] personConfig, Map<String, Long> personIds) {
        LOGGER.info("###PerChgNewBillUtils.getEntryAndTargetData-start personIds={}", personIds);
        // Maps entity to classify; two configuration rows for the same entity would make
        // Collectors.toMap throw IllegalStateException.
        Map<String, String> tableClassifyMap = Arrays.stream(personConfig)
            .collect(Collectors.toMap(row -> row.getString("entity"), row -> row.getString("classify")));
        Map<String, List<DynamicObject>> targetData = Maps.newHashMapWithExpectedSize(3);
        // PERSON_MODEL entities are skipped; every other entity is queried by its classify's
        // foreign field equal to the matching id.
        tableClassifyMap.entrySet().stream().filter(entrySet -> !HRStringUtils.equals(entrySet.getValue(),
            ChgPerEntityClassifyEnum.PERSON_MODEL.getClassify())).forEach(entrySet -> {
                HRBaseServiceHelper helper = new HRBaseServiceHelper(entrySet.getKey());
                ChgPerEntityClassifyEnum chgPerEntityClassify =
                    ChgPerEntityClassifyEnum.getQueryFieldByClassify(entrySet.getValue());
            QFilter qFilter =
                new QFilter(chgPerEntityClassify.getForeign(), "=", personIds.get(chgPerEntityClassify.getForeign()));
            DataEntityPropertyCollection properties =
                EntityMetadataCache.getDataEntityType(entrySet.getKey()).getProperties();
            // Data-status and business-status filters are added only when the entity declares
            // those properties; the current-version filter is always applied.
            if (properties.containsKey("datastatus")) {
                qFilter.and(RepositoryUtils.isDataStatus());
            }
            if (properties.containsKey("businessstatus")) {
                qFilter.and(RepositoryUtils.isBusinessStatusEffect());
            }
            DynamicObject[] dys =
                helper.loadDynamicObjectArray(new QFilter[] {qFilter, RepositoryUtils.isCurrentVersion()});
            // The full rows of each entity are stored under its entity name, which callers use as
            // the lookup key.
            targetData.put(entrySet.getKey(), Arrays.asList(dys));
        });
        LOGGER.info("###PerChgNewBillUtils.getEntryAndTargetData-end personIds={}", personIds);
        return targetData;
    }

    /**
     * 设置变动后人员ID
     * 
     * @param mainBillDy 业务申请单
     */
    public static void setAfterPeoplesIdByChgType(DynamicObject mainBillDy) {
        LOGGER.info("###PerChgNewBillUtils.setAfterPeoplesIdByChgType-start mainBillDy={}",
            LogPrivacyUtil.filterPrivacyPropForDynamicObj(mainBillDy, HPFSConstants.HR_PRIVACY_PROPERTIES));
        DataEntityPropertyCollection properties = mainBillDy.getDataEntityType().getProperties();
        List<String> entryList = getEntryList(properties, "entry_a_");
        // Header after-change IDs are handled first for the groups that have no entry.
        setMainBillAfterPersonId(mainBillDy);

        for (String entry : entryList) {
            boolean hasProperty = mainBillDy.getDataEntityType().getProperties().containsKey(entry);
            if (!hasProperty) {
                continue;
            }
            DynamicObjectCollection entryEntityDys = mainBillDy.getDynamicObjectCollection(entry);
            if (entryEntityDys.isEmpty()) {
                continue;
            }
            DataEntityPropertyCollection entryEntityProperties = entryEntityDys.getDynamicObjectType().getProperties();
            List<String> chgTypes = entryEntityProperties.stream().filter(data -> data.getName().endsWith("_chgtype"))
                .map(IMetadata::getName).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(chgTypes)) {
                continue;
            }
            String chgType = chgTypes.get(0);
            switch (entry) {
                case "entry_a_person":
                case "entry_a_employee":
                case "entry_a_depemp": {
                    List<String> bIds = entryEntityProperties.stream().filter(data -> data.getName().endsWith("_tid"))
                        .map(IMetadata::getName).collect(Collectors.toList());
                    // A row type without any "_tid" field returns from the whole method, so
                    // entries later in the list are not processed.
                    if (CollectionUtils.isEmpty(bIds)) {
                        return;
                    }
                    String idField = bIds.get(0);
                    for (DynamicObject entryEntityDy : entryEntityDys) {
                        // 已有ID则跳过
                        if (entryEntityDy.getLong(idField) != 0) {
                            continue;
                        }
                        String chgTypeValue = entryEntityDy.getString(chgType);
                        // A blank change type copies the before-change id: "a_d_tid" becomes
                        // "b_d_tid", read from header "bb_d_tid" and also mirrored to "ba_d_tid"
                        // when it exists.
                        if (StringUtils.isBlank(chgTypeValue)) {
                            String bIdField = idField.replace("a_", "b_");
                            if (mainBillDy.getDataEntityType().getProperties().containsKey('b' + bIdField)) {
                                entryEntityDy.set(idField, mainBillDy.get('b' + bIdField));
                                if (mainBillDy.getDataEntityType().getProperties().containsKey('b' + idField)) {
                                    mainBillDy.set('b' + idField, mainBillDy.get('b' + bIdField));
                                }
                            }
                        } else if (ChgModeEnum.ADD_NEW.getChgMode().equals(chgTypeValue)) {
                            String name = entryEntityDy.getDataEntityType().getName();
                            String entityName = "hrpi_" + name.substring(name.lastIndexOf('_') + 1);
                            long id = ORM.create().genLongId(entityName);
                            entryEntityDy.set(idField, id);
                            if (mainBillDy.getDataEntityType().getProperties().containsKey('b' + idField)) {
                                mainBillDy.set('b' + idField, id);
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        LOGGER.info("###PerChgNewBillUtils.setAfterPeoplesIdByChgType-end mainBillDy={}",
            mainBillDy.getPkValue());

    }

    /**
     * 设置主申请单变动后人员ID
     * 
     * @param mainBillDy 业务申请单
     */
    static void setMainBillAfterPersonId(DynamicObject mainBillDy) {
        // 变动类型相关字段赋值
        boolean hasEntry = containEntry(null, mainBillDy, "entry_a_person");
        if (!hasEntry) {
            // Only groups without an after-change entry use the header fields, with the entity for
            // ID generation given explicitly.
            setBillAfterPersonId(mainBillDy, "ba_p_chgtype", "ba_p_tid", "hrpi_person");
        }
        hasEntry = containEntry(null, mainBillDy, "entry_a_employee");
        if (!hasEntry) {
            setBillAfterPersonId(mainBillDy, "ba_e_chgtype", "ba_e_tid", "hrpi_employee");
        }
        hasEntry = containEntry(null, mainBillDy, "entry_a_depemp");
        if (!hasEntry) {
            setBillAfterPersonId(mainBillDy, "ba_d_chgtype", "ba_d_tid", "hrpi_depemp");
        }
    }

    /**
     * 主申请单赋值变动后人员ID
     *
     * @param mainBillDy 业务申请单
     * @param chgType 变动类型
     * @param pidField 人员ID
     * @param entityName 实体名称
     */
    private static void setBillAfterPersonId(DynamicObject mainBillDy, String chgType, String pidField,
        String entityName) {
        String chgTypeValue = mainBillDy.getString(chgType);
        // 变动类型为空时沿用变动前ID，变动类型为新增时生成新ID
        if (StringUtils.isBlank(chgTypeValue)) {
            String bIdField = pidField.replace("a_", "b_");
            if (mainBillDy.getDataEntityType().getProperties().containsKey(pidField)
                && mainBillDy.getDataEntityType().getProperties().containsKey(bIdField)) {
                mainBillDy.set(pidField, mainBillDy.get(bIdField));
            }
        } else if (ChgModeEnum.ADD_NEW.getChgMode().equals(chgTypeValue)) {
            long id = ORM.create().genLongId(entityName);
            if (mainBillDy.getDataEntityType().getProperties().containsKey(pidField)) {
                mainBillDy.set(pidField, id);
            }
        }
    }

    public static void setBillFieldByEntryField(DynamicObject mainBillDy, IFormView view) {
        LOGGER.info("###PerChgNewBillUtils.setBillFieldByEntryField-start mainBillDy={}",
            LogPrivacyUtil.filterPrivacyPropForDynamicObj(mainBillDy, HPFSConstants.HR_PRIVACY_PROPERTIES));
        DataEntityPropertyCollection properties = mainBillDy.getDataEntityType().getProperties();
        // Header-only groups are synced first, then entry values are copied to their header
        // fields.
        setPersonMainBillField(mainBillDy, view, properties);
        Map<String, List<String>> entryAndFieldMap = getEntryAndFieldMap(mainBillDy, THREE_PERSON_ORDERS);
        for (Map.Entry<String, List<String>> entryAndField : entryAndFieldMap.entrySet()) {
            String entryKey = entryAndField.getKey();
            DynamicObjectCollection entryDys;
            if (Objects.nonNull(view)) {
                IDataModel model = view.getModel();
                boolean hasEntry = model.getDataEntityType().getProperties().containsKey(entryKey);
                if (!hasEntry) {
                    continue;
                }
                entryDys = model.getEntryEntity(entryKey);
            } else {
                boolean hasEntry = mainBillDy.getDataEntityType().getProperties().containsKey(entryKey);
                if (!hasEntry) {
                    continue;
                }
                entryDys = mainBillDy.getDynamicObjectCollection(entryKey);
            }
            if (CollectionUtils.isEmpty(entryDys)) {
                continue;
            }
            // 多任职时不同步表单字段
            if ("entry_b_depemp".equals(entryKey) && entryDys.size() > 1) {
                continue;
            }
            // Each row overwrites the same header fields, so with several rows in other entries
            // the last row's values remain.
            for (DynamicObject entryDy : entryDys) {
                Map<String, String> billFieldAndEntryFieldMap = getBillFieldAndEntryFieldMap(entryAndField);
                Map<String, Object> fieldAndValueMap =
                    billFieldAndEntryFieldMap.entrySet().stream().collect(HashMap::new, (map, data) -> {
                        if (properties.containsKey(data.getKey())) {
                            // AFTER_BILL_FIELDS with a non-null header value keep the header value
                            // and push it into the row via AFTER_BILL_FIELDS_AND_ENTRY; all other
                            // fields copy the row value, nulls included, into the header.
                            if (AFTER_BILL_FIELDS.contains(data.getKey())
                                && Objects.nonNull(mainBillDy.get(data.getKey()))) {
                                map.put(data.getKey(), mainBillDy.get(data.getKey()));
                                entryDy.set(AFTER_BILL_FIELDS_AND_ENTRY.get(data.getKey()), mainBillDy.get(data.getKey()));
                            } else {
                                map.put(data.getKey(), entryDy.get(data.getValue()));
                            }
                        }
                    }, HashMap::putAll);
                // With a view values go through the model and each field is refreshed; without one
                // they are set on the bill object.
                if (Objects.nonNull(view)) {
                    fieldAndValueMap.forEach((key, value) -> {
                        if (properties.containsKey(key)) {
                            view.getModel().setValue(key, value);
                            view.updateView(key);
                        }
                    });
                } else {
                    fieldAndValueMap.forEach((key, value) -> {
                        if (properties.containsKey(key)) {
                            mainBillDy.set(key, value);
                        }
                    });
                }
            }
            if (Objects.nonNull(view)) {
                view.updateView(entryKey);
            }
        }
        LOGGER.info("###PerChgNewBillUtils.setBillFieldByEntryField-end mainBillDy={}", mainBillDy.getPkValue());
    }

    /**
     * 主表人员相关基础分录表单字段赋值
     * 
     * @param mainBillDy 业务申请单
     * @param view 视图
     * @param properties 实体字段集合
     */
    static void setPersonMainBillField(DynamicObject mainBillDy, IFormView view,
        DataEntityPropertyCollection properties) {
        // 不存在基础分录时处理主申请单字段
        boolean hasEntry = containEntry(view, mainBillDy, "entry_b_person");
        // Only groups without a before-change entry are processed here.
        if (!hasEntry) {
            setPersonBillField(mainBillDy, view, properties, "bb_p_", "ba_p_");
        }
        hasEntry = containEntry(view, mainBillDy, "entry_b_employee");
        if (!hasEntry) {
            setPersonBillField(mainBillDy, view, properties, "bb_e_", "ba_e_");
        }
        hasEntry = containEntry(view, mainBillDy, "entry_b_depemp");
        if (!hasEntry) {
            // The department call passes "ba_d_" as bPrefix and "bb_d_" as aPrefix; matching by
            // either gives the same fields, and the "ba_d_" value selects the department extra
            // lists.
            setPersonBillField(mainBillDy, view, properties, "ba_d_", "bb_d_");
        }
    }

    /**
     * 主申请单人员相关字段赋值
     * 
     * @param mainBillDy 业务申请单
     * @param view 视图
     * @param properties 实体字段集合
     * @param bPrefix 变动前前缀
     * @param aPrefix 变动后前缀
     */
    private static void setPersonBillField(DynamicObject mainBillDy, IFormView view, DataEntityPropertyCollection properties, String bPrefix, String aPrefix) {
        // 主申请单字段相关业务赋值
        List<String> fields = properties.stream()
            .filter(data -> data.getName().contains(bPrefix) || data.getName().contains(aPrefix))
            .map(IMetadata::getName).collect(Collectors.toList());
        // 特定字段追加
        if ("bb_e_".equals(bPrefix)) {
            // Employment also takes BEFORE_EMPLOYEE_FIELDS and AFTER_EMPLOYEE_FIELDS, which need
            // not contain the prefixes.
            fields.addAll(BEFORE_EMPLOYEE_FIELDS);
            fields.addAll(AFTER_EMPLOYEE_FIELDS);
        } else if ("ba_d_".equals(bPrefix)) {
            fields.addAll(BEFORE_DEP_FIELDS);
            fields.addAll(AFTER_DEP_FIELDS);
        }
        // Current header values are collected; fields the bill type lacks are ignored.
        Map<String, Object> fieldAndValueDataMap = new HashMap<>(16);
        for (String field : fields) {
            if (properties.containsKey(field)) {
                fieldAndValueDataMap.put(field, mainBillDy.get(field));
            }
        }
        // With a view each value is pushed into the model and refreshed; without one the same
        // values are set back onto the object unchanged.
        if (Objects.nonNull(view)) {
            fieldAndValueDataMap.forEach((key, value) -> {
                if (properties.containsKey(key)) {
                    view.getModel().setValue(key, value);
                    view.updateView(key);
                }
            });
        } else {
            fieldAndValueDataMap.forEach((key, value) -> {
                if (properties.containsKey(key)) {
                    mainBillDy.set(key, value);
                }
            });
        }
    }

    /**
     * 选择员工联动变动前
     * 
     * @param mainBillDy 业务申请单
     * @param view 视图
     * @param erManFileDy 人事档案对象
     * @param oldErManFileDy 旧人事档案对象
     */
    public static void changeErManFile(DynamicObject mainBillDy, IFormView view, DynamicObject erManFileDy,
        Object oldErManFileDy) {
        DataEntityPropertyCollection properties = mainBillDy.getDataEntityType().getProperties();
        List<String> entryList = getEntryList(properties, "entry_");
        // 原人事档案为空且已有变动前人员信息时仅同步表单字段
        if (Objects.isNull(oldErManFileDy) && !threePersonIsEmpty(view, mainBillDy)) {
            setBillFieldByEntryField(mainBillDy, view);
            return;
        }

        // Every "entry_b_" entry is cleared before the refill, through the model with a view or by
        // setting the property to null without one.
        if (Objects.nonNull(view)) {
            entryList.stream()
                .filter(data -> view.getModel().getDataEntityType().getProperties().containsKey(data)
                    && data.contains("entry_b_"))
                .forEach(data -> view.getModel().deleteEntryData(data));
        } else {
            entryList.stream()
                .filter(data -> mainBillDy.getDataEntityType().getProperties().containsKey(data)
                    && data.contains("entry_b_"))
                .forEach(data -> mainBillDy.set(data, null));
        }
        // Order matters: fill entries and headers, push the object's rows into the view cache,
        // sync headers from entries, then apply extension mappings.
        setEntryAndBillFields(mainBillDy, erManFileDy, entryList, view);
        setEntryField(view, mainBillDy, entryList);
        setBillFieldByEntryField(mainBillDy, view);
        setExtUtilsEntryData(mainBillDy, view);
    }

    public static boolean threePersonIsEmpty(IFormView view, DynamicObject mainBillDy) {
        List<String> threeIds = new ArrayList<>(10);
        boolean hasEntry = containEntry(view, mainBillDy, "entry_b_person");
        if (Objects.nonNull(view)) {
            IDataModel model = view.getModel();
            // With entry_b_person present, the result is true only when every BEFORE_THREE_PERSON
            // entry exists and is empty; a missing entry makes it false.
            if (hasEntry) {
                List<String> threePersons = BEFORE_THREE_PERSON.stream()
                    .filter(data -> view.getModel().getDataEntityType().getProperties().containsKey(data)
                        && view.getModel().getEntryEntity(data).isEmpty())
                    .collect(Collectors.toList());
                return threePersons.size() == BEFORE_THREE_PERSON.size();
            }
            // Without entries, the header ids in BEFORE_THREE_PERSON_ID that equal 0 as Integer or
            // Long are counted; true needs exactly three, and null or other types never count.
            for (String id : BEFORE_THREE_PERSON_ID) {
                Object value = model.getValue(id);
                addToList(threeIds, id, value);
            }
            return threeIds.size() == 3;
        } else {
            if (hasEntry) {
                List<String> threePersons = BEFORE_THREE_PERSON.stream()
                    .filter(data -> mainBillDy.getDataEntityType().getProperties().containsKey(data)
                        && CollectionUtils.isEmpty(mainBillDy.getDynamicObjectCollection(data)))
                    .collect(Collectors.toList());
                return threePersons.size() == BEFORE_THREE_PERSON.size();
            }
            for (String id : BEFORE_THREE_PERSON_ID) {
                Object value = mainBillDy.get(id);
                addToList(threeIds, id, value);
            }
            return threeIds.size() == 3;
        }
    }

    static void addToList(List<String> threeIds, String id, Object value) {
        // Only a zero Integer or Long is recorded as empty; any other value, including null, is
        // ignored.
        if (value instanceof Integer) {
            Integer valueInt = (Integer)value;
            if (valueInt == 0) {
                threeIds.add(id);
            }
        } else if (value instanceof Long) {
            Long valueLong = (Long)value;
            if (valueLong == 0) {
                threeIds.add(id);
            }
        }
    }

    private static boolean containEntry(IFormView view, DynamicObject mainBillDy, String entryKey) {
        DataEntityPropertyCollection properties;
        // With a view the model's type is checked, otherwise the bill's own; the result is whether
        // the entry key is a declared property.
        if (Objects.nonNull(view)) {
            properties = view.getModel().getDataEntityType().getProperties();
        } else {
            properties = mainBillDy.getDataEntityType().getProperties();
        }
        return properties.containsKey(entryKey);
    }

    private static void setEntryField(IFormView view, DynamicObject mainBillDy, List<String> entryList) {
        // Without a view there is nothing to refresh, since the bill object already holds the
        // rows.
        if (Objects.isNull(view)) {
            return;
        }
        for (String entryEntity : entryList) {
            boolean hasProperty = mainBillDy.getDataEntityType().getProperties().containsKey(entryEntity);
            if (!hasProperty) {
                continue;
            }
            DynamicObjectCollection entryEntityDys = mainBillDy.getDynamicObjectCollection(entryEntity);
            if (CollectionUtils.isEmpty(entryEntityDys)) {
                continue;
            }
            // Entries filled on the bill object are pushed into the model's entry cache and
            // redrawn; empty entries are skipped.
            view.getModel().updateEntryCache(entryEntityDys);
            view.updateView(entryEntity);
        }
    }

    private static int compare(Object o1, Object o2) {
        String pre = String.valueOf(o1);
        String suffix = String.valueOf(o2);
        // Ranks are compared by subtraction; since they stay small non-negative values the
        // difference cannot overflow.
        int index1 = THREE_PERSON_ORDERS.contains(pre) ? THREE_PERSON_ORDERS.indexOf(pre)
            : (pre.startsWith("entry_b_") ? 6 : 7);
        int index2 = THREE_PERSON_ORDERS.contains(suffix) ? THREE_PERSON_ORDERS.indexOf(suffix)
            : (suffix.startsWith("entry_b_") ? 6 : 7);
        return index1 - index2;
    }

    public static void encodePerChgInfo(PerChgBizInfoNew perChgBizInfoNew, DynamicObject billDy) {
        // Stores the serialized payload in perchgbizinfo_tag; decodePerChgInfo reverses it.
        billDy.set("perchgbizinfo_tag", getEncodeInfo(perChgBizInfoNew));
    }

    public static String getEncodeInfo(PerChgBizInfoNew perChgBizInfoNew) {
        // Java serialization via commons-lang3 followed by standard Base64, so PerChgBizInfoNew
        // and its fields must be Serializable.
        byte[] serialize = SerializationUtils.serialize(perChgBizInfoNew);
        return Base64.getEncoder().encodeToString(serialize);
    }

    public static List<PerChgBizInfoNew> decodePerChgInfo(DynamicObject[] bills) {
        // Bills with an empty tag are skipped, so the result can be shorter than the input;
        // decoding applies Base64 then Java deserialization.
        return Arrays.stream(bills).filter(dy -> HRStringUtils.isNotEmpty(dy.getString("perchgbizinfo_tag"))).map(
            dy -> (PerChgBizInfoNew)SerializationUtils.deserialize(Base64.getDecoder().decode(dy.getString("perchgbizinfo_tag"))))
            .collect(Collectors.toList());
    }

    /**
     * 设置错误信息
     * 
     * @param billDy 业务申请单
     * @param errorInfo 错误信息
     * @param code 编码
     */
    public static void setErrorMsg(DynamicObject billDy, String errorInfo, String code) {
        // errmsg_tag holds a JSON object keyed by code, each value {codeInfo, traceId}; existing
        // codes are kept and a repeated code is replaced.
        String errInfo = billDy.getString("errmsg_tag");
        String traceId = RequestContext.get().getTraceId();
        Map<Object, Object> detail = new HashMap<>();
        detail.put("codeInfo", errorInfo);
        detail.put("traceId", traceId);
        if (HRStringUtils.isNotEmpty(errInfo)) {
            Map<String, Object> hashMap =
                (Map<String, Object>)kd.bos.dataentity.serialization.SerializationUtils.fromJsonString(errInfo, Map.class);
            hashMap.put(code, detail);
            billDy.set("errmsg_tag", kd.bos.dataentity.serialization.SerializationUtils.toJsonString(hashMap));
        } else {
            Map<String, Object> hashMap = new HashMap<>();
            hashMap.put(code, detail);
            billDy.set("errmsg_tag", kd.bos.dataentity.serialization.SerializationUtils.toJsonString(hashMap));
        }
    }

    public static void setPerChgStatusToDy(DynamicObject billDy, String code) {
        // Writes the merged comma-wrapped status string from setPerChgStatus back into
        // perchgstatus.
        billDy.set("perchgstatus", setPerChgStatus(billDy, code));
    }

    /**
     * 设置状态位
     * 
     * @param billDy 业务申请单据
     * @param code 状态位
     * @return 逗号分隔的状态位
     */
    public static String setPerChgStatus(DynamicObject billDy, String code) {
        List<String> retStatusList = new ArrayList<>();
        String existCode = billDy.getString("perchgstatus");
        if (HRStringUtils.isNotEmpty(existCode)) {
            // Example with existing ",C1,C2," and new code C3: split gives ["", "C1", "C2"]; the
            // empty token, UNEXECUTED and (unless C3 is PROGRESS) PROGRESS are removed; C3's
            // mapped code is removed; C3 is appended, giving ",C1,C2,C3,".
            retStatusList = new ArrayList<>(Arrays.asList(existCode.split(",")));
            retStatusList.removeIf(next -> PerChgStatusEnum.UNEXECUTED.getCode().equals(next)
                || HRStringUtils.isEmpty(next) || PerChgStatusEnum.PROGRESS.getCode().equals(next)
                    && !PerChgStatusEnum.PROGRESS.getCode().equals(code));
            String deCode = PerChgStatusEnum.getAllMappingCodes().get(code);
            // If the code is already present no mapped code is removed and nothing is appended;
            // only the cleanup removals apply.
            if (!retStatusList.contains(code)) {
                if (HRStringUtils.isNotEmpty(deCode)) {
                    retStatusList.removeIf(deCode::equals);
                }
                retStatusList.add(code);
            }
        } else {
            retStatusList.add(code);
        }
        // Results are always wrapped in commas, so an empty start with code C gives ",C,".
        return ',' + String.join(",", retStatusList) + ',';
    }

    public static void saveBatchPersonAttach(List<PerChgBizInfoNew> perChgBizInfoNews, DynamicObject[] bills) {
        // Bills are indexed by billno; with duplicate numbers the later bill wins.
        Map<String, DynamicObject> billMap =
            Arrays.stream(bills).collect(Collectors.toMap(dy -> dy.getString("billno"), dy -> dy, (k1, k2) -> k2));

        // System and end dates are set on all payloads before any bill is processed.
        HpfsSetSysAndEnddateUtils.setSysDateAndEnddate(perChgBizInfoNews);
        perChgBizInfoNews.forEach(perChgBizInfoNew -> {
            DynamicObject billDy = billMap.get(perChgBizInfoNew.getBillNo());
            // Each bill runs on its own: an exception is logged and not rethrown, so later bills
            // still run, and the finally block records the smallest status even after a failure.
            try {
                Tuple<Boolean, Map<String, Object>> result = handleSmallest(billDy, perChgBizInfoNew);
                if (result.item1) {
                    PER_SAVE_SUCCESS_SERVICE.otherAfterPerSaveSuccess(perChgBizInfoNew, result.item2, billDy);
                }
            } catch (Exception e) {
                LOGGER.error("perChgTpl_saveBatchPersonAttach_PerChgTplSubmitOp_Error, billid is:{}",
                    perChgBizInfoNew.getBillId(), e);
            } finally {
                ChgRecordMsgUtils.setSmallestStatus(billDy);
            }
        });
    }

    /**
     * 处理人员数据，人员、人员任职、部门任职以及负责人处理
     * 
     * @param billDy 业务申请单据
     * @param perChgBizInfoNew 变动信息
     * @return 执行结果信息
     */
    private static Tuple<Boolean, Map<String, Object>> handleSmallest(DynamicObject billDy,
        PerChgBizInfoNew perChgBizInfoNew) {
        List<String> existStatus = ChgRecordMsgUtils.getStatus(billDy);
        // Steps run in order and stop at the first failure: person sync, discard, charge person,
        // then the success service; each returns false with the person sync result map.
        Tuple<Boolean, Map<String, Object>> personInfo = syncPersonInfo(perChgBizInfoNew, billDy, existStatus);
        Map<String, Object> result = personInfo.item2;
        if (!personInfo.item1) {
            return Tuple.create(false, result);
        }
        boolean isDelSuccess = handleDelParams(perChgBizInfoNew, billDy, existStatus);
        if (!isDelSuccess) {
            return Tuple.create(false, result);
        }
        boolean isSetChargeSuccess = setPersonCharge(perChgBizInfoNew, billDy, existStatus);
        if (!isSetChargeSuccess) {
            return Tuple.create(false, result);
        }
        return Tuple.create(PER_SAVE_SUCCESS_SERVICE.smallestAfterPerSaveSuccess(perChgBizInfoNew, result, billDy),
            result);
    }

    /**
     * 人员相关信息处理同步
     * 人员 人员任职 部门任职
     * 
     * @param perChgBizInfoNew 异动信息
     * @param billDy 业务申请单据
     * @param existStatus 已执行状态
     * @return 人员信息处理执行结果
     */
    private static Tuple<Boolean, Map<String, Object>> syncPersonInfo(PerChgBizInfoNew perChgBizInfoNew,
        DynamicObject billDy, List<String> existStatus) {
        Map<String, Object> result = new HashMap<>(4);
        Boolean isSuccess = Boolean.TRUE;
        try {
            // The step is skipped when its success code is already among the bill's statuses,
            // returning true with an empty map.
            if (ChgRecordMsgUtils.notExistSuccessStep(existStatus, PerChgStatusEnum.SYNC_PERSON_S.getCode())) {
                // A config value "test_fail_hpfs_sync_person" that parses as true throws
                // KDBizException, which the catch below turns into SYNC_PERSON_F.
                boolean syncPersonFail =
                    Optional
                        .of((String)HRMServiceHelper.invokeHRService("hpfs", "IHPFSDevParamConfigService",
                            "queryBusinessValueByBusinessKey", new Object[] {"test_fail_hpfs_sync_person"}))
                        .map(Boolean::parseBoolean).orElse(false);
                if (syncPersonFail) {
                    throw new KDBizException("test_fail_hpfs_sync_person true");
                }
                result = (Map<String, Object>)HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonGenericService",
                    "saveBatch", new Object[] {perChgBizInfoNew.getPersonParams()});
                LOGGER.info("perChgTpl_saveBatchPersonAttach_PerChgTplSubmitOp:{}", result);
                // notSuccessTipsWrite returns true on failure, so its negation is the success
                // flag; only success records SYNC_PERSON_S.
                isSuccess = !ChgRecordMsgUtils.notSuccessTipsWrite(perChgBizInfoNew, result, billDy);
                if (isSuccess) {
                    ChgRecordMsgUtils.setStatusAndMsgByEnumWrite(billDy, PerChgStatusEnum.SYNC_PERSON_S, true,
                        perChgBizInfoNew);
                }
            }
        } catch (Exception ex) {
            isSuccess = Boolean.FALSE;
            ChgRecordMsgUtils.setStatusAndMsgByEnumWrite(billDy, PerChgStatusEnum.SYNC_PERSON_F, false,
                perChgBizInfoNew);
            LOGGER.info("perChgTpl_saveBatchPersonAttach_Error:{}", ex);
        }
        return Tuple.create(isSuccess, result);
    }

    /**
     * 处理删除操作参数
     * 
     * @param perChgBizInfoNew 变动信息
     * @param billDy 业务申请单据
     * @param existStatus 已执行状态
     * @return 删除操作执行结果
     */
    private static boolean handleDelParams(PerChgBizInfoNew perChgBizInfoNew, DynamicObject billDy,
        List<String> existStatus) {
        Map<String, Object> delPersonParams = perChgBizInfoNew.getDelPersonParams();
        boolean isDelSuccess = true;
        // With no discard parameters the step is treated as successful without any call.
        if (delPersonParams != null && delPersonParams.size() > 0) {
            try {
                if (ChgRecordMsgUtils.notExistSuccessStep(existStatus, PerChgStatusEnum.SYNC_DISCARD_S.getCode())) {
                    boolean syncDiscardFail =
                        Optional
                            .of((String)HRMServiceHelper.invokeHRService("hpfs", "IHPFSDevParamConfigService",
                                "queryBusinessValueByBusinessKey", new Object[] {"test_fail_hpfs_sync_discard"}))
                            .map(Boolean::parseBoolean).orElse(false);
                    if (syncDiscardFail) {
                        throw new KDBizException("test_fail_hpfs_sync_discard true");
                    }
                    // A new hrpi_event id is generated and added to the parameters before each
                    // discardBatch call.
                    long eventId = ORM.create().genLongId("hrpi_event");
                    delPersonParams.put("eventId", eventId);
                    LOGGER.info("perChgTpl_invokeDiscardBO_start_eventId:{}", eventId);
                    Map<String, Object> discardBatchResult =
                        (Map<String, Object>)HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonGenericService",
                            "discardBatch", new Object[] {delPersonParams});
                    LOGGER.info("perChgTpl_deleteBatchResult_PerChgTplSubmitOp:{}", discardBatchResult);
                    // The service's "success" flag selects SYNC_DISCARD_S or SYNC_DISCARD_F; any
                    // exception also records SYNC_DISCARD_F.
                    if ((Boolean)discardBatchResult.get("success")) {
                        ChgRecordMsgUtils.setStatusAndMsgByEnumWrite(billDy, PerChgStatusEnum.SYNC_DISCARD_S, true,
                            perChgBizInfoNew);
                    } else {
                        isDelSuccess = false;
                        ChgRecordMsgUtils.setStatusAndMsgByEnumWrite(billDy, PerChgStatusEnum.SYNC_DISCARD_F, false,
                            perChgBizInfoNew);
                    }
                }
            } catch (Exception ex) {
                isDelSuccess = false;
                ChgRecordMsgUtils.setStatusAndMsgByEnumWrite(billDy, PerChgStatusEnum.SYNC_DISCARD_F, false,
                    perChgBizInfoNew);
                LOGGER.error("==perChgTpl_deleteBatchResultError==", ex);
            }
        }
        return isDelSuccess;
    }

    /**
     * 人员负责人处理
     * 
     * @param perChgBizInfoNew 异动信息
     * @param billDy 业务申请单据
     * @param existStatus 已执行状态
     * @return 执行结果
     */
    private static boolean setPersonCharge(PerChgBizInfoNew perChgBizInfoNew, DynamicObject billDy,
        List<String> existStatus) {
        boolean isSetChargeSuccess = true;
        try {
            // Skipped when SYNC_CHA_PERSON_S is already recorded; a true
            // "test_fail_hpfs_sync_charge" config value throws, and the catch records
            // SYNC_CHA_PERSON_F.
            if (ChgRecordMsgUtils.notExistSuccessStep(existStatus, PerChgStatusEnum.SYNC_CHA_PERSON_S.getCode())) {
                boolean syncChargeFail =
                    Optional
                        .of((String)HRMServiceHelper.invokeHRService("hpfs", "IHPFSDevParamConfigService",
                            "queryBusinessValueByBusinessKey", new Object[] {"test_fail_hpfs_sync_charge"}))
                        .map(Boolean::parseBoolean).orElse(false);
                if (syncChargeFail) {
                    throw new KDBizException("test_fail_hpfs_sync_charge true");
                }
                new PersonParamsBuilder().setChargePersonByPerChgNew(perChgBizInfoNew);
                ChgRecordMsgUtils.setStatusAndMsgByEnumWrite(billDy, PerChgStatusEnum.SYNC_CHA_PERSON_S, true,
                    perChgBizInfoNew);
            }
        } catch (Exception ex) {
            isSetChargeSuccess = false;
            ChgRecordMsgUtils.setStatusAndMsgByEnumWrite(billDy, PerChgStatusEnum.SYNC_CHA_PERSON_F, false,
                perChgBizInfoNew);
            LOGGER.error("==perChgTpl_setChargePersonByPerChgNew==", ex);
        }
        return isSetChargeSuccess;
    }

    public static DynamicObject[] validAndRemoveMulBill(DynamicObject[] billArr) {
        LOGGER.info("==PerChgNewBillUtils.validAndRemoveMulBill, before data size:{}", billArr.length);

        List<DynamicObject> bills = new ArrayList<>(Arrays.asList(billArr));
        List<String> billNos = bills.stream().map(bill -> bill.getString("billno")).collect(Collectors.toList());
        // Change records are fetched once for all bill numbers, and bills are then checked against
        // them.
        Map<String, List<DynamicObject>> recordByBillNos = ChgRecordHelper.getRecordByBillNos(billNos);
        Iterator<DynamicObject> it = bills.iterator();
        while (it.hasNext()) {
            DynamicObject item = it.next();
            String billNo = item.getString("billno");
            List<DynamicObject> records = recordByBillNos.get(billNo);
            // Bills without any change record are kept.
            if (!HRCollUtil.isNotEmpty(records)) {
                continue;
            }
            // A bill is removed when one of its records has the same change action id as the
            // bill's affaction, so each number and action pair runs at most once.
            DynamicObject existDy = records.stream()
                .filter(i -> i.getLong("chgaction.id") == item.getLong("affaction.id"))
                .findAny().orElseGet(() -> null);
            if (!HRObjectUtils.isEmpty(existDy)) {
                it.remove();
            }
        }
        LOGGER.info("==PerChgNewBillUtils.validAndRemoveMulBill, after data size:{}", bills.size());
        return bills.toArray(new DynamicObject[0]);
    }

    public static DynamicObject querySuccessBill(Long billId, Long actionId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hpfs_chgrecord");
        QFilter billIdFilter = new QFilter("bill", "=", billId);
        QFilter actionFilter = new QFilter("chgaction", "=", actionId);
        QFilter transactionStatusFilter = new QFilter("datastatus", "=", "1");
        // Returns the change record for this bill and action whose datastatus is "1", selecting
        // id, bill, billsource and event; queryOne gives one record.
        return helper.queryOne("id,bill,billsource,event", new QFilter[] {billIdFilter, transactionStatusFilter, actionFilter});
    }
}
