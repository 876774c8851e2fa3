/* Stands in for the host's kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType: how the history service saves a version. */
package kd.hr.hbp.common.constants.newhismodel;

public enum EnumHisOperateType {
    NO_TIME_SAVE_VERSION("no_time_save_version");

    private final String type;

    EnumHisOperateType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
