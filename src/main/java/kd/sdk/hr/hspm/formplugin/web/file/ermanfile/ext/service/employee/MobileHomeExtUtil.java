/*
 * Passes a mobile home vector DTO to any registered IMobileHomePluginService extension through an
 * HRPluginProxy, so an extension changes the home page by mutating the DTO it is given.
 */
package kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.service.employee;

import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.annotation.SdkPublic;
import kd.sdk.hr.hspm.common.ext.file.MobileHomeVectorDTO;

@SdkPublic
public class MobileHomeExtUtil {

    private static final String MOBILEHOME_EX_CASE_NAME = "kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.service.employee.IMobileHomePluginService";
    /**
     * One proxy is built when the class loads and is shared by all calls. It finds extensions
     * under the fully qualified interface name held in the constant above.
     */
    private static HRPluginProxy<IMobileHomePluginService> pluginProxy = new HRPluginProxy<>(null, IMobileHomePluginService.class, MOBILEHOME_EX_CASE_NAME, null);

    /**
     *
     * @desc：修改首页属性
     * @param mobileHomeVectorDTO
     */
    public static void modifyMobileHomeVector(MobileHomeVectorDTO mobileHomeVectorDTO) {
        pluginProxy.callReplace(

            iMobileHomePluginService -> {
                iMobileHomePluginService.modifyMobileHomeVector(mobileHomeVectorDTO);
                // The proxy's return value is discarded at the call site, so null only satisfies
                // the callback's return type.
                return null;
            }
        );



    }


}
