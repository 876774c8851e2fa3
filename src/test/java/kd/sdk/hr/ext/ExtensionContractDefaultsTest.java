/*
 * Instantiates each HR extension contract without overriding anything and asserts what its default
 * methods return or do. The expected defaults are a zero renew count, an empty keyword map, OCR
 * switched off, and a variable map left as passed. An import-args rows map is expected to stay
 * empty, and the two file-card label hooks are expected to answer true and false. The
 * IBatchTransferImportExtendService contract is given as a lambda for its single abstract method,
 * and extendTransferEntryImport is then called on it.
 */
package kd.sdk.hr.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.BeforeImportEntryEventArgs;
import kd.sdk.hr.hdm.business.transfer.IBatchTransferImportExtendService;
import kd.sdk.hr.hlcm.business.domain.IHLCMRenewCountService;
import kd.sdk.hr.hlcm.business.domain.IHLCMTemplateService;
import kd.sdk.hr.hom.service.IHOMMessageService;
import kd.sdk.hr.hom.service.IOnbrdOcrExtendService;
import kd.sdk.hr.hspm.common.ext.file.CardBindDataDTO;
import kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.service.card.IFileCardPluginService;

/** An integrator's implementation that overrides nothing gets the contracts' defaults. */
public class ExtensionContractDefaultsTest {

    @Test
    public void extensionContractsKeepTheirDefaults() {
        DynamicObject bill = new DynamicObject();
        assertEquals(0, new IHLCMRenewCountService() { }.getRenewCount(bill));
        assertTrue(new IHLCMTemplateService() { }.getKeyWordRepMapWithCust(bill, bill).isEmpty());
        IOnbrdOcrExtendService ocr = new IOnbrdOcrExtendService() { };
        assertFalse(ocr.isCollectEnableOcr(bill));
        assertFalse(ocr.isCollectEnableOcrByOrgId(bill, 1L));
        Map<String, String> variables = new HashMap<>();
        variables.put("name", "x");
        // The default may not change or drop an entry already in the variable map.
        new IHOMMessageService() { }.setVariableMap(variables);
        assertEquals("x", variables.get("name"));
        Map<String, List<Object>> rows = new HashMap<>();
        IBatchTransferImportExtendService importExt = args -> args.getEntryDataMap().put("entry", null);
        // The rows map given to the event args is expected to stay empty after the default import
        // hook runs, whatever the lambda puts into the entry data map.
        importExt.extendTransferEntryImport(new BeforeImportEntryEventArgs(rows), null);
        assertTrue(rows.isEmpty());
        // All six constructor arguments are null.
        CardBindDataDTO card = new CardBindDataDTO(null, null, null, null, null, null);
        IFileCardPluginService cardExt = new IFileCardPluginService() { };
        // The default create hook answers true even for a card built from nulls.
        assertTrue(cardExt.createLabelModify(card));
        card.setDrawFlag(false);
        // With drawFlag set to false, the default change hook answers false.
        assertFalse(cardExt.changeLabelValueModify(card));
    }
}
