package csdata;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of a query: the column values by lower-case label.
 */
public class Record {

    private final Map<String, Object> values;

    Record(Map<String, Object> values) {
        this.values = values;
    }

    public Map<String, Object> getCopyAsMap() {
        return new LinkedHashMap<String, Object>(values);
    }
}
