/*
 * Stand-in of the outside salary helper: reads and writes one entity of the host's data store.
 * Reads return copies of whole rows (the field list is not applied), so only saveOne persists.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public class SWCDataServiceHelper {
    private final String entityName;

    public SWCDataServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject queryOne(Object id) {
        return queryOne("id", new QFilter[]{new QFilter("id", "=", id)});
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        DynamicObject[] rows = query(fields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return select(entityName, filters);
    }

    public int count(String entity, QFilter[] filters) {
        return select(entity, filters).length;
    }

    public void saveOne(DynamicObject row) {
        DataStore.save(row);
    }

    private static DynamicObject[] select(String entity, QFilter[] filters) {
        return DataStore.rows(entity).stream()
                .filter(row -> Arrays.stream(filters).allMatch(filter -> filter.test(row)))
                .map(row -> new DynamicObject(entity, row))
                .toArray(DynamicObject[]::new);
    }
}
