/*
 * Holds the shared string constants for the personnel-change bill template: field-name pairs
 * between the before/after entry rows and the bill header, the entry keys and id fields for the
 * person, employee and dep-emp records, and the prefixes and suffixes that compose further field
 * names. It also holds entity numbers, property paths, map keys and the queue status codes.
 * Composed names follow one pattern, for example BB_E_PREFIX with "tid" gives "bb_e_tid", the
 * value of BB_E_TID. A renamed value must change in every derived list or map too, because the
 * derived values repeat literals rather than build them from the pieces.
 */
package kd.sdk.hr.hpfs.common.constants;

import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * description: 人员异动新单据模板handler对应常量类
 */
public interface PerChgNewBillTplConstants {

    //转换规则中单据体两边关系
    Map<String, String> ENTRY_AND_BILL_FIELDS =
        new ImmutableMap.Builder<String, String>()
            .put("b_e_laborreltype", "beforelaborreltype")
            .put("b_e_laborrelstatus", "beforelaborrelstatus")
            .put("a_e_laborreltype", "laborreltype")
            .put("a_e_laborrelstatus", "laborrelstatus")
            .put("b_d_postype", "beforepostype")
            .put("b_d_posstatus", "beforeposstatus")
            .put("a_d_postype", "postype")
            .put("a_d_posstatus", "posstatus")
            .build();
    //人员信息 单据获取字段
    List<String> BEFORE_EMPLOYEE_FIELDS = Arrays.asList("beforelaborreltype", "beforelaborrelstatus");
    /**
     * Each list holds the bill-side names that ENTRY_AND_BILL_FIELDS gives as values; here these
     * are the values of its a_e_ keys. The lists are shared, fixed-size Arrays.asList views, so
     * callers must treat them as read-only: add throws and set would change the list for every
     * user.
     */
    List<String> AFTER_EMPLOYEE_FIELDS = Arrays.asList("laborreltype", "laborrelstatus");
    /**
     * Bill-side values of the b_d_ keys in ENTRY_AND_BILL_FIELDS.
     */
    List<String> BEFORE_DEP_FIELDS = Arrays.asList("beforepostype", "beforeposstatus");
    List<String> AFTER_DEP_FIELDS = Arrays.asList("postype", "posstatus");
    /**
     * AFTER_EMPLOYEE_FIELDS followed by AFTER_DEP_FIELDS, in that order.
     */
    List<String> AFTER_BILL_FIELDS = Arrays.asList("laborreltype", "laborrelstatus", "postype", "posstatus");
    /**
     * All eight values of ENTRY_AND_BILL_FIELDS, with the four after-fields first and then the
     * four before-fields.
     */
    List<String> BILL_FIELDS = Arrays.asList("laborreltype", "laborrelstatus", "postype", "posstatus", "beforelaborreltype", "beforelaborrelstatus", "beforepostype", "beforeposstatus");

    /**
     * The inverse of the a_ half of ENTRY_AND_BILL_FIELDS, keyed by AFTER_BILL_FIELDS, so
     * "postype" maps back to "a_d_postype". ImmutableMap.Builder keeps insertion order and throws
     * on duplicate keys when build runs.
     */
    Map<String, String> AFTER_BILL_FIELDS_AND_ENTRY =
        new ImmutableMap.Builder<String, String>()
            .put("laborreltype", "a_e_laborreltype")
            .put("laborrelstatus", "a_e_laborrelstatus")
            .put("postype", "a_d_postype")
            .put("posstatus", "a_d_posstatus")
            .build();

