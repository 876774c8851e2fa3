/*
 * Stands in for the host's kd.bos.entity.MainEntityType: the type of an entity (form, bill or base
 * data). Driver member: setOperationType declares the type of one of its operations ("save",
 * "submit", "donothing", ...), as the form's metadata gives it.
 */
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    private static final long serialVersionUID = 1L;
    private String appId;

    public MainEntityType() {
    }

    public MainEntityType(String name) {
        super(name);
    }

    /** The id of the app the entity belongs to. */
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    private String inheritPath;

    /** The ids (in bos_formmeta) of the forms this entity inherits, comma separated; null when it inherits none. */
    public String getInheritPath() {
        return inheritPath;
    }

    public MainEntityType setInheritPath(String inheritPath) {
        this.inheritPath = inheritPath;
        return this;
    }

    private final Map<String, String> operationTypes = new HashMap<>();

    /** Driver: declares the type of an operation, by its key. */
    public MainEntityType setOperationType(String operateKey, String operationType) {
        operationTypes.put(operateKey, operationType);
        return this;
    }

    /** The type of an operation, by its key; null for one the metadata does not hold. */
    public String getOperationType(String operateKey) {
        return operationTypes.get(operateKey);
    }
}
