/*
 * Info-group templates. A group is a single-row template when its entity holds one record per
 * person: an entity of the person model itself (PersonModelUtil). A page or mapping form number
 * is first taken to the entity it inherits from.
 */
package kd.sdk.hr.hspm.business.helper;

import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.common.enums.PersonModelClassificationEnum;
import kd.sdk.hr.hspm.common.utils.CommonUtil;
import kd.sdk.hr.hspm.common.utils.PersonModelUtil;

public class InfoGroupHelper {
    private InfoGroupHelper() {
    }

    public static boolean isSingleRowTpl(String id) {
        if (HRStringUtils.isEmpty(id)) {
            return false;
        }
        String entity = id;
        if (HRStringUtils.isNotEmpty(MetadataServiceHelper.getDataEntityType(id).getInheritPath())) {
            entity = CommonUtil.getOriginNameByPageName(id);
        }
        return PersonModelUtil.getClassification(entity) == PersonModelClassificationEnum.PERSONMODEL;
    }
}
