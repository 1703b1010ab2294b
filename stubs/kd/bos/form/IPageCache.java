/* Stand-in of the host platform: the string cache of one page. */
package kd.bos.form;

import java.util.Map;
import java.util.TreeMap;

public class IPageCache {
    private final Map<String, String> values = new TreeMap<>();

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void remove(String key) {
        values.remove(key);
    }

    Map<String, String> getAll() {
        return values;
    }
}
