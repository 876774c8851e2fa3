/*
 * Job 11: the change log's sub-type (fixed category map, then the category's event) and its
 * parameters (trace id and the last person, employee and assignment ids).
 */
package kd.sdk.hr.common.utils;

import static kd.sdk.hr.hpfs.Fixtures.save;
import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.EntityMetadataCache;
import kd.sdk.hr.HostTestBase;
import kd.sdk.hr.common.bean.DepempBean;
import kd.sdk.hr.common.bean.EmpBean;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.common.bean.PersonBean;

public class LogUtilTest extends HostTestBase {

    @Test
    public void resolvesTheSubTypeAndBuildsTheLogParameters() {
        EntityMetadataCache.declare("hpfs_chgcategory", "chgevent>hbss_chgevent");
        // Saves category 777001 whose change event is 1090; it is the only category row the test
        // creates.
        save("hpfs_chgcategory", "id", 777001L, "chgevent", 1090L);
        PerChgBizInfoNew info = new PerChgBizInfoNew();
        PersonBean person = new PersonBean();
        person.setaPersonId(11L);
        info.getPersonList().add(person);
        EmpBean emp = new EmpBean();
        emp.setaEmpId(21L);
        info.getEmpList().add(emp);
        DepempBean depemp = new DepempBean();
        depemp.setaDeempId(31L);
        info.getDepempList().add(depemp);

        // 101130 has no saved row, so TYPE_DISPATCH must come from the fixed category map; 777001
        // resolves through its saved event to TYPE_REG, and 777002, with neither, gives EMPTY.
        assertEquals(HRSubLogTypeEnum.TYPE_DISPATCH, LogUtil.getLogTypeByChgcategoryId(101130L));
        assertEquals(HRSubLogTypeEnum.TYPE_REG, LogUtil.getLogTypeByChgcategoryId(777001L));
        assertEquals(HRSubLogTypeEnum.EMPTY, LogUtil.getLogTypeByChgcategoryId(777002L));
        Map<String, String> log = LogUtil.getLogMap(info, HRSubLogTypeEnum.TYPE_REG, "filechgrecord");

        // The sub-type's name is the key under which the passed value "filechgrecord" is stored.
        assertEquals("filechgrecord", log.get(HRSubLogTypeEnum.TYPE_REG.getName()));
        assertEquals(RequestContext.get().getTraceId(), log.get("orginTraceId"));
        // Each bean list holds one entry, so the last id is that entry's id, turned into a string.
        assertEquals("11", log.get("personId"));
        assertEquals("21", log.get("employeeId"));
        assertEquals("31", log.get("depempId"));
    }
}
