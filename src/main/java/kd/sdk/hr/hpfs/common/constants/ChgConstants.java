/*
 * Gathers the shared string keys, entity numbers and numeric ids used by change handling. These
 * include map and parameter keys, hpfs_ and hbss_ entity numbers, operation status values, preset
 * tactic ids, switch-menu values and event ids. As interface fields they are implicitly public
 * static final, and the String and primitive ones are compile-time constants inlined into callers.
 * Several names share one value, so code comparing by value cannot tell those names apart.
 */
package kd.sdk.hr.hpfs.common.constants;

public interface ChgConstants {

  String CHANGE_OBJECT = "chgobject";

  String CHANGE_TACTIC = "chgtactic";

  String TACTIC = "tactic";

  String CHANGE_ACTION = "chgaction";

  String APPLICABLE_STAGE = "applicablestage";

  String IS_CORE_RULE = "iscorerule";

  String CHANGE_STRATEGY = "chgstrategy";

  String CHANGE_RULE = "chgrule";

  String CHANGE_CATEGORY = "chgcategory";

  /**
   * Holds the same "data" value as DATA, so the two keys address the same map entry.
   */
  String CHANGE_DATA = "data";

  String BLANK = "";

  String PARAMS = "params";

  String PARAM = "param";

  String CALL_BACK = "callback";

  String FIELD = "field";

  String FIELDS = "fields";

  String FILE_MAPPING = "filemapping";

  String MAPPING = "mapping";

  String CHG_FILE = "chgfile";

  String CHG_TYPE = "chgtype";

  String ENTITY_SOURCE = "entitysource";

  String FIELD_SOURCE = "fieldsource";

  String VALUE_FIXED = "valuefixed";

  /**
   * Uses camelCase, unlike most keys here, so lookups must match this exact case.
   */
  String FIXED_DATA = "fixedData";

  String ROW = "row";

  String CUSTOM_ENTRY_ENTITY = "customentryentity";

  String IS_CONFIGURED = "isconfigured";

  String CLASS = "class";

  String DATA = "data";

  String COMBO = "combo";

  String TEXT = "text";

  /**
   * Also camelCase; keys are compared by exact string.
   */
  String BASE_ENTITY_ID = "baseEntityId";

  String LIMIT_TYPE = "limittype";

  String CHG_MODE = "chgmode";

  /**
   * 流程类型
   */
  String FLOW_TYPE = "flowtype";

  String INDEX = "index";

  String ID_BEFORE = "idBefore";

  String ID_AFTER = "idAfter";

  String ACTION_TYPE_ID = "actiontype_id";

  String ACTION_TYPE_NUMBER = "actionTypeNumber";

  String ACTION_TYPE = "actiontype";

  String ACTION_ID = "action_id";

  String ACTION = "action";

  String BUSINESS_DO_ADMIN = "businessdomain";

  String DESCRIPTION = "description";

  String HRCS = "hrcs";

  String IHRCS_MSG_SERVICE = "IHRCSMsgService";

  String SAVE_ACTION_TYPE_DY = "saveActionTypeDy";

  String SAVE_ACTION_DY = "saveActionDy";


  /**
   * The constants from here on are entity numbers with the hpfs_ prefix.
   */
  String CHG_STRATEGY = "hpfs_chgstrategy";

  String CHG_ACTION = "hpfs_chgaction";

  String CHG_RULE = "hpfs_chgrule";

  String CHG_STRATEGY_CONFIG = "hpfs_chgstrategyconfig";

  /**
   * The value names an affstrategy entity even though the constant is called a number;
   * CHG_STRATEGY_CONFIG_ENTRY below is its entry.
   */
  String CHG_STRATEGY_NUMBER = "hpfs_affstrategy";

  String CHG_STRATEGY_CONFIG_ENTRY = "hpfs_affstrategyentry";

  String CHG_RULE_CONFIG = "hpfs_chgruleconfig";

  String CHG_RULE_CONFIG_ENTRY = "hpfs_chgconfigentry";

  String HPFS_CHG_GUIDE_CONFIG = "hpfs_chgguideconfig";

  String HPFS_CHG_PLUGIN = "hpfs_chgplugin";

  String HPFS_CHG_CATEGORY = "hpfs_chgcategory";

  String BOS_OBJECT_TYPE = "bos_objecttype";

