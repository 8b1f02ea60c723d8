package valsavik.db;

import valsavik.log.Log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * Questa classe può essere usata per verificare che una connessione sia funzionante, e nel caso 
 * tentarne automaticamente la riattivazione tramite un <code>ConnectionFactory</code>.
 * <br><br>Il controllo consiste nell'esecuzione di una piccola query 'test' il cui risultato verrà ignorato, ma che forza la 
 * connessione a lanciare un'eccezione se la stessa non è più valida.
 */
public class ConnectionVerifier {

	/**
	 * Corpo della query da eseguire col solo scopo di verificare la correttezza 
	 * della connessione
	 */
	private String checkQuery = null;
	
	/**
	 * Numero di tentativi che verranno fatti per ottenere una connessione valida
	 */
	private int checkRetries;
	
	/**
	 * Millisecondi tra un tentativo di riconnessione e il successivo
	 */
	private int checkRetryDelay;
	
	/**
	 * Crea un nuovo ConnectionVerifier specificando query di check, numero di tentativi e ritardo tra i tentativi
	 * @param checkQuery Query di controllo (in alternativa, è possibile usare il metodo <code>setCheckQuery()</code>)
	 * @param retries Numero di tentativi (in alternativa, è possibile usare il metodo <code>setCheckRetries()</code>)
	 * @param retryDelay Millisecondi tra un tentativo e l'altro (in alternativa, <code>setCheckRetryDelay()</code>)
	 */
	public ConnectionVerifier(String checkQuery, int retries, int retryDelay){
		super();
		this.checkQuery = checkQuery;
		this.checkRetries = retries;
		this.checkRetryDelay = retryDelay;
	}

	public void setCheckQuery(String query){
		this.checkQuery = query;
	}

	public void setCheckRetries(int retries){
		this.checkRetries = retries;
	}

	public void setCheckRetryDelay(int retryDelay){
		this.checkRetryDelay = retryDelay;
	}
	
	/**
	 * Controlla una connessione. Se la connessione non supera il controllo, tenta 
	 * di ottenere dal <code>ConnectionFactory</code> specificato una nuova connessione.
	 * @param originalCn Oggetto <code>Connection</code> da controllare
	 * @param prov Oggetto <code>ConnectionFactory</code> da usare per eventuali nuovi tentativi di connessione
	 * @return Oggetto connessione valido. In caso di fallimento, solleva un'eccezione.
	 * @throws SQLException
	 */
	public synchronized Connection checkConnection(Connection originalCn, ConnectionFactory prov) throws SQLException {
		// originalCn may be null: the check is skipped and a new connection is requested after the
		// first delay. When a check fails, the connection it was run on is closed, so callers must
		// switch to the returned one.
		Connection cn = originalCn;
		// r counts reconnection attempts; 0 means only the original connection has been tried.
		int r = 0;
		// il loop si ripete finché il check non riesce o i tentativi sono esauriti
		while (true){
			if (cn != null) {
				try {
					_doCheckQuery(cn,checkQuery);
					// la connessione funziona e viene ritornata
					if (r > 0)
						Log.info("  ...post-check riuscito. Connessione OK.");
					return cn;
				}catch (SQLException ex){
					// check fallito: tenta comunque di chiudere la connessione, ignorando eventuali errori
					try {if (cn!=null) cn.close();} catch (Exception exx) {}
					// The full exception is logged only for the first failure. With r at 0 there
					// is never a throw, so at least one reconnection is always tried, even with
					// checkRetries at 0.
					if (r == 0) {
						Log.info("\n\n***** ("+new java.util.Date()+") Controllo connessione fallito! Segue eccezione jdbc :");
						Log.info(ex);
						Log.info("***** Tentativo di riconnessione automatica...");
					}
					else if (r >= checkRetries) {
						Log.info("  ... riconnessione fallita dopo "+r+" tentativi.");
						throw ex;
					}
					else
						Log.info("  ...post-check fallito ("+ex.toString()+"). Nuovo tentativo...");
				}
			}
			// connessione mancante
			else
				if (r == 0)
					Log.info("ConnectionVerifier : connessione nulla. Tentativo di apertura...");
			// Every reconnection waits checkRetryDelay ms first, including the first one. An
			// interrupt during the wait ends the loop with an SQLException.
			r++;
			// attende il numero di millisecondi specificato prima della riconnessione
			try {Thread.sleep(checkRetryDelay);}catch (InterruptedException iex){throw new SQLException("Thread interrotto durante tentativi id riconnessione.");}
			// cerca di ottenere una nuova connessione, che verrà controllata al giro successivo
			try {
				cn = prov.newConnection();
				Log.info("  ...connessione riuscita. Eseguo post-check...");
			}catch (SQLException ex){
				// Factory failures are retried while r is within checkRetries: with checkRetries
				// at 3, newConnection is tried four times before the exception is rethrown. A
				// failed check instead throws as soon as r reaches checkRetries.
				if (r<=checkRetries){
					cn = null;
					Log.info("  ...connessione fallita ("+ex.toString()+"). Riprovo...");
					continue;
				}
				else{
					Log.info("  ... connessione fallita dopo "+r+" tentativi.");
					throw ex;
				}
			}
		}
	}
	
	
	/**
	 * The result is ignored; only an exception matters. The 5-second query timeout keeps a hung
	 * connection from blocking the check, and close errors are swallowed so they can't replace the
	 * outcome.
	 */
	protected void _doCheckQuery(Connection cn, String query) throws SQLException{
		PreparedStatement pst=null;
		ResultSet rs=null;
		try {
			pst = cn.prepareStatement(query);
			pst.setQueryTimeout(5);
			rs = pst.executeQuery();
			rs.next();
		}finally {
			try {if (rs!=null) rs.close();} catch (SQLException exx) {}
			try {if (pst!=null) pst.close();}catch (SQLException exx) {}
		}
	}
}
