/*
 * Holds the shared string keys for the person revision feature: entity and page numbers, control
 * event names, operation keys, revise type codes, field names of the revise log, revise record and
 * send record, parameter keys, and message publishing fields. Every field is implicitly public
 * static final, so callers compare these values with equals rather than by identity. Several names
 * share one value, so a value alone cannot always tell which constant was meant. The one
 * non-string member maps base hrpi_ entity numbers to message publish scheme numbers.
 */
package kd.sdk.hr.hspm.common.constants;

import java.util.HashMap;
import java.util.Map;

public interface PersonReviseConstants {
    /**
     * 页面表标识
     */
    String PAGE_REVISELOG = "hrpi_reviselog";
    /**
     * Each hspm_rev* page below pairs with the hrpi_* entity of the same suffix in the next group,
     * e.g. hspm_revempentrel with hrpi_empentrel.
     */
    String PAGE_PERSON_REVISE = "hspm_personrevise";
    String PAGE_REVISE_EMPPOSORGREL = "hspm_revempposorgrel";
    String PAGE_REVISE_EMPENTREL = "hspm_revempentrel";
    String PAGE_REVISE_TRIALPERIOD = "hspm_revtrialperiod";
    String PAGE_REVISE_EMPJOBREL = "hspm_revempjobrel";
    String PAGE_REVISE_BASELOCATION = "hspm_revbaselocation";
    String PAGE_REVISE_CONTRWORKLOC = "hspm_revcontrworkloc";
    String PAGE_REVISE_LABORRELRECORD = "hspm_revlaborrelrecord";
    String PAGE_REVISE_EMPNONENTREL = "hspm_revempnonentrel";

    String PAGE_EMPPOSORGREL = "hrpi_empposorgrel";
    String PAGE_EMPENTREL = "hrpi_empentrel";
    String PAGE_TRIALPERIOD = "hrpi_trialperiod";
    String PAGE_EMPJOBREL = "hrpi_empjobrel";
    String PAGE_BASELOCATION = "hrpi_baselocation";
    String PAGE_CONTRWORKLOC = "hrpi_contrworkloc";
    String PAGE_LABORRELRECORD = "hrpi_laborrelrecord";
    String PAGE_EMPNONENTREL = "hrpi_empnonentrel";

    String PAGE_REVISE_RECORD = "hrpi_reviserecord";
    String PAGE_REVISE_SEND_RECORD = "hrpi_revisesendrecord";
    String PAGE_REVISELOG_DETAIL = "hspm_reviselogdetail";
    /**
     * value中的分隔符
     */
    String VALUE_SEPARATOR = ",";

    String CUSTOM_CONTROL_AP = "customcontrolap";
    /**
     * Holds the same string as EVENTNAME_CHANGESELECT, so either constant matches the same event
     * name.
     */
    String CUSTOM_EVENT_NAME = "changeselect";

    /**
     * 数据状态
     */
    String EVENTSTATUS_INIT = "init";
    /**
     * EVENTSTATUS_INIT and EVENTNAME_INIT share the value init, so an init string is only told
     * apart by where it is read.
     */
    String EVENTSTATUS_UPDATE = "update";
    String EVENTSTATUS_DELETE = "delete";

    /**
     * ControlAp eventname
     */
    String EVENTNAME_INIT = "init";
    String EVENTNAME_CHANGESELECT = "changeselect";
    String EVENTNAME_UPDATE_LIST = "updatelist";
    String EVENTNAME_CANCEL_NEW_BO = "cancelnewbo";
    String EVENTNAME_NEW_BO = "newbo";

    /**
     * 参数
     */
    String ISADDVERSION = "isadd";

    /**
     * 类型
     */
    String TYPE_ESTABLISHMENTDATE_PROP = "1";
    /**
     * These codes are strings rather than ints, so they must be compared with equals against the
     * stored value, e.g. "2" and not 2.
     */
    String TYPE_EFFDT_PROP = "2";
    String TYPE_OTHER_PROP = "3";

    /**
     * 修订类型
     */
    String REVISE_TYPE = "revisetype";
    /**
     * Codes 0 to 2 act on a whole business object (new, delete, change) and 3 to 5 on one version
     * of it; all are strings, so a stored int 0 would match none of them.
     */
    String REVISE_TYPE_NEW_BO = "0";
    String REVISE_TYPE_DEL_BO = "1";
    String REVISE_TYPE_CHA_BO = "2";
    String REVISE_TYPE_NEW_VERSION = "3";
    String REVISE_TYPE_DEL_VERSION = "4";
    String REVISE_TYPE_CHA_VERSION = "5";