    /**
     * Entry keys are PRE_ENTRY_B or PRE_ENTRY_A plus a segment name, for example "entry_b_" plus
     * "person" gives "entry_b_person".
     */
    String ENTRY_B_PERSON = "entry_b_person";
    String ENTRY_A_PERSON = "entry_a_person";
    String ENTRY_B_EMPLOYEE = "entry_b_employee";
    String ENTRY_A_EMPLOYEE = "entry_a_employee";
    String ENTRY_B_DEP_EMP = "entry_b_depemp";
    String ENTRY_A_DEP_EMP = "entry_a_depemp";
    //三个异动顺序
    List<String> THREE_PERSON_ORDERS = Arrays.asList(ENTRY_B_DEP_EMP, ENTRY_A_DEP_EMP);
    /**
     * Singleton lists cannot be changed; any add or set throws UnsupportedOperationException.
     */
    List<String> BEFORE_THREE_PERSON = Collections.singletonList(ENTRY_B_DEP_EMP);
    List<String> AFTER_THREE_PERSON = Collections.singletonList(ENTRY_A_DEP_EMP);
    List<String> BEFORE_PERSON_EMPLOYEE = Arrays.asList(ENTRY_B_PERSON, ENTRY_B_EMPLOYEE);
    String AFFACTION = "affaction";
    String PAFFACTION = "paffaction";
    String B_ER_MAN_FILE = "b_ermanfile";
    String B_EFFECTIVEDATE = "b_effectivedate";
    /**
     * The char form lets a field name be tested with charAt(0); CONTAIN_B and CONTAIN_A serve
     * prefix checks on strings.
     */
    char PRE_B = 'b';
    String CONTAIN_B = "b_";
    String CONTAIN_A = "a_";
    /**
     * Suffixes are appended after a segment prefix such as "a_d", so "a_d" plus SUFFIX_CHGTYPE
     * gives A_D_CHGTYPE.
     */
    String SUFFIX_ID = "_id";
    String SUFFIX_TID = "_tid";
    String SUFFIX_PID = "_pid";
    String SUFFIX_EID = "_eid";
    String SUFFIX_DID = "_did";
    String SUFFIX_BSED = "_bsed";
    String SUFFIX_CHGTYPE = "_chgtype";
    String SUFFIX_ENDDATE = "_enddate";
    String SUFFIX_SYSENDDATE = "_sysenddate";
    String SUFFIX_MTID = "_mtid";
    String A_D_CHGTYPE = "a_d_chgtype";
    String B_D_CMPEMP = "b_d_cmpemp";
    String A_D_CMPEMP = "a_d_cmpemp";
    String PRE_ENTRY = "entry_";
    String PRE_ENTRY_A = "entry_a_";
    String PRE_ENTRY_B = "entry_b_";
    String ENTITY = "entity";
    String BEFORE = "before";
    /**
     * The two-letter forms bb_ and ba_ are separate from the single-letter b_ and a_ prefixes, so
     * a check for "b_" at the start does not match "bb_" names.
     */
    String BB_P_PREFIX = "bb_p_";
    String BA_P_PREFIX = "ba_p_";
    String BB_E_PREFIX = "bb_e_";
    String BA_E_PREFIX = "ba_e_";
    String BB_D_PREFIX = "bb_d_";
    String BA_D_PREFIX = "ba_d_";
    String BB_PREFIX = "bb_";
    String BA_PREFIX = "ba_";
    /**
     * Holds five of the six segment prefixes above; BA_P_PREFIX is not among them.
     */
    List<String> AFTER_FIELD_DEP_PREFIX = Arrays.asList(BB_P_PREFIX, BB_E_PREFIX, BA_E_PREFIX, BB_D_PREFIX, BA_D_PREFIX);
    String UNDERLINE_B_STATUS = "bb_d_businessstatus";
    String UNDERLINE_A_STATUS = "ba_d_businessstatus";
    String BB_E_BSED = "bb_e_bsed";
    String BA_E_BSED = "ba_e_bsed";
    String BB_E_BSLED = "bb_e_bsled";
    String BA_E_BSLED = "ba_e_bsled";
    String BB_D_BSED = "bb_d_bsed";
    String BA_D_BSED = "ba_d_bsed";
    String BB_P_TID = "bb_p_tid";
    String BB_E_TID = "bb_e_tid";
    String BB_D_TID = "bb_d_tid";
    String BA_P_TID = "ba_p_tid";
    String BA_E_TID = "ba_e_tid";
    String BA_D_TID = "ba_d_tid";
    String A_D_MTID = "a_d_mtid";
    String BA_D_MTID = "ba_d_mtid";
    String BA_D_CMPEMP = "ba_d_cmpemp";
    String BB_D_CMPEMP = "bb_d_cmpemp";
    String A_P_CHGTYPE = "a_p_chgtype";
    String BA_P_CHGTYPE = "ba_p_chgtype";
    String BB_P_CHGTYPE = "bb_p_chgtype";
    String BB_E_CHGTYPE = "bb_e_chgtype";
    String BA_E_CHGTYPE = "ba_e_chgtype";
    String BB_D_CHGTYPE = "bb_d_chgtype";
    String BA_D_CHGTYPE = "ba_d_chgtype";
    /**
     * The before-side tid fields in the order person, employee, dep-emp.
     */
    List<String> BEFORE_THREE_PERSON_ID = Arrays.asList(BB_P_TID, BB_E_TID, BB_D_TID);
    /**
     * Maps each entry key to its tid field, so ENTRY_B_EMPLOYEE yields "bb_e_tid"; a key outside
     * the six returns null from get.
     */
    Map<String, String> ENTRY_PI_ID = new ImmutableMap.Builder<String, String>()
        .put(ENTRY_B_PERSON, BB_P_TID)
        .put(ENTRY_A_PERSON, BA_P_TID)
        .put(ENTRY_B_EMPLOYEE, BB_E_TID)
        .put(ENTRY_A_EMPLOYEE, BA_E_TID)
        .put(ENTRY_B_DEP_EMP, BB_D_TID)
        .put(ENTRY_A_DEP_EMP, BA_D_TID)
        .build();
    /**
     * Entity numbers pair with dotted property paths, where "employee.id" reads the id of the
     * referenced employee.
     */
    String HSPM_ERMANFILE = "hspm_ermanfile";
    String HRPI_EMPLOYEE = "hrpi_employee";
    String EMPLOYEE_ID = "employee.id";
    String HRPI_PERSON = "hrpi_person";
    String PERSON_ID = "person.id";
    String HRPI_DEPEMP = "hrpi_depemp";
    String DEPEMP_ID = "depemp.id";
    String EMPPOSREL_ID = "empposrel.id";
    String HRPI_EMPPOSORGREL = "hrpi_empposorgrel";
    String AFFACTION_ISNEWCHGACTION = "affaction.isnewchgaction";
    String AFFACTION_ID = "affaction.id";
    String ENTRYENTITY = "entryentity";
    String PAIRTYPE = "pairtype";
    String SOURCEENTRY = "sourceentry";
    String SOURCEENTITY_NUMBER = "sourceentity.number";
    String TARGETENTITY_NUMBER = "targetentity.number";
    String SUBENTRYENTITY = "subentryentity";
    String SOURCEFIELD = "sourcefield";
    String TARGETFIELD = "targetfield";
    String CLASSIFY = "classify";
    String ISNEWCHGACTION = "isnewchgaction";
    /**
     * The camelCase keys here and below are map or parameter keys, not field names.
     */
    String ENTRY_ID = "entryId";
    /**
     * NEWENTRY and DELENTRY begin with an underscore and are meant to be appended to another name.
     */
    String NEWENTRY = "_newentry";
    String DELENTRY = "_delentry";
    String CALLBACKID_ERMANFILE = "callBackId_erManFile";
    String EMPLOYEE_LABORRELTYPE = "employee.laborreltype";
    String EMPLOYEE_LABORRELSTATUS = "employee.laborrelstatus";
    String MULPERSONLABORRELTYPE = "mulpersonlaborreltype";
    String MULPERSONLABORRELSTATUS = "mulpersonlaborrelstatus";
    String MULEMPLABORRELTYPE = "mulemplaborreltype";
    String MULEMPLABORRELSTATUS = "mulemplaborrelstatus";
    String BB_E_ENDDATE = "bb_e_enddate";
    String BA_E_ENDDATE = "ba_e_enddate";
    String BB_D_ENDDATE = "bb_d_enddate";
    String B_D_ENDDATE = "b_d_enddate";
    String BA_D_ENDDATE = "ba_d_enddate";
    String A_D_ENDDATE = "a_d_enddate";
    String CREATENEWPERSONINFO = "createnewpersoninfo";
    String SUFFIX_CMPEMP = "_cmpemp";
    String B_D_TID = "b_d_tid";
    /**
     * The commas on both sides let a substring search on a comma-joined list match the whole token
     * only, so ",2," does not match inside ",12,".
     */
    String WRITE = ",2,";
    String LOAD = ",1,";
    String PART_PERSON = "partperson";
    String ER_MANFILE = "ermanfile";
    String ACTION_ID = "actionId";
    String EFFECT_TIME = "effectTime";
    String PERSONID = "personId";
    String EMPLOYEEID = "employeeId";
    String DEPEMPID = "depEmpId";

