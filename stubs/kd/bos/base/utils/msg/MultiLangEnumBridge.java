/* Stands in for the host's kd.bos.base.utils.msg.MultiLangEnumBridge: the same enum-text bridge as the dataentity one, under the base package. */
package kd.bos.base.utils.msg;

public class MultiLangEnumBridge extends kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge {
    private static final long serialVersionUID = 1L;

    public MultiLangEnumBridge(String description, String resourceId, String systemType) {
        super(description, resourceId, systemType);
    }
}
