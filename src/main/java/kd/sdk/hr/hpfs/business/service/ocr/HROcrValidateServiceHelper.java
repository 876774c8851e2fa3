/*
 * Asks the "ai" app's cvp OcrService, through DispatchServiceHelper, whether OCR is licensed, logs
 * the Boolean it returns and passes it back. The two shortcut methods at the end both go through
 * checkOcrLicense8. One fills in only a template number and the other only the fixed license
 * group, leaving the other argument null. The helper keeps no state beyond constants and the
 * logger, so the methods can be called in any order.
 */
package kd.sdk.hr.hpfs.business.service.ocr;

import java.util.Arrays;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 鉴权
 *
 */
public final class HROcrValidateServiceHelper {

  private static final Log LOGGER = LogFactory.getLog(HROcrValidateServiceHelper.class);

  private static final String PRI_GROUP = "PROCVPR";
  private static final String PUB_GROUP = "PROCVPRN";
  /**
   * A one-element group array that checkOcrLicenseDefaultGroup passes as the group numbers.
   */
  private static final String[] OCR_LICENSE_GROUP = new String[]{"AI_CVP_LIC"};

  private HROcrValidateServiceHelper() {
  }

  /**
   * 启用OCR能力
   *
   * @return bool
   */
  @SdkDeprecated
  public static boolean checkOcrLicenseGroup() {
    // The remote result is cast to Boolean and unboxed to a primitive, so the service must return
    // a non-null Boolean.
    boolean checkResult = (Boolean) DispatchServiceHelper
        .invokeBizService("ai", "cvp", "OcrService", "checkCVPLicense", new Object[0]);
    LOGGER.info("checkOcrLicenseGroup checkCVPLicense {}", Boolean.valueOf(checkResult));
    return checkResult;
  }

  /**
   * 根据组编码和模板编码判定OCR能力是否开启
   *
   * @param groupNumbers    组编码
   * @param templateNumbers 模板编码
   * @return bool
   */
  public static boolean checkOcrLicense8(String[] groupNumbers, String[] templateNumbers) {
    LOGGER.debug("checkOcrLicense8 groupNumbers|{},templateNumbers|{}",
        Arrays.toString(groupNumbers), Arrays.toString(templateNumbers));
    boolean checkResult = (Boolean) DispatchServiceHelper
        .invokeBizService("ai", "cvp", "OcrService", "checkCVPLicense8",
            new Object[]{groupNumbers, templateNumbers});
    LOGGER.info("checkOcrLicense8 checkResult {}", Boolean.valueOf(checkResult));
    return checkResult;
  }

  /**
   * Wraps the single template number in an array and passes null group numbers, so only the
   * template is checked.
   */
  public static boolean checkOcrLicenseTemplateNumber(String templateNumber) {
    return HROcrValidateServiceHelper
        .checkOcrLicense8(null, new String[]{templateNumber});
  }

  /**
   * Passes the shared constant array itself with null template numbers.
   */
  public static boolean checkOcrLicenseDefaultGroup() {
    return HROcrValidateServiceHelper
        .checkOcrLicense8(HROcrValidateServiceHelper.OCR_LICENSE_GROUP, null);
  }

}