    String BILL_NO = "billNo";
    String BILL_NO_SOURCE = "billNoSource";
    String ACTION_NAME = "actionName";
    String AFFACTION_NAME = "affaction.name";

    //业务异常提示 标记用 中间件标记
    String PER_CHG_BIZINFO = "perchgbizinfo_tag";

    //队列名称code
    String QUEUE_PER_CHG = "hpfs_chgrecord_queue";

    //队列新旧类型key集合
    String HR = "hr";
    /**
     * Parameter keys for a queued change record, used next to QUEUE_PER_CHG.
     */
    String NEW_SUBMIT = "newsubmit";
    String NEW_SUBMIT_EFFECT = "newsubmiteffect";
    String PARAM_APP_ID = "paramappid";
    String PARAM_BILL_NAME = "parambillname";
    String PER_CHG_STATUS = "perchgstatus";
    String ERR_MSG = "errmsg_tag";
    String MSG_NUMBER = "msgnumber";
    //--queueStatus
    String NOT_EXE = "10";
    String EXE_PRO = "20";
    String SYN_PERSON_S = "30";
    String SYN_PERSON_F = "35";
    String SYN_FLOW_S = "40";
    String SYN_FLOW_F = "45";
    String SYN_MSG_S = "50";
    String SYN_MSG_F = "55";
    String SYN_LINENCE_S = "60";
    String SYN_LINENCE_F = "65";
    String SYN_VALIDATE_S = "70";
    String SYN_VALIDATE_F = "75";
    String SYN_LOG_S = "80";
    String SYN_LOG_F = "85";
    String SYN_CHA_PERSON_S = "90";
    String SYN_CHA_PERSON_F = "95";
    String SYN_DISCARD_S = "100";
    String SYN_DISCARD_F = "105";
    String SYN_BOSUSER_S = "110";
    String SYN_BOSUSER_F = "115";
    String SYN_ATTMENT_S = "120";
    String SYN_ATTMENT_F = "125";
    String SYN_STATUS_CHG_S = "130";
    String SYN_STATUS_CHG_F = "135";
    String SYN_ORG_VER_CHG_S = "140";
    String SYN_ORG_VER_CHG_F = "145";
    String SYN_STAFF_MSG_S = "150";
    String SYN_STAFF_MSG_F = "155";
    String SYN_MAN_BILL_S = "160";
    String SYN_MAN_BILL_F = "165";
    String SYN_BLACKLIST_S = "170";
    String SYN_BLACKLIST_F = "175";
    String SYN_SIGN_S = "180";
    String SYN_SIGN_F = "185";
    /**
     * SYN_SMALLEST_SUCCESS and SYN_SUCCESS are separate strings and appear nowhere else in this
     * interface.
     */
    String SYN_SMALLEST_SUCCESS = "200";
    String SYN_SUCCESS = "99";

