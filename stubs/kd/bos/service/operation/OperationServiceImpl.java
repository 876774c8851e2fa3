/*
 * Stands in for the host's kd.bos.service.operation.OperationServiceImpl: runs an entity
 * operation. The stand-in has no operation engine: an operation is what a driver registers in the
 * remote-service registry as app "bos", service "OperationService", method = operation key,
 * answering an OperationResult for the arguments (entities, option).
 */
package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.DispatchServiceHelper;

public class OperationServiceImpl {
    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        return (OperationResult) DispatchServiceHelper.invoke("bos", "OperationService", operationKey, new Object[] {dataEntities, option});
    }
}
