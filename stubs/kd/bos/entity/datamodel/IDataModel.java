/* Stands in for the host's kd.bos.entity.datamodel.IDataModel: a form's data, one DynamicObject. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public interface IDataModel {
    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    DynamicObjectType getDataEntityType();

    Object getValue(String key);

    void setValue(String key, Object value);

    DynamicObjectCollection getEntryEntity(String entryKey);

    void deleteEntryData(String entryKey);

    int[] batchCreateNewEntryRow(String entryKey, int count);

    void updateEntryCache(DynamicObjectCollection rows);
    boolean getDataChanged();

    void setDataChanged(boolean dataChanged);
}
