/*
 * Job 31: a person-change bill filled from the employee file: the before-change person, employee
 * and assignment read from the file's person-model rows, default change types, the after-change
 * ids (kept, or new for an added assignment), business statuses and effective dates by change
 * type; the after-change entry row filled from the header; and the same on a form when the user
 * selects an employee, and again when they switch to another one.
 */
package kd.sdk.hr.hpfs.utils;

import static kd.sdk.hr.hpfs.Fixtures.date;
import static kd.sdk.hr.hpfs.Fixtures.row;
import static kd.sdk.hr.hpfs.Fixtures.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.sdk.hr.HostTestBase;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgModeEnum;

/**
 * Exercises PerChgNewBillUtils' bill-filling helpers against a declared transfer bill type and two
 * seeded employee files: file 61 for person 11 and file 62 for person 12. Every test calls
 * declareModel() first, because the bill, action and person-model entities exist only after that
 * call. newBill() builds a bill pointing at a file. assertFilledFrom() checks the before-change
 * ids and names copied from a file, that the person and employee are kept, and that the assignment
 * gets a fresh id. The form tests call changeErManFile with the previous file id, or null on the
 * first selection.
 */
public class BillFillTest extends HostTestBase {
    private static final String BILL = "hdm_tplbill";
    /**
     * The change-mode codes the fills are compared against; they are also set as field defaults in
     * declareModel().
     */
    private static final String ADD_NEW = ChgModeEnum.ADD_NEW.getChgMode();
    private static final String INVALID = ChgModeEnum.INVALID.getChgMode();

    /** The bill type (a transfer: the old assignment ends, a new one is added) and two employees' files. */
    private static void declareModel() {
        // The two defaults set right after this declaration make bb_d_chgtype INVALID and
        // ba_d_chgtype ADD_NEW, which the first fill test reads back.
        MainEntityType bill = EntityMetadataCache.declare(BILL, "billno", "b_effectivedate:date",
                "affaction>hpfs_chgaction", "b_ermanfile>hspm_ermanfile",
                "bb_p_tid:long", "bb_p_name", "ba_p_tid:long", "ba_p_chgtype",
                "bb_e_tid:long", "bb_e_number", "ba_e_tid:long", "ba_e_chgtype", "ba_e_bsed:date",
                "laborreltype", "beforelaborreltype",
                "bb_d_tid:long", "bb_d_adminorg", "bb_d_cmpemp>hrpi_cmpemp", "bb_d_chgtype", "bb_d_businessstatus",
                "bb_d_bsed:date", "ba_d_tid:long", "ba_d_adminorg", "ba_d_chgtype", "ba_d_mtid:long",
                "ba_d_cmpemp>hrpi_cmpemp", "ba_d_businessstatus", "ba_d_bsed:date");
        ((FieldProp) bill.getProperty("bb_d_chgtype")).setDefValue(INVALID);
        ((FieldProp) bill.getProperty("ba_d_chgtype")).setDefValue(ADD_NEW);
        EntityMetadataCache.declare("hpfs_chgaction", "createnewpersoninfo:boolean", "isnewchgaction:boolean");
        EntityMetadataCache.declare("hspm_ermanfile", "person>hrpi_person", "employee>hrpi_employee",
                "depemp>hrpi_depemp", "empposrel>hrpi_empposorgrel", "cmpemp>hrpi_cmpemp");
        EntityMetadataCache.declare("hrpi_person", "name");
        EntityMetadataCache.declare("hrpi_employee", "number", "laborreltype");
        EntityMetadataCache.declare("hrpi_depemp", "adminorg");
        // Action 7 is saved with neither flag set.
        save("hpfs_chgaction", "id", 7L);
        save("hrpi_person", "id", 11L, "name", "Zhang");
        save("hrpi_person", "id", 12L, "name", "Li");
        save("hrpi_employee", "id", 21L, "number", "E021", "laborreltype", "1020");
        save("hrpi_employee", "id", 22L, "number", "E022", "laborreltype", "1030");
        save("hrpi_depemp", "id", 31L, "adminorg", "ORG-A");
        save("hrpi_depemp", "id", 32L, "adminorg", "ORG-B");
        // Company assignments 41 and 42 are never saved as rows; the assertions read only their
        // ids.
        save("hspm_ermanfile", "id", 61L, "person", 11L, "employee", 21L, "depemp", 31L, "cmpemp", 41L);
        save("hspm_ermanfile", "id", 62L, "person", 12L, "employee", 22L, "depemp", 32L, "cmpemp", 42L);
    }