    //人员编号字段
    String MAN_FILE_NUMBER = "b_ermanfile.name";

    /**
     * Entity numbers of the onboarding, transfer, part-time, dispatch and resignation bills,
     * grouped by their hom_, hdm_, ham_ and htm_ prefixes.
     */
    String HOM_ONBRDBILLTPL = "hom_onbrdbilltpl";

    String HOM_ONBRDINFO = "hom_onbrdinfo";

    String HOM_PERSONWAITONBRD = "hom_personwaitonbrd";

    String HDM_REGBASEBILL = "hdm_regbasebill";

    String HDM_TRANSFERBASEBILL = "hdm_transferbasebill";

    String HDM_MYTRANSFERBILL = "hdm_mytransferbill";

    String HDM_TRANSFEROUTBILL = "hdm_transferoutbill";

    String HDM_TRANSFERINBILL = "hdm_transferinbill";

    String HDM_TRANSFERAPPLY = "hdm_transferapply";

    String HDM_PARTTIMEAPPLYBILL = "hdm_parttimeapplybill";

    String HDM_BASEPARTTIMEBILL = "hdm_baseparttimebill";

    String HDM_PARTTIMEENDBILL = "hdm_parttimeendbill";

    String HAM_DISPATCH = "ham_dispatch";

    String HAM_DISPATCHIN = "ham_dispatchin";

    String HAM_DISPATCHOUT = "ham_dispatchout";

    String HAM_DISPBACK = "ham_dispback";

    String HTM_QUITAPPLYBASEBILL = "htm_quitapplybasebill";

    String HTM_QUITAPPLY = "htm_quitapply";

    String HTM_QUITAPPLYFAST = "htm_quitapplyfast";

    String HTM_QUITAPPLYEMP = "htm_quitapplyemp";

    String HTM_QUITHANDLE = "htm_quithandle";


    /**
     * Each template entity number is followed by a matching _ID constant; the ID strings are used
     * as given.
     */
    String HPFS_HRENDBILLORGTPLEXT = "hpfs_hrendbillorgtplext";
    String HPFS_HRENDBILLORGTPLEXT_ID = "4A0/J/2X1WQP";
    String HPFS_HRHTMBILLORGTPLEXT = "hpfs_hrhtmbillorgtplext";
    String HPFS_HRHTMBILLORGTPLEXT_ID = "4A/NH6L97DAK";
    String HPFS_HRHTMBILLORGTPL = "hpfs_hrhtmbillorgtpl";
    String HPFS_HRHTMBILLORGTPL_ID = "3VJ+L2O6N/IZ";

    /**
     * Bracket strings for building or checking JSON-like text, curly for objects and square for
     * arrays.
     */
    String PREFIX_BIG = "{";
    String END_BIG = "}";
    String PREFIX_MID = "[";
    String END_MID = "]";

    /**
     * B_CANDIDATE is CONTAIN_B plus CANDIDATE, and each _ID form adds the ".id" property path.
     */
    String CANDIDATE = "candidate";
    String CANDIDATE_ID = "candidate.id";
    String B_CANDIDATE = "b_candidate";
    String B_CANDIDATE_ID = "b_candidate.id";

}
