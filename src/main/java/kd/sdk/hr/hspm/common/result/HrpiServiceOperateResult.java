/*
 * The outcome of a person-info data service call (see AttacheHandlerService): success, a message,
 * and the ids of the saved rows in order.
 */
package kd.sdk.hr.hspm.common.result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.sdk.hr.hspm.business.service.AttacheHandlerService;

public class HrpiServiceOperateResult {
    private final boolean success;
    private final String message;
    private final List<?> dataMapForIds;

    private HrpiServiceOperateResult(boolean success, String message, List<?> dataMapForIds) {
        this.success = success;
        this.message = message;
        // A null list is replaced by an empty one, so getDataMapForIds never returns null, for
        // example for every result built from a flag and a message alone.
        this.dataMapForIds = dataMapForIds == null ? new ArrayList<>() : dataMapForIds;
    }

    /**
     * A null success counts as failure, because only Boolean.TRUE gives true.
     */
    public static HrpiServiceOperateResult build(Boolean success, String message) {
        return new HrpiServiceOperateResult(Boolean.TRUE.equals(success), message, null);
    }

    /**
     * Success is decided by AttacheHandlerService.isSuccess; the message and the id list are cast
     * straight from the map, so a value of another type under MESSAGE or DATA throws
     * ClassCastException.
     */
    public static HrpiServiceOperateResult build(Map<String, Object> serviceResult) {
        return new HrpiServiceOperateResult(AttacheHandlerService.isSuccess(serviceResult),
                (String) serviceResult.get(AttacheHandlerService.MESSAGE), (List<?>) serviceResult.get(AttacheHandlerService.DATA));
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<?> getDataMapForIds() {
        return dataMapForIds;
    }
}