    /**
     * 自定义操作
     */
    String REVISE_EDIT = "reviseedit";
    String REVISE_SAVE = "revisesave";
    String REVISE_CANCEL = "revisecancel";
    String REVISE_LOG = "reviselog";
    String REVISE_NEW_BO = "revisenewbo";
    String REVISE_SAVE_CONFIRM = "saveconfirm";
    /**
     * Same value as CALLBACK_ID_DELETE_BO, so this operation key and that callback id compare
     * equal.
     */
    String REVISE_DELETE_BO = "revisedeletebo";
    String REVISE_DELETE_BO_CONFIRM = "deleteboconfirm";

    String PAGE_FROM_REVISE = "fromRevise";

    String IS_EDITING = "isediting";
    String TO_CHANGE_HISID = "toChangeHisid";

    // region hrpi_reviselog
    String COL_REVISELOG_ENTITYNAME = "revisenumber";
    String COL_REVISELOG_BO = "revisebo";
    String COL_REVISELOG_REVISETYPE = "revisetype";
    String COL_REVISELOG_REVISEREASON = "revisereason";
    String COL_REVISELOG_REVISEDESC = "revisedesc";
    String COL_REVISELOG_REVISEDATE = "revisedate";
    String COL_REVISELOG_REVISERECORED = "reviserecord";

    /**
     * REVISE_FIELDNAME, REVISE_BEFORE and REVISE_AFTER further down carry these same three
     * strings.
     */
    String COL_REVISELOGENTRY_FIELDNAME = "revisefieldname";
    String COL_REVISELOGENTRY_BEFORE = "revisebefore";
    String COL_REVISELOGENTRY_AFTER = "reviseafter";

    String COL_REVISERECORED_REVISENUMBER = "revisenumber";
    String COL_REVISERECORED_RECORDDATE = "recorddate";
    String COL_REVISERECORED_ISSEND = "issend";
    // endregion

    String REVISE_BUTTON_FLEX = "revisebuttonflex";

    /**
     * These flags are words, unlike the numeric REVISE_TYPE_* codes, so a flag never equals a
     * revise type code.
     */
    String REVISE_TYPE_NEW_BO_FLAG = "newbo";
    String REVISE_TYPE_DELETE_BO_FLAG = "deletebo";
    String REVISE_TYPE_REVISE_VERSION_FLAG = "reviseversion";

    /**
     * 页面的来源：是从什么业务操作打开的，这个用来辅助鉴权
     */
    String FORM_SOURCE = "formSource";

    /**
     * 生成新基础信息时，当前员工无人事档案
     */
    String NO_DATA_ERMANFILE_NEW_BO = "nodata_from_ermafile";

    /**
     * 生成新基础信息时，某些实体进行新版本修订时，未选择修订字段
     */
    String NO_DATA_NEW_BO = "nodatanewbo";

    /**
     * 暂存并发通知
     */
    String REVISE_END_AND_NOTICE = "reviseendandnotice";

    /**
     * 繁忙通知的回调
     */
    String CALLBACK_ID_CONTINUE_CANCEL = "continue_cancel";

    /**
     * 删除生效数据的回调
     */
    String CALLBACK_ID_DELETE_BO = "revisedeletebo";

    String PERSON_ID = "personid";
    String EMPLOYEE_ID = "employeeid";
    String CMP_EMP_ID = "cmpempid";
    String ERMAN_FILE_ID = "ermanfileid";
    String REVISE_RECORED_ID = "reviserecordid";
    String GROUP_NAME = "groupname";
    String EMP_ENTREL_GROUP_NAME = "empentrelgroupname";
    String ENTITY_NAME = "entityname";
    String BASE_ENTITY_NAME = "baseentityname";
    String REVISE_ENTITY_NAME = "reviseentityname";

