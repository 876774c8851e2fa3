/*
 * Jobs 33, 34, 38 and 45: change info encoded onto and decoded from bills; the status list and error
 * bookkeeping and the change-record message; end dates clamped; the duplicate-bill filter and the
 * success lookup.
 */
package kd.sdk.hr.hpfs.utils;

import static kd.sdk.hr.hpfs.Fixtures.date;
import static kd.sdk.hr.hpfs.Fixtures.row;
import static kd.sdk.hr.hpfs.Fixtures.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.mq.MQFactory;
import kd.bos.orm.ORM;
import kd.sdk.hr.HostTestBase;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.hpfs.business.perchg.executor.model.ChgRecordEntryDto;
import kd.sdk.hr.hpfs.common.enums.PerChgStatusEnum;

/**
 * Tests the bookkeeping helpers around a person-change bill: change info encoded onto and decoded
 * from a bill, and the comma-wrapped status list with per-step errors in errmsg_tag. It also
 * covers the change-record message published on an MQ queue, end-date clamping over change
 * records, and lookups against hpfs_chgrecord. Each test declares the entities it needs. Some
 * helpers save the bill, which the tests confirm by reloading it from the store.
 */
public class ChgBillBookkeepingTest extends HostTestBase {

    private static void declareBill() {
        // The app id "hdm" set here is what the change-record message later carries as appId.
        EntityMetadataCache.declare("hdm_tplbill", "billno", "perchgstatus", "errmsg_tag", "perchgbizinfo_tag",
                "affaction>hpfs_chgaction", "bb_p_tid:long", "bb_e_tid:long", "bb_d_tid:long", "ba_p_tid:long",
                "ba_e_tid:long", "ba_d_tid:long", "b_effectivedate:date").setAppId("hdm");
    }

    /**
     * The smallest info the helpers need: only the bill id and bill number.
     */
    private static PerChgBizInfoNew info(long billId, String billNo) {
        PerChgBizInfoNew info = new PerChgBizInfoNew();
        info.setBillId(billId);
        info.setBillNo(billNo);
        return info;
    }

