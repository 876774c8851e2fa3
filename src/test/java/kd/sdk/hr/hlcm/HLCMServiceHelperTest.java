/*
 * Registers fake handlers for the hlcm app's quit and quit-revoke services on
 * DispatchServiceHelper. The tests check that HLCMServiceHelper passes the parameter map through
 * and returns each reply, and that it throws when no handler answers.
 */
package kd.sdk.hr.hlcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.exception.KDException;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.sdk.hr.HostTestBase;
import kd.sdk.hr.hlcm.business.domain.contract.HLCMServiceHelper;

public class HLCMServiceHelperTest extends HostTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void quitAndQuitRevokeAreForwardedToTheContractApp() {
        // The hlcm app answers as it would: it invalidates the contracts of the quitting person.
        DispatchServiceHelper.register("hlcm", "IHLCMService", "quitInvalidContract", args -> {
            Map<String, Object> params = (Map<String, Object>) args[0];
            Map<String, Object> reply = new HashMap<>();
            // Success is true only if the forwarded map still holds personId, and errorMsg is
            // filled only when it does not.
            reply.put("success", params.containsKey("personId"));
            reply.put("errorMsg", params.containsKey("personId") ? "" : "personId missing");
            return reply;
        });
        DispatchServiceHelper.register("hlcm", "IHLCMQuitRevokeService", "quitRevoke",
                args -> new HRMServiceResult(true, "revoked " + ((Map<?, ?>) args[0]).get("personId"), null));
        Map<String, Object> params = new HashMap<>();
        params.put("personId", 5L);
        assertEquals(true, HLCMServiceHelper.handleQuit(params).get("success"));
        assertEquals("personId missing", HLCMServiceHelper.handleQuit(new HashMap<>()).get("errorMsg"));
        assertEquals("revoked 5", HLCMServiceHelper.handleRevokeQuit(params).getMessage());
    }

    @Test
    public void quitFailsWhenTheContractAppDoesNotAnswer() {
        // This test registers no handler, so the remote call has nothing to answer it.
        try {
            HLCMServiceHelper.handleQuit(new HashMap<>());
        } catch (KDException expected) {
            assertFalse(expected.getMessage().isEmpty());
            return;
        }
        // Reached only when handleQuit returns normally instead of throwing KDException.
        throw new AssertionError("an unanswered remote call must fail");
    }
}
