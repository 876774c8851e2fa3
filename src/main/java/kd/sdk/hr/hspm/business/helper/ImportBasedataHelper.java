/*
 * Look-ups behind info-classify imports: the employees of persons (hrpi_employee with person,
 * enddate and labrelstatusprd), the current versions of history-model base data for imported
 * business ids, and the business ids (person ids) of person versions.
 */
package kd.sdk.hr.hspm.business.helper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ImportBasedataHelper {
    private ImportBasedataHelper() {
    }

    public static DynamicObject[] queryEmpByPersonIdList(List<Object> personIds) {
        return new HRBaseServiceHelper("hrpi_employee").query("person,enddate,labrelstatusprd",
                new QFilter[] {new QFilter("person", "in", personIds)});
    }

    public static DynamicObjectCollection queryImportHisBaseData(List<Object> ids, String entityNumber) {
        QFilter filter = new QFilter("boid", "in", ids).and(new QFilter("iscurrentversion", "=", "1"));
        return new HRBaseServiceHelper(entityNumber).queryOriginalCollection("id", new QFilter[] {filter});
    }

    public static List<Long> queryPersonBaseData(List<Object> ids) {
        DynamicObjectCollection rows = new HRBaseServiceHelper("hrpi_person").queryOriginalCollection("boid",
                new QFilter[] {new QFilter("id", "in", ids)});
        return rows.stream().map(row -> row.getLong("boid")).collect(Collectors.toList());
    }
}
