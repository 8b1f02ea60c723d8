package valsavik.utility;

import valsavik.db.DBUtils;
import valsavik.db.ResultSetWrapper;
import valsavik.lang.CSString;
import valsavik.log.Log;

import java.sql.Connection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Questa classe implementa il controllo dei diritti di accesso di un utente,
 * sia sulle azioni e sui campi del profilo della sessione, sia tramite metodi statici.
 */
public class CSAccessUtils
{
	CSSession session;
	public HashSet actions = new HashSet();
	public Hashtable fields = new Hashtable();

	/**
	 * Costruttore della classe.
	 * @param session sessione di lavoro dell'utente.
	 */
	public CSAccessUtils(CSSession session)
	{
		this.session = session;
		if (session.getContext().getActions() != null) // diritti di accesso su pulsanti attivati
		{
			try 
			{
				ResultSetWrapper rsw = ResultSetWrapper.getInstance(session.getConnection(), "SELECT action_id FROM cs_jprof_action WHERE jprof_id=" + session.getProfId());
				while (rsw.next())
					actions.add(CSString.trim(rsw.getString("action_id")));
			}
			catch (Exception ex)
			{ Log.debug("*** Vista cs_jprof_action non trovata ***"); }
		}
		if (session.getContext().getFields() != null) // diritti di accesso sui campi attivati
		{
			try 
			{
				ResultSetWrapper rsw = ResultSetWrapper.getInstance(session.getConnection(), "SELECT field_id, fl_permission FROM cs_jprof_field WHERE jprof_id=" + session.getProfId());
				while (rsw.next())
				{
					String perm  = CSString.trim(rsw.getString("fl_permission")).toUpperCase();
					fields.put(CSString.trim(rsw.getString("field_id")), perm);
				}
			}
			catch (Exception ex)
			{ Log.debug("*** Vista cs_jprof_field non trovata ***"); }
		}
	}
	
	/**
	 * Questa funzione inizializza i diritti negati.
	 * @param deniedActions set di diritti negati.
	 */
	public void init(HashSet deniedActions) {actions = deniedActions;}

	/**
	 * Questa funzione controlla se il diritto di accesso non è negato per l'abilitazione utilizzata.
	 * @param actionID diritto da controllare.
	 * @return <i>true</i> se <b>non negato</b> <i>false</i> se <b>negato</b>.
	 */
	public boolean action(String actionID) {return (actions.contains(actionID) == false);}
	
	/**
	 * Questa funzione controlla se ad un campo è riservato un certo tipo di accesso.
	 * @param fieldID ID del campo da controllare.
	 * @return tipo di permesso. R = read-only, H = nascosto, ' ' = nessun permesso specificato
	 */
	public char field(String fieldID)
	{
		String permission = (String)fields.get(fieldID);
		return (permission==null || permission.length()==0 ? ' ' : permission.charAt(0));
	}
	
	/**
	 * Questa funzione controlla se un campo deve essere nascosto.
	 * @param fieldID ID del campo da controllare.
	 * @return <i>true</i> se mostrato, <i>false</i> se <b>nascosto</b>.
	 */
	public boolean showField(String fieldID)
	{
		String permission = (String)fields.get(fieldID);
		
		if (permission==null && fieldID.lastIndexOf(".")>-1)
			permission = (String)fields.get("common" + fieldID.substring(fieldID.lastIndexOf(".")));
			
		return (permission==null || permission.equals("H")==false);
	}
	/**
	 * Questa funzione controlla se un campo può essere modificato.
	 * @param fieldID ID del campo da controllare.
	 * @return <i>true</i> se modificabile, <i>false</i> se nascosto o <b>read-only</b>.
	 */
	public boolean modField(String fieldID)
	{
		String permission = (String)fields.get(fieldID);
		
		if (permission==null && fieldID.lastIndexOf(".")>-1)
			permission = (String)fields.get("common" + fieldID.substring(fieldID.lastIndexOf(".")));
			
		return (permission==null || (permission.equals("H")==false && permission.equals("R")==false));
	}
	
