/*
 * Validates info-classify operations by mapping the operation key to an enum and dispatching. Save
 * checks new data, update checks overrides, and delete and import each have their own hook. Import
 * first checks whether records of employees whose employment has ended may be edited, then
 * dispatches on the importtype option. Several hooks throw unless a subclass overrides them. The
 * shared date helpers add fatal errors to the entity instead of throwing, so one run can report
 * several problems per record.
 */
package kd.sdk.hr.hspm.opplugin;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sdk.hr.hspm.business.helper.ImportBasedataHelper;
import kd.sdk.hr.hspm.common.dto.InfoClassifyEntityKeyDTO;
import kd.sdk.hr.hspm.common.enums.InfoClassifyFormOperateEnum;
import kd.sdk.hr.hspm.common.utils.BusinessUtils;

/**
 * <pre>
 * 模块介绍：
 *          信息分类操作校验类
 * </pre>
 */

public class InfoClassifyValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        String operateKey = this.getOperateKey();
        InfoClassifyFormOperateEnum operateKeyEnum = InfoClassifyFormOperateEnum.getInfoClassifyListOperateEnumByOperateKey(operateKey);
        // Operation keys with no enum match are skipped without any check.
        if (HRObjectUtils.isEmpty(operateKeyEnum)) {
            return;
        }
        switch (operateKeyEnum) {
            case FORM_BTN_SAVE:
            case FORM_BTN_DO_SAVE:
                this.validateNew(dataEntities);
                break;
            case FORM_BTN_UPDATE:
                this.validateOverride(dataEntities);
                break;
            case FORM_BTN_DELETE:
                this.validateDelete(dataEntities);
                break;
            case FORM_BTN_SAVEIMPORT:
                // The permission check runs before the import-type check, so both can add errors
                // to the same entity.
                this.validateIsAllowInfoClassifyEdit(dataEntities);
                this.validateImport(dataEntities);
                break;
            default:
                break;
        }
    }

    protected void validateImport(ExtendedDataEntity[] dataEntities) {
        // The importtype option selects the check, and an unrecognised value does nothing.
        final String importType = this.getOption().getVariableValue("importtype");

        switch (importType) {
            case "new":
                this.validateImportNew(dataEntities);
                break;
            case "override":
                this.validateImportOverride(dataEntities);
                break;
            case "overridenew":
                this.validateImportOverridenew(dataEntities);
                break;
            default:
                break;
        }
    }

    protected void validateNew(ExtendedDataEntity[] dataEntities) {
        // Unless a subclass overrides it, save fails the whole operation with an exception rather
        // than a per-entity error.
        throw new KDBizException(ResManager.loadKDString("校验未定义实现类。", "InfoClassifyValidator_0", "sdk-hr", new Object[0]));
    }

    protected void validateOverride(ExtendedDataEntity[] dataEntities) {
        throw new KDBizException(ResManager.loadKDString("校验未定义实现类。", "InfoClassifyValidator_0", "sdk-hr", new Object[0]));
    }

    /**
     * Delete passes by default.
     */
    protected void validateDelete(ExtendedDataEntity[] dataEntities) {

    }

    protected void validateImportNew(ExtendedDataEntity[] dataEntities) {
        throw new KDBizException(ResManager.loadKDString("校验未定义实现类。", "InfoClassifyValidator_0", "sdk-hr", new Object[0]));
    }

    protected void validateImportOverride(ExtendedDataEntity[] dataEntities) {
        // Override import runs the new-record checks first, and those throw unless overridden.
        this.validateNew(dataEntities);
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        // The first entity's type selects the source entity to query, so all entities are treated
        // as belonging to one form.
        final String formId = dataEntities[0].getDataEntity().getDataEntityType().getName();
        final InfoClassifyEntityKeyDTO infoClassifyEntityKeyDTO = InfoClassifyEntityKeyDTO.getEntityKeyEnumByFormKey(formId);
        final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(infoClassifyEntityKeyDTO.getSourceKey());

        for (ExtendedDataEntity dataEntity : dataEntities) {
            final long boid = dataEntity.getDataEntity().getLong("boid");
            // A zero boid means no business id was given, so existence is not checked for that
            // row.
            if (boid != 0) {
                final String personNumber = dataEntity.getDataEntity().getString("person.number");
                QFilter qFilter = new QFilter("boid", "=", boid);
                qFilter.and(new QFilter("person.number", "=", personNumber));
                // The row must exist with both the boid and the person number. A boid matched
                // under a different person still fails.
                if (!serviceHelper.isExists(qFilter)) {
                    this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("数据更新失败，系统找不到业务ID为“%1$s”，姓名工号为“%2$s”的数据。", "InfoClassifyValidator_4", "sdk-hr", new Object[]{boid, personNumber}));
                }
            }
        }
    }

    protected void validateImportOverridenew(ExtendedDataEntity[] dataEntities) {
        // Override-new import applies exactly the same checks as override import.
        this.validateImportOverride(dataEntities);
    }

    protected Date getNowDate() {
        // Returns midnight of today in the system default zone, so a date later today counts as
        // not earlier than now.
        LocalDate localDate = LocalDate.now();
        ZonedDateTime zonedDateTime = localDate.atStartOfDay(ZoneId.systemDefault());
        return Date.from(zonedDateTime.toInstant());
    }

    /**
     * 通用日期校验方法
     * 开始日期与结束日期校验：开始日期应早于结束日期
     * 开始日期与当前日期校验：开始日期应早于当前日期
     * 结束日期与当前日期校验：结束日期应早于当前日期
     *
     * @param dataEntity 数据实体
     * @param now        当前时间
     */
    protected void commonValidateDate(ExtendedDataEntity dataEntity, Date now) {
        DynamicObject dy = dataEntity.getDataEntity();
        Date startdateDy = dy.getDate("startdate");
        Date enddateDy = dy.getDate("enddate");
        // Each check runs only when its dates are present, and all failures are collected. For
        // example, start and end both set to today's midnight give all three errors, because every
        // comparison finds equal dates.
        if (!HRObjectUtils.isEmpty(startdateDy)) {
            this.validateDateCompare(dataEntity, startdateDy, now, ResManager.loadKDString("开始日期应早于当前日期。", "InfoClassifyValidator_1", "sdk-hr", new Object[0]));
        }
        if (!HRObjectUtils.isEmpty(enddateDy)) {
            this.validateDateCompare(dataEntity, enddateDy, now, ResManager.loadKDString("结束日期应早于当前日期。", "InfoClassifyValidator_3", "sdk-hr", new Object[0]));
        }
        if (!HRObjectUtils.isEmpty(startdateDy) && !HRObjectUtils.isEmpty(enddateDy)) {
            this.validateDateCompare(dataEntity, startdateDy, enddateDy, ResManager.loadKDString("开始日期应早于结束日期。", "InfoClassifyValidator_2", "sdk-hr", new Object[0]));
        }
    }

    /**
     * Same as commonValidateDate except that start may equal end; the checks against now still
     * require strictly earlier dates.
     */
    protected void commonValidateDateAllowEqual(ExtendedDataEntity dataEntity, Date now) {
        DynamicObject dy = dataEntity.getDataEntity();
        Date startDate = dy.getDate("startdate");
        Date endDate = dy.getDate("enddate");
        if (!HRObjectUtils.isEmpty(startDate)) {
            this.validateDateCompare(dataEntity, startDate, now, ResManager.loadKDString("开始日期应早于当前日期。", "InfoClassifyValidator_1", "sdk-hr", new Object[0]));
        }
        if (!HRObjectUtils.isEmpty(startDate) && !HRObjectUtils.isEmpty(endDate)) {
            this.validateDateCompareAllowEqual(dataEntity, startDate, endDate, ResManager.loadKDString("“开始日期”应早于或等于“结束日期”。", "InfoClassifyValidator_7", "sdk-hr", new Object[0]));
        }
        if (!HRObjectUtils.isEmpty(endDate)) {
            this.validateDateCompare(dataEntity, endDate, now, ResManager.loadKDString("结束日期应早于当前日期。", "InfoClassifyValidator_3", "sdk-hr", new Object[0]));
        }
    }

    /**
     * 通用日期校验方法
     *      开始日期与结束日期校验：开始日期应早于或等于结束日期
     * @param dataEntity 数据实体
     */
    protected void commonValidateDateBase(ExtendedDataEntity dataEntity) {
        DynamicObject dy = dataEntity.getDataEntity();
        Date startDate = dy.getDate("startdate");
        Date endDate = dy.getDate("enddate");
        // Only the order of start and end is checked here, with equal dates allowed; there is no
        // comparison with the current date.
        if (!HRObjectUtils.isEmpty(startDate) && !HRObjectUtils.isEmpty(endDate)) {
            this.validateDateCompareAllowEqual(dataEntity, startDate, endDate, ResManager.loadKDString("开始日期应早于结束日期。", "InfoClassifyValidator_2", "sdk-hr", new Object[0]));
        }

    }

    protected void validateDateCompare(ExtendedDataEntity dataEntity, Date beforeDate, Date afterDate, String errMsg) {
        if (beforeDate != null && afterDate != null) {
            // Equal dates fail here, because the first date must be strictly earlier.
            if (beforeDate.compareTo(afterDate) >= 0) {
                this.addFatalErrorMessage(dataEntity, errMsg);
            }

        }
    }

    protected void validateDateCompareAllowEqual(ExtendedDataEntity dataEntity, Date beforeDate, Date afterDate, String errMsg) {
        if (beforeDate != null && afterDate != null) {
            // Only a strictly later first date fails, so equal dates pass.
            if (beforeDate.compareTo(afterDate) > 0) {
                this.addFatalErrorMessage(dataEntity, errMsg);
            }

        }
    }

    /**
     * 是否允许维护信息项，系统参数是否允许代办中心离职批量维护信息
     *
     * @param dataEntities dataEntities
     */
    private void validateIsAllowInfoClassifyEdit(ExtendedDataEntity[] dataEntities) {
        Boolean isAllowInfoClassifyEdit = BusinessUtils.isAllowInfoClassifyEdit();
        // When the system parameter allows editing, the whole check is skipped.
        if (!isAllowInfoClassifyEdit) {
            List<Object> personIdList = Stream.of(dataEntities)
                    .map(
                            item -> item.getDataEntity().get("person.id")
                    )
                    .collect(Collectors.toList());
            DynamicObject[] empDyArr = ImportBasedataHelper.queryEmpByPersonIdList(personIdList);
            // Employees for all person ids are fetched in one query and grouped by person id, so
            // each entity is checked with one map lookup.
            Map<Long, List<DynamicObject>> empDyListMap = Stream.of(empDyArr)
                    .collect(Collectors.groupingBy(
                            empDy -> empDy.getLong("person.id")
                    ));

            for (ExtendedDataEntity dataEntity : dataEntities) {
                Long personId = dataEntity.getDataEntity().getLong("person.id");
                List<DynamicObject> empDyList = empDyListMap.get(personId);
                // A person with no employee row gets an error rather than being skipped.
                if (CollectionUtils.isEmpty(empDyList)) {
                    this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("该工号找不到对应员工，请检查。", "InfoClassifyValidator_6", "sdk-hr", new Object[0]));

                } else {
                    DynamicObject maxEnddateDy = empDyList.get(0);
                    // With several employee rows, the row with the latest end date decides the
                    // status. An earlier terminated employment followed by a later active one
                    // therefore passes.
                    if (empDyList.size() > 1) {
                        Optional<DynamicObject> maxEnddateDyOptional = empDyList.stream().max(Comparator.comparing(o -> o.getDate("enddate")));
                        maxEnddateDy = maxEnddateDyOptional.get();
                    }
                    long labRelStatusPrdId = maxEnddateDy.getLong("labrelstatusprd.id");

                    // 1020 为“用工终止”的用工关系状态
                    if (labRelStatusPrdId == 1020L) {
                        this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("不允许对“用工终止”的员工进行信息批量维护。", "InfoClassifyValidator_5", "sdk-hr", new Object[0]));
                    }
                }
            }
        }

    }

}
