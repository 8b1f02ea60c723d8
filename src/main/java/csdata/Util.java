package csdata;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Query helper: reads every row of a SELECT into records keyed by lower-case column label, CHAR
 * values without their trailing blanks.
 */
public class Util {

    public static RecordIterator query(Connection con, String sql) throws SQLException {
        List<Record> rows = new ArrayList<Record>();
        Statement st = con.createStatement();
        try {
            ResultSet rs = st.executeQuery(sql);
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    Object value = rs.getObject(i);
                    // CHAR values come padded to the column's length (Firebird's RDB$ names too)
                    if (value instanceof String && (md.getColumnType(i) == Types.CHAR || md.getColumnType(i) == Types.NCHAR))
                        value = ((String) value).stripTrailing();
                    row.put(md.getColumnLabel(i).toLowerCase(), value);
                }
                rows.add(new Record(row));
            }
            rs.close();
        } finally {
            st.close();
        }
        return new RecordIterator(rows.iterator());
    }
}
