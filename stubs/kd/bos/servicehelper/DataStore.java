/*
 * Stand-in of the host platform: the one in-memory data store. A JSON data file
 * {"entity": [{...}, ...]} is loaded into it: a nested object is a reference, a whole number is a
 * Long and a "yyyy-MM-dd" text is a date.
 */
package kd.bos.servicehelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class DataStore {
    private static final Map<String, List<DynamicObject>> TABLES = new HashMap<>();

    public static void load(String json) {
        TABLES.clear();
        JSONObject root = JSON.parseObject(json);
        for (String entity : root.keySet()) {
            JSONArray rows = root.getJSONArray(entity);
            for (int i = 0; i < rows.size(); i++) {
                rows(entity).add(toRow(entity, rows.getJSONObject(i)));
            }
        }
    }

    private static DynamicObject toRow(String entity, JSONObject json) {
        DynamicObject row = new DynamicObject(entity);
        json.forEach((name, value) -> row.set(name, toValue(name, value)));
        return row;
    }

    /** Turns a JSON value into a field value: reference, Long, BigDecimal, date or text. */
    public static Object toValue(String name, Object value) {
        if (value instanceof JSONObject) {
            return toRow(name, (JSONObject) value);
        }
        if (value instanceof Integer || value instanceof Long) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}")) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd").parse((String) value);
            } catch (ParseException ex) {
                throw new IllegalArgumentException(ex);
            }
        }
        return value;
    }

    /** The stored rows of an entity, live. */
    public static List<DynamicObject> rows(String entity) {
        return TABLES.computeIfAbsent(entity, key -> new ArrayList<>());
    }

    /** Stores a copy of the row, replacing the one with its id; a row without an id gets a new one. */
    public static void save(DynamicObject row) {
        List<DynamicObject> rows = rows(row.getEntityName());
        if (row.get("id") == null) {
            row.set("id", rows.stream().mapToLong(stored -> stored.getLong("id")).max().orElse(0L) + 1);
        }
        rows.removeIf(stored -> stored.getLong("id") == row.getLong("id"));
        rows.add(new DynamicObject(row.getEntityName(), row));
    }
}