	/**
	 * Questa funzione controlla se un utente ha un certo tipo di accesso ad una certa funzione sulla base del suo nome utente.
	 * @param con connessione al DBMS.
	 * @param userName nome dell'utente.
	 * @param pkg ID del modulo di accesso di cui si vuole controllare il diritto.
	 * @param frame ID dell'oggetto al quale è legato l'accesso.
	 * @param action può essere verbo, ID di un pulsante, ID del menu...
	 * @return <b><i>true</i></b> se utente abilitato, <b><i>false</i></b> viceversa.
	 */
 	public static boolean checkAccess(Connection con, String userName, String pkg, String frame, String action) 
	{
		Integer userId = (Integer)DBUtils.getSingleValue(con, "SELECT user_id FROM cs_juser WHERE user_name='" + sqlString(userName) + "'", 1);
		if (userId==null)
		{
			Log.debug("checkAccess(): l'utente '" + userName + "' non è configurato!");
			return false;
		}
		else
			return checkAccess(con, userId.intValue(), pkg, frame, action);
	}
	
	/**
	 * Questa funzione controlla se un utente ha un certo tipo di accesso ad una certa funzione sulla base del suo profilo.
	 * @param con connessione al DBMS.
	 * @param userId ID dell'utente.
	 * @param jaccess_id ID del modulo di accesso di cui si vuole controllare il diritto.
	 * @param frame ID dell'oggetto al quale è legato l'accesso.
	 * @param action può essere verbo, ID di un pulsante, ID del menu...
	 * @return <b><i>true</i></b> se utente abilitato, <b><i>false</i></b> viceversa.
	 */
 	public static boolean checkAccess(Connection con, int userId, String jaccess_id, String frame, String action) 
	{
		if (jaccess_id==null || jaccess_id.length()==0 || frame==null || frame.length()==0 || action==null || action.length()==0)
		{
			Log.error("checkAccess(): parametri mancanti. (" + jaccess_id + "->" + frame + "->" + action + ")");
			return true;
		}
		else
		{
			Number prof = (Number)DBUtils.getSingleValue(con, "SELECT jprof_id FROM cs_juser_prof WHERE user_id=" + userId, 1);
			if (prof==null)
			{
				Log.debug("checkAccess(): l'utente " + userId + " non è configurato!");
				return false;
			}

			// prende il nome che segue "interfaccia" nel package
			if (jaccess_id.indexOf(".")!=-1)
			{
				StringTokenizer st = new StringTokenizer(jaccess_id, ".");
				while(st.nextToken().equals("interfaccia")==false) // salta finchè non incontra interfaccia
					;
				jaccess_id = st.nextToken();
			}
						
			Object o = DBUtils.getSingleRecord(con,
				"SELECT 1" + 
				" FROM cs_jcomponent_prof" +
				" WHERE jprof_id=" + prof.intValue() + 
				" AND jaccess_id='" + sqlString(jaccess_id) + "'" +
				" AND jframe_id='" + sqlString(frame) + "'" + 
				" AND jcomponent_id='" + sqlString(action) + "'");

			return (o==null);
		}
	}
	
	public static boolean checkNetworkAccess(Connection con, int userId, String jaccess_id, boolean isPackage) 
	{
		if (jaccess_id==null || jaccess_id.length()==0)
		{
			Log.error("checkNetworkAccess(): jaccess_id non è stato specificato");
			return true;
		}
		else
		{
			if (isPackage) // prende solo l'ultimo nome, se il jaccess_id è un pakage
			{
				jaccess_id = jaccess_id.substring(Math.max(jaccess_id.lastIndexOf(".")+1, 0));
			}
		
			Number prof = (Number)DBUtils.getSingleValue(con, "SELECT jprof_id FROM cs_juser_prof WHERE user_id=" + userId, 1);
			if (prof==null)
			{
				Log.debug("checkAccess(): l'utente " + userId + " non è configurato!");
				return false;
			}

			Object o = DBUtils.getSingleRecord(con,
				"SELECT 1" + 
				" FROM cs_jprof_access" +
				" WHERE jprof_id=" + prof.intValue() + 
				" AND jaccess_id='" + sqlString(jaccess_id) + "'");

			return (o!=null);
		}
	}

	// raddoppia gli apici per l'uso in una costante stringa SQL
	private static String sqlString(String value)
	{
		return (value==null ? null : value.replace("'", "''"));
	}
}
