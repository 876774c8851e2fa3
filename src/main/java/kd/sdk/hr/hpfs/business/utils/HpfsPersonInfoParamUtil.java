/*
 * Loads the experience-type and include-before settings of the person application for an
 * organization through AppParamUtil. It returns them in a two-entry map under their parameter
 * keys, with the type code turned into EmpExpTypeEnum.
 */
package kd.sdk.hr.hpfs.business.utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import kd.sdk.hr.hpfs.common.enums.AppParamEnum;

public class HpfsPersonInfoParamUtil {
  /**
   * 人员应用参数键：empexptype 经历类型，isincludebefore 是否包含之前
   */
  private static final String EMP_EXP_TYPE = "empexptype";
  private static final String IS_INCLUDE_BEFORE = "isincludebefore";

  /**
   * 获取组织下的经历类型及是否包含之前参数
   *
   * @param orgId 组织ID
   * @return 参数map
   */
  public static Map<String, Object> getEmpExpType(Long orgId) {
    Map<String, Object> paramMap = new HashMap<>(2);
    Object result = AppParamUtil.getAppParam(AppParamEnum.PERSON, orgId, EMP_EXP_TYPE);
    Object isIncludeBefore = AppParamUtil.getAppParam(AppParamEnum.PERSON, orgId, IS_INCLUDE_BEFORE);
    // Only a String value is converted; any other value, including null, leaves the empexptype key
    // out of the map entirely.
    if (result instanceof String) {
      paramMap.put(EMP_EXP_TYPE, EmpExpTypeEnum.of((String) result));
    }
    // Unlike the type, include-before is always put, even when the loaded value is null.
    paramMap.put(IS_INCLUDE_BEFORE, isIncludeBefore);
    return paramMap;
  }

  public static Map<String, Object> getEmpExpType() {
    // Uses the fixed org id 100000L.
    return HpfsPersonInfoParamUtil.getEmpExpType(100000L);
  }


  public enum EmpExpTypeEnum {

    NONE("0"),
    ALL("1"),
    ONLY_DEPT("2"),
    ONLY_AND_AFTER_DEPT("3"),
    ONLY_AND_BEFORE_DEPT("4");

    private String value;

    EmpExpTypeEnum(String value) {
      this.value = value;
    }

    public String getValue() {
      return this.value;
    }

    /**
     * Scans the constants in order and returns the first whose code equals the value; for example
     * "3" gives ONLY_AND_AFTER_DEPT, while "9" or null match nothing and give NONE.
     */
    public static EmpExpTypeEnum of(String value) {
      Optional<EmpExpTypeEnum> first = Arrays.stream(EmpExpTypeEnum.values())
          .filter(extType -> extType.getValue()
              .equals(value))
          .findFirst();
      return first.orElse(NONE);
    }
  }
}
