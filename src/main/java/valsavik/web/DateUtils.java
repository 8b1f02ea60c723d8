package valsavik.web;

import valsavik.lang.CSString;
import valsavik.log.Log;
import valsavik.utility.CSSession;
import valsavik.utility.CSUtility;

import java.sql.Date;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

public class DateUtils
{
  CSSession session;

  public DateUtils(CSSession session)
  { this.session = session; }

  Hashtable dateFormats = new Hashtable();
  public SimpleDateFormat getDateFormat(String id)
  {
    try{
      SimpleDateFormat sdf= (SimpleDateFormat)dateFormats.get(id);
      if (sdf == null)
      {
        sdf= new SimpleDateFormat(session.getLocalStrings().getString(id));
        dateFormats.put(id,sdf);
      }
      return sdf;
    }
    catch(MissingResourceException ex)
    {
      Log.error("DateUtils: non trovo il formato di data '" + id + "' in localStrings");
      Log.error(ex);
      return new SimpleDateFormat("yyyy-MM-dd");
    }
  }
  public static Date getDate()
  { return new java.sql.Date(new java.util.Date().getTime()); }

  public static Date getDateSql(java.util.Date date_util)
  { return date_util == null ? null : new java.sql.Date(date_util.getTime()); }

  public java.sql.Date getDateSql(String date)
  {
    if (date == null)          // gestisco il null
    { return null ; }

    String date_app = getFormattedDate(date);
    // Il formato della data restituito è il displayDate.
    // Quindi bisogna riparsarlo per creare una data
    DateFormat my_sdf = getDateFormat("parseDateFormat");

    java.sql.Date resultDate= null;
    try
    {
      if (date_app == null)
        return null;
      else
      {
        java.util.Date d = my_sdf.parse(date_app);
        resultDate = new java.sql.Date(d.getTime());
      }
    }
    catch (ParseException ex)
    { resultDate = null; }
    return resultDate;
  }

  public java.sql.Date parseSqlDate(String date) // Se null o a blank ritorna null, altrimenti la data.
  {
    if (date != null && date.trim().length() != 0)
      return getDateSql(getFormattedDate(date));
    else
      return null ;
  }

  public java.util.Date parseDate(String date)  // Se null o a blank ritorna null, altrimenti la data.
  {
    if (date != null && date.trim().length() != 0){
      Date data = parseSqlDate(date);
      java.util.Date to = new java.util.Date(data.getTime()) ;
      return to;
    } else
      return null ;
  }

  public String formatDate(java.util.Date dt)
  { return formatDate(dt, "displayDateFormat"); }

  public String formatDate(java.util.Date dt, String id)
  {
    if (dt == null)
      return "";

    SimpleDateFormat form_date= getDateFormat(id);
    return form_date.format(dt);
  }

  public String getDateAsString()
  {
    java.util.Date current_date= new java.util.Date();
    return formatDate(current_date);
  }
  /**
   * Accetta una data sotto forma di stringa, la interpreta secondo
   * l'ordine dei campi di "parseDateFormat" e la restituisce nel
   * formato "displayDateFormat".
   * @param s - stringa che rappresenta la data
   * @return String - stringa che rappresenta la data nel formato "displayDateFormat"
   */
  public String getFormattedDate(String s)
  {
    String pattern = getDateFormat("parseDateFormat").toPattern();
    if ((s == null) || (s.length() == 0 )) return "";
    String delims = " *:-/.,%#\\";
    StringTokenizer st = new StringTokenizer(s, delims);

    int giorno = -1, mese = -1, anno= -1;
    int vInput[] = {-1, -1, -1};

    // PRIMA PARTE : PARSING
    try
    {
      int delimsCount= CSString.countDelimiters(s,delims.toCharArray());
      if(delimsCount == 0 || delimsCount > 2)
        throw new IllegalArgumentException("Numero di delimitatori errato!!");
      int count= 0;
      while (st.hasMoreTokens() && count < 3)
      {
        String tmp = st.nextToken();

        if ((tmp == null) || (tmp.length() == 0))
          break;

        vInput[count] = Integer.parseInt(tmp);
        count++;
      }
    }
    catch (NumberFormatException ex)
    { throw new IllegalArgumentException("Uno dei valori non è un numero!!"); }

    // Mi assicuro che ogni posizione corrisponda al campo data relativo
    // in modo tale da poter trovare il giusto anno, giorno e mese
    int count= 0;
    for(int i = 0; i < pattern.length(); i++)
    {
      char c= pattern.charAt(i);
      if (c == 'd') giorno= vInput[count];
      else if (c == 'M') mese= vInput[count];
      else if (c == 'y') anno= vInput[count];
      else
        continue;

      count++;
    }

    //SECONDA PARTE : CONTROLLO RANGE
    if (giorno < 1 || giorno > 31 )
      throw new IllegalArgumentException("Valori inseriti per il giorno fuori range!!");

    Calendar c = Calendar.getInstance();

    java.util.Date wd= (java.util.Date)CSUtility.getProjectOption("session.workdate");
    if(wd != null)
      c.setTime(wd);
    else
      c.setTime(new java.util.Date());

    if (mese == -1 )
      mese = c.get(Calendar.MONTH)+1;
    else if (mese < 1 || mese > 12)
      throw new IllegalArgumentException("Valori inseriti per il mese fuori range!!");

    if (anno == -1)
      anno = c.get(Calendar.YEAR);

    // TERZA PARTE: fase di composizione e di parsing date
    try
    {
      String y= anno > 9 ? anno+"" : "0"+anno;
      SimpleDateFormat sdf= new SimpleDateFormat("d/M/y");
      sdf.setLenient(false);
      java.util.Date d= sdf.parse(giorno + "/" + mese + "/" + y);
      sdf= getDateFormat("displayDateFormat");
      return sdf.format(d);
    }
    catch (ParseException ex)
    { throw new IllegalArgumentException("Formato data errato!!"); }
  }

