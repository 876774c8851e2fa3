/*
 * Pins down CommonUtil helpers with worked inputs. These are the loose equality used when
 * comparing change values, the birth date, sex and age read from ID-card numbers, the max-date and
 * base-data-type checks, the lookup of a page's record in the person's bill, and the permission
 * check on clicks. Only the bill lookup builds host state, by calling setUp() first.
 */
package kd.sdk.hr.hspm;

import static kd.sdk.hr.hspm.HspmHost.*;
import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.context.RequestContext;
import kd.bos.entity.property.BasedataProp;
import kd.sdk.hr.HostTestBase;
import kd.sdk.hr.hspm.common.utils.CommonUtil;

public class CommonUtilTest extends HostTestBase {

    /**
     * Bare row with only an id, compared as a base data value.
     */
    private static DynamicObject withId(long id) {
        DynamicObject row = new DynamicObject();
        row.set("id", id);
        return row;
    }

    /**
     * Multi-select base data value holding the ids in fbasedataid_id, in the given order.
     */
    private static MulBasedataDynamicObjectCollection mul(long... ids) {
        MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection();
        for (long id : ids) {
            DynamicObject row = new DynamicObject();
            row.set("fbasedataid_id", id);
            rows.add(row);
        }
        return rows;
    }

    /** Job 51: loose equality of the values a change record compares. */
    @Test
    public void customObjectEqualsAcrossValueKinds() throws Exception {
        // Parses minutes so that the day-pattern cases below can differ in the hour only.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Null counts as equal to an empty string or an empty localised value, but not to a
        // non-empty one.
        assertTrue(CommonUtil.customObjectEquals(null, "", "yyyy-MM-dd"));
        assertTrue(CommonUtil.customObjectEquals(null, new OrmLocaleValue(""), "yyyy-MM-dd"));
        assertFalse(CommonUtil.customObjectEquals(null, "x", "yyyy-MM-dd"));
        // Numbers match across boxed types (5 and 5L), and strings match after trimming.
        assertTrue(CommonUtil.customObjectEquals(5, 5L, null));
        assertTrue(CommonUtil.customObjectEquals(" a ", "a", null));
        // With the pattern yyyy-MM-dd, times are compared by day only: 08:00 and 17:00 of the same
        // day match, the next day does not, and a date also matches its formatted string.
        assertTrue(CommonUtil.customObjectEquals(day.parse("2020-01-02 08:00"), day.parse("2020-01-02 17:00"), "yyyy-MM-dd"));
        assertFalse(CommonUtil.customObjectEquals(day.parse("2020-01-02 08:00"), day.parse("2020-01-03 08:00"), "yyyy-MM-dd"));
        assertTrue(CommonUtil.customObjectEquals(day.parse("2020-01-02 08:00"), "2020-01-02", "yyyy-MM-dd"));
        // BigDecimal compares by value, so 1.0 and 1.00 match whatever their scale.
        assertTrue(CommonUtil.customObjectEquals(new BigDecimal("1.0"), new BigDecimal("1.00"), null));
        // A base data row matches the id 7 or a map whose id is the string 7; rows with ids 7 and
        // 8 do not match.
        assertTrue(CommonUtil.customObjectEquals(7L, withId(7L), null));
        assertFalse(CommonUtil.customObjectEquals(withId(7L), withId(8L), null));
        assertTrue(CommonUtil.customObjectEquals(withId(7L), map("id", "7"), null));
        // Localised values compare by their text, also against a plain string.
        assertTrue(CommonUtil.customObjectEquals(new OrmLocaleValue("x"), new OrmLocaleValue("x"), null));
        assertTrue(CommonUtil.customObjectEquals(new OrmLocaleValue("x"), "x", null));
        // Multi-select values compare as id sets: 1,2 matches 2,1 but not 1,3.
        assertTrue(CommonUtil.customObjectEquals(mul(1L, 2L), mul(2L, 1L), null));
        assertFalse(CommonUtil.customObjectEquals(mul(1L, 2L), mul(1L, 3L), null));
        // Booleans still compare strictly.
        assertFalse(CommonUtil.customObjectEquals(Boolean.TRUE, Boolean.FALSE, null));
    }