  String CHG_RECORD_ENTRY = "hpfs_chgrecordentry";

  String HPFS_CHGTACTIC = "hpfs_chgtactic";


  /**
   * Entity numbers in the hbss app, used for action types and actions.
   */
  String HBSS_ACTION_TYPE = "hbss_actiontype";

  String HBSS_ACTION = "hbss_action";

  /**
   * A domain id kept as a String, so compare it with equals rather than as a number.
   */
  String HBSS_DOMAIN_ID = "103010";


  /**
   * 操作状态描述
   */
  String OPERATION_STATUS_ADD_NEW = "addnew";
  /**
   * Together with "addnew" above, these are the operation status strings.
   */
  String OPERATION_STATUS_MODIFY = "modify";
  String OPERATION_STATUS_VIEW = "view";
  String OPERATION_STATUS_DUPLICATE = "duplicate";

  /**
   * 操作描述
   */
  String OPERATION_ONKEY_EXPORT = "onekeyexport";

  /**
   * 是否继承上级标识
   */
  String INHERIT_PATH = "inheritpath";

  /**
   * 职位类型标识
   */
  String POS_TYPE = "postype";
  /**
   * 主要职位类型标识
   */
  Long MAIN_POST_TYPE = 1010L;

  /**
   * 未提交事务标识
   */
  String UN_COMMITTED_TRANS = "uncommittedtrans";

  /**
   * Key for button metadata.
   */
  String BUTTON_AP = "buttonap";

  /**
   * 调用方来源
   */
  String CALLER = "caller";

  /**
   * 上级及下级是否必须全部成功
   */
  String MUST_ALL_SUCCESS = "mustAllSuccess";

  /**
   * These keys, down to NEW_DYNAMIC_OBJECTS, are camelCase, except ENTITY_NUMBER.
   */
  String SYNCBOSUSER = "syncBosUser";

  String CHGACTIONID = "chgActionId";

  String EVENT_ID = "eventId";

  String ENTITY_NUMBER = "entitynumber";

  String NEW_DYNAMIC_OBJECTS = "newDynamicObjects";

  /***********************变化策略的预置编码***************************/
  /**
   * 单次失效劳动关系
   */
  long TACTIC_INVALID_LABOR_RECORD_SINGLE = 1290;

  /**
   * 全量更新劳动关系
   */
  long TACTIC_UPDATE_LABOR_RECORD_ALL = 1300;

  /**
   * 全量更新任职关系
   */
  long TACTIC_UPDATE_JOB_REL_ALL = 1330;

  /**
   * 全量失效用工档案
   */
  long TACTIC_INVALID_ER_MAN_FILE_ALL = 1140;

  /**
   * 全量失效任职组织关系
   */
  long TACTIC_INVALID_EMP_POS_ORG_REL_ALL = 1130;

  /**
   * 全量失效企业人员
   */
  long TACTIC_INVALID_CMP_EMP_ALL = 1100;

  /**
   * 刷新全部工作地内容
   */
  long TACTIC_UPDATE_BASE_LOCATION_ALL = 1340;

  /**
   * A preset tactic id in the same long series as the documented tactic ids around it.
   */
  long TACTIC_UPDATE_CONT_WORK_ALL = 1350;

  /**
   * 刷新全部工时内容
   */
  long TACTIC_UPDATE_WORK_CAL_REL_ALL = 1360;

  /**
   * 刷新干部信息
   */
  long TACTIC_UPDATE_EMP_CADRE_ALL = 2710;

  String HPFS_SWITCH_MENU_CONFIG = "hpfs_switch_menu_config";

  /**
   * The switch-menu config stores "0" as the old value and "1" as the new one; they are compared
   * as strings.
   */
  String HPFS_SWITCH_MENU_CONFIG_OLD_VALUE = "0";

  String HPFS_SWITCH_MENU_CONFIG_NEW_VALUE = "1";

  /**
   * Event ids are primitive long, while MAIN_POST_TYPE is a boxed Long, so comparing them with ==
   * unboxes MAIN_POST_TYPE.
   */
  long CHG_EVENTID_QUIT = 1070L;

  long CHG_EVENTID_DISPRE = 1050L;

  long CHG_EVENTID_TRANSFER = 1020L;

  long CHG_EVENTID_RETIRE =1080L;

}
