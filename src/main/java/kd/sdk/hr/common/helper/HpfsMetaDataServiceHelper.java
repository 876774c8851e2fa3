/*
 * Metadata questions about change bills: whether an entity is, or inherits from, a template (the
 * onboarding template among them), and an entity's own and inherited entity numbers.
 */
package kd.sdk.hr.common.helper;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.hr.hbp.business.application.impl.common.HrEntityCommonService;
import kd.sdk.hr.hpfs.common.constants.PerChgNewBillTplConstants;

public class HpfsMetaDataServiceHelper {

    /**
     * True when the entity is the template or one of its ancestors is.
     *
     * @param tplNumber 模板编码
     * @param tplId 模板元数据id
     * @param entityName 实体编码
     */
    public static boolean isInhTpl(String tplNumber, String tplId, String entityName) {
        return tplNumber.equals(entityName)
                || HrEntityCommonService.getInstance().getParentEntity(entityName).contains(tplNumber);
    }

    /** True when the entity is, or inherits from, the onboarding bill template. */
    public static boolean isHomTpl(String entityName) {
        return isInhTpl(PerChgNewBillTplConstants.HOM_ONBRDBILLTPL, null, entityName);
    }

    /**
     * The entity itself and its ancestors, nearest first, up to and including endEntityName (all
     * of them when it is null).
     */
    public static Set<String> getAllParentAndSelfEntityName(String entityName, String endEntityName) {
        Set<String> names = new LinkedHashSet<>();
        names.add(entityName);
        List<String> parents = HrEntityCommonService.getInstance().getParentEntity(entityName);
        for (String parent : parents) {
            if (entityName.equals(endEntityName)) {
                break;
            }
            names.add(parent);
            if (parent.equals(endEntityName)) {
                break;
            }
        }
        return names;
    }
}
