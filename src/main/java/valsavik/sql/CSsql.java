package valsavik.sql;

import valsavik.exception.CSDBException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Utility per Metodi Varii su sql
 */
public class CSsql {
    /**
     * Restituisce una Connection al db dato l'url
     *
     * @param url
     * @return java.sql.Connection
     */
    public static Connection getConnection(String url){
        Connection con = null;
        // The url is appended to the jdbc:odbc: prefix, and the connection opens with an empty
        // user and password.
        String url_db = "jdbc:odbc:"+url;
        try {
            Class.forName("com.ms.jdbc.odbc.JdbcOdbcDriver");
            con = DriverManager.getConnection(url_db,"","");
        } catch (ClassNotFoundException fnfe) {
            throw new CSDBException("sun.jdbc.odbc.JdbcOdbcDriver not found "+fnfe);
        } catch (SQLException e){
            throw new CSDBException("Fallito collegamento al db "+url_db+":"+e);
        }
        return con;
    }

    /**
     * Restituisce una stringa dato un intero
     *
     * @param sqlType
     * @return Stringa Tipo
     */
    public static String toString(int sqlType){
        String type = null;
        // Only four types get a name. Any other code comes back as its decimal value; for example,
        // Types.BIGINT gives "-5".
        if (sqlType == java.sql.Types.INTEGER)
            type = "INTEGER";
        else if (sqlType == java.sql.Types.DATE)
            type = "DATE";
        else if (sqlType == java.sql.Types.VARCHAR)
            type = "VARCHAR";
        else if (sqlType == java.sql.Types.DOUBLE)
            type = "DOUBLE";
        else
            type = new Integer(sqlType).toString();
        return type;
    }
}
