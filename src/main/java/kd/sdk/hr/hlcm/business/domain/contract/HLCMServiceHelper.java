/*
 * Forwards quit and quit-revocation requests to remote services of the hlcm app through
 * HRMServiceHelper. The caller's map is always passed as the single call argument.
 */
package kd.sdk.hr.hlcm.business.domain.contract;

import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.sdk.annotation.SdkService;
import kd.sdk.hr.hlcm.common.constants.HLCMConstants;

@SdkService(name = "劳动合同档案")
public class HLCMServiceHelper {

    public static Map<String,Object> handleQuit(Map<String, Object> params) {
        // The result is cast to a map without any check, so the quit-invalidation operation must
        // return a map.
        return (Map<String,Object>) HRMServiceHelper.invokeHRService(HLCMConstants.APP_NUMBER,
                HLCMConstants.HLCM_SERVICE, HLCMConstants.QUIT_INVALID_CONTRACT, new Object[]{params});
    }

    public static HRMServiceResult handleRevokeQuit(Map<String, Object> params) {
        // This path goes to a separate service and expects an HRMServiceResult instead of a map.
        return (HRMServiceResult) HRMServiceHelper.invokeHRService(HLCMConstants.APP_NUMBER,
                HLCMConstants.HLCM_QUIT_REVOKE_SERVICE, HLCMConstants.QUIT_REVOKE, new Object[]{params});
    }
}
