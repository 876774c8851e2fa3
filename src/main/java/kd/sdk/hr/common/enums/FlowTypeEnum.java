/*
 * Direction of a person flow (hpfs_personflow.flowtype): into or out of an assignment. "0" is
 * left for changes unrelated to a flow.
 */
package kd.sdk.hr.common.enums;

public enum FlowTypeEnum {
    IN("1"),
    OUT("2");

    private final String value;

    FlowTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