  public String format(int fieldType, String value)
  {
    switch (fieldType)
    {
      case Types.CHAR:
      case Types.VARCHAR:
        return CSUtility.sqls(value);

      case Types.DATE:
        String d = CSUtility.sqld(session.lib.date.parseSqlDate(value));
        if (d == null)
          throw new IllegalArgumentException("Valore non corretto");
        return d;

      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
      case Types.BIGINT:
      case Types.FLOAT:
      case Types.REAL:
      case Types.DOUBLE:
      case Types.NUMERIC:
      case Types.DECIMAL:
        if (value == null)
          return value;
        try
        { new java.math.BigDecimal(value.trim()); }
        catch (NumberFormatException ex)
        { throw new IllegalArgumentException("Valore non corretto"); }
        return value;

      default:
        return value;
    }
  }

  /** conversione della condizione di ricerca mediante tipo campo */
  public String translate(int fieldType, String fieldName, String s)
  {
    s = s.trim();
    // vedo se simbolo singolo e lo tratto per quello
    if(s.equals("="))
      return fieldName + " IS NULL ";
    else if (s.trim().equals("!="))
      return fieldName + " IS NOT NULL ";

    String condition = " " + fieldName;

    // non è un simbolo, allora conto quanti simboli ci sono.
    int count=0;
    char c = s.length() > 0 ? s.charAt(0) : ' ';
    while((c=='<') || (c=='>') || (c=='='))
    {
      if( count < 2 ){
        count++;
        c = count < s.length() ? s.charAt(count) : ' ';
      } else
        break;
    }
    // fine del conteggio simboli

    if(count != 0)
    {
      condition += " " + s.substring(0,count);
      condition += format(fieldType, s.substring(count).trim());
    }
    else
    {
      // alure l'espressione è stata specificata senza simbolo
      if (s.startsWith("!") && fieldName.length() > 0 && s.trim().length() > 1 )
      {
        condition= " NOT" + condition;
        s= s.substring(1);
      }

      if (s.indexOf("|") != -1)
      { // richiesta in lista
        condition += " IN (";
        StringTokenizer st = new StringTokenizer(s, "|");
        condition += format(fieldType, st.nextToken());
        while (st.hasMoreTokens())
          condition += "," + format(fieldType, st.nextToken());
        condition += ")";

      }
      else if (s.indexOf(":") != -1)
      { // richiesta in range
        condition += " BETWEEN ";
        StringTokenizer st = new StringTokenizer(s, ":");
        condition += format(fieldType, st.nextToken());
        condition += " AND ";
        condition += format(fieldType, st.nextToken());
      }
      else if (s.indexOf("%") != -1)
      { // richiesta presenza di joker
        condition += " LIKE "+format(fieldType, s);
      }
      else
        // si tratta di un singolo
        condition += " =" + format(fieldType, s) + " ";
    }

    return condition;
  }
  /** conversione della condizione di ricerca senza campo (solo calcolabili) */
  public String translate(int fieldType, String s)
  { return translate(fieldType, "", s); }
}
