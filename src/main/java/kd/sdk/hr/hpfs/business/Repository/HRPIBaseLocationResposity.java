/*
 * Loads hrpi_baselocation records for a set of employees. It keeps only records that also pass the
 * shared current-version, business-status and init-finished filters.
 */
package kd.sdk.hr.hpfs.business.Repository;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hspm.common.utils.DynamicTransformUtil;
import kd.sdk.hr.hspm.common.utils.QFilterUtil;

public class HRPIBaseLocationResposity {

	public static DynamicObject[] queryEffectBaseLocation(Collection<Long> employeeIds) {
		HRBaseServiceHelper baseLocationService = new HRBaseServiceHelper("hrpi_baselocation");
		DynamicTransformUtil.getDynamicPropString(baseLocationService.getEntityName());
		QFilter persFilter = new QFilter("employee", "in", employeeIds);
		// All four filters are passed together, and only records satisfying every one of them are
		// loaded.
		return baseLocationService.loadDynamicObjectArray(
				new QFilter[] { persFilter, QFilterUtil.getCurrentQf(), QFilterUtil.getBusinessStatus(),
						QFilterUtil.getInitStatusFinish() });
	}
}