    /** Job 51: birthday, sex and age from ID-card numbers, good and bad. */
    @Test
    public void idCardBirthdaySexAndAge() throws Exception {
        // An 18-digit number holds the birth date at characters 7 to 14 (19491231); a 15-digit one
        // holds it at 7 to 12 (491231), read in the 1900s.
        Date birthday = new SimpleDateFormat("yyyy-MM-dd").parse("1949-12-31");
        assertEquals(birthday, CommonUtil.getBirthDayFromIdCard("11010519491231002X"));
        assertEquals(birthday, CommonUtil.getBirthDayFromIdCard("110105491231002"));
        // Letters in the date part, or a number too short to hold a date, give null.
        assertNull(CommonUtil.getBirthDayFromIdCard("1101051949ab31002X"));
        assertNull(CommonUtil.getBirthDayFromIdCard("1101051949"));
        // Sex follows the parity of the sequence digit: the 17th character of 11010519491231002X
        // is 2, which is even and gives 2; the last digit of 110105491231001 is 1, which is odd
        // and gives 1; a short number gives 9 and an empty one gives 0.
        assertEquals(2, CommonUtil.getSexFromIdCard("11010519491231002X"));
        assertEquals(1, CommonUtil.getSexFromIdCard("110105491231001"));
        assertEquals(9, CommonUtil.getSexFromIdCard("1101051949"));
        assertEquals(0, CommonUtil.getSexFromIdCard(""));
        Calendar now = Calendar.getInstance();
        // Expected age for the birth date in the number below: the current year minus 1990, or one
        // less when the birthday on the second of January has not yet come, which is only on the
        // first of January.
        int age = now.get(Calendar.YEAR) - 1990 - (now.get(Calendar.MONTH) == Calendar.JANUARY && now.get(Calendar.DATE) < 2 ? 1 : 0);
        assertEquals(age, CommonUtil.getAgeForIdCard("110105199001020019"));
        // Null gives 0, while a bad date part or a too-short number gives -1.
        assertEquals(0, CommonUtil.getAgeForIdCard(null));
        assertEquals(-1, CommonUtil.getAgeForIdCard("1101051990ab020019"));
        assertEquals(-1, CommonUtil.getAgeForIdCard("1101051990"));
        // A far-future day counts as the max date, and the 1949 birthday does not.
        assertTrue(CommonUtil.getMaxDate(new SimpleDateFormat("yyyy-MM-dd").parse("2999-12-30")));
        assertFalse(CommonUtil.getMaxDate(birthday));
        // MainOrgProp is taken as a base data type for BasedataProp, and TextProp is not.
        assertTrue(CommonUtil.isBaseDataType(BasedataProp.class, "MainOrgProp"));
        assertFalse(CommonUtil.isBaseDataType(BasedataProp.class, "TextProp"));
    }

    /** Job 51: the record a page shows is in the person's bill when a bill row of its group holds its id. */
    @Test
    public void currentRecordIsFoundInTheBill() {
        setUp();
        // The bill has a single school row, for record ...11.
        bill("G", "school", 5000000011L, true, "wrong school");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(PAGE);
        parameter.setCustomParam("person", PERSON);
        parameter.setCustomParam("pkid", 5000000011L);
        FormView view = new FormView(parameter, null);
        // Tab T1 names the group the lookup checks; the page's pkid custom param names the record.
        Map<String, Object> tab = map("targetkey", "T1");
        assertTrue(CommonUtil.isCurrentDataExistBill(tab, view));
        // Switching pkid to a record the bill lacks makes the lookup false.
        parameter.setCustomParam("pkid", 5000000012L);
        assertFalse(CommonUtil.isCurrentDataExistBill(tab, view));
    }

    /** Job 51 rule: a click without the permission item on the page's entity is cancelled with a notice. */
    @Test
    public void clickWithoutPermissionIsCancelled() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(PAGE);
        parameter.setAppId("hspm");
        FormView view = new FormView(parameter, null);
        // User 3 has no grant yet, so the check returns false, cancels the click event and posts
        // the notice as the page's first message.
        RequestContext.get().setCurrUserId(3L);
        BeforeClickEvent denied = new BeforeClickEvent(view);
        assertFalse(CommonUtil.permShowClickError(view, "4715a0df000000ac", denied, "1"));
        assertTrue(denied.isCancel());
        assertEquals("无权限执行该操作。", view.getMessages().get(0));

        // After that permission item is granted on the page's entity in app hspm, the same check
        // passes and leaves the event uncancelled.
        PermissionServiceHelper.grant(3L, "hspm", PAGE, "4715a0df000000ac");
        BeforeClickEvent allowed = new BeforeClickEvent(view);
        assertTrue(CommonUtil.permShowClickError(view, "4715a0df000000ac", allowed, "1"));
        assertFalse(allowed.isCancel());
    }
}
