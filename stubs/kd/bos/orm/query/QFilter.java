/*
 * Stand-in of the host platform: a query condition on one field, "=" or "in". A dotted
 * property such as "salarycalendar.id" reads through a reference field.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public boolean test(Map<String, Object> row) {
        Object field = row;
        for (String name : property.split("\\.")) {
            field = field instanceof Map ? ((Map<?, ?>) field).get(name) : null;
        }
        switch (cp) {
            case "=":
                return compare(field, value) == 0;
            case "in":
                for (Object item : (Collection<?>) value) {
                    if (compare(field, item) == 0) {
                        return true;
                    }
                }
                return false;
            // Any comparison other than "=" and "in" throws here, whereas the platform's QFilter
            // also accepts further comparisons such as ">" and "like".
            default:
                throw new IllegalArgumentException("unsupported compare: " + cp);
        }
    }

    private static int compare(Object left, Object right) {
        if (left == null || right == null) {
            return left == right ? 0 : 1;
        }
        try {
            return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
        } catch (NumberFormatException ex) {
            return left.toString().compareTo(right.toString());
        }
    }
}
