/*
 * Tests hpfs configuration and query helpers against rows and parameters stored through the host's
 * ORM and system parameter stores. One test covers dev-param config lookups by business key and by
 * app number, also reached as the hpfs remote service. Others read application parameters through
 * the person-info utility and resolve a change action through its category to an action type
 * number. The last filters base-location versions and queries change records.
 */
package kd.sdk.hr.hpfs;

import static kd.sdk.hr.hpfs.Fixtures.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.sdk.hr.HostTestBase;
import kd.sdk.hr.hpfs.business.Repository.HRPIBaseLocationResposity;
import kd.sdk.hr.hpfs.business.config.repository.ChgRecordRepository;
import kd.sdk.hr.hpfs.business.config.service.impl.DevParamConfigServiceImpl;
import kd.sdk.hr.hpfs.business.utils.AppParamUtil;
import kd.sdk.hr.hpfs.business.utils.HpfsPersonInfoParamUtil;
import kd.sdk.hr.hpfs.common.enums.AppParamEnum;
import kd.sdk.hr.hpfs.utils.ChgActionUtils;

public class ConfigAndQueryHelpersTest extends HostTestBase {

    @Test
    public void devParamConfigAnswersAlsoAsTheHpfsService() {
        // The app field references bos_devportal_bizapp, so listing by app number can join to the
        // app row saved next.
        EntityMetadataCache.declare("hpfs_devconfig", "businesskey", "businessvalue", "largebusinessvalue_tag", "app>bos_devportal_bizapp");
        DynamicObject app = save("bos_devportal_bizapp", "number", "hpfs");
        save("hpfs_devconfig", "businesskey", "test_fail_hpfs_sync_log", "businessvalue", "true",
                "largebusinessvalue_tag", "{\"big\":1}", "app", app.getPkValue());
        // This row has app 0 rather than the hpfs app, which is why listing by "hpfs" below finds
        // only one config.
        save("hpfs_devconfig", "businesskey", "other", "businessvalue", "x", "app", 0L);
        DevParamConfigServiceImpl service = new DevParamConfigServiceImpl();
        assertEquals("{\"big\":1}", service.queryLargeBusinessValueByBusinessKey("test_fail_hpfs_sync_log"));
        // An unknown key yields an empty string, not null.
        assertEquals("", service.queryBusinessValueByBusinessKey("missing"));
        assertEquals(1, service.listDevParamConfigByAppNumber("businesskey", "hpfs").length);
        // The same value comes back through HRMServiceHelper when the hpfs app's
        // IHPFSDevParamConfigService is invoked by name.
        assertEquals("true", HRMServiceHelper.invokeHRService("hpfs", "IHPFSDevParamConfigService",
                "queryBusinessValueByBusinessKey", new Object[] {"test_fail_hpfs_sync_log"}));
        SystemParamServiceHelper.setAppParameter("app1", 7L, "k", 5);
        assertEquals(5, service.getAppParam("app1", 7L, "k"));
    }

    @Test
    public void applicationParameters() {
        // Org 100000 is the org whose parameters the no-argument getEmpExpType() is expected to
        // read; the stored "3" is expected to come back as ONLY_AND_AFTER_DEPT.
        SystemParamServiceHelper.setAppParameter(AppParamEnum.PERSON.getAppId(), 100000L, "empexptype", "3");
        SystemParamServiceHelper.setAppParameter(AppParamEnum.PERSON.getAppId(), 100000L, "isincludebefore", true);
        Map<String, Object> params = HpfsPersonInfoParamUtil.getEmpExpType();
        assertEquals(HpfsPersonInfoParamUtil.EmpExpTypeEnum.ONLY_AND_AFTER_DEPT, params.get("empexptype"));
        assertEquals(true, params.get("isincludebefore"));
        // Exactly the two parameters stored above exist for this app and org.
        assertEquals(2, AppParamUtil.getAllAppParam(AppParamEnum.PERSON.getAppId(), 100000L).size());
        // Another org has no parameters: the type is left out, include-before stays as null.
        Map<String, Object> none = HpfsPersonInfoParamUtil.getEmpExpType(1L);
        assertFalse(none.containsKey("empexptype"));
        assertTrue(none.containsKey("isincludebefore"));
        assertNull(AppParamUtil.getAppParam("other", 1L, "k"));
    }

    @Test
    public void changeActionToActionType() {
        // The chain resolved below is action to category by chgcategory, then category to action
        // type by actiontype, whose number is returned.
        EntityMetadataCache.declare("hpfs_chgaction", "chgcategory>hpfs_chgcategory");
        EntityMetadataCache.declare("hpfs_chgcategory", "actiontype>hbss_actiontype");
        DynamicObject type = save("hbss_actiontype", "number", "1010_S");
        DynamicObject category = save("hpfs_chgcategory", "actiontype", type.getPkValue());
        DynamicObject action = save("hpfs_chgaction", "chgcategory", category.getPkValue());
        assertEquals("1010_S", ChgActionUtils.convertChgActionId2ActionTypeNumber((Long) action.getPkValue()));
        // Every broken link gives "": pk 0, a missing action 999, a category without an action
        // type, and an action without a category.
        assertEquals("", ChgActionUtils.convertChgActionId2ActionTypeNumber(0L));
        assertEquals("", ChgActionUtils.convertChgActionId2ActionTypeNumber(999L));
        DynamicObject untyped = save("hpfs_chgaction", "chgcategory", save("hpfs_chgcategory").getPkValue());
        assertEquals("", ChgActionUtils.convertChgActionId2ActionTypeNumber((Long) untyped.getPkValue()));
        DynamicObject uncategorised = save("hpfs_chgaction");
        assertEquals("", ChgActionUtils.convertChgActionId2ActionTypeNumber((Long) uncategorised.getPkValue()));
        // An empty id list gives an empty result.
        assertTrue(ChgActionUtils.getChgCategoryActionType(Collections.emptyList()).isEmpty());
    }

    @Test
    public void baseLocationAndChangeRecordQueries() {
        // Each later row differs from "current" in one field: an old version, initstatus 1, and
        // another employee.
        save("hrpi_baselocation", "employee", 1L, "iscurrentversion", "1", "businessstatus", "1", "initstatus", "2", "name", "current");
        save("hrpi_baselocation", "employee", 1L, "iscurrentversion", "0", "businessstatus", "1", "initstatus", "2", "name", "old");
        save("hrpi_baselocation", "employee", 1L, "iscurrentversion", "1", "businessstatus", "1", "initstatus", "1", "name", "initialising");
        save("hrpi_baselocation", "employee", 2L, "iscurrentversion", "1", "businessstatus", "1", "initstatus", "2", "name", "other");
        // Employee 3 has no rows; for employee 1 only the current version with initstatus "2" is
        // expected back.
        DynamicObject[] found = HRPIBaseLocationResposity.queryEffectBaseLocation(Arrays.asList(1L, 3L));
        assertEquals(1, found.length);
        assertEquals("current", found[0].getString("name"));
        save("hpfs_chgrecord", "billno", "B1");
        // Selects the billno field of change records matching the filter; the single saved record
        // matches.
        assertEquals(1, ChgRecordRepository.query("billno", new QFilter[] {new QFilter("billno", "=", "B1")}).length);
    }
}
