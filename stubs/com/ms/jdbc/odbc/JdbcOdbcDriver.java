/*
 * Stand-in for Microsoft's JDBC-ODBC bridge driver com.ms.jdbc.odbc.JdbcOdbcDriver: the same
 * bridge as the stand-in sun.jdbc.odbc.JdbcOdbcDriver (jdbc:odbc:<name> -> system property
 * odbc.<name>.url), registered when this class is loaded.
 */
package com.ms.jdbc.odbc;

public class JdbcOdbcDriver extends sun.jdbc.odbc.JdbcOdbcDriver {
}