    @Test
    public void changeInfoTravelsOnTheBill() {
        declareBill();
        PerChgBizInfoNew info = info(1L, "B1");
        Map<String, Object> params = new HashMap<>();
        // personParams, including the nested map, must decode equal to the original.
        params.put("data", Collections.singletonList(Collections.singletonMap("hisDyns", "x")));
        info.setPersonParams(params);
        // A new record with id 501 whose data row has primary key 9, to show the record and its
        // row both survive decoding.
        info.setEntityRecord("hrpi_depemp", ChgRecordEntryDto.formatNewRecord(501L, "1", row("hdm_tplbill", "id", 9L)));
        DynamicObject encoded = row("hdm_tplbill", "id", 1L);
        DynamicObject plain = row("hdm_tplbill", "id", 2L);

        PerChgNewBillUtils.encodePerChgInfo(info, encoded);
        // The plain bill carries no change info and is skipped, so two bills decode to one result.
        List<PerChgBizInfoNew> decoded = PerChgNewBillUtils.decodePerChgInfo(new DynamicObject[] {plain, encoded});

        assertEquals(1, decoded.size());
        assertEquals(Long.valueOf(1L), decoded.get(0).getBillId());
        assertEquals("B1", decoded.get(0).getBillNo());
        assertEquals(params, decoded.get(0).getPersonParams());
        assertEquals(Long.valueOf(501L), decoded.get(0).getEntityRecord().get("hrpi_depemp").get(0).getIdAfter());
        assertEquals(9L, decoded.get(0).getEntityRecord().get("hrpi_depemp").get(0).getDataDy().getPkValue());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void keepsStepStatusesAndTheirErrors() {
        declareBill();
        DynamicObject bill = row("hdm_tplbill", "id", 1L, "perchgstatus", ",10,");
        PerChgBizInfoNew info = info(1L, "B1");

        // PROGRESS replaces ",10," with ",20,".
        ChgRecordMsgUtils.setStatusAndMsgByEnum(bill, PerChgStatusEnum.PROGRESS, true, null);
        assertEquals(",20,", bill.getString("perchgstatus"));
        // The Write variant also encodes the info onto the bill, which the decode below confirms.
        // SYNC_PERSON_F replaces 20 with 35 and stores an error map keyed "35" with codeInfo and
        // traceId.
        ChgRecordMsgUtils.setStatusAndMsgByEnumWrite(bill, PerChgStatusEnum.SYNC_PERSON_F, false, info);
        assertEquals(",35,", bill.getString("perchgstatus"));
        assertEquals("B1", PerChgNewBillUtils.decodePerChgInfo(new DynamicObject[] {bill}).get(0).getBillNo());
        Map<String, Object> errors = (Map<String, Object>) SerializationUtils.fromJsonString(bill.getString("errmsg_tag"), Map.class);
        assertEquals("同步HR人员失败", ((Map<String, Object>) errors.get("35")).get("codeInfo"));
        assertTrue(((Map<String, Object>) errors.get("35")).containsKey("traceId"));
        assertFalse(ChgRecordMsgUtils.isSmallestSuccess(bill));
        ChgRecordMsgUtils.setSmallestPerChgStatus(bill);
        assertEquals("a failed person sync is no smallest success", ",35,", bill.getString("perchgstatus"));

        // The success of a step replaces its failure code; the failure message stays.
        ChgRecordMsgUtils.setStatusAndMsgByEnum(bill, PerChgStatusEnum.SYNC_PERSON_S, true, null);
        ChgRecordMsgUtils.setStatusAndMsgByEnum(bill, PerChgStatusEnum.SYNC_LOG_S, true, null);
        // Splitting ",30,80," on commas yields an empty first element, so the list is ["", "30",
        // "80"].
        assertEquals(Arrays.asList("", "30", "80"), ChgRecordMsgUtils.getStatus(bill));
        assertTrue(ChgRecordMsgUtils.notExistSuccessStep(ChgRecordMsgUtils.getStatus(bill), "40"));
        assertFalse(ChgRecordMsgUtils.notExistSuccessStep(ChgRecordMsgUtils.getStatus(bill), "30"));
        // Appends 200 and saves; the reloaded row shows ",30,80,200,".
        ChgRecordMsgUtils.setSmallestStatus(bill);
        assertEquals(",30,80,200,", ORM.loadRow("hdm_tplbill", 1L).getString("perchgstatus"));
        assertTrue(ChgRecordMsgUtils.isSmallestSuccess(bill));
        // Saves a bare "99" with no surrounding commas.
        ChgRecordMsgUtils.setDbBillStatus(bill);
        assertEquals("99", ORM.loadRow("hdm_tplbill", 1L).getString("perchgstatus"));
        DynamicObject halfDone = row("hdm_tplbill", "perchgstatus", ",30,45,");
        // Bill ",30,45," is left unchanged by setBillStatus.
        ChgRecordMsgUtils.setBillStatus(halfDone);
        assertEquals(",30,45,", halfDone.getString("perchgstatus"));

        // A failed build, a failed person save, an empty answer, a good answer.
        PerChgBizInfoNew invalid = info(2L, "B2");
        invalid.setSuccess(false);
        DynamicObject second = row("hdm_tplbill", "id", 2L);
        // An info with success false gives 75 even with a null answer, and the call returns true.
        assertTrue(ChgRecordMsgUtils.notSuccessTipsWrite(invalid, null, second));
        assertEquals(",75,", second.getString("perchgstatus"));
        DynamicObject third = row("hdm_tplbill", "id", 3L);
        // A false answer records 35 with the serialized answer as codeInfo. This non-Write variant
        // leaves perchgbizinfo_tag null.
        assertTrue(ChgRecordMsgUtils.notSuccessTips(info, Collections.singletonMap("success", false), third));
        assertEquals(",35,", third.getString("perchgstatus"));
        assertEquals("{\"success\":false}", ((Map<String, Object>) ((Map<String, Object>) SerializationUtils
                .fromJsonString(third.getString("errmsg_tag"), Map.class)).get("35")).get("codeInfo"));
        assertNull(third.getString("perchgbizinfo_tag"));
        // An empty answer counts as not successful; only success true makes the helper return
        // false.
        assertTrue(ChgRecordMsgUtils.notSuccessTipsWrite(info, Collections.emptyMap(), row("hdm_tplbill")));
        assertFalse(ChgRecordMsgUtils.notSuccessTipsWrite(info, Collections.singletonMap("success", true), row("hdm_tplbill")));
    }

    @Test
    public void publishesTheChangeRecordMessage() {
        declareBill();
        // This bill has before-change ids 11, 21 and 31 and after-change ids 12, 22 and 32. The
        // message carries the before-change ids.
        DynamicObject withEmployee = row("hdm_tplbill", "id", 1L, "billno", "B1", "affaction", 7L, "bb_p_tid", 11L,
                "bb_e_tid", 21L, "bb_d_tid", 31L, "ba_p_tid", 12L, "ba_e_tid", 22L, "ba_d_tid", 32L,
                "b_effectivedate", date(2024, 5, 1));
        // No before-change ids are set here, so the message falls back to the after-change ids 12,
        // 22 and 32.
        DynamicObject newHire = row("hdm_tplbill", "id", 2L, "billno", "B2", "affaction", 7L, "ba_p_tid", 12L,
                "ba_e_tid", 22L, "ba_d_tid", 32L);

        ChgRecordMsgUtils.perChangeRecord(withEmployee, null);
        ChgRecordMsgUtils.perChangeRecord(newHire, null);

        // Reads the queue's messages in send order and parses each one as JSON.
        List<JSONObject> sent = MQFactory.messages("hr", "hpfs_chgrecord_queue").stream()
                .map(m -> JSON.parseObject((String) m)).collect(Collectors.toList());
        assertEquals(2, sent.size());
        JSONObject first = sent.get(0);
        assertEquals(1010L, first.getLongValue("operation"));
        assertEquals(7L, first.getLongValue("actionId"));
        assertEquals(Arrays.asList(11L, 21L, 31L), Arrays.asList(first.getLong("personId"), first.getLong("employeeId"),
                first.getLong("depEmpId")));
        assertEquals("hdm_tplbill", first.getString("billSource"));
        assertEquals("hdm", first.getString("appId"));
        assertEquals(1L, first.getLongValue("billId"));
        assertEquals("B1", first.getString("billNo"));
        // bsed is the bill's effective date, 1 May.
        assertEquals(date(2024, 5, 1), first.getDate("bsed"));
        assertEquals(Arrays.asList(12L, 22L, 32L), Arrays.asList(sent.get(1).getLong("personId"),
                sent.get(1).getLong("employeeId"), sent.get(1).getLong("depEmpId")));
    }

    @Test
    public void endDatesBeforeTheStartAreClamped() {
        // Only date fields are declared, because clamping reads nothing else.
        EntityMetadataCache.declare("hrpi_empjobrel", "startdate:date", "enddate:date");
        EntityMetadataCache.declare("hrpi_person", "enddate:date");
        DynamicObject inverted = row("hrpi_empjobrel", "startdate", date(2024, 5, 10), "enddate", date(2024, 5, 9));
        DynamicObject sameDay = row("hrpi_empjobrel", "startdate", date(2024, 5, 10), "enddate", date(2024, 5, 10));
        DynamicObject open = row("hrpi_empjobrel", "startdate", date(2024, 5, 10));
        DynamicObject noStart = row("hrpi_person", "enddate", date(2000, 1, 1));
        PerChgBizInfoNew info = info(1L, "B1");
        for (DynamicObject dy : new DynamicObject[] {inverted, sameDay, open, null}) {
            // The null data row is passed through setSysDateAndEnddate without an exception.
            info.setEntityRecord("hrpi_empjobrel", ChgRecordEntryDto.formatNewRecord(1L, "", dy));
        }
        info.setEntityRecord("hrpi_person", ChgRecordEntryDto.formatNewRecord(2L, "", noStart));

        HpfsSetSysAndEnddateUtils.setSysDateAndEnddate(Collections.singletonList(info));

        // An end date of 9 May before a start of 10 May becomes 10 May. An equal date is left as
        // is, and a missing end date stays null.
        assertEquals(date(2024, 5, 10), inverted.getDate("enddate"));
        assertEquals(date(2024, 5, 10), sameDay.getDate("enddate"));
        assertNull(open.getDate("enddate"));
        // hrpi_person has no startdate field, so its end date of 2000-01-01 is kept.
        assertEquals(date(2000, 1, 1), noStart.getDate("enddate"));
    }

    @Test
    public void dropsBillsAlreadyRecordedForTheirActionAndFindsSuccessfulOnes() {
        declareBill();
        EntityMetadataCache.declare("hpfs_chgrecord", "billno", "bill:long", "billsource", "event:long",
                "chgaction>hpfs_chgaction", "datastatus");
        // Record 900 matches bill 1 on bill id, action 7 and datastatus "1".
        save("hpfs_chgrecord", "id", 900L, "billno", "B1", "bill", 1L, "billsource", "hdm_tplbill", "event", 1010L,
                "chgaction", 7L, "datastatus", "1");
        // B2's record has action 8, and B3's below has datastatus "-2"; neither counts as a match
        // for action 7.
        save("hpfs_chgrecord", "billno", "B2", "bill", 2L, "chgaction", 8L, "datastatus", "1");
        save("hpfs_chgrecord", "billno", "B3", "bill", 3L, "chgaction", 7L, "datastatus", "-2");
        DynamicObject recorded = row("hdm_tplbill", "id", 1L, "billno", "B1", "affaction", 7L);
        DynamicObject otherAction = row("hdm_tplbill", "id", 2L, "billno", "B2", "affaction", 7L);
        DynamicObject abandoned = row("hdm_tplbill", "id", 3L, "billno", "B3", "affaction", 7L);
        DynamicObject fresh = row("hdm_tplbill", "id", 4L, "billno", "B4", "affaction", 7L);

        // Only bill 1 is dropped, and the others come back in input order.
        DynamicObject[] left = PerChgNewBillUtils.validAndRemoveMulBill(new DynamicObject[] {recorded, otherAction, abandoned, fresh});

        assertEquals(Arrays.asList(2L, 3L, 4L), Arrays.stream(left).map(DynamicObject::getPkValue).collect(Collectors.toList()));
        // Looks up by bill id and action id; record 900 is returned with its event and bill
        // source.
        DynamicObject success = PerChgNewBillUtils.querySuccessBill(1L, 7L);
        assertEquals(900L, success.getLong("id"));
        assertEquals(1010L, success.getLong("event"));
        assertEquals("hdm_tplbill", success.getString("billsource"));
        // The other action and the "-2" record both give null.
        assertNull(PerChgNewBillUtils.querySuccessBill(2L, 7L));
        assertNull(PerChgNewBillUtils.querySuccessBill(3L, 7L));
    }
}
