package valsavik.utility;

import java.sql.Connection;
import java.sql.SQLException;

public class PooledCSSession extends CSSession {

	public PooledCSSession(CSPrjContext ctxt,int userId) {
		super(ctxt,userId,true);
	}
	
	/**
	 * Set and cleared by the pooling filters, and mirrored in the inherited connections map under
	 * the default key "", where CSSession reads it.
	 */
	private Connection con;
	
	@Override
	public  Connection getConnection() {
		// A closed session throws; an open session may return null between requests.
		if (closed) throw new IllegalStateException("CSSession : chiamata getConnection() su una sessione già chiusa.");
		return con;
	}

    protected void resetConnection() { 
    	try {
    		if (con!=null) {
    			con.close();
            	connections.remove("");
    		}
    	} catch(SQLException e) {
    	}
    	con=null;
    }

	protected void setConnection(Connection cnn) {
		con = cnn;
		connections.put("",cnn);
	}
	
}
