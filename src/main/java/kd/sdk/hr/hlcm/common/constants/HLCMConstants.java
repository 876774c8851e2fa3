/*
 * Names shared by the hlcm callers: the app number, two remote service names with their operation
 * names, and keys read from service output.
 */
package kd.sdk.hr.hlcm.common.constants;

/**
 * 劳动合同档案-常量
 */
public interface HLCMConstants {

    public static final String APP_NUMBER = "hlcm";
    public static final String HLCM_SERVICE = "IHLCMService";
    public static final String HLCM_QUIT_REVOKE_SERVICE = "IHLCMQuitRevokeService";

    /**
     * HLCMServiceHelper invokes QUIT_REVOKE on HLCM_QUIT_REVOKE_SERVICE, and QUIT_INVALID_CONTRACT
     * on HLCM_SERVICE.
     */
    public static final String QUIT_REVOKE = "quitRevoke";

    public static final String GENERATE_CONTRACT = "generateContract";

    public static final String QUIT_INVALID_CONTRACT = "quitInvalidContract";

    public static final String REPLACE_KEYWORD_GEN_FILE = "replaceKeywordGenFile";

    //出参
    public static final String ERROR_MSG = "errorMsg";
    public static final String SUCCESS = "success";
}
