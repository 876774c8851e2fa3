/*
 * Pins the PerChgStatusEnum lookups: the enum and its label by code, the smallest fail codes, the
 * step-to-fail code map, and the fail, success and mapping code sets. It also checks how
 * PerChgSynPersonException becomes an OperateErrorInfo row error, either with its default message
 * or with a supplied ErrorCode.
 */
package kd.sdk.hr.hpfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.exception.ErrorCode;
import kd.sdk.hr.hpfs.common.enums.PerChgStatusEnum;
import kd.sdk.hr.hpfs.common.exception.PerChgSynPersonException;

public class PerChgStatusTest {

    @Test
    public void statusCodesAndTheirLookups() {
        assertEquals(PerChgStatusEnum.SYNC_PERSON_F, PerChgStatusEnum.getEnumTypeByCode("35"));
        assertEquals("同步HR人员失败", PerChgStatusEnum.getFieldTypeByCode("35"));
        // "36" is not a declared status code, so the lookup is expected to give null rather than
        // throw.
        assertNull(PerChgStatusEnum.getEnumTypeByCode("36"));
        assertEquals(new HashSet<>(Arrays.asList("35", "105", "95", "85", "45", "65", "125", "115")),
                PerChgStatusEnum.getSmallestFailCode());
        // getAllCodes is keyed by a success code and gives its failure code: success "30" leads to
        // fail "35".
        assertEquals("35", PerChgStatusEnum.getAllCodes().get("30"));
        assertTrue(PerChgStatusEnum.getAllFailCode().contains("35"));
        assertTrue(PerChgStatusEnum.getAllSuccessCode().contains("30"));
        assertTrue(!PerChgStatusEnum.getAllMappingCodes().containsKey("10"));
    }

    @Test
    public void personSyncExceptionBecomesARowError() {
        // The pk passed to buildOperateErrorInfo becomes the row's pk value. Without an ErrorCode,
        // the message is the fixed default text and the level is "Error".
        OperateErrorInfo info = new PerChgSynPersonException().buildOperateErrorInfo(8L);
        assertEquals("同步人员失败，请联系管理员查看同步失败日志。", info.getMessage());
        assertEquals("Error", info.getErrorLevel());
        assertEquals(8L, info.getPkValue());
        // With an ErrorCode supplied, its code and message are carried into the error info in
        // place of the default text.
        OperateErrorInfo own = new PerChgSynPersonException(new ErrorCode("35", "sync failed")).buildOperateErrorInfo(1L);
        assertEquals("35", own.getErrorCode());
        assertEquals("sync failed", own.getMessage());
    }
}
