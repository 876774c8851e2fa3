/*
 * Job 36: the follow-up steps after a person save. Each step leaves its code on the bill: change
 * record 80, person flow 40, licence 60, attachments 120, platform users 110, then message 50; a
 * failing step leaves its failure code and message, and a second run resumes after the last
 * finished step.
 */
package kd.sdk.hr.hpfs.business.service;

import static kd.sdk.hr.hpfs.Fixtures.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;
import kd.sdk.hr.HostTestBase;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.hpfs.PersonSyncHost;
import kd.sdk.hr.hpfs.business.service.impl.PerSaveSuccessService;

/**
 * Checks the steps that follow a successful person save, run by PerSaveSuccessService on one
 * stored bill, with each step's outcome appended as a code to the bill's comma-delimited
 * perchgstatus. Each test builds the bill with bill() and decodes its parameters through
 * PersonSyncHost.info. It then reads what the steps left in the ORM rows and in the host's
 * recorded call arguments and counts. A failed platform-user sync, a dev switch and a rejected
 * save cover the ways a run can stop, and a second call on the same bill shows where it resumes.
 */
public class PerSaveSuccessServiceTest extends HostTestBase {
    /**
     * The save result for a person save that went through; the service reads its success key
     * before running any step.
     */
    private static final Map<String, Object> SAVED = Collections.singletonMap("success", Boolean.TRUE);

    private static DynamicObject bill() {
        // Declares only the bill fields the steps read or write, and starts perchgstatus at ",30,"
        // so the person save counts as done and the run begins at the change record.
        EntityMetadataCache.declare(PersonSyncHost.BILL, "billno", "perchgstatus", "errmsg_tag", "perchgbizinfo_tag");
        return ORM.save(row(PersonSyncHost.BILL, "id", 1L, "billno", "B1", "perchgstatus", ",30,"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void runsEveryFollowUpStepOnceAndResumesAfterAFailure() {
        PersonSyncHost host = new PersonSyncHost();
        DynamicObject bill = bill();
        PerChgBizInfoNew info = PersonSyncHost.info(bill);
        PerSaveSuccessService service = new PerSaveSuccessService();
        // Only the platform-user sync is told to fail, so every earlier step succeeds and the run
        // has to stop exactly there.
        host.answer("syncHRPersonToSysUser", Collections.singletonMap("success", false));

        // The failing sync makes the call return false, and its status gains 80, 40, 60 and 120 in
        // order, then 115 in place of 110, with no 50 after it.
        assertFalse(service.smallestAfterPerSaveSuccess(info, SAVED, bill));
        assertEquals(",30,80,40,60,120,115,", bill.getString("perchgstatus"));
        // errmsg_tag holds a JSON map keyed by the failure code, each value a map with a codeInfo
        // text.
        Map<String, Object> errors = (Map<String, Object>) SerializationUtils.fromJsonString(bill.getString("errmsg_tag"), Map.class);
        assertEquals("同步平台人员失败", ((Map<String, Object>) errors.get("115")).get("codeInfo"));
        DynamicObject record = ORM.rows("hpfs_chgrecord").get(0);
        assertEquals("1", record.get("datastatus"));
        assertEquals("B1", record.get("billno"));
        // The change record, the licence call and the user sync all carry the bill's employee 21
        // (number E021), and the user sync also carries action 7.
        assertEquals(21L, record.getDynamicObjectCollection("entryentity").get(0).getLong("idafter"));
        Map<String, Object> cert = (Map<String, Object>) host.args.get("addOrDelCertService").get(0)[0];
        assertEquals(1020L, cert.get("chgeventId"));
        assertEquals("E021", cert.get("number"));
        assertEquals("contract.pdf", ORM.rows("bos_attachment").get(0).get("name"));
        List<Map<String, Object>> users = (List<Map<String, Object>>) host.args.get("syncHRPersonToSysUser").get(0)[0];
        assertEquals(21L, users.get(0).get("employeeId"));
        assertEquals(7L, users.get(0).get("actionId"));

        // The second run does only the platform-user step, then the time zone and the message.
        host.answer("syncHRPersonToSysUser", SAVED);
        // An empty result map, unlike the false map in the rejected-save test, does not stop the
        // run, and the 115 code is replaced rather than kept beside 110.
        service.afterPerSaveSuccess(info, new HashMap<>(), bill);
        assertEquals(",30,80,40,60,120,110,50,", bill.getString("perchgstatus"));
        // One change record, one licence call and one attachment remain while the user sync
        // reaches two calls, so the finished steps were skipped and only the failed one ran again.
        assertEquals(1, ORM.rows("hpfs_chgrecord").size());
        assertEquals(1, host.count("addOrDelCertService"));
        assertEquals(1, ORM.rows("bos_attachment").size());
        assertEquals(2, host.count("syncHRPersonToSysUser"));
        assertEquals("hpfs_chgmsg", HRProducerServiceHelper.published().get(0).get("msgPubNo"));
    }

    @Test
    public void aTestSwitchFailsTheRecordFlowAndLicenceStepsTogether() {
        PersonSyncHost host = new PersonSyncHost();
        DynamicObject bill = bill();
        PerChgBizInfoNew info = PersonSyncHost.info(bill);
        // With this switch on, the change record, person flow and licence steps fail together,
        // each leaving its failure code (85, 45, 65), and no later step runs.
        PersonSyncHost.devSwitch("test_fail_hpfs_sync_flow", "true");

        assertFalse(new PerSaveSuccessService().smallestAfterPerSaveSuccess(info, SAVED, bill));
        assertEquals(",30,85,45,65,", bill.getString("perchgstatus"));
        assertEquals(0, host.count("syncHRPersonToSysUser"));
        assertTrue(bill.getString("errmsg_tag").contains("流入流出写入失败"));
        assertTrue("the rolled-back step leaves no change record", ORM.rows("hpfs_chgrecord").isEmpty());

        PersonSyncHost.devSwitch("test_fail_hpfs_sync_flow", "false");
        // Switched off, the same bill resumes: 85, 45 and 65 become 80, 40 and 60, and the call
        // returns true ending at 110, since this method adds no 50 here.
        assertTrue(new PerSaveSuccessService().smallestAfterPerSaveSuccess(info, SAVED, bill));
        assertEquals(",30,80,40,60,120,110,", bill.getString("perchgstatus"));
        assertEquals(1, ORM.rows("hpfs_chgrecord").size());
    }

    @Test
    public void aRejectedPersonSaveStopsBeforeAnyStep() {
        PersonSyncHost host = new PersonSyncHost();
        DynamicObject bill = bill();
        PerChgBizInfoNew info = PersonSyncHost.info(bill);

        // A false save result writes 35 in place of 30 and returns before any step, so no change
        // record or host call exists.
        assertFalse(new PerSaveSuccessService().smallestAfterPerSaveSuccess(info, Collections.singletonMap("success", false), bill));
        assertEquals("a failure replaces the success of its step", ",35,", bill.getString("perchgstatus"));
        assertTrue(ORM.rows("hpfs_chgrecord").isEmpty());
        assertTrue(host.calls.isEmpty());
    }
}
