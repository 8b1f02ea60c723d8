package valsavik.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Questa interfaccia rappresenta un <i>opened connection factory</i>, cioè una classe che crea ogni volta una nuova
 * connessione <b>già aperta</b>, su cui è necessario eseguire la <code>close()</code> quando non più necessaria.
 */
public interface ConnectionFactory {

	/**
	 * Crea una nuova connessione <b>già aperta</b>.
	 * @throws SQLException
	 */
	public Connection newConnection() throws SQLException;
	
	
}
