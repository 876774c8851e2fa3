/*
 * Job 35: the person sync after effect. The hrpi person save (30), the discards (100), the
 * department heads (90) and the follow-up steps run per bill; the bill keeps each step's code,
 * gets the smallest success (200) only when no step failed, and is saved. A failing person save
 * leaves its failure status and message on the bill, and a retry resumes there.
 */
package kd.sdk.hr.hpfs.utils;

import static kd.sdk.hr.hpfs.Fixtures.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.sdk.hr.HostTestBase;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.hpfs.PersonSyncHost;

/**
 * Runs PerChgNewBillUtils.saveBatchPersonAttach on saved bills and checks what it writes back to
 * them. PersonSyncHost records each dispatched service call, so the tests can count calls, read
 * their arguments and set a call's answer. bill saves a bill with status ",20,", and stored
 * reloads a field from the ORM store, so assertions see the saved state rather than the in-memory
 * object. The status is a comma-wrapped list of step codes.
 */
public class SaveBatchPersonAttachTest extends HostTestBase {

    private static DynamicObject bill(long id, String billNo) {
        EntityMetadataCache.declare(PersonSyncHost.BILL, "billno", "perchgstatus", "errmsg_tag", "perchgbizinfo_tag");
        return ORM.save(row(PersonSyncHost.BILL, "id", id, "billno", billNo, "perchgstatus", ",20,"));
    }

    private static String stored(DynamicObject bill, String field) {
        return ORM.loadRow(PersonSyncHost.BILL, bill.getPkValue()).getString(field);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void syncsEachBillAndLeavesAFailedSaveWithItsMessage() {
        PersonSyncHost host = new PersonSyncHost();
        DynamicObject good = bill(1L, "B1");
        DynamicObject rejected = bill(2L, "B2");
        PerChgBizInfoNew goodInfo = PersonSyncHost.info(good);
        Map<String, Object> discards = new HashMap<>();
        // The good bill also carries discards for business id 901, so its run includes step 100.
        discards.put("data", Collections.singletonList(Collections.singletonMap("boIdList", Collections.singletonList(901L))));
        goodInfo.setDelPersonParams(discards);
        PerChgBizInfoNew rejectedInfo = PersonSyncHost.info(rejected);
        Map<String, Object> refusal = new HashMap<>();
        refusal.put("success", false);
        refusal.put("message", "number E021 exists");
        // The hrpi person save refuses the payload of the second bill.
        rejectedInfo.getPersonParams().put("number", "E021");
        // Only payloads containing number are refused, so the good bill's save succeeds within the
        // same batch.
        DispatchServiceHelper.register("hrpi", "IHRPIPersonGenericService", "saveBatch",
                args -> ((Map<String, Object>) args[0]).containsKey("number") ? refusal : Collections.singletonMap("success", true));

        PerChgNewBillUtils.saveBatchPersonAttach(Arrays.asList(goodInfo, rejectedInfo), new DynamicObject[] {good, rejected});

        assertEquals(",30,100,90,80,40,60,120,110,50,200,", stored(good, "perchgstatus"));
        // The discard call receives a positive event id on its payload.
        Map<String, Object> discarded = (Map<String, Object>) host.args.get("discardBatch").get(0)[0];
        assertTrue((Long) discarded.get("eventId") > 0);
        // The refused bill's status becomes the single failure code 35, and errmsg_tag stores the
        // service message under key "35".
        assertEquals(",35,", stored(rejected, "perchgstatus"));
        Map<String, Object> errors = (Map<String, Object>) SerializationUtils.fromJsonString(stored(rejected, "errmsg_tag"), Map.class);
        assertTrue(((Map<String, Object>) errors.get("35")).get("codeInfo").toString().contains("number E021 exists"));
        // The saved bill alone is enough to decode its info again, bill number included.
        assertEquals("B2", PerChgNewBillUtils.decodePerChgInfo(new DynamicObject[] {ORM.loadRow(PersonSyncHost.BILL, 2L)}).get(0).getBillNo());
    }

    @Test
    public void aRetryResumesAfterTheLastFinishedStep() {
        PersonSyncHost host = new PersonSyncHost();
        DynamicObject bill = bill(1L, "B1");
        PerChgBizInfoNew info = PersonSyncHost.info(bill);
        // In the first run the person save throws, which leaves the status at ",35,".
        host.answer("saveBatch", new KDBizException("hrpi unavailable"));

        PerChgNewBillUtils.saveBatchPersonAttach(Collections.singletonList(info), new DynamicObject[] {bill});
        assertEquals(",35,", stored(bill, "perchgstatus"));

        host.answer("saveBatch", Collections.singletonMap("success", true));
        // An answer without success shows as 115 where a successful run shows 110, and the run
        // ends without 50 or 200. No discards were set, so 100 never appears.
        host.answer("syncHRPersonToSysUser", Collections.emptyMap());
        PerChgNewBillUtils.saveBatchPersonAttach(Collections.singletonList(info), new DynamicObject[] {bill});
        assertEquals("no smallest success while the user sync failed", ",30,90,80,40,60,120,115,", stored(bill, "perchgstatus"));

        host.answer("syncHRPersonToSysUser", Collections.singletonMap("success", true));
        PerChgNewBillUtils.saveBatchPersonAttach(Collections.singletonList(info), new DynamicObject[] {bill});
        assertEquals(",30,90,80,40,60,120,110,50,200,", stored(bill, "perchgstatus"));
        // Across three runs, the person save is called twice, the certificate service once, and
        // one change record is written, so steps that already finished are not repeated on a
        // retry.
        assertEquals(2, host.count("saveBatch"));
        assertEquals(1, host.count("addOrDelCertService"));
        assertEquals(1, ORM.rows("hpfs_chgrecord").size());
    }

    @Test
    public void theDeveloperSwitchFailsThePersonSync() {
        PersonSyncHost host = new PersonSyncHost();
        DynamicObject bill = bill(1L, "B1");
        // With this switch on, the bill fails with 35 before saveBatch is ever called.
        PersonSyncHost.devSwitch("test_fail_hpfs_sync_person", "true");

        PerChgNewBillUtils.saveBatchPersonAttach(Collections.singletonList(PersonSyncHost.info(bill)), new DynamicObject[] {bill});

        assertEquals(",35,", stored(bill, "perchgstatus"));
        assertEquals(0, host.count("saveBatch"));
    }
}