    /** A new bill with its date, action and employee file. */
    private static DynamicObject newBill(Long erManFile) {
        // erManFile may be null, as in the entry-row test, which works only from header values set
        // by hand.
        return row(BILL, "billno", "B1", "b_effectivedate", date(2024, 6, 1), "affaction", 7L, "b_ermanfile", erManFile);
    }

    private static void assertFilledFrom(DynamicObject bill, long person, String name, long employee, String number,
            long depemp, String org, long cmpemp) {
        assertEquals(person, bill.getLong("bb_p_tid"));
        assertEquals(name, bill.get("bb_p_name"));
        assertEquals(employee, bill.getLong("bb_e_tid"));
        assertEquals(number, bill.get("bb_e_number"));
        assertEquals(depemp, bill.getLong("bb_d_tid"));
        assertEquals(org, bill.get("bb_d_adminorg"));
        // The reference field is read through its "_id" column to get the plain id.
        assertEquals(cmpemp, bill.getLong("bb_d_cmpemp_id"));
        // Kept person and employee, a new assignment.
        assertEquals(person, bill.getLong("ba_p_tid"));
        assertEquals(employee, bill.getLong("ba_e_tid"));
        // The exact new assignment id is not fixed. It only has to be nonzero and differ from the
        // file's assignment.
        assertTrue(bill.getLong("ba_d_tid") != 0 && bill.getLong("ba_d_tid") != depemp);
    }

    @Test
    public void fillsTheBillFromTheEmployeeFile() {
        declareModel();
        DynamicObject bill = newBill(61L);

        // setEntryAndBillFields fills the header from file 61, then setEntryFields runs on the
        // same bill. The refusal test shows the first call checks the effective date and the
        // second checks the action.
        PerChgNewBillUtils.setEntryAndBillFields(bill);
        PerChgNewBillUtils.setEntryFields(bill);

        assertFilledFrom(bill, 11L, "Zhang", 21L, "E021", 31L, "ORG-A", 41L);
        assertEquals("the new assignment under the same management scope", 41L, bill.getLong("ba_d_cmpemp_id"));
        // Both labour-type fields take employee 21's laborreltype, 1020.
        assertEquals("1020", bill.get("laborreltype"));
        assertEquals("1020", bill.get("beforelaborreltype"));
        assertEquals(INVALID, bill.get("bb_d_chgtype"));
        assertEquals(ADD_NEW, bill.get("ba_d_chgtype"));
        // The old assignment gets business status "2" and the new one "1", and both get the
        // effective date 1 June. The after-change employee's bsed stays null.
        assertEquals("2", bill.get("bb_d_businessstatus"));
        assertEquals("1", bill.get("ba_d_businessstatus"));
        assertEquals(date(2024, 6, 1), bill.get("bb_d_bsed"));
        assertEquals(date(2024, 6, 1), bill.get("ba_d_bsed"));
        assertEquals(null, bill.get("ba_e_bsed"));
        // ba_d_mtid gets a nonzero value other than the file id 61.
        assertTrue(bill.getLong("ba_d_mtid") != 0 && bill.getLong("ba_d_mtid") != 61L);
    }

    @Test
    public void refusesABillWithoutEffectiveDateOrAction() {
        declareModel();
        try {
            // The bill has an action but no date, and the thrown message names the missing field.
            PerChgNewBillUtils.setEntryAndBillFields(row(BILL, "affaction", 7L));
            fail();
        } catch (KDBizException e) {
            assertEquals("b_effectivedate cannot be empty", e.getMessage());
        }
        try {
            // The bill has a date but no action, and setEntryFields throws on the action.
            PerChgNewBillUtils.setEntryFields(row(BILL, "b_effectivedate", date(2024, 6, 1)));
            fail();
        } catch (KDBizException e) {
            assertEquals("affaction cannot be empty", e.getMessage());
        }
    }

