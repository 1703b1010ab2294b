/* Stand-in of the host platform: a form's model, one data entity. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public class IDataModel {
    private final DynamicObject dataEntity = new DynamicObject("model");

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public void setValue(String name, Object value) {
        dataEntity.set(name, value);
    }
}
