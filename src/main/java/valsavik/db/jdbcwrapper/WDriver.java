package valsavik.db.jdbcwrapper;

import valsavik.log.Log;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 *  Proprietà da impostare a un viewer sql per facilitarne l'uso:
 * o	url             : wrapper:jdbc:odbc:mydsn
 * o	driver          : valsavik.db.jdbcwrapper.WDriver
 * o	driver library  : CSDb.jar
 * 
 */

public class WDriver implements Driver {
    /**
     * Null for the instance registered at class load, in which case connect goes through
     * DriverManager.
     */
    private Driver realDriver;

    public WDriver() {
    }

    public WDriver(Driver realDriver) {
        this.realDriver = realDriver;
    }




    static
    {
        try {
           // Registration happens once, when the class is loaded, for example by the Class.forName
           // call in CSFintoServerSelect.
           DriverManager.registerDriver(new WDriver());
        } catch (Exception e) {
            Log.error(e);
        }
    }

    
    public Connection connect(String url, Properties info) throws SQLException {
        // Returning null for other URLs follows the JDBC contract and lets DriverManager try other
        // drivers.
        if (!acceptsURL(url))  return null;

        // Example: "wrapper:jdbc:odbc:mydsn" becomes "jdbc:odbc:mydsn".
        String realUrl = url.substring("wrapper:".length());
        // Without a real driver only "user" and "password" are passed on, and other properties are
        // dropped. A null info throws NullPointerException.
        Connection realCon = realDriver == null ?
            DriverManager.getConnection(realUrl,info.getProperty("user"),info.getProperty("password")):
                realDriver.connect(realUrl,info);
        if (realCon == null) return null;
        // The real connection is registered, and the caller receives the WConnection, whose close
        // unregisters it.
        ControlPanel.addConnection(realCon,realUrl);
        return new WConnection(realCon);
    }

    public boolean acceptsURL(String url) throws SQLException {
        // The prefix match is case-sensitive.
        return url.startsWith("wrapper:");
    }

    /**
     * Gets the driver's major version number.
     *
     * @return this driver's major version number
     */
    public int getMajorVersion() {
        return 0;
    }

    /**
     * Gets the driver's minor version number.
     *
     * @return this driver's minor version number
     */
    public int getMinorVersion() {
        return 9;
    }

   
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        // No connection properties are described to tools.
        return new DriverPropertyInfo[0];
    }

    /**
     * Report whether the Driver is a genuine JDBC COMPLIANT (tm) driver. A
     * driver may only report "true" here if it passes the JDBC compliance tests,
     * otherwise it is required to return false. JDBC compliance requires full
     * support for the JDBC API and full support for SQL 92 Entry Level. It is
     * expected that JDBC compliant drivers will be available for all the major
     * commercial databases. This method is not intended to encourage the
     * development of non-JDBC compliant drivers, but is a recognition of the
     * fact that some vendors are interested in using the JDBC API and framework
     * for lightweight databases that do not support full database functionality,
     * or for special databases such as document information retrieval where a
     * SQL implementation may not be feasible.
     *
     * @return the driver is a genuine JDBC compliant driver
     */
    public boolean jdbcCompliant() {
        return false;
    }

    /**
     * Get the parent Logger for this driver.
     * @return the parent logger for this driver
     * @throws SQLFeatureNotSupportedException if the driver
     * does not use <code>java.util.logging</code>.
     */
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return null;
    }

    public static void main(String[] args) {

    }


}
