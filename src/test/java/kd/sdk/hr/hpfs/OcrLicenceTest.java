/*
 * Expects each of the three OCR licence checks of HROcrValidateServiceHelper (default group,
 * template number, group) to answer false.
 */
package kd.sdk.hr.hpfs;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import kd.bos.servicehelper.DispatchServiceHelper;
import kd.sdk.hr.HostTestBase;
import kd.sdk.hr.hpfs.business.service.ocr.HROcrValidateServiceHelper;

public class OcrLicenceTest extends HostTestBase {

    @Test
    public void ocrStaysUnlicensedWhateverIsRegistered() {
        // Both registrations answer TRUE for any arguments, so the false results expected below do
        // not come from these dispatched services refusing.
        DispatchServiceHelper.register("cvp", "OcrService", "checkCVPLicense8", args -> Boolean.TRUE);
        DispatchServiceHelper.register("ai", "OcrService", "checkCVPLicense", args -> Boolean.TRUE);
        assertFalse(HROcrValidateServiceHelper.checkOcrLicenseDefaultGroup());
        assertFalse(HROcrValidateServiceHelper.checkOcrLicenseTemplateNumber("idcard"));
        assertFalse(HROcrValidateServiceHelper.checkOcrLicenseGroup());
    }
}
