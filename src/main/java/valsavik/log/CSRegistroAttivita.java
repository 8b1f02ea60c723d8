/*
 * Keeps track of which database tables have their changes written to an activity log, renders HTML
 * option lists of tables and fields, and reads the log back as display rows. The set of logged
 * tables lives in cs_table. It is changed by sending a p_def_table, p_mod_table or p_can_table
 * message through the session and then committing, or rolling back on failure. buildLog first
 * selects the key values of the records that match the user's filters, then queries the log table
 * for events with those keys plus date, time, operator and field filters. Each event becomes a row
 * through riempiVettore, which uses _addOtherFields to look up header columns of the logged
 * record. When the esportaLog option is 'y', events found by LogDump.cercaLog are appended after
 * the database events.
 */
package valsavik.log;

import valsavik.db.DBUtils;
import valsavik.db.ResultSetWrapper;
import valsavik.db.SingleRecord;
import valsavik.db.Table;
import valsavik.db.client.CSSelect;
import valsavik.frame.CSSQLMaker;
import valsavik.generatore.Ddrec;
import valsavik.generatore.Ddrecdbf;
import valsavik.generatore.Ddrecele;
import valsavik.lang.CSDate;
import valsavik.lang.CSString;
import valsavik.modello.p_can_table;
import valsavik.modello.p_def_table;
import valsavik.modello.p_mod_table;
import valsavik.utility.CSPrjContext;
import valsavik.utility.CSSession;
import valsavik.utility.CSUtility;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Writer;
import java.sql.Connection;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class CSRegistroAttivita {

	/**
	 * These codes choose which list writeOptions renders; any other value is handled like
	 * ALL_TABLES.
	 */
	public static final int LOGGED_TABLES = 1;
	public static final int UNLOGGED_TABLES = 2;
	public static final int ALL_TABLES = 3;

	/**
	 * Reads the serialized Ddrecdbf model from the classpath resource <context
	 * name>/modello/ddrec.ser and collects the rec_alias of each record whose is_log is true. Any
	 * failure while reading is logged and rethrown as a RuntimeException. The stream is closed in
	 * the finally block either way.
	 */
	public static Vector getTables(CSSession _ws) {
		Vector v = new Vector();
		CSPrjContext ctxt = _ws.getContext();

		ObjectInputStream oisRec = null;
		try {
			InputStream is = CSRegistroAttivita.class.getClassLoader().getResourceAsStream(ctxt.getName() + "/modello/ddrec.ser");
			oisRec = new ObjectInputStream(is);
			Ddrecdbf hashRec = (Ddrecdbf) oisRec.readObject();
			String key = null;
			for (Enumeration enm = hashRec.keys(); enm.hasMoreElements();) {
				key = (String) enm.nextElement();

				Ddrec r = (Ddrec) hashRec.get(key);
				if (r.is_log)
					v.add(r.rec_alias);
			}
		}
		catch (Exception ex) {
			Log.error(ex);
			throw new  RuntimeException("Errore nella lettura del file serializzato (" + ctxt.getName() + "/modello/ddrec.ser)");
		}
		finally {
			try {
				if (oisRec != null)
					oisRec.close();
			}
			catch(Exception ex) {
				Log.error(ex);
			}
		}
		return v;
	}

	/**
	 * Builds one CSTable per cs_table row, ordered by descrizione. On an error it logs and returns
	 * whatever was added before the failure, which may be an empty vector.
	 */
	public static Vector getLoggedTables(CSSession _ws) {
		Vector v = new Vector();
		try {
			Table t = ResultSetWrapper.getInstance(_ws.getConnection(), "select * from cs_table order by descrizione").getTable(true);
			for (int i = 0; i < t.size(); i++)
				v.add(new CSTable(_ws, t.getSingleRecord(i)));
		}
		catch (Exception ex) {
			Log .error(ex);
		}
		return v;
	}



	/**
	 * Returns only the trimmed nome_tabella values, in no requested order; errors give the entries
	 * collected so far.
	 */
	public static Vector getLoggedTableNames(CSSession _ws) {
		Vector v = new Vector();
		try {
			Table t = ResultSetWrapper.getInstance(_ws.getConnection(), "select * from cs_table").getTable(true);
			for (int i = 0; i < t.size(); i++)
				v.add(CSString.trim(t.getString(i, "nome_tabella")));
		}
		catch (Exception ex) {
			Log .error(ex);
		}
		return v;
	}

	/**
	 * Prefixing "0" lets an empty cod_table parse as 0 instead of throwing: "12" becomes "012",
	 * which parses to 12. The six-argument logTable generates its own code and does not use this
	 * one.
	 */
	public static boolean logTable(CSSession _ws, HttpServletRequest request) {
		int cod_table = Integer.parseInt("0" + CSString.trim(request.getParameter("cod_table")));
		String descrizione = CSString.trim(request.getParameter("descrizione"));
		String nome_tabella = CSString.trim(request.getParameter("nome_tabella"));
		String nome_vista_sel = CSString.trim(request.getParameter("nome_vista_sel"));
		String campi_intestaz = CSString.trim(request.getParameter("campi_intestaz"));
		return logTable(_ws,cod_table,descrizione,nome_tabella,nome_vista_sel,campi_intestaz);
	}



	/**
	 * Returns false without writing when the name is empty or is already present in cs_table.
	 * Otherwise it sends a p_def_table with fl_log "y", commits, and returns true; any exception
	 * is logged, rolled back and returned as false.
	 */
	public static boolean logTable(CSSession _ws, int cod_table, String descrizione, String nome_tabella, String nome_vista_sel, String campi_intestaz) {
		if (nome_tabella.equals("") || DBUtils.getSingleRecord(_ws.getConnection(), "select * from cs_table where nome_tabella = " + CSUtility.sqls(nome_tabella)) != null) {
			return false;
		}
		try {
			p_def_table pd = new p_def_table();
			// Short.MAX_VALUE is passed as the limit of _get_new_cod_table because the code is
			// stored as a short.
			pd.cod_table = (short) _get_new_cod_table(_ws, "cod_table", "cs_table", Short.MAX_VALUE);
			pd.descrizione = descrizione;
			pd.nome_tabella = nome_tabella;
			pd.nome_vista_sel = nome_vista_sel;
			pd.campi_intestaz = campi_intestaz;
			pd.fl_log = "y";
			pd.sendMsg(_ws);
			_ws.getConnection().commit();
			return true;
		}
		catch (Exception ex) {
			Log.error(ex);
			try { _ws.getConnection().rollback(); }
			catch (Exception exx) {}
			return false;
		}
	}

	/**
	 * Reads the same request parameters as the request-based logTable, with the same "0" prefix
	 * for an empty cod_table.
	 */
	public static boolean editTable(CSSession _ws, HttpServletRequest request) {
		int cod_table = Integer.parseInt("0" + CSString.trim(request.getParameter("cod_table")));
		String descrizione = CSString.trim(request.getParameter("descrizione"));
		String nome_tabella = CSString.trim(request.getParameter("nome_tabella"));
		String nome_vista_sel = CSString.trim(request.getParameter("nome_vista_sel"));
		String campi_intestaz = CSString.trim(request.getParameter("campi_intestaz"));
		return editTable(_ws,cod_table,descrizione,nome_tabella,nome_vista_sel,campi_intestaz);
	}

	/**
	 * Only an existing cod_table is updated; a missing one returns false. The name may change
	 * here, and fl_log is sent as "y" again. Commit and rollback work as in logTable.
	 */
	public static boolean editTable(CSSession _ws, int cod_table, String descrizione, String nome_tabella, String nome_vista_sel, String campi_intestaz) {
		if (DBUtils.getSingleRecord(_ws.getConnection(), "select * from cs_table where cod_table = " + cod_table) == null) {
			return false;
		}
		try {
			p_mod_table pm = new p_mod_table();
			pm.cod_table = (short) cod_table;
			pm.descrizione = descrizione;
			pm.nome_tabella = nome_tabella;
			pm.nome_vista_sel = nome_vista_sel;
			pm.campi_intestaz = campi_intestaz;
			pm.fl_log = "y";
			pm.sendMsg(_ws);
			_ws.getConnection().commit();
			return true;
		}
		catch (Exception ex) {
			Log.error(ex);
			try { _ws.getConnection().rollback(); }
			catch (Exception exx) {}
			return false;
		}
	}

	/**
	 * No existence check is made: the p_can_table message carries only the code and today's date
	 * from CSDate.getDate. Commit on success, rollback and false on any exception.
	 */
	public static boolean unlogTable(CSSession _ws, int cod_table) {
		try {
			p_can_table pc = new p_can_table();
			pc.cod_table= (short) cod_table;
			pc.data_evento = CSDate.getDate();
			pc.sendMsg(_ws);
			_ws.getConnection().commit();
			return true;
		}
		catch (Exception ex) {
			Log.error(ex);
			try { _ws.getConnection().rollback(); }
			catch (Exception exx) {}
			return false;
		}
	}

	/**
	 * Defaults keyAsDescription to true, so CSTable entries show their table name rather than
	 * descrizione.
	 */
	public static String writeOptions(CSSession _ws, Writer out, String defaultValue, boolean emptyValue, int type) throws IOException {
		return writeOptions(_ws, out, defaultValue, emptyValue, type, true);
	}

	/**
	 * Both lists are loaded on every call whatever the type. For UNLOGGED_TABLES the
	 * serialized-model names are written with the logged list passed as the exclusions. The blank
	 * option, when requested, is written before any table.
	 */
	public static String writeOptions(CSSession _ws, Writer out, String defaultValue, boolean emptyValue, int type, boolean keyAsDescription) throws IOException {
		String first_element = "";
		Vector logged = getLoggedTables(_ws);
		Vector all = getTables(_ws);
		if (emptyValue)
			out.write("<option value=\"\"></option>\n");
		switch (type) {
		case LOGGED_TABLES:
			first_element = _build_out(_ws, out, defaultValue, logged, null, keyAsDescription);
			break;
		case UNLOGGED_TABLES:
			first_element = _build_out(_ws, out, defaultValue, all, logged, keyAsDescription);
			break;
		case ALL_TABLES:
		default:
			first_element = _build_out(_ws, out, defaultValue, all, null, keyAsDescription);
			break;
		}
		// With a blank option the caller's initial selection is empty, so "" is returned.
		// Otherwise the result is the first entry, replaced by the one matching defaultValue: for
		// A, B, C with default "b" it returns B.
		return emptyValue ? "" : first_element;
	}

	/**
	 * The LOGIN and AGGVER entries are shown with the fields of t_juser. For CSField entries
	 * _build_out uses the field name as both value and description.
	 */
	public static String writeFieldOptions(CSSession _ws, Writer out, String tableName, String defaultValue, boolean emptyValue, boolean onlyLogged) throws IOException {
		if (tableName.equals("LOGIN"))
			tableName = "t_juser";
		if (tableName.equals("AGGVER"))
			tableName = "t_juser";
		if (emptyValue)
			out.write("<option value=\"\"></option>\n");
		Vector fields = CSField.getFields(tableName, _ws, onlyLogged);
		return _build_out(_ws, out, defaultValue, fields, null, true);
	}

	public static Vector buildLog(CSSession _ws, Map params) {
		// Caps the events read from the database. When the cap is reached, a marker row holding
		// one CSField named out_of_max_righe is added and reading stops.
		int max_righe = 5000;
		Vector rows = new Vector();
		String table_name = CSString.trim(getParameter(params,"table_name"));
		CSTable cst = new CSTable(_ws, table_name);
		Vector logged = getLoggedTables(_ws);

		if (table_name.equals("LOGIN"))
			cst.nome_tabella = "t_juser";
		if (table_name.equals("AGGVER"))
			cst.nome_tabella = "t_juser";

		// The table name drives the key metadata, while the selection view named by nome_vista_sel
		// is the one queried.
		String table = cst.nome_tabella;
		String vista = cst.nome_vista_sel;


		// build sql
		CSSelect css = new CSSelect("select ", " from " + vista + " ");
		Vector keys = _getTableKeys(_ws, table);
		String fieldName;
		// Without key fields the query selects * with 1=2, so it returns nothing, ele_chiavi stays
		// empty, and the method returns no rows unless the table is t_log.
		if (keys.size() == 0) {
			css.select += "*";
			css.addWhere("1=2");
		}
		for (int i = 0; i < keys.size(); i++) {
			fieldName = ((Ddrecele) keys.elementAt(i)).element_id;
			if (i > 0)
				css.select += ",";
			css.select += fieldName;
			Log.debug("Key " + i + " - " + fieldName);
		}

		// Filters come as field_name_i/field_value_i pairs for i below "fields"; a pair with
		// either part empty is skipped. A missing or empty count gives 0.
		int fields = Integer.parseInt("0" + CSString.trim(getParameter(params,"fields")));
		for (int i = 0; i < fields; i++) {
			String field_name = CSString.trim(getParameter(params,"field_name_" + i));
			String field_value = CSString.trim(getParameter(params,"field_value_" + i));
			if (!field_name .equals("") && !field_value.equals("")) {
				css.addWhere(CSSQLMaker.translate(_ws.getContext(), field_name, field_value));
			}
		}

		Log.debug("SELECT 1 = " + css.getStmt());
		// log keys: key values joined by '#', quoted and comma separated
		String ele_chiavi = "";
		Connection cnn = _ws.getConnection();
		ResultSetWrapper rsw = ResultSetWrapper.getInstance(cnn, css.getStmt(), false);
		// Columns come back in key order, so key i is read at position i+1. Keys named dt_* are
		// written as yyyy/MM/dd: keys id=7 and dt_x on the third of February give 7#2001/02/03 for
		// that year.
		while (rsw.next()) {
			String chiave = "";
			for (int i = 0; i < keys.size(); i++) {
				if (i > 0)
					chiave += "#";
				fieldName = ((Ddrecele) keys.elementAt(i)).element_id;
				if (fieldName.startsWith("dt_")) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
					chiave += sdf.format(rsw.getDate(i + 1));
				}
				else
					chiave += CSString.trim(rsw.getObject(i + 1));
			}
			if (ele_chiavi.length() > 0)
				ele_chiavi += ",";
			ele_chiavi += CSUtility.sqls(chiave);
		}
		// No matching records means no events, except for t_log itself, whose events are filtered
		// on the log columns directly.
		if (ele_chiavi.length() == 0 && !table.equalsIgnoreCase("t_log")) {
			return rows;
		}
		Log.debug("Chiavi = " + ele_chiavi);
		CSPrjContext ctxt = _ws.getContext();
		String table_log = CSString.trim(getParameter(params, "t_log"));
		if (table_log.length() == 0)
			table_log = "t_log";
		// the name goes into the FROM clause: only the log tables' names, t_log or t_log_<period>
		if (!table_log.matches("(?i)t_log(_\\d+)?"))
			throw new IllegalArgumentException("Tabella di log non valida: " + table_log);
		// A date that parses to null leaves that bound off the query.
		Date da_data = _ws.lib.date.parseSqlDate(CSString.trim(getParameter(params,"da_data")));
		Date a_data = _ws.lib.date.parseSqlDate(CSString.trim(getParameter(params,"a_data")));
		String da_ora = CSString.trim(getParameter(params,"da_ora"));
		String a_ora = CSString.trim(getParameter(params,"a_ora"));
		String user_id = CSString.trim(getParameter(params,"user_id"));
		String str_campo = CSString.trim(getParameter(params,"campo"));
		String str_valore_prec = CSString.trim(getParameter(params,"valor_prec"));
		String str_valore_att = CSString.trim(getParameter(params,"valore_att"));

		CSSelect css_log = new CSSelect(
			"select * ",
			" from " + table_log + " ",
			"",
			"", "ORDER BY data_evento DESC,ora_evento DESC");

		// When browsing t_log itself, the user's field filters apply to the log's own columns. For
		// any other table, events are limited by nome_entita equal to that table's cod_table.
		if (table.equalsIgnoreCase("t_log")) {
			for (int i = 0; i < fields; i++) {
				String field_name = CSString.trim(getParameter(params,"field_name_" + i));
				String field_value = CSString.trim(getParameter(params,"field_value_" + i));
				if (!field_name .equals("") && !field_value.equals("")) {
					css_log.addWhere(CSSQLMaker.translate(_ws.getContext(), field_name, field_value));
				}
			}
		}
		else {
			css_log.addWhere("nome_entita = " + cst.cod_table);
		}

		if (da_data != null)
			css_log.addWhere(" data_evento >= " + CSUtility.sqld(da_data) + " ");
		if (a_data != null)
			css_log.addWhere(" data_evento <= " + CSUtility.sqld(a_data) + " ");
		if (!CSString.trim(da_ora).equals(""))
			css_log.addWhere(" ora_evento >= " + CSUtility.sqls(da_ora) + " ");
		if (!CSString.trim(a_ora).equals(""))
			css_log.addWhere(" ora_evento <= " + CSUtility.sqls(a_ora) + " ");
		if (!CSString.trim(user_id).equals(""))
			css_log.addWhere(CSSQLMaker.translate(ctxt, "id_operatore", user_id) + " ");
		if (!str_campo.equals(""))
			css_log.addWhere(CSSQLMaker.translate(ctxt, "campo", str_campo) + " ");
		// Previous and current value filters are applied only together with a field filter.
		if (!str_campo.equals("") && !str_valore_prec.equals(""))
			css_log.addWhere(CSSQLMaker.translate(ctxt, "valore_prec", str_valore_prec) + " ");
		if (!str_campo.equals("") && !str_valore_att.equals(""))
			css_log.addWhere(CSSQLMaker.translate(ctxt, "valore_att", str_valore_att) + " ");

		// Restricts events to the quoted key strings built from the first query.
		if (ele_chiavi.length() > 0)
			css_log.addWhere(" chiave in (" + ele_chiavi + ")");
		Log.debug("SELECT 2 = " + css_log.getStmt());
		rsw = ResultSetWrapper.getInstance(_ws.getConnection(), css_log.getStmt(), false);

		// data_evento starts at the to-date and is overwritten by each event read. Because rows
		// come newest first, it ends at the oldest date read. cal holds the from-date, and
		// last_cal holds the to-date (or now) until events move it back. Together they bound the
		// LogDump search.
		java.util.Date data_evento = a_data;
		Calendar cal = Calendar.getInstance();
		if (da_data != null)
			cal.setTime(da_data);
		Calendar last_cal = Calendar.getInstance();
		if (a_data != null)
			last_cal.setTime(a_data);
		java.util.Date last_data_evento = a_data;
		String sql = "Select opt_value from cs_option where opt_name = 'esportaLog' ";
		// Appending exported events is enabled only when the esportaLog option in cs_option is
		// 'y', ignoring case.
		boolean esportaLog = CSString.trim(DBUtils.getSingleValue(cnn, sql, 1)).equalsIgnoreCase("y");
		// Removes each quote and the spaces around it, so '7#a', '8#b' becomes 7#a,8#b, the form
		// passed to LogDump.cercaLog.
		String ele_chiavi_dump = ele_chiavi.replaceAll(" *' *","");

		int conta=0;
		while (rsw.next()) {
			conta++;
			data_evento = rsw.getDate("data_evento");

			// evento
			LogDump.Evento e = new LogDump.Evento();
			e.data_evento = data_evento;
			e.ora_evento = CSString.trim(rsw.getString("ora_evento"));
			e.id_operatore = rsw.getInt("id_operatore", 0);
			e.chiave = CSString.trim(rsw.getString("chiave"));
			e.campo = CSString.trim(rsw.getString("campo"));
			e.messaggio = CSString.trim(rsw.getString("messaggio"));
			e.valore_prec = CSString.trim(rsw.getString("valore_prec"));
			e.valore_att = CSString.trim(rsw.getString("valore_att"));
			e.nome_entita = rsw.getInt("nome_entita", 0);

			// getLocalString returning "???" means there is no translation, so the raw message
			// text is kept.
			String tmp = _ws.getLocalString(e.messaggio);
			e.messaggio = tmp.equals("???") ? e.messaggio : tmp;

			riempiVettore(_ws, cst, params, rows, e, logged);
			// The event that reaches the cap is still added before the marker, but last_cal is not
			// moved to its date.
			if (conta >= max_righe) {
				Vector row = new Vector();
				CSField campo = new CSField("out_of_max_righe","");
				row.add(campo);
				rows.add(row);
				break;
			}
			last_data_evento = data_evento;
			last_cal.setTime(last_data_evento);
		}
		rsw.close();

		// the exported files are searched back to the from-date only, so not without one
		if (esportaLog && da_data != null && (data_evento == null || da_data.compareTo(data_evento) <= 0)) {
			// The search runs when no database event came back or the oldest one is not earlier
			// than the from-date. It covers the from-date up to the oldest database date.
			LogDump.Evento e = new LogDump.Evento();

			Enumeration en = LogDump.cercaLog(ctxt, cst.cod_table, cal.getTime(), last_cal.getTime(), ele_chiavi_dump);
			while(en.hasMoreElements()) {
				e = (LogDump.Evento) en.nextElement();
				// When a field filter is set, exported events are kept only if their campo appears
				// inside the filter text.
				if(str_campo.length() != 0 && str_campo.indexOf(e.campo) <= -1) continue;
				riempiVettore(_ws, cst, params, rows, e, logged);
			}
		}
		return rows;
	}

	/**
	 * Row columns are, in order: date, time, operator, message, header from _addOtherFields,
	 * field, previous value and current value. An event whose logged record cannot be found adds
	 * no row. For t_log, the entity's CSTable is looked up among the logged tables by nome_entita,
	 * with the last match winning. Its params are replaced by fields=0 so the t_log filters are
	 * not applied to that entity's view.
	 */
	private static void riempiVettore(CSSession _ws, CSTable cst, Map params, Vector rows, LogDump.Evento e, Vector logged) {
			Vector row = new Vector();
			CSField campo;
			row.add(new CSField(_ws.getLocalString("registri_attivita.filtro.data"), e.data_evento));
			row.add(new CSField(_ws.getLocalString("registri_attivita.filtro.ora"), e.ora_evento));
			row.add(new CSField(_ws.getLocalString("registri_attivita.filtro.operatore"), new Integer(e.id_operatore)));
			row.add(new CSField(_ws.getLocalString("registri_attivita.filtro.messaggio"), e.messaggio));
			CSTable cst2 = cst;
			Map params2 = params;
			if (cst.nome_tabella.equalsIgnoreCase("t_log")) {
				for (int i = 0; i < logged.size(); i++) {
					Object o = logged.elementAt(i);
					if (o != null && ((CSTable) o).cod_table == e.nome_entita)
						cst2 = (CSTable) o;
				}
				params2 = new HashMap();
				params2.put("fields", new String[] {"0"});
			}
			if (!_addOtherFields(_ws, row, cst2, e.chiave.split("\\#"), params2))
				return;
			// The field label is the translation of the lowercased field name, or the raw name
			// when the translation is "???".
			campo = new CSField(_ws.getLocalString("registri_attivita.filtro.campo"),
							_ws.getLocalString(e.campo.toLowerCase()).equals("???") ?
							e.campo :
							_ws.getLocalString(e.campo.toLowerCase()));
			row.add(campo);
			row.add(new CSField(_ws.getLocalString("registri_attivita.filtro.valore_prec"), e.valore_prec));
			row.add(new CSField(_ws.getLocalString("registri_attivita.filtro.valore_att"), e.valore_att));
			Log.debug("leggo = " + e.data_evento + " " + e.ora_evento + " operatore = " + e.id_operatore + " messaggio = " + e.messaggio + " campo = "+e.campo +" v.Prec = " + e.valore_prec + " v.Attuale = " + e.valore_att);
			rows.add(row);

		}


	/**
	 * Parameter maps hold String arrays, as in a servlet parameter map; only the first value is
	 * used, and a missing name gives null.
	 */
	private static String getParameter(Map m, String pName) {
		String[] val = (String[]) m.get(pName);
		return val == null ? null : val[0];
	}

	/**
	 * Selects the campi_intestaz columns from the view, with one condition per key matched by
	 * position to the '#'-split values. Keys or values beyond the shorter of the two lists are
	 * ignored. Returns false when no record matches; otherwise it adds one CSField whose caption
	 * and value join all selected columns.
	 */
	private static boolean _addOtherFields(CSSession session, Vector row, CSTable cst, String[] values, Map params) {
		String table = cst.nome_tabella;
		if (table.equals("LOGIN"))
			table = "t_juser";
		if (table.equals("AGGVER"))
			table = "t_juser";
		String vista = cst.nome_vista_sel;
		String[] ci = cst.campi_intestaz.split("\\,");
		// build sql
		CSSelect css = new CSSelect("select ", " from " + vista + " ");
		for (int i=0; i < ci.length; i++) {
			if (CSString.trim(ci[i]).equals("")) {
				continue;
			}
				css.select += ci[i] + ",";
		}
		// Drops the comma left after the last header column.
		if (css.select.endsWith(","))
			css.select = css.select.substring(0, css.select.length() - 1);

		String fieldName;
		Vector keys = _getTableKeys(session, table);
		for (int i = 0; i < keys.size() && i < values.length; i++) {
			fieldName = ((Ddrecele) keys.elementAt(i)).element_id;
			String valore = values[i];
			// date keys are stored in the log as yyyy/MM/dd
			if (session.getContext().getFieldInfo(fieldName).ele_type == 2) {
				try {
					// The value is turned into dd/MM/yyyy before CSSQLMaker.translate; if parsing
					// fails, the stored text is used as it is.
					valore = new SimpleDateFormat("dd/MM/yyyy").format(new SimpleDateFormat("yyyy/MM/dd").parse(valore));
				}
				catch(Exception ex) {
					Log.error(ex);
				}
			}

			css.addWhere(CSSQLMaker.translate(session.getContext(), ((Ddrecele) keys.elementAt(i)).element_id, valore));
		}
		int fields = Integer.parseInt("0" + CSString.trim(getParameter(params,"fields")));
		for (int i = 0; i < fields; i++) {
			String field_name = CSString.trim(getParameter(params,"field_name_" + i));
			String field_value = CSString.trim(getParameter(params,"field_value_" + i));
			if (!field_name .equals("") && !field_value.equals("")) {
				css.addWhere(CSSQLMaker.translate(session.getContext(), field_name, field_value));
			}
		}

		SingleRecord sr = DBUtils.getSingleRecord(session.getConnection(), css.getStmt());
		if (sr == null)
			return false;
		String caption = "";
		String value = "";
		String separator = "";
		String tmp;
		for (int i=0; i < sr.getColumnCount(); i++) {
			// Even-indexed columns are followed by ", " and odd ones by "<br>", giving two per
			// line: A, B, C produce "A, B<br>C" once the last separator is cut off.
			separator = (i % 2) != 0 ? "<br>" : ", ";
			// The caption falls back from the translation of the lowercased column name to the
			// field label, then to the raw column name.
			tmp = session.getContext().getLocalString(CSString.trim(sr.getColumns()[i].name.toLowerCase()));
			if (CSString.trim(tmp).equals(""))
				tmp = session.getContext().getFieldInfo(CSString.trim(sr.getColumns()[i].name)).label;
			if (CSString.trim(tmp).equals(""))
				tmp = sr.getColumns()[i].name;
			caption += tmp + separator;
			value += _toStringValue(session, sr.getObject(i)) + separator;
		}
		// Cuts by the length of the last separator used, which is the one appended after the final
		// column.
		caption = caption.substring(0, caption.length() - separator.length());
		value = value.substring(0, value.length() - separator.length());
		row.add(new CSField(caption, value));
		return true;
	}

	/**
	 * Dates use the session's date format; any other value is trimmed to a string.
	 */
	private static String _toStringValue(CSSession _ws, Object o) {
		if (o instanceof java.util.Date)
			return _ws.lib.date.formatDate((java.util.Date) o);
		return CSString.trim(o);
	}


	/**
	 * Keeps only the Ddrecele entries with is_key "y", in metadata order. That order matters,
	 * because buildLog and _addOtherFields pair keys and values by position. Missing metadata
	 * gives an empty vector.
	 */
	private static Vector _getTableKeys(CSSession session, String table) {
		Vector keys = new Vector();
		Vector fields = CSUtility.getDdreceleVector(session.getContext().getName(), table);
		if (fields == null)
			return keys;
		for (int i = 0; i<fields.size();i++) {
			if (((Ddrecele) fields.elementAt(i)).is_key.equalsIgnoreCase("y")) {
				keys.add(fields.elementAt(i));
			}
		}
		return keys;
	}

	/**
	 * Entries may be Strings, CSTable or CSField; null entries are skipped, and any other type
	 * gives an empty name. A translation of the lowercased name, when present, replaces the
	 * description, which is HTML-escaped. The entry equal to defaultValue, ignoring case, is
	 * marked selected.
	 */
	private static String _build_out(CSSession workSession, Writer out, String defaultValue, Vector vToWrite, Vector vToExclude, boolean keyAsDescription) throws IOException {
		String first_element = "";
		if (vToExclude == null)
			vToExclude = new Vector();
		for (int i = 0; i < vToWrite.size(); i++) {
			Object o = vToWrite.elementAt(i);
			if (o == null)
				continue;
			String table_name = "";
			String description = "";
			if (o instanceof String) {
				table_name = CSString.trim(o);
				description = table_name;
			}
			else if (o instanceof CSTable) {
				table_name = ((CSTable) o).nome_tabella;
				description = keyAsDescription ? ((CSTable) o).nome_tabella : ((CSTable) o).descrizione;
			}
			else if (o instanceof CSField)
				table_name = description = ((CSField) o).field_name;
			// first_element is recorded before the exclusion check, so it can name an entry that
			// is not written.
			if (i == 0 || table_name.equalsIgnoreCase(defaultValue))
				first_element = table_name;
			if (_to_exclude(table_name, vToExclude))
				continue;
			String tmp = workSession.getLocalString(table_name.toLowerCase());
			if (!tmp.equals("???"))
				description = tmp;
			out.write("<option value=\"" + table_name + "\"");
			if  (table_name.equalsIgnoreCase(defaultValue)) {
				out.write(" selected");
			}
			out.write(">" + CSString.html(description) + "</option>\n");
		}
		return first_element;
	}

	/**
	 * Compares by calling equals on each excluded element with the value.
	 */
	private static boolean _to_exclude(String value, Vector toExclude) {
		for (int i = 0; i < toExclude.size(); i++)
			if (toExclude.elementAt(i).equals(value))
				return true;
		return false;
	}

	/**
	 * last_id is the current maximum code, or 0 for an empty table. Codes are drawn from
	 * CSUtility.getnewtid under cod_num. A draw at or above the limit falls back to the first free
	 * code. Otherwise drawing continues until the code exceeds last_id: with a maximum of 40 and
	 * draws of 38, 39, 40 and 41, the result is 41.
	 */
	private static int _get_new_cod_table(CSSession _ws, String cod_num, String vista, int max_muneratore) {
		int last_id = DBUtils.intValue((Number) DBUtils.getSingleValue(_ws.getConnection(), "select max(" + cod_num + ") from " + vista, 1), 0);
		int new_tid = CSUtility.getnewtid(_ws, cod_num);
		// past the limit, reuse the first free code
		if (new_tid >= max_muneratore)
			return _get_first_cod_table_available(_ws, cod_num, vista);
		else {
			while (new_tid <= last_id)
				new_tid = CSUtility.getnewtid(_ws, cod_num);
			return new_tid;
		}
	}

	/**
	 * Counts rows in the order the query returns them and stops at the first row whose code
	 * differs from its position. For codes 1, 2, 4 it returns 3; a null code counts as matching.
	 */
	private static int _get_first_cod_table_available(CSSession _ws, String cod_num, String vista) {
		int current_id = 0;
		ResultSetWrapper rsw = ResultSetWrapper.getInstance(_ws.getConnection(), "select * from " + vista);
		while (rsw.next()) {
			current_id++;
			if (current_id != rsw.getInt(cod_num, current_id)) {
				break;
			}
		}
		return current_id;
	}

	/**
	 * Opens a session from an ini file and runs buildLog with sample filter parameters for
	 * t_assistito; the rows are discarded.
	 */
	public static void main(String[] args) {
		CSPrjContext ctxt = new CSPrjContext("C:\\eclipse\\dev\\millennium\\webapps\\WEB-INF\\csj.ini");
		CSSession workSession = ctxt.createSession(-100);

		Map params = new HashMap();
		params.put("id_anagrafica", new String[] {"161787"});
		params.put("table_name", new String[] {"t_assistito"});
		params.put("fields", new String[] {"1"});
		params.put("field_name_0", new String[] {"id_anagrafica"});
		params.put("field_value_0", new String[] {"1202615"});
		params.put("da_data", new String[] {"01-01-2005"});
		params.put("a_data", new String[] {"10-09-2008"});
		buildLog(workSession, params);


	}




}
