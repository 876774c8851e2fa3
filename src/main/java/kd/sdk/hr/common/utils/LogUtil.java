/*
 * Resolves the sub-log type for a change action or change category, and builds the parameter map
 * for a personnel-change log entry. An action id is resolved through its hpfs_chgaction row's
 * chgcategory, then through the category lookup. The category lookup checks a memo cache first,
 * then a fixed map. After that it reads the hpfs_chgcategory row's chgevent and maps it through
 * eventIDLogTypeMap, with EMPTY as the default. Resolved results live in static concurrent maps
 * with no eviction. Any exception is logged and turned into EMPTY. getLogMap combines a sub-type, the
 * request trace id and ids taken from the last element of each list.
 */
package kd.sdk.hr.common.utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.enums.logging.HRLogParamEnum;
import kd.hr.hbp.common.enums.logging.HRLogTypeEnum;
import kd.hr.hbp.common.enums.logging.ILogType;
import kd.hr.hbp.common.enums.logging.impl.CommonLogType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.common.bean.DepempBean;
import kd.sdk.hr.common.bean.EmpBean;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.common.bean.PersonBean;

/**
 * 获取日志子类型
 */
public class LogUtil {
    private static final Log LOGGER = LogFactory.getLog(LogUtil.class);

    /**
     * Keyed by change-event id. It is consulted only after a category's event has been read from
     * the database.
     */
    private static Map<Long, HRSubLogTypeEnum> eventIDLogTypeMap = new HashMap<Long, HRSubLogTypeEnum>(16);

    /**
     * Keyed by change-category id. A hit here avoids any query.
     */
    private static Map<Long, HRSubLogTypeEnum> chgcategoryIDLogTypeMap = new HashMap<Long, HRSubLogTypeEnum>(16);

    /**
     * Memo of action id to resolved type. It is filled only on success; EMPTY results are not
     * cached, since a failed category lookup also answers EMPTY.
     */
    private static Map<Long, HRSubLogTypeEnum> actionIDLogTypeCache = new ConcurrentHashMap<Long, HRSubLogTypeEnum>(16);

    /**
     * Memo of category id to type, for categories resolved through a database read.
     */
    private static Map<Long, HRSubLogTypeEnum> chgcategoryIDLogTypeCache = new ConcurrentHashMap<Long, HRSubLogTypeEnum>(16);

    public static final String SAVEBATCHPERSON = "savebatchperson";
    public static final String FILECHGRECORD = "filechgrecord";
    public static final String PERSONFLOW = "personflow";
    public static final String SYNCLICEBSECERT = "synclicebsecert";
    public static final String SYNCBOSUSER = "syncbosuser";
    public static final String SENDHPFSMSG = "sendhpfsmsg";
    public static final String EMPTYSTR = "";

    public static final ILogType mainLogType = new CommonLogType(HRLogTypeEnum.TYPE_HR_PERCHG);

    static {
        //入离转调对应关系map key是事件类型，value是子业务类型
        eventIDLogTypeMap.put(1010L, HRSubLogTypeEnum.TYPE_ONBRD);
        eventIDLogTypeMap.put(1070L, HRSubLogTypeEnum.TYPE_QUITAPPLY);
        eventIDLogTypeMap.put(1090L, HRSubLogTypeEnum.TYPE_REG);
        chgcategoryIDLogTypeMap.put(101130L, HRSubLogTypeEnum.TYPE_DISPATCH);
        chgcategoryIDLogTypeMap.put(1140L, HRSubLogTypeEnum.TYPE_DISPATCHEND);
        // 1070L also appears in eventIDLogTypeMap as TYPE_QUITAPPLY. The two maps are separate key
        // spaces, so a category id 1070 gives TYPE_PARTTIME.
        chgcategoryIDLogTypeMap.put(1070L, HRSubLogTypeEnum.TYPE_PARTTIME);
        chgcategoryIDLogTypeMap.put(1100L, HRSubLogTypeEnum.TYPE_PARTTIMEENDE);
        chgcategoryIDLogTypeMap.put(1050L, HRSubLogTypeEnum.TYPE_TRANSFERINCOM);
        chgcategoryIDLogTypeMap.put(1060L, HRSubLogTypeEnum.TYPE_TRANSFERCROSSCOM);
    }

