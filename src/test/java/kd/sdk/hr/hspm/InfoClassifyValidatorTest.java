/*
 * Checks InfoClassifyValidator through EduValidator, whose new-record check is only the start and
 * end date rule. Before each test the person, form, ORIGIN and employee entities are declared, and
 * the form is linked to ORIGIN. Persons 1 to 3 (numbers E001 to E003) are stored, with employee
 * rows for persons 1 and 3 and one ORIGIN record, boid 70, for person 3. The validate helper wraps
 * rows as ExtendedDataEntity, sets the operate key and the importtype option, runs the validator
 * and returns the error messages in order.
 */
package kd.sdk.hr.hspm;

import static kd.sdk.hr.hspm.HspmHost.*;
import static org.junit.Assert.*;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.exception.KDBizException;
import kd.sdk.hr.HostTestBase;
import kd.sdk.hr.hspm.opplugin.InfoClassifyValidator;

public class InfoClassifyValidatorTest extends HostTestBase {
    private static final String FORM = "hspm_eduinfo";
    /**
     * The setup dates are whole day counts from the epoch, for example 1000 * DAY.
     */
    private static final long DAY = 86_400_000L;

    /** A validator of an info-classify form whose new-record check is the date rule. */
    static class EduValidator extends InfoClassifyValidator {
        @Override
        protected void validateNew(ExtendedDataEntity[] dataEntities) {
            for (ExtendedDataEntity dataEntity : dataEntities) {
                commonValidateDate(dataEntity, getNowDate());
            }
        }
    }

    @Before
    public void host() {
        EntityMetadataCache.declare("hrpi_person", "number:string");
        EntityMetadataCache.declare(FORM, "boid:long", "person>hrpi_person", "startdate:date", "enddate:date");
        EntityMetadataCache.declare(ORIGIN, "boid:long", "person>hrpi_person");
        EntityMetadataCache.declare("hrpi_employee", "person>hrpi_person", "enddate:date", "labrelstatusprd>hbss_labrelstatusprd");
        row("hspm_infoclassifycnf", "formkey", FORM, "sourcekey", ORIGIN);
        for (long p = 1; p <= 3; p++) {
            row("hrpi_person", "id", p, "number", "E00" + p);
        }
        // Person 1 has two employee rows, and the one with the later end date carries 1020. Person
        // 3's only row carries 1010, and person 2 has none. The override test expects person 1
        // refused, person 2 reported as unknown and person 3 accepted.
        row("hrpi_employee", "person", 1L, "enddate", new Date(1000 * DAY), "labrelstatusprd", 1010L);
        row("hrpi_employee", "person", 1L, "enddate", new Date(2000 * DAY), "labrelstatusprd", 1020L);
        row("hrpi_employee", "person", 3L, "enddate", new Date(2000 * DAY), "labrelstatusprd", 1010L);
        // Only boid 70 of person 3 exists in ORIGIN, so overriding boid 70 passes and boid 71 is
        // reported with person 3's number, E003.
        row(ORIGIN, "boid", 70L, "person", 3L);
    }

    private List<String> validate(String operation, String importType, DynamicObject... rows) {
        EduValidator validator = new EduValidator();
        ExtendedDataEntity[] entities = new ExtendedDataEntity[rows.length];
        for (int i = 0; i < rows.length; i++) {
            entities[i] = new ExtendedDataEntity(rows[i], i, 0);
        }
        validator.setDataEntities(entities);
        validator.setOperateKey(operation);
        OperateOption option = OperateOption.create();
        option.setVariableValue("importtype", importType);
        validator.setOption(option);
        // The validator is built fresh on each call, so messages from one run never leak into the
        // next.
        validator.validate();
        return validator.getValidateResult().stream().map(OperateErrorInfo::getMessage).collect(Collectors.toList());
    }

    private DynamicObject entity(long person, long boid, Date start, Date end) {
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(FORM));
        row.set("person", person);
        row.set("boid", boid);
        row.set("startdate", start);
        row.set("enddate", end);
        return row;
    }

    /** Job 49: an override import refuses terminated and unknown employees and records it cannot find. */
    @Test
    public void overrideImportChecksEmployeesAndExistingRecords() {
        // Four rows yield three messages in row order; the third row (person 3, boid 70) yields
        // none.
        List<String> errors = validate("saveimport", "override", entity(1L, 0L, null, null), entity(2L, 0L, null, null),
            entity(3L, 70L, null, null), entity(3L, 71L, null, null));
        assertEquals(list("不允许对“用工终止”的员工进行信息批量维护。", "该工号找不到对应员工，请检查。",
            "数据更新失败，系统找不到业务ID为“71”，姓名工号为“E003”的数据。"), errors);
    }

    /** Job 49 rule: dates must lie before today and start before end; undefined checks refuse to run. */
    @Test
    public void datesAreCheckedAndUndefinedChecksThrow() {
        Date now = new Date();
        // A start date of tomorrow breaks both rules at once, because the end date of yesterday is
        // also earlier than the start.
        assertEquals(list("开始日期应早于当前日期。", "开始日期应早于结束日期。"),
            validate("save", null, entity(3L, 0L, new Date(now.getTime() + DAY), new Date(now.getTime() - DAY))));
        // do_save goes through the same date rule as save; a start two days back and an end one
        // day back pass.
        assertTrue(validate("do_save", null, entity(3L, 0L, new Date(now.getTime() - 2 * DAY), new Date(now.getTime() - DAY))).isEmpty());
        try {
            // EduValidator defines no check for update, and the base class is expected to throw
            // rather than pass the rows.
            validate("update", null, entity(3L, 0L, null, null));
            fail();
        } catch (KDBizException e) {
            assertEquals("校验未定义实现类。", e.getMessage());
        }
    }
}
