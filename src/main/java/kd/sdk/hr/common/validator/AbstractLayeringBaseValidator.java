/*
 * Narrows the entities this business-rule validator checks by dropping any whose id appears in the
 * comma-separated "removeIds" operation variable. When that variable is absent or empty, the
 * parent's array is returned unchanged.
 */
package kd.sdk.hr.common.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bd.gbs.core.bizrule.validate.validator.AbstractBizRuleBaseValidator;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;

public abstract class AbstractLayeringBaseValidator extends AbstractBizRuleBaseValidator {

    @Override
    public ExtendedDataEntity[] getDataEntities() {
        OperateOption option = this.getOption();
        Map<String, String> variables = option.getVariables();
        String removeIds = variables.get("removeIds");
        ExtendedDataEntity[] dataEntities = super.getDataEntities();
        if (HRStringUtils.isNotEmpty(removeIds)) {
            // Entries are compared as plain strings with each entity's "id" field. They must match
            // its string form exactly: "1,2" excludes ids 1 and 2, but "1, 2" would not exclude 2.
            List<String> removeIdList = Arrays.asList(removeIds.split(","));
            return Arrays.stream(dataEntities).filter(item ->
                    !removeIdList.contains(item.getDataEntity().getString("id"))).
                    toArray(ExtendedDataEntity[]::new);
        }

        return dataEntities;
    }

}
