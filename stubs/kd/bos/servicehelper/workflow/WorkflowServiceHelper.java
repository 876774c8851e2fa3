/* Stands in for the host's kd.bos.servicehelper.workflow.WorkflowServiceHelper: the stand-in runs no workflow, so there is nothing to withdraw. */
package kd.bos.servicehelper.workflow;

import kd.bos.dataentity.entity.DynamicObject;

public class WorkflowServiceHelper {
    private WorkflowServiceHelper() {
    }

    public static void withdraw(DynamicObject bill) {
    }
}
