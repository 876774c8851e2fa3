/*
 * Holds the hpfs app number and the string names of person-flow and change services and their
 * operations. It also keeps a list of sensitive person property names. That list is a mutable
 * Guava-created ArrayList shared by every caller, and matching against it is case-sensitive, which
 * is why both "File" and "file" appear.
 */
package kd.sdk.hr.hpfs.common.constants;

import com.google.common.collect.Lists;

import java.util.List;

public interface HPFSConstants {

  /**
   * The application number "hpfs".
   */
  String APP_NUMBER = "hpfs";

  /**
   * Service name paired with the operation name GENERATE_PERSON_FLOW.
   */
  String IHPFS_PERSON_FLOW_SERVICE = "IHPFSPersonFlowService";

  String GENERATE_PERSON_FLOW = "generatePersonFlow";

  String IHPFS_PERSON_CHG_SERVICE = "IHPFSPersonChgService";

  /**
   * Service names and operation names are plain strings, so a typo is found only when the call is
   * made, not at compile time.
   */
  String IHPFS_NEW_CHG_SERVICE = "IHPFSNewChgService";
  String CROSS_VALIDATE = "crossValidate";
  String CROSS_VALIDATE_BATCH = "crossValidateBatch";
  String GET_CROSS_VALIDATE_BILLS = "getCrossValidateBills";
  String GET_CHGINFO_BY_RECORDID = "getChgInfoByRecordId";
  String GET_CHGRULE_BY_ACTIONIDS = "getChgRuleByActionIds";
  String GET_CHGINFODETAIL_BY_RECORDID = "getChgInfoDetailByRecordId";
  String GET_ACTION_RES_BY_BILL = "getActionResByBill";
  String EXECUTE_ACTION_PERSONAL_CHANGE = "executeActionPersonalChange";
  String GET_ACTION_PERSONAL_CHANGE = "getActionPersonalChange";
  String QUERY_FILE_MAPPING_INFO_BY_DEPEMP_ID = "queryFileMappingInfoByDepEmpId";
  String QUERY_FILE_MAPPING_INFO_BY_FILE_ID = "queryFileMappingInfoByFileId";

  /**
   * 人事敏感属性
   */
  List<String> HR_PRIVACY_PROPERTIES = Lists.newArrayList("aphone", "aemail",
      "bphone", "bemail", "phone", "email", "certificatenumber", "File", "file",
      "imageData", "phones", "lastname", "firstname", "fullname", "firstnameen",
      "lastnameen", "birthdate","percardname","PHOTO_JPG","fileName","major","schoolrecord","degreenumber","graauthcode","diplomanumber"
      ,"isforeignstudent","PHOTO_NO","DOCID","headsculpture");
}
