/*
 * Job 28: the retry gates. A retry is refused on a bill that never failed (no status or "10") or is
 * still running ("20"), and on one whose business data already synced ("130"); other operations
 * pass every bill.
 */
package kd.sdk.hr.hpfs.opplugin;

import static kd.sdk.hr.hpfs.Fixtures.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.sdk.hr.HostTestBase;

/**
 * Runs two retry validators and the submit operation that installs them against in-memory bills.
 * The helper wraps each bill in an extended entity, sets the operation key, runs validation and
 * flattens the result into "pk:message" strings. Assertions therefore compare whole ordered lists.
 * The same five bills go through both validators to show how their refusals divide between them,
 * and a second key, submiteffect, leaves both validators silent.
 */
public class RetryValidatorsTest extends HostTestBase {

    /**
     * Each bill's position in the varargs becomes its data index. The prefix of each result comes
     * from the bill's primary key, so the bill saved with id 3 is reported as "3:...".
     */
    private static List<String> run(AbstractValidator validator, String operateKey, DynamicObject... bills) {
        ExtendedDataEntity[] entities = new ExtendedDataEntity[bills.length];
        for (int i = 0; i < bills.length; i++) {
            entities[i] = new ExtendedDataEntity(bills[i], i, 0);
        }
        validator.setDataEntities(entities);
        // The operate key decides whether a gate applies at all. The same bills give refusals
        // under donothing_retry and nothing under submiteffect.
        validator.setOperateKey(operateKey);
        validator.validate();
        // Results are kept in the order the validator returns them, so the list assertions also
        // fix that order.
        return validator.getValidateResult().stream().map(e -> e.getPkValue() + ":" + e.getMessage()).collect(Collectors.toList());
    }

    @Test
    public void retryOnlyBillsThatFailedAndAreNotDone() {
        // The bill type must be declared before save() can store rows that carry a perchgstatus
        // field.
        EntityMetadataCache.declare("hdm_tplbill", "billno", "perchgstatus");
        DynamicObject never = save("hdm_tplbill", "id", 1L, "perchgstatus", null);
        // Statuses are comma-wrapped code lists. Bill 5 carries two codes, "30" and "130".
        DynamicObject unexecuted = save("hdm_tplbill", "id", 2L, "perchgstatus", ",10,");
        DynamicObject running = save("hdm_tplbill", "id", 3L, "perchgstatus", ",20,");
        DynamicObject failed = save("hdm_tplbill", "id", 4L, "perchgstatus", ",35,");
        DynamicObject synced = save("hdm_tplbill", "id", 5L, "perchgstatus", ",30,130,");

        // Bills 4 (",35,") and 5 raise nothing in the first validator; bill 5 is refused only by
        // the business gate on the next line.
        assertEquals(Arrays.asList("1:未同步失败，无法进行重新同步人员。", "2:未同步失败，无法进行重新同步人员。",
                "3:数据正在同步中，请稍后查看同步结果。"),
                run(new PerChgTplRetryValidator(), "donothing_retry", never, unexecuted, running, failed, synced));
        assertEquals(Collections.singletonList("5:数据已同步成功，请勿重复操作。"),
                run(new BusinessPerChgTplRetryValidator(), "donothing_retry", never, unexecuted, running, failed, synced));
        // Under submiteffect there are no refusals, even for bill 1 with a null status and bill 3
        // with ",20,".
        assertTrue(run(new PerChgTplRetryValidator(), "submiteffect", never, running).isEmpty());
        assertTrue(run(new BusinessPerChgTplRetryValidator(), "submiteffect", synced).isEmpty());
    }

    @Test
    public void theSubmitOperationRegistersBothRetryGatesBeforeTheEffectValidator() {
        PerChgTplSubmitEffectOp op = new PerChgTplSubmitEffectOp();
        AddValidatorsEventArgs args = new AddValidatorsEventArgs();
        // onAddValidators fills args in registration order, and that order is asserted, so moving
        // a registration breaks this test.
        op.onAddValidators(args);
        assertEquals(Arrays.asList(PerChgTplRetryValidator.class, BusinessPerChgTplRetryValidator.class,
                PerChgTplSubmitEffectValidator.class),
                args.getValidators().stream().map(Object::getClass).collect(Collectors.toList()));
    }
}
