/*
 * Extension point of the mobile person-file home: an implementation changes the home's icon
 * settings by changing the DTO it is given (MobileHomeExtUtil calls it before the home is built).
 */
package kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.service.employee;

import kd.sdk.annotation.SdkPublic;
import kd.sdk.hr.hspm.common.ext.file.MobileHomeVectorDTO;

@SdkPublic
public interface IMobileHomePluginService {

    default void modifyMobileHomeVector(MobileHomeVectorDTO mobileHomeVectorDTO) {
    }
}
