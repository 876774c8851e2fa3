/*
 * Stands in for the host's kd.hr.hbp.business.servicehelper.HRBaseServiceHelper: queries and saves
 * one entity's rows in the stand-in store (ORM). The load and query methods answer whole objects
 * of the entity's type; the "original" ones answer flat rows of the selected fields, as the host's
 * query service does.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Every method reads or writes through ORM under the entity name held in the field, which
 * setEntityName can change between calls; the two-argument loadDynamicObjectArray instead uses the
 * name passed to it. Filter-based single-row lookups take the first selected row, or null when
 * none match, while queryOne with only a key delegates to loadSingle. save writes each object in
 * turn and returns the array it was given, not what ORM.save answers.
 */
public class HRBaseServiceHelper {
    private String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = ORM.select(entityName, filters, orderBy);
        rows.forEach(row -> ORM.trim(row, selectFields));
        return rows.toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(QFilter... filters) {
        return ORM.select(entityName, filters, null).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        DynamicObject[] rows = query(selectFields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOne(String selectFields, QFilter filter) {
        return queryOne(selectFields, new QFilter[] {filter});
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        return queryOne(selectFields, new QFilter("id", "=", pk));
    }

    public DynamicObject queryOne(Object pk) {
        return loadSingle(pk);
    }

    public DynamicObject loadSingle(Object pk) {
        return ORM.loadRow(entityName, pk);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return loadDynamicObject(new QFilter[] {filter});
    }

    public DynamicObject loadDynamicObject(QFilter... filters) {
        List<DynamicObject> rows = ORM.select(entityName, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return ORM.select(entityName, filters, null).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] loadDynamicObjectArray(String entityName, QFilter[] filters) {
        return ORM.select(entityName, filters, null).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return loadDynamicObjectArray(new QFilter[] {new QFilter("id", "in", pks)});
    }

    public boolean isExists(QFilter filter) {
        return isExists(new QFilter[] {filter});
    }

    public boolean isExists(QFilter... filters) {
        return !ORM.select(entityName, filters, null).isEmpty();
    }

    public boolean isExists(Object pk) {
        return ORM.loadRow(entityName, pk) != null;
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter filter) {
        return queryOriginalOne(selectFields, new QFilter[] {filter});
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = queryOriginalCollection(selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return queryOriginalCollection(selectFields, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return queryOriginalCollection(selectFields, filters, null);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject row : ORM.select(entityName, filters, orderBy)) {
            result.addAll(ORM.project(row, selectFields));
        }
        return result;
    }

    public DynamicObject saveOne(DynamicObject object) {
        return ORM.save(object);
    }

    public DynamicObject[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            ORM.save(object);
        }
        return objects;
    }

    public void deleteOne(Object pk) {
        ORM.delete(entityName, pk);
    }

    public void delete(Object[] pks) {
        for (Object pk : pks) {
            ORM.delete(entityName, pk);
        }
    }

    public void deleteByFilter(QFilter[] filters) {
        ORM.delete(entityName, filters);
    }
}
