/*
 * Servlet base that gives subclasses file tracing, request-parameter reading and JDBC connection
 * helpers. setAppName must run first for trace to write a file: it loads the LogFname key from the
 * application's ini section through csuti, and until then trace goes to Log.debug. The connection
 * helpers return null on failure, so callers must check.
 */
package valsavik.ec;

import valsavik.log.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ECBase extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private String appname = null;
	private String logfname = null;
	/**
	 * A null name leaves logfname null, so trace falls back to Log.debug.
	 */
	void setAppName(String appname) {
		logfname=null;
		this.appname=appname;
		if(appname != null)
			logfname = csuti.getIniString(this.appname, "LogFname");
	}

	/**
	 * Opens the file in append mode on each call; any write or close failure sends the message to
	 * Log.debug instead.
	 */
	void trace(String msg) {
		FileWriter f = null;
		msg = this.getClass().getName() + " : " + msg + "\n";
		if(logfname != null) {
			try {
				f = new FileWriter(logfname,true);
				f.write(msg,0,msg.length());
				f.flush();
			}
			catch (Exception e) {
				Log.debug(e +"\n"+msg);
			}
			finally {
				if(f != null) {
					try {
						f.close();
					}
					catch (IOException e) {
						Log.debug(e +"\n"+msg);
					}
				}
			}
		}
		else
			Log.debug(msg);
	}

	void trace(HttpServletResponse res, String msg) throws IOException {
		try {
			res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, this.getClass().getName() + " : " + msg);
		}
		catch(IOException e) {
			csuti.errore_log(this, msg);
		}
	}

	/**
	 * getParameterValues gives null for an absent parameter, and the caught exception turns that
	 * into a null result; only the first of several values is returned.
	 */
	String getParameter(HttpServletRequest req, String name) {
		try {
			String[] s = req.getParameterValues(name);
			return s[0];
		}
		catch(NullPointerException e) {
			// in caso di trace possono non esserci parametri nel request
			return null;
		}
	}

	/**
	 * Opens url_db, a JDataConnect JDBC URL. Any failure is logged and null is returned.
	 */
	public Connection getConnection(String url_db) {
		Connection con=null;

		try {
			Class.forName ("JData1_2.sql.$Driver").newInstance ();
			con = DriverManager.getConnection(url_db);
			return con;
			}
		catch(Exception fnfe) {
			Log.error(fnfe);
			return null;
		}
	}
	public Connection getConnection(String url_db,String user_id,String pwd) {
		Connection con=null;

		try {
			Class.forName ("sun.jdbc.odbc.JdbcOdbcDriver");
			con = DriverManager.getConnection(url_db, user_id, pwd);
			return con;
			}

		catch(ClassNotFoundException fnfe) {
			trace("Impossibile trovare la classe " + "sun.jdbc.odbc.JdbcOdbcDriver");
			return null;
		}
		catch(SQLException e) {
			trace("Fallito collegamento al db " + url_db + ":" + e);
			return null;
		}
		
	}

	/**
	 * A null con or a failing close is reported through trace, not thrown.
	 */
	public void closeConnection(Connection con) {
		try {
			con.close();
		}
		catch(Exception e) {
			trace("Fallita chiusura Connection " + e);
		}

	}

	public void init (ServletConfig config) throws ServletException {
        super.init(config);
	}
}