    String PERSON = "person";
    String EMPLOYEE = "employee";
    String CMP_EMP = "cmpemp";
    String START_DATE = "startdate";
    String END_DATE = "enddate";
    String BUSINESS_STATUS = "businessstatus";
    String BUSINESS_STATUS_EFFECT = "1";
    String BUSINESS_STATUS_INVALID = "2";
    String A_POSITION_TYPE = "apositiontype";
    String A_POSITION_TYPE_STD_POS = "0";
    String A_POSITION_TYPE_POS = "1";
    String A_POSITION_TYPE_JOB = "2";
    String POSITION = "position";
    String POSITION_VID = "positionvid";
    String ENTRY_DATE = "entrydate";
    String PROBATION = "probation";
    String PROBATION_UNIT = "probationunit";
    String PRE_REGULAR_DATE = "preregulardate";
    /**
     * Possible values of the PROBATION_UNIT field, as the strings "1", "2" and "3"; any other
     * stored value matches none of them.
     */
    String PROBATIONUNIT_MONTH = "1";
    String PROBATIONUNIT_WEEK = "2";
    String PROBATIONUNIT_DAY = "3";

    /**
     * SEND_RECORD_REVISE_NUMBER reuses the revisenumber string also held by
     * COL_REVISELOG_ENTITYNAME.
     */
    String SEND_RECORD_REVISE_NUMBER = "revisenumber";
    String SEND_DATE = "senddate";
    String SEND_PARAM = "sendparam";
    String SEND_COUNT = "sendcount";
    String SEND_STATUS = "sendstatus";

    String REVISE_RECORD = "reviserecord";
    String REVISE_REVISETYPE = "revisetype";
    String REVISE_FIELDNAME = "revisefieldname";
    String REVISE_BEFORE = "revisebefore";
    String REVISE_AFTER = "reviseafter";

    // 消息推送相关
    String PAGE_MSG_PUBLISHER = "hrcs_msgpublisher";

    /**
     * Key of the number field; the *_PUB_NUM strings below are the publish scheme numbers stored
     * as values in entityNameVsPubNumMap.
     */
    String PUBLISH_NUMBER = "number";
    String EMPENTREL_PUB_NUM = "MP20240416003010";
    String EMPPOSORGREL_PUB_NUM = "MP20240416003011";
    String TRIALPERIOD_PUB_NUM = "MP20240416003012";
    String EMPJOBREL_PUB_NUM = "MP20241107006001";
    String BASELOCATION_PUB_NUM = "MP20241107006002";
    String CONTRWORKLOC_PUB_NUM = "MP20241119006003";
    String LABORRELRECORD_PUB_NUM = "MP20241119006004";
    String EMPNONENTREL_PUB_NUM = "MP20241120006006";

    // 标识实体与推送方案编号映射关系，未来请勿修改
    Map<String, String> entityNameVsPubNumMap = new HashMap<String, String>() {{
        // The anonymous HashMap subclass is built once when the interface is initialized and is
        // shared and mutable, so a put anywhere changes it for every caller. Keys are hrpi_ entity
        // numbers, not the hspm_rev* page numbers, and get returns null for any entity without an
        // entry, so callers must check for null before using the result.
        put(PersonReviseConstants.PAGE_EMPPOSORGREL, PersonReviseConstants.EMPPOSORGREL_PUB_NUM);
        put(PersonReviseConstants.PAGE_EMPENTREL, PersonReviseConstants.EMPENTREL_PUB_NUM);
        put(PersonReviseConstants.PAGE_TRIALPERIOD, PersonReviseConstants.TRIALPERIOD_PUB_NUM);
        put(PersonReviseConstants.PAGE_EMPJOBREL, PersonReviseConstants.EMPJOBREL_PUB_NUM);
        put(PersonReviseConstants.PAGE_BASELOCATION, PersonReviseConstants.BASELOCATION_PUB_NUM);
        put(PersonReviseConstants.PAGE_CONTRWORKLOC, PersonReviseConstants.CONTRWORKLOC_PUB_NUM);
        put(PersonReviseConstants.PAGE_LABORRELRECORD, PersonReviseConstants.LABORRELRECORD_PUB_NUM);
        put(PersonReviseConstants.PAGE_EMPNONENTREL, PersonReviseConstants.EMPNONENTREL_PUB_NUM);
    }};

    // 消息发布信息常量
    String ACTION_APP = "actionapp";
    String ACTION = "action";
    String MSG_TAG = "msgtag";
    String PUBLISHER = "puber";
    String SUB_BUS_FIELD = "subbusfield";
    String PUB_DESCRIPTION = "description";
    int PUBLISH_LENGTHLIMIT = 100;
    String HRBU = "hrbu";
    String JOB = "job";
    String JOB_GRADESCM = "jobgradescm";
    String JOB_LEVELSCM = "joblevelscm";
    String JOB_GRADE = "jobgrade";
    String JOB_LEVEL = "joblevel";
    String ERFILEID = "erfileid";
}
