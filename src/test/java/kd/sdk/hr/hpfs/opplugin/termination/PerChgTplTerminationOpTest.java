/*
 * Job 30: termination of an employment, run as the host runs the operation on bills in the store.
 * Before the transaction the employee's current relation rows (from hrpi, answering as that app
 * would) are ended or invalidated as history copies encoded into the bill's change info; after it,
 * a bill whose person sync succeeded has the quit cascaded to the other HR apps, as the operation's
 * options allow, and a failing app leaves its failure status on the bill.
 */
package kd.sdk.hr.hpfs.opplugin.termination;

import static kd.sdk.hr.hpfs.Fixtures.date;
import static kd.sdk.hr.hpfs.Fixtures.row;
import static kd.sdk.hr.hpfs.Fixtures.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.sdk.hr.HostTestBase;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgModeEnum;
import kd.sdk.hr.hpfs.business.perchg.executor.model.ChgRecordEntryDto;
import kd.sdk.hr.hpfs.utils.PerChgNewBillUtils;

/**
 * Runs the termination operation end to end against an in-memory host. host() declares the bill
 * and the hrpi relation entities and seeds employee 21's relation rows. It also answers the hrpi
 * field query from the store and stubs six quit services, each of which logs its method name and
 * first argument. bill() saves a bill carrying encoded change info, and op() builds the operation
 * from option pairs. Each test then checks the decoded change info, the order and payloads of the
 * service calls, and the bill's stored status.
 */
public class PerChgTplTerminationOpTest extends HostTestBase {
    private static final String BILL = "hdm_quittplbill";
    /**
     * Shared by all six stubs; the order of names is the order in which the operation called the
     * services. Tests clear it between runs.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Keyed by service method name and holding the first argument of that method's latest call; a
     * repeated call overwrites the earlier one.
     */
    private final Map<String, Object> params = new HashMap<>();

    /**
     * quitEffectAnswer becomes the return value of quitEffectHam, while every other stub answers
     * success true. This lets a test choose which app fails.
     */
    private void host(Map<String, Object> quitEffectAnswer) {
        // The ":long" and ":date" suffixes give field types, and "name>entity" declares a
        // reference field, such as bb_d_cmpemp, which is later set to id 41.
        EntityMetadataCache.declare(BILL, "billno", "perchgstatus", "errmsg_tag", "perchgbizinfo_tag", "bb_p_tid:long",
                "bb_e_tid:long", "bb_d_tid:long", "bb_d_cmpemp>hrpi_cmpemp", "ba_p_tid:long", "ba_e_tid:long",
                "ba_d_tid:long", "ba_d_cmpemp>hrpi_cmpemp",
                "laborrelstatus>hbss_laborrelstatus", "bb_e_enddate:date", "b_effectivedate:date", "bb_e_enterprise",
                "bb_d_affiliateadminorg", "beforelaborrelstatus", "beforelaborreltype");
        // Version and status columns shared by the hrpi entities. The seeded rows set datastatus
        // and iscurrentversion to "1".
        String status = "datastatus,businessstatus,iscurrentversion,boid:long";
        EntityMetadataCache.declare("hrpi_empjobrel", ("employee>hrpi_employee,startdate:date,enddate:date,sysenddate:date,"
                + status).split(","));
        // The entitled and non-entitled relation entities get the same field list. The test
        // expects an hrpi_empnonentrel record even though only hrpi_empentrel is seeded.
        String nonEntRel = "employee>hrpi_employee,startdate:date,lastworkdate:date,enterprise,affiliateadminorg,laborrelstatus,"
                + "laborreltype," + status;
        EntityMetadataCache.declare("hrpi_empentrel", nonEntRel.split(","));
        EntityMetadataCache.declare("hrpi_empnonentrel", nonEntRel.split(","));
        EntityMetadataCache.declare("hrpi_cmpemp", ("employee>hrpi_employee,bsed:date,lastworkdate:date,enddate:date,"
                + "sysenddate:date," + status).split(","));
        // Employee 21's job relation. The test expects it modified with end date 31 May and system
        // end date 1 June.
        save("hrpi_empjobrel", "id", 501L, "boid", 501L, "employee", 21L, "startdate", date(2020, 1, 1),
                "enddate", date(2999, 12, 31), "datastatus", "1", "businessstatus", "1", "iscurrentversion", "1");
        // This row belongs to employee 22. The hrpi_empjobrel record list is asserted to hold a
        // single entry, 501.
        save("hrpi_empjobrel", "id", 502L, "boid", 502L, "employee", 22L, "datastatus", "1", "businessstatus", "1",
                "iscurrentversion", "1");
        // The only entitled relation seeded. Its labour status 1010 equals the bill's
        // beforelaborrelstatus.
        save("hrpi_empentrel", "id", 601L, "boid", 601L, "employee", 21L, "laborrelstatus", "1010",
                "datastatus", "1", "businessstatus", "1", "iscurrentversion", "1");
        // Company assignment 41 has business status "1" and is the bill's bb_d_cmpemp. It comes
        // back as the single INVALID record, with status "2".
        save("hrpi_cmpemp", "id", 41L, "boid", 41L, "employee", 21L, "datastatus", "1", "businessstatus", "1",
                "iscurrentversion", "1");
        // Row 40 already has business status "2". The hrpi_cmpemp record list is asserted to hold
        // one entry.
        save("hrpi_cmpemp", "id", 40L, "boid", 40L, "employee", 21L, "datastatus", "1", "businessstatus", "2",
                "iscurrentversion", "1");
        // Answers hrpi's field query by selecting from the in-memory store with the filter passed
        // in, so the operation reads the rows seeded above.
        DispatchServiceHelper.register("hrpi", "IHRPIPersonSyncService", "listFieldsFilterInfo",
                args -> ORM.select((String) args[2], new QFilter[] {(QFilter) args[1]}, null).toArray(new DynamicObject[0]));
        // The first test expects all six services to be called in this order when no option turns
        // a step off.
        for (String[] service : new String[][] {{"hdm", "IRegBillService", "executePersonQuitEffect"},
            {"ham", "IHAMQuitService", "quitEffectHam"}, {"hdm", "IPartBillService", "quitNotice"},
            {"hdm", "ITransferService", "dealPersonQuit"}, {"hlcm", "IHLCMService", "quitInvalidContract"},
            {"hlcm", "IHLCMService", "abandonSignProcess"}}) {
            DispatchServiceHelper.register(service[0], service[1], service[2], args -> {
                calls.add(service[2]);
                params.put(service[2], args[0]);
                // Only quitEffectHam returns the answer the test chose; every other stub reports
                // success.
                return "quitEffectHam".equals(service[2]) ? quitEffectAnswer : Collections.singletonMap("success", true);
            });
        }
    }

