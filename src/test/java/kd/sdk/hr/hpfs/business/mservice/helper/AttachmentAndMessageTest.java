/*
 * Jobs 12 and 18: the attachments of change bills, and the change message published.
 */
package kd.sdk.hr.hpfs.business.mservice.helper;

import static kd.sdk.hr.hpfs.Fixtures.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;
import kd.sdk.hr.HostTestBase;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.common.bean.PersonBean;

public class AttachmentAndMessageTest extends HostTestBase {

    @Test
    public void findsTheAttachmentsOfBills() {
        // Four attachments are saved. Bill 500 has panels A and B, and bill 600 has one attachment
        // on hdm_transferbill and one on hdm_regbill, so three belong to hdm_transferbill.
        EntityMetadataCache.declare("bos_attachment", "finterid", "fbilltype", "fattachmentpanel");
        save("bos_attachment", "finterid", "500", "fbilltype", "hdm_transferbill", "fattachmentpanel", "A");
        save("bos_attachment", "finterid", "500", "fbilltype", "hdm_transferbill", "fattachmentpanel", "B");
        save("bos_attachment", "finterid", "600", "fbilltype", "hdm_transferbill", "fattachmentpanel", "A");
        save("bos_attachment", "finterid", "600", "fbilltype", "hdm_regbill", "fattachmentpanel", "A");
        PerChgBizInfoNew info = new PerChgBizInfoNew();
        Set<String> ids = new HashSet<>(Arrays.asList("500", "600"));
        // getEntityAndAttachIds holds a list of entity-to-bill-id maps; here there is one entity
        // with bills 500 and 600.
        info.getEntityAndAttachIds().add(Collections.singletonMap("hdm_transferbill", ids));

        AttachmentHelper.buildAttachParams(Collections.singletonList(info));
        Map<String, List<DynamicObject>> byPanel = AttachmentHelper.getAttachementsByEntityNumber("hdm_transferbill", "500");
        Map<String, List<DynamicObject>> byBill = AttachmentHelper.getAttacheByEntityNumberAndIds("hdm_transferbill",
                Arrays.asList("500", "600"));

        // 3 is the two rows of bill 500 plus bill 600's hdm_transferbill row; the hdm_regbill row
        // is left out.
        assertEquals(3, info.getEntitybosAttach().get("hdm_transferbill").size());
        // For a single bill the result is grouped by panel, so bill 500 gives the keys A and B.
        assertEquals(new HashSet<>(Arrays.asList("A", "B")), byPanel.keySet());
        // Across several bills the result is grouped by bill id: 500 has 2 rows and 600 has 1,
        // since its hdm_regbill row does not match the entity.
        assertEquals(2, byBill.get("500").size());
        assertEquals(1, byBill.get("600").size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void publishesTheChangeMessage() throws Exception {
        EntityMetadataCache.declare("hpfs_chgaction", "number", "name", "action>hbss_action", "chgcategory>hpfs_chgcategory");
        EntityMetadataCache.declare("hrpi_person", "name", "number");
        save("hrpi_person", "id", 42L, "name", "Zhang", "number", "P001");
        // The senderId asserted below, 9, is the current user set here.
        RequestContext.get().setCurrUserId(9L);
        PerChgBizInfoNew info = new PerChgBizInfoNew();
        info.setBillNo("BN1");
        info.setChgRecordId(800L);
        info.setChgActionDy(save("hpfs_chgaction", "id", 7L, "number", "A7", "name", "Transfer", "action", 3L,
                "chgcategory", 1060L));
        PersonBean person = new PersonBean();
        // The a-person id is 0 and the b-person id is 42. The expected title uses person 42's name
        // and number.
        person.setaPersonId(0L);
        person.setbPersonId(42L);
        info.getPersonList().add(person);

        SendMsgHelper.sendHpfsMsg("hpfs_chgmsg", info);

        // Reads the first message recorded by the producer helper.
        Map<String, Object> sent = HRProducerServiceHelper.published().get(0);
        // The message number is expected to begin with the bill number and an underscore.
        assertTrue(((String) sent.get("msgNumber")).startsWith("BN1_"));
        assertEquals("hpfs_chgmsg", sent.get("msgPubNo"));
        // The title joins the action name, the person name and the person number with underscores.
        assertEquals("Transfer_Zhang_P001", sent.get("msgTitle"));
        // actionId is the change action's "action" reference (3), not the change action id 7,
        // which travels in params as affactionId.
        assertEquals(3L, sent.get("actionId"));
        assertEquals(9L, sent.get("senderId"));
        // params arrives as a Base64 string of a Java-serialized map, so the test decodes and
        // deserializes it to read the ids.
        byte[] bytes = Base64.getDecoder().decode((String) sent.get("params"));
        Map<String, Object> params = (Map<String, Object>) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
        assertEquals(7L, params.get("affactionId"));
        assertEquals(800L, params.get("recordId"));
        // chgcategoryId 1060 is the chgcategory of the change action.
        assertEquals(1060L, params.get("chgcategoryId"));
    }
}
