/*
 * Loads the Firebird JDBC driver class reflectively, through a given class loader or its own, and
 * hands it the connections for URLs that carry an extra cs: prefix. Each connection it returns is
 * wrapped in CSFBConnection. If loading fails, the error is only logged, and connect and
 * getParentLogger throw later.
 */
package valsavik.db.jdbcwrapper.firebird;

import valsavik.log.Log;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class CSFBDriver implements java.sql.Driver {

	private Driver realDriver;

	public CSFBDriver() {
		this(null);
	}

	/**
	 * A null loader falls back to this class's loader. realDriver stays null when the class cannot
	 * be found or instantiated.
	 */
	public CSFBDriver(ClassLoader appClassLoader) {
		try {
			// se non viene passato alcun class loader, utilizzo il corrente.
			if (appClassLoader == null)
				appClassLoader = this.getClass().getClassLoader();

			Class c = Class.forName("org.firebirdsql.jdbc.FBDriver", true, appClassLoader);
			realDriver = (Driver) c.newInstance();
		} catch (Exception e) {
			Log.error(e);
		}
	}

	public static void main(String args[]) {

	}

	public Connection connect(String url, Properties info) throws SQLException {
		// Returning null for a foreign URL lets DriverManager move on to its other registered
		// drivers.
		if (!acceptsURL(url))
			return null; // mi ha sbagliato driver :)
		// Drops the three characters of cs:, so cs:jdbc:firebirdsql:host/db becomes
		// jdbc:firebirdsql:host/db.
		String realUrl = url.substring(3); // rimuovo il cs:
		if (realDriver == null)
			throw new SQLException("Firebird JDBC driver not available");
		Connection realCon = realDriver.connect(realUrl, info);
		return new CSFBConnection(realCon);
	}

	public boolean acceptsURL(String url) throws SQLException {
		return url.startsWith("cs:jdbc:firebirdsql:");
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
			throws SQLException {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 0;
	}

	public int getMinorVersion() {
		return 9;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		if (realDriver == null)
			throw new SQLFeatureNotSupportedException("Firebird JDBC driver not available");
		return realDriver.getParentLogger();
	}

}