    /** A saved bill ending employee 21 on 31 May, its person already synced (or not), carrying its change info. */
    private static DynamicObject bill(long id, String status) {
        // The before-change ids follow a pattern: person 11, employee 21, assignment 31 and
        // company assignment 41. The labour status 1030 and the two dates reappear in the
        // quitEffectHam payload.
        DynamicObject bill = row(BILL, "id", id, "billno", "Q" + id, "perchgstatus", status, "bb_p_tid", 11L,
                "bb_e_tid", 21L, "bb_d_tid", 31L, "bb_d_cmpemp", 41L, "laborrelstatus", 1030L,
                "bb_e_enddate", date(2024, 5, 31), "b_effectivedate", date(2024, 6, 1), "bb_e_enterprise", "9",
                "bb_d_affiliateadminorg", "70", "beforelaborrelstatus", "1010", "beforelaborreltype", "1020");
        PerChgBizInfoNew info = new PerChgBizInfoNew();
        info.setBillId(id);
        info.setBillNo("Q" + id);
        Map<String, Object> personParams = new HashMap<>();
        // Starts as an empty list. After the first test's run it holds three entries.
        personParams.put("data", new ArrayList<>());
        info.setPersonParams(personParams);
        // The info is encoded before ORM.save so the stored row carries it.
        PerChgNewBillUtils.encodePerChgInfo(info, bill);
        return ORM.save(bill);
    }

