/* Stands in for the host's kd.bd.gbs.core.bizrule.validate.validator.AbstractBizRuleBaseValidator: the base of business-rule validators, an AbstractValidator as far as this code goes. */
package kd.bd.gbs.core.bizrule.validate.validator;

import kd.bos.entity.validate.AbstractValidator;

public abstract class AbstractBizRuleBaseValidator extends AbstractValidator {
}