    public static HRSubLogTypeEnum getLogTypeByChgcategoryId(Long typeID) {
        try {
            HRSubLogTypeEnum cachedType = chgcategoryIDLogTypeCache.get(typeID);
            if (cachedType != null) {
                return cachedType;
            }
            //先从默认map中查询，减少数据库查询
            HRSubLogTypeEnum fixedType = chgcategoryIDLogTypeMap.get(typeID);
            if (fixedType != null) {
                return fixedType;
            }
            // 没有找到的情况下，从数据库查询，并放入缓存中
            QFilter qFilter = new QFilter("id", "=", typeID);
            HRBaseServiceHelper chgcategory = new HRBaseServiceHelper("hpfs_chgcategory");
            // If no row matches, dynamicObject is null and getLong throws. The catch below then
            // returns EMPTY without caching it.
            DynamicObject dynamicObject = chgcategory.queryOriginalOne("chgevent", qFilter);
            long chgevent = dynamicObject.getLong("chgevent");
            // Example: category 2000 is in neither map and its chgevent is 1010, so TYPE_ONBRD is
            // cached under 2000. An event missing from the map gives EMPTY, which is cached as
            // well.
            HRSubLogTypeEnum subLogType = eventIDLogTypeMap.getOrDefault(chgevent, HRSubLogTypeEnum.EMPTY);
            //放入本地map中，供其他人使用
            chgcategoryIDLogTypeCache.put(typeID, subLogType);
            return subLogType;
        } catch (Exception exception) {
            // Failures are not cached, so a later call with the same id queries again.
            LOGGER.error(exception);
            return HRSubLogTypeEnum.EMPTY;
        }
    }

    public static HRSubLogTypeEnum getLogTypeByActionyId(Long actionId) {
        try {
            HRSubLogTypeEnum cachedType = actionIDLogTypeCache.get(actionId);
            if (cachedType != null) {
                return cachedType;
            }
            HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("hpfs_chgaction");
            QFilter qFilter = new QFilter("id", "=", actionId);
            DynamicObject dynamicObject = baseServiceHelper.queryOriginalOne("chgcategory", qFilter);
            Long chgcategoryId = dynamicObject.getLong("chgcategory");
            // The category goes through the same cache, fixed map and database path, so an
            // action's result is stored in both caches.
            HRSubLogTypeEnum subLogType = getLogTypeByChgcategoryId(chgcategoryId);
            //放入本地map中，供其他人使用
            if (subLogType != HRSubLogTypeEnum.EMPTY) {
                actionIDLogTypeCache.put(actionId, subLogType);
            }
            return subLogType;
        } catch (Exception exception) {
            LOGGER.error(exception);
            return HRSubLogTypeEnum.EMPTY;
        }
    }

    public static LinkedHashMap<String, String> getLogMap(PerChgBizInfoNew perChgBizInfoNew, HRSubLogTypeEnum logType, String logTypeValue) {
        LinkedHashMap<String, String> logParamMap = new LinkedHashMap<String, String>(16);
        try {
            //日志子业务类型
            if (HRSubLogTypeEnum.EMPTY != logType && HRStringUtils.isNotEmpty(logTypeValue)) {
                logParamMap.put(logType.getName(), logTypeValue);
                logParamMap.put(logType.getNumber(), logType.getCode());
            }
            //请求traceId
            logParamMap.put(HRLogParamEnum.PARAM_ORGINTRACEID.getKey(), RequestContext.get().getTraceId());
            //获取出变动对象里最后一条数据的人员id
            List<PersonBean> logpersonBeans = perChgBizInfoNew.getPersonList();
            // Only the last element of each list is used. An empty list throws
            // IndexOutOfBoundsException, which is caught.
            PersonBean personBeanLog = logpersonBeans.get(logpersonBeans.size() - 1);
            logParamMap.put(HRLogParamEnum.PARAM_PERSONID.getKey(), personBeanLog.getaPersonId().toString());
            //获取出变动对象里最后一条数据的任职经历id
            List<EmpBean> empListLog = perChgBizInfoNew.getEmpList();
            EmpBean empBeanLog = empListLog.get(empListLog.size() - 1);
            logParamMap.put(HRLogParamEnum.PARAM_EMPLOYEEID.getKey(), empBeanLog.getaEmpId().toString());
            //获取出变动对象里最后一条数据人员岗位之间的id
            List<DepempBean> depempBeanList = perChgBizInfoNew.getDepempList();
            DepempBean depempBean = depempBeanList.get(depempBeanList.size() - 1);
            logParamMap.put(HRLogParamEnum.PARAM_DEPEMPID.getKey(), depempBean.getaDeempId().toString());
            return logParamMap;
        } catch (Exception exception) {
            LOGGER.error(exception);
            // On any failure, the map is returned holding only the entries put before the
            // exception.
            return logParamMap;
        }
    }

}