    private static PerChgTplTerminationOp op(String... options) {
        OperateOption option = OperateOption.create();
        // Options are read as name/value pairs, so an odd count would index past the end of the
        // array.
        for (int i = 0; i < options.length; i += 2) {
            option.setVariableValue(options[i], options[i + 1]);
        }
        PerChgTplTerminationOp op = new PerChgTplTerminationOp();
        // Binds the operation to the bill type and the chosen options before runOperation is
        // called.
        op.initialize(EntityMetadataCache.getDataEntityType(BILL), option);
        return op;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void endsTheRelationsThenCascadesTheQuit() {
        host(null);
        // ",30," marks the person sync as succeeded, which the cascade requires.
        DynamicObject bill = bill(1L, ",30,");

        // An empty result means the operation reported no errors for the bill.
        assertTrue(op().runOperation("submiteffect", bill).isEmpty());

        // The bill is reloaded so the decoded info is what the operation stored, not the in-memory
        // copy.
        PerChgBizInfoNew info = PerChgNewBillUtils.decodePerChgInfo(new DynamicObject[] {ORM.loadRow(BILL, 1L)}).get(0);
        ChgRecordEntryDto job = info.getEntityRecord().get("hrpi_empjobrel").get(0);
        assertEquals(1, info.getEntityRecord().get("hrpi_empjobrel").size());
        assertEquals(ChgModeEnum.MODIFY.getChgMode(), job.getChgMode());
        // A MODIFY record keeps the original row id 501 as its before id. Its end date becomes
        // bb_e_enddate and its system end date becomes b_effectivedate.
        assertEquals(Long.valueOf(501L), job.getIdBefore());
        assertEquals(date(2024, 5, 31), job.getDataDy().getDate("enddate"));
        assertEquals(date(2024, 6, 1), job.getDataDy().getDate("sysenddate"));
        DynamicObject nonEntRel = info.getEntityRecord().get("hrpi_empnonentrel").get(0).getDataDy();
        // The non-entitled copy has no boid and starts on the effective date, 1 June. It takes its
        // lastworkdate, labour status and labour type from the bill's values.
        assertNull(nonEntRel.get("boid"));
        assertEquals(date(2024, 6, 1), nonEntRel.getDate("startdate"));
        assertEquals(date(2024, 5, 31), nonEntRel.getDate("lastworkdate"));
        assertEquals("1010", nonEntRel.get("laborrelstatus"));
        assertEquals("1020", nonEntRel.get("laborreltype"));
        ChgRecordEntryDto cmpemp = info.getEntityRecord().get("hrpi_cmpemp").get(0);
        assertEquals(1, info.getEntityRecord().get("hrpi_cmpemp").size());
        assertEquals(ChgModeEnum.INVALID.getChgMode(), cmpemp.getChgMode());
        assertEquals("2", cmpemp.getDataDy().get("businessstatus"));
        assertEquals(3, ((List<Map<String, Object>>) info.getPersonParams().get("data")).size());

        assertEquals(Arrays.asList("executePersonQuitEffect", "quitEffectHam", "quitNotice", "dealPersonQuit",
                "quitInvalidContract", "abandonSignProcess"), calls);
        // The payload maps the bill's fields as follows: bb_p_tid to person_id, bb_e_tid to
        // employee_id, bb_d_tid to depemp_id and bb_d_cmpemp to cmpemp_id. laborrelstatus becomes
        // alaborrelstatus_id, the end date becomes contractenddate and the effective date becomes
        // effecttime.
        Map<String, Object> quit = (Map<String, Object>) params.get("quitEffectHam");
        assertEquals(11L, quit.get("person_id"));
        assertEquals(21L, quit.get("employee_id"));
        assertEquals(31L, quit.get("depemp_id"));
        assertEquals(41L, quit.get("cmpemp_id"));
        assertEquals(1030L, quit.get("alaborrelstatus_id"));
        assertEquals(date(2024, 5, 31), quit.get("contractenddate"));
        assertEquals(date(2024, 6, 1), quit.get("effecttime"));
        Map<String, Object> sign = (Map<String, Object>) params.get("abandonSignProcess");
        assertEquals(Collections.singletonList(11L), sign.get("personIds"));
        assertEquals(Arrays.asList("1", "2"), sign.get("protocolTypes"));
        // 1020 is the bill's beforelaborreltype, which is sent as a long.
        assertEquals(1020L, sign.get("terminateCauseId"));
        // The in-memory bill keeps ",30,"; the null answer from quitEffectHam adds no failure
        // code.
        assertEquals(",30,", bill.getString("perchgstatus"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void optionsTurnStepsOffAndAFailingAppMarksTheBill() {
        // Only quitEffectHam fails in this test.
        host(Collections.singletonMap("success", false));
        DynamicObject failing = bill(1L, ",30,");
        // ",35," is a failed person sync. The call list below holds only one pass, so this bill
        // cascades nothing.
        DynamicObject notSynced = bill(2L, ",35,");

        // With tplcontractstatus off, the two hlcm calls drop out of the list.
        op("tplcontractstatus", "false").runOperation("submiteffect", failing, notSynced);

        assertEquals(Arrays.asList("executePersonQuitEffect", "quitEffectHam", "quitNotice", "dealPersonQuit"), calls);
        DynamicObject stored = ORM.loadRow(BILL, 1L);
        // The failing app appends 165 after 30, and the reloaded row shows the stored result.
        assertEquals(",30,165,", stored.getString("perchgstatus"));
        assertTrue(stored.getString("errmsg_tag").contains("人事业务单据处理失败"));

        calls.clear();
        // A bill without a before-change employee sends the after-change ids.
        DynamicObject noBeforeEmployee = bill(3L, ",30,");
        // An id of 0 counts as no before-change employee, so the payload carries 14, 24 and 34
        // instead of 11, 21 and 31.
        noBeforeEmployee.set("bb_e_tid", 0L);
        noBeforeEmployee.set("ba_p_tid", 14L);
        noBeforeEmployee.set("ba_e_tid", 24L);
        noBeforeEmployee.set("ba_d_tid", 34L);
        // With both options off, the four hdm and ham calls are gone and only the hlcm pair
        // remains.
        op("tplregstatus", "false", "tplbillstatus", "false").runOperation("submiteffect", noBeforeEmployee);
        assertEquals(Arrays.asList("quitInvalidContract", "abandonSignProcess"), calls);
        Map<String, Object> quit = (Map<String, Object>) params.get("quitInvalidContract");
        assertEquals(Arrays.asList(14L, 24L, 34L), Arrays.asList(quit.get("person_id"), quit.get("employee_id"),
                quit.get("depemp_id")));

        // A failing registration app marks the bill also when the bill-status step is off.
        DispatchServiceHelper.register("hdm", "IRegBillService", "executePersonQuitEffect",
                args -> Collections.singletonMap("success", false));
        // A registration failure still writes ",30,165,", even though the bill-status step is off.
        op("tplbillstatus", "false", "tplcontractstatus", "false").runOperation("submiteffect", bill(4L, ",30,"));
        assertEquals(",30,165,", ORM.loadRow(BILL, 4L).getString("perchgstatus"));
    }
}
