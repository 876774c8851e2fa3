package kd.sdk.hr.hspm;

import static kd.sdk.hr.hspm.HspmHost.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.sdk.hr.HostTestBase;
import kd.sdk.hr.hspm.opplugin.reform.EmployeeDataDealOP;

public class EmployeeDataDealOPTest extends HostTestBase {
    private final EmployeeDataDealOP op = new EmployeeDataDealOP();

    @Before
    public void host() {
        setUp();
        OperateOption option = OperateOption.create();
        option.setVariableValue("cnfid", "7001");
        option.setVariableValue("person", String.valueOf(PERSON));
        op.initialize(EntityMetadataCache.getDataEntityType(PAGE), option);
    }

    private DynamicObject submitted(long id, String status, String school, String major, String degree) {
        DynamicObject page = new DynamicObject(EntityMetadataCache.getDataEntityType(PAGE));
        page.set("id", id);
        page.set("datastatus", status);
        page.set("school", school);
        page.set("major", major);
        page.set("degree", degree);
        return page;
    }

    private void run(String operation, DynamicObject... rows) {
        op.beginOperationTransaction(new BeginOperationTransactionArgs(operation, rows));
    }

    /** Job 48: an update keeps audited and locked fields; a new record with audited fields is stored as pending. */
    @Test
    public void saveKeepsAuditedAndLockedFieldsAndStagesNewRecords() {
        record(5000000011L, "Old U", "Math", "BA");
        run("savehspm", submitted(5000000011L, "1", "New U", "Physics", "MA"));
        DynamicObject stored = ORM.loadRow(ORIGIN, 5000000011L);
        assertEquals("Old U", stored.getString("school"));
        assertEquals("Physics", stored.getString("major"));
        assertEquals("BA", stored.getString("degree"));
        assertEquals("2", stored.getString("initstatus"));
        assertEquals(5000000011L, ORM.rows("hpfs_chgexternalrecord").get(0).getLong("dataid"));

        DynamicObject added = submitted(0L, null, "Some U", "Art", "BA");
        run("savehspm", added);
        DynamicObject pending = ORM.loadRow(ORIGIN, added.getPkValue());
        assertEquals("-3", pending.getString("datastatus"));
        assertEquals("Some U", pending.getString("school"));
        assertEquals(PERSON, pending.getLong("person_id"));
    }

    /** Job 48 rule: delete skips a record whose audited fields are filled; abandon removes pending rows only. */
    @Test
    public void deleteSkipsFilledAuditedRecordsAndAbandonRemovesPendingOnes() {
        record(5000000011L, "Old U", "Math", "BA");
        record(5000000012L, null, "Art", "BA");
        AttachmentServiceHelper.upload(ORIGIN, 5000000011L, STD, list(map("uid", "a11", "url", "x", "name", "d.pdf")));
        AttachmentServiceHelper.upload(ORIGIN, 5000000012L, STD, list(map("uid", "a12", "url", "y", "name", "e.pdf")));
        run("deletehspm", submitted(5000000011L, "1", null, null, null), submitted(5000000012L, "1", null, null, null));
        assertNotNull(ORM.loadRow(ORIGIN, 5000000011L));
        assertNull(ORM.loadRow(ORIGIN, 5000000012L));
        assertTrue(AttachmentServiceHelper.getAttachments(ORIGIN, 5000000012L, STD).isEmpty());

        DynamicObject pending = record(5000000013L, "New U", "Art", "BA");
        pending.set("datastatus", "-3");
        ORM.save(pending);
        run("abandonhspm", submitted(5000000011L, "1", null, null, null), submitted(5000000013L, "-3", null, null, null));
        assertNull(ORM.loadRow(ORIGIN, 5000000013L));
        List<?> kept = AttachmentServiceHelper.getAttachments(ORIGIN, 5000000011L, STD);
        assertEquals(1, kept.size());
    }
}
