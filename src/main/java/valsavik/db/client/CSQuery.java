/*
 * Holds statement and result-set fields that stay null; the constructor stores nothing.
 */
package valsavik.db.client;

import java.sql.ResultSet;
import java.sql.Statement;

public class CSQuery {
    ResultSet rv = null;
    Statement st = null;

    public CSQuery(CSSelect sql) {
    }

}