    @Test
    public void fillsTheAfterChangeAssignmentRowFromTheHeader() {
        declareModel();
        // Adds the entry collection entry_a_depemp at runtime; the bracket lists its fields.
        EntityMetadataCache.addFields(EntityMetadataCache.getDataEntityType(BILL),
                "entry_a_depemp[a_d_tid:long,a_d_adminorg]");
        DynamicObject bill = newBill(null);
        bill.set("ba_d_tid", 35L);
        bill.set("ba_d_adminorg", "ORG-C");

        PerChgNewBillUtils.setEntryFields(bill);

        // Exactly one row is created, copying ba_d_tid 35 and ba_d_adminorg ORG-C from the header.
        assertEquals(1, bill.getDynamicObjectCollection("entry_a_depemp").size());
        DynamicObject after = bill.getDynamicObjectCollection("entry_a_depemp").get(0);
        assertEquals(35L, after.getLong("a_d_tid"));
        assertEquals("ORG-C", after.get("a_d_adminorg"));
    }

    @Test
    public void selectingAndSwitchingTheEmployeeOnAForm() {
        declareModel();
        DynamicObject bill = newBill(61L);
        FormView view = new FormView(new FormShowParameter(), bill);

        // null as the previous file marks the first selection.
        PerChgNewBillUtils.changeErManFile(bill, view, bill.getDynamicObject("b_ermanfile"), null);
        assertFilledFrom(bill, 11L, "Zhang", 21L, "E021", 31L, "ORG-A", 41L);
        // The first assignment id is kept to show that a switch draws another one.
        long firstAssignment = bill.getLong("ba_d_tid");

        bill.set("b_ermanfile", 62L);
        // Passing 61 as the previous file tells the helper that this is a switch, not a first
        // fill.
        PerChgNewBillUtils.changeErManFile(bill, view, bill.getDynamicObject("b_ermanfile"), 61L);
        assertFilledFrom(bill, 12L, "Li", 22L, "E022", 32L, "ORG-B", 42L);
        assertNotEquals(firstAssignment, bill.getLong("ba_d_tid"));
        // Employee 22 has laborreltype 1030, yet both labour-type fields keep 1020 after the
        // switch.
        assertEquals("the after-change labour type keeps what the user had", "1020", bill.get("laborreltype"));
        assertEquals("1020", bill.get("beforelaborreltype"));

        // A form whose before-change person and assignment are entries: filled on selection, refilled on a switch.
        EntityMetadataCache.addFields(EntityMetadataCache.getDataEntityType(BILL), "entry_b_person[b_p_tid:long,b_p_name]",
                "entry_b_depemp[b_d_tid:long,b_d_adminorg]");
        // A fresh bill and view are built after the entry fields are added, so this form sees the
        // entries from the start.
        bill = newBill(61L);
        view = new FormView(new FormShowParameter(), bill);
        PerChgNewBillUtils.changeErManFile(bill, view, bill.getDynamicObject("b_ermanfile"), null);
        // On this form the person's name is filled into the entry row, and bb_d_tid is still
        // filled on the header.
        assertEquals("Zhang", bill.getDynamicObjectCollection("entry_b_person").get(0).get("b_p_name"));
        assertEquals(31L, bill.getLong("bb_d_tid"));
        bill.set("b_ermanfile", 62L);
        PerChgNewBillUtils.changeErManFile(bill, view, bill.getDynamicObject("b_ermanfile"), 61L);
        assertEquals("Li", bill.getDynamicObjectCollection("entry_b_person").get(0).get("b_p_name"));
        // The switch replaces the assignment entry row instead of appending one, so the collection
        // still has one row.
        assertEquals(1, bill.getDynamicObjectCollection("entry_b_depemp").size());
        assertEquals(32L, bill.getLong("bb_d_tid"));
    }
}
