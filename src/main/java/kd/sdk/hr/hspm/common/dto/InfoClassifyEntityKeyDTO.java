/*
 * The registration of an info-classify form in hspm_infoclassifycnf: the form (formkey) and the
 * entity its data is stored in (sourcekey).
 */
package kd.sdk.hr.hspm.common.dto;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class InfoClassifyEntityKeyDTO {
    private final String formKey;
    private final String sourceKey;

    public InfoClassifyEntityKeyDTO(String formKey, String sourceKey) {
        this.formKey = formKey;
        this.sourceKey = sourceKey;
    }

    /** The registration of the form, or null when it is not registered. */
    public static InfoClassifyEntityKeyDTO getEntityKeyEnumByFormKey(String formKey) {
        DynamicObject cnf = new HRBaseServiceHelper("hspm_infoclassifycnf").queryOne("formkey,sourcekey",
                new QFilter[] {new QFilter("formkey", "=", formKey)});
        return cnf == null ? null : new InfoClassifyEntityKeyDTO(cnf.getString("formkey"), cnf.getString("sourcekey"));
    }

    public String getSourceKey() {
        return sourceKey;
    }
}
