package valsavik.lang;

import valsavik.exception.CSWrappedException;
import valsavik.generatore.utility.CSDDate;
import valsavik.log.Log;

import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

/** classe di utilita */
public class CSDate
{

   public java.sql.Date value;


   public CSDate()
   {
    value=null;
   }

   public CSDate(Date data)
   {
    value=data;
   }

   /**
    * This formatter is shared by every caller. SimpleDateFormat is not thread-safe, so concurrent
    * removeTime calls must not overlap.
    */
   public static SimpleDateFormat plainDF = new SimpleDateFormat("dd/MM/yyyy");


   /** ritorna data nel formato dd/MM/yyyy */
   public static String getDate(java.util.Date d)
   {
     SimpleDateFormat formatter=new SimpleDateFormat("dd/MM/yyyy");
     return formatter.format(d);
   }


   /** Permette di restituire un oggetto sql.date easily */
   public static Date getDateSql(java.util.Date date)
   {
     return (date==null)?null:new Date(date.getTime());
   }


   /**Restituisce la data formattata su una modellatura richiesta , se la data e` null restituisce una stringa vuota*/
   public static String getDate(java.util.Date d,String formato)
   {
     SimpleDateFormat formatter=new SimpleDateFormat(formato);
     // The pattern is compiled before the null check, so an invalid formato throws even when d is
     // null.
     return d==null?"":formatter.format(d);
   }


   /** stringa nella forma 15-01-2002 converti in sql date */
   public static Date getDateSql(String date)
   {
     if(date==null)
       return null;
     String date_app=CSDate.getDate(date);
     SimpleDateFormat my_sdf = new SimpleDateFormat ("d/M/y");
     try
     {
       if(date_app==null)
        return null;
       // "d/M/y" is lenient, so "31/02/2002" rolls into March. A two-digit year is placed within
       // 80 years before and 20 years after now.
       return new Date (my_sdf.parse(date_app).getTime());
     } catch (java.text.ParseException ex)
     {
       return null;
     }
   }

    public static Date getDateSql(Object o)
    {
      if(o==null)
       return null;
      else
      if(o instanceof String)
      {
        // An empty string is only logged here; the String overload then returns null.
        if(CSString.trim(o).length()==0)
          Log.error("CSDate: impossibile convertire una stringa vuota");

        return getDateSql((String)o);
      }
      else
      if(o instanceof java.util.Date)
       return getDateSql((java.util.Date)o);

      throw new RuntimeException("CSDate: impossibile convertire un oggetto di tipo "+o.getClass().getName());
    }

   /** restituisce la data attuale dd/MM/yyyy in stringa */
   public static String getCurDate()
   {
     java.util.Date current_date = new java.util.Date();
     SimpleDateFormat form_date=new SimpleDateFormat("dd/MM/yyyy");
     return form_date.format(current_date);
   }

   /** data attuale */
   public static Date getDate()
   {
      long d=new java.util.Date().getTime();
      return new Date(d);
   }

   public static String getDate(Date d)
   {
     return getDate(new java.util.Date(d.getTime()));
   }

   /** restituisce la data come stringa valida dd/MM/yyyy dall' input dato dall'utente */
   public static String getDate(String valdate)
   {
     String separator=" *:-/.,%#\\";//case  \\ la prima e' un' escape sequence
     StringTokenizer st;
     int i=0;
     String datestr="";
     /** valori inseriti insufficienti */
     if(valdate.length()<6)
       {new Throwable("CSDate : valori inseriti insufficienti").printStackTrace();}
     else
     {
       // Any listed character splits the input, and the parts are rejoined with "/" without a
       // range check. For example, "15-1-2002" gives "15/1/2002".
       st = new StringTokenizer(valdate,separator);
       if(st.countTokens()>1)
       {
          while(st.hasMoreElements())
          {
             String val = st.nextToken();
             val=val.trim();
             if(val.length()<=0)
             {
               i=i+1;
               DateError(i);
               return null;
             }

             if(i==0)
               datestr=datestr+val;
             else
               datestr=datestr+"/"+val;

             i++;
          }
          // Fewer than three parts gives null.
          // Parts past the third are kept.
          if(i<3)
          {
            Log.debug("Data non valida valori mancanti ");
            return null;
          }
          return datestr;
       }
       else
       if(valdate.length()!=7)
          {

            return valdate.substring(0,2)+"/"+valdate.substring(2,4)+"/"+((valdate.length()==6)?valdate.substring(4,6):valdate.substring(4,8));
          }
       else
       {
        Log.debug(" valori inseriti non validi ");
        return null;
       }
     }

   return null;
  }

  /** Conversione di una data nel formato stringa in una data in formato sql.Date */
  public static Date StrToSqlDate(String date)
  {
    return getDateSql(getDate(date));
  }

  /** trasforma una stringa di data in una util Date */
  public static java.util.Date StrToUtilDate(String date)
  {
     return new java.util.Date(CSDDate.dparse(getDate(date)));
  }


  /** segnale di errore nella data */
  public static String DateError(int i)
  {
          String result=null;
          if(i==1)
            result="Non \u00e8 stato inserito nessun valore per il giorno";
          else
          if(i==2)
            result="Non \u00e8 stato inserito nessun valore per il mese";
          else
          if(i==3)
            result="Non \u00e8 stato inserito nessun valore per l'anno";

          return result;
  }

  /** data giorno */
  public static String getDay(java.util.Date d)
  {
   return new SimpleDateFormat("d").format(d);
  }

  public static String getDay(java.util.Date d,String format)
  {
    format=format.toLowerCase();
    String day=null;
    // format is lowercased first, so "DD" and "GG" also pad. Any other format gives no padding.
    if(format.equals("dd")||format.equals("gg"))
     day=new SimpleDateFormat("dd").format(d);
    else
     day=new SimpleDateFormat("d").format(d);

    return day;
  }
  /***MM*/
  public static String getMonth(java.util.Date d)
  {
   return new SimpleDateFormat("M").format(d);
  }

  public static String getMonth(java.util.Date d,String format)
  {
   format=format.toLowerCase();
   String month=null;

   if(format.equals("mm"))
     month=new SimpleDateFormat("MM").format(d);
   else
     month=new SimpleDateFormat("M").format(d);

   return month;
  }

  /** YYYY */
  public static String getYear(java.util.Date d)
  {
   return new SimpleDateFormat("yyyy").format(d);
  }

    /** data anno */
  public static String getYear(String d)
  {
   String valid_date=getDate(d);
   StringTokenizer st=new StringTokenizer(valid_date,"/");
   st.nextToken();
   st.nextToken();
     return st.nextToken();
  }

   public static String getYear(java.util.Date d,String format)
   {
    format=format.toLowerCase();
    String year=null;
    if(format.equals("y")||format.equals("a"))
    {
      year=new SimpleDateFormat("yy").format(d);
      // "yy" gives two digits, and dropping one leaves the last digit: 1987 gives "7".
      year=year.substring(1);
    }
    else
    if(format.equals("yy")||format.equals("aa"))
      year=new SimpleDateFormat("yy").format(d);
    else
     if(format.equals("yyy")||format.equals("aaa"))
     {
      year=new SimpleDateFormat("yyyy").format(d);
      // Keeps the last three digits: 1987 gives "987".
      year=year.substring(1);
     }
     else
      year=new SimpleDateFormat("yyyy").format(d);

    return year;
   }

   /** restituisce il secolo attuale */
   public static String getCentury()
   {
     java.util.Date date = Calendar.getInstance().getTime();
     String year = new SimpleDateFormat("yyyy").format(date);
     // Takes the first two digits of the current year: 1987 gives "19".
     return year.substring(0,2);
   }

   public static String Validate(String d)
   {
     StringTokenizer st=new StringTokenizer(CSDate.getDate(d),"/");
     return st.nextToken()+"/"+st.nextToken()+"/"+CSDate.FormValueYear(st.nextToken());
   }

   /** in caso di errore restituisce null */
   public static String CheckDate(String date,String pattern)
   {
    DateFormat formatter = new SimpleDateFormat(pattern);
    // Strict parsing rejects "31/02/2002". An invalid pattern throws from the constructor, outside
    // the try. A null or unparsable date returns null.
    formatter.setLenient(false);
    try
    {
      return new SimpleDateFormat("dd/MM/yyyy").format(formatter.parse(date));
    }
    catch (Exception e)
    {
        return null;
    }
   }

   /** se la data creata con altri separatori va bene restituisce la data
       nella forma dd/MM/yyyy, altrimenti restituisce null
   */
   public static String CheckDate(String date)
   {
     DateFormat formatter = new SimpleDateFormat("d/M/y");
     formatter.setLenient(false);
    try
    {
      // Only "/" separates here. parse stops after the year, so "15/1/2002xyz" is accepted.
      // "5/1/2002" gives "05/01/2002".
      return new SimpleDateFormat("dd/MM/yyyy").format(formatter.parse(date));
    }
    catch (Exception e)
    {
        return null;
    }

   }

   /** forma la data giorno/mese */
   public static String FormValue(String value)
   {
    if(new Integer(value).intValue()<10)
      if(value.length()==1)
       return "0"+value.trim();
      else
       return value;

    return value;
   }

   /** aggiunge al secolo l'anno immesso se a due cifre */
   public static String FormValueYear(String value)
   {
     // Only exactly two characters get the prefix. "87" with century "20" gives "2087"; "987"
     // passes unchanged.
     if(value.length()==2)
      return CSDate.getCentury()+value;
     else
      return value;
   }

   /** restituisce true se il giorno inserito è compreso fra 1 e 31 */
   public static boolean CheckDay(String day)
   {
      boolean flag=false;
      if(!csuti.isnumber(day))
      {Log.debug("valori inseriti per il giorno non validi.Sonoaccettati numeri e separatori di data"); return false;}
      // Both comparisons always run. The range is 1 to 31 for every month.
      flag=(new Integer(day).intValue()>0?true:false) & (new Integer(day).intValue()<32?true:false);
      if(!flag)
      {
       Log.debug("il valore inserito per il giorno non \u00e8compreso fra 1 e 31");
       return false;
      }
   return true;
   }

   /** restituisce true se il mese inserito è compreso fra 1 e 12 */
   public static boolean CheckMonth(String month)
   {
      boolean flag=false;
      if(!csuti.isnumber(month))
      {Log.debug("valori inseriti per il campo mese non validi.Sonoaccettati numeri e separatori di data");return false;}
      flag=(new Integer(month).intValue()>0?true:false) & (new Integer(month).intValue()<13?true:false);
      if(!flag)
      {
       Log.debug("il valore inserito per il giorno non \u00e8compreso fra 1 e 12");
       return false;
      }
   return true;
   }


   /** controlla solamente che sia un numero */
   public static boolean CheckYear(String year)
   {
      if(!csuti.isnumber(year))
      { Log.debug("valori inseriti per il campo anno non validi.Sonoaccettati numeri e separatori di data"); return false;}
   return true;
   }

    /** rimuove il tempo da una data
      */
    public static java.util.Date removeTime(java.util.Date d)
    {
      if(d==null)
       return null;

      try
      {
        // Formatting to dd/MM/yyyy and parsing back gives midnight of the same day in the default
        // time zone.
        return CSDate.plainDF.parse(CSDate.plainDF.format(d));
      }
      catch(Exception ex)
      {
       Log.error(ex);
       return null;
      }
    }


    /** Ritorna la differenza in giorni (arrotondati) fra due date
     */
    public static int getDays(java.util.Date dt_start,java.util.Date dt_end)
    {
      if(dt_start==null||dt_end==null)
        throw new IllegalArgumentException("getDays() : una delle date specificate \u00e8 null");

      int rv=0;

      Calendar start=Calendar.getInstance();
      start.setTime(dt_start);
      start.set(Calendar.HOUR_OF_DAY,0);
      start.set(Calendar.MINUTE,0);
      start.set(Calendar.SECOND,0);
      start.set(Calendar.MILLISECOND,0);

      Calendar end=Calendar.getInstance();
      end.setTime(dt_end);
      end.set(Calendar.HOUR_OF_DAY,0);
      end.set(Calendar.MINUTE,0);
      end.set(Calendar.SECOND,0);
      end.set(Calendar.MILLISECOND,0);

      // inc is +1 when start precedes end and -1 when it follows. Date.compareTo gives -1, 0 or 1,
      // so the loop walks one day at a time. Both calendars come from getInstance, so equals can
      // differ only on the instant. A start late on one day and an end early two days later gives
      // 2. A later start gives a negative count.
      int inc=-dt_start.compareTo(dt_end);
      while(!start.equals(end))
      {
        start.add(Calendar.DATE,inc);
        rv+=inc;
      }

      return rv;
    }
    
    /** questo metodo serve per calcolare il numero di mesi 
     * compresi fra due date 
     */
    public static int getMonths(java.util.Date dataDa, java.util.Date dataA) {
    	
    	// Null arguments give 0 rather than an exception.
    	if (dataDa == null || dataA == null)
    		return 0;
    	
    	int meseDa = 0;
    	int meseA = 0;
    	int annoDa = 0;
    	int annoA = 0;
    	int diffMesi = 0;
    	int diffAnni = 0;
    	int numeroMesiFinale = 0;
    	int tempDiff = 0;
    	Calendar calendarDa = Calendar.getInstance();
    	Calendar calendarA = Calendar.getInstance();
    	calendarDa.setTime(dataDa);
    	calendarA.setTime(dataA);
    	annoDa = calendarDa.get(Calendar.YEAR);
    	meseDa = calendarDa.get(Calendar.MONTH);
    	annoA = calendarA.get(Calendar.YEAR);
    	meseA = calendarA.get(Calendar.MONTH);
    	diffAnni = annoA - annoDa;
    	// Months are 0-based and days are ignored. For November (10) to February (1) of the next
    	// year, 12-10+1 = 3 and the year difference drops from 1 to 0, giving 3.
    	if (meseDa <= meseA) {

    		diffMesi = meseA - meseDa;

    	} else {
    		tempDiff = 12 - (meseDa);
    		diffMesi = tempDiff + meseA;
    		if (diffAnni != 0)
    			diffAnni = diffAnni - 1;
    	}
    	if (diffMesi != 0) {
    		numeroMesiFinale = (diffAnni*12)+diffMesi;
    	}
    	else if (diffAnni != 0) {
    		numeroMesiFinale = diffAnni*12;
    	}
    	return numeroMesiFinale;
    }
    


    /** Ritorna l'età dati una data di nascita e una data corrente
     */
    public static int getAge(java.util.Date dt_nascita,java.util.Date dt_corrente)
    {
      if(dt_nascita==null||dt_corrente==null)
        throw new IllegalArgumentException("getAge() : una delle date specificate \u00e8 null");


      int rv=0;

      Calendar now=Calendar.getInstance();
      now.setTime(dt_corrente);

      Calendar nasc=Calendar.getInstance();
      nasc.setTime(dt_nascita);
      int anno_nasc=nasc.get(Calendar.YEAR);

      // Moving the birth date into the current year tests whether this year's birthday has passed,
      // time of day included. A 29 February birth in a non-leap year rolls to 1 March under the
      // lenient calendar.
      nasc.set(Calendar.YEAR,now.get(Calendar.YEAR));
      rv=now.get(Calendar.YEAR)-anno_nasc;

      if(now.before(nasc))
        rv--;

      return rv;
    }


    /** Confronta due date
     * @return Ritorna 0 se le due date sono uguali
     *                 ritorna un int < 0 se dt_one è antecedente a dt_two
     *                 ritorna un int > 0 se dt_one è posteriore a dt_two
     * @param dt_one Data 1
     * @param dt_two Data 2
     * @param removeTime La funzione tiene conto dell'ora mentre fa i confronti o no?
     */
    public static int compareDates(java.util.Date dt_one,java.util.Date dt_two,boolean removeTime)
    {
      java.util.Date dt_o=dt_one;
      java.util.Date dt_t=dt_two;

      if(removeTime)
      {
        dt_o=removeTime(dt_o);
        dt_t=removeTime(dt_t);
      }

      // A null date throws NullPointerException here, with or without removeTime.
      return dt_o.compareTo(dt_t);
    }


    /** Confronta due date compresa l'ora
     * @see #compareDates(java.util.Date,java.util.Date,boolean)
     */
    public static int compareDates(java.util.Date dt_one,java.util.Date dt_two)
    {
      return compareDates(dt_one,dt_two,false);
    }


    public static void main(String[] args)
    {
      Date dt_inizio=getDateSql("30/06/2005");
      java.util.Date dt_fine=getDate();

      Log.debug(compareDates(dt_inizio,dt_fine));
      Log.debug(compareDates(dt_inizio,dt_fine,true));
      Log.debug("");
    }
    
    /** Restituisce la prima data, successiva a quella di partenza,
     * che cade all'orario indicato (formato HH.mm o HH:mm)
     */
    public static java.util.Date nextTime(java.util.Date dtStart, String time) throws ParseException {
        Calendar c=Calendar.getInstance();
        c.setTime(dtStart);
        String[] tok=time.split("\\.|:"); // accetta sia il punto sia i due punti come separatore
        
        // Calendar is lenient, so "25.00" rolls to 01:00 of the next day. A time without a
        // separator has no tok[1] and throws ArrayIndexOutOfBoundsException.
        c.set(Calendar.HOUR_OF_DAY,Integer.parseInt(tok[0]));
        c.set(Calendar.MINUTE,Integer.parseInt(tok[1]));
        c.set(Calendar.SECOND,0);
        c.set(Calendar.MILLISECOND,0);
        
        java.util.Date dtStop=c.getTime(); // orario indicato nel giorno di partenza
        // A start exactly at the given time counts as passed, so the result is always later than
        // dtStart.
        if (dtStart.compareTo(dtStop)>=0) { // orario di partenza oltre quello indicato
            // passa al giorno successivo
            c.add(Calendar.DATE,1);
            dtStop=c.getTime();
        }
        return dtStop;
    }

    static SimpleDateFormat sdfTimeParse= new SimpleDateFormat("H.m"),sdfTime=new SimpleDateFormat("HH.mm");
    /**
     * Formatta una stringa ore nel formato HH.mm
     */
    public static String formatTime(String time) {
        if (time==null)
            return null;
        try {
            // "H.m" is lenient and ignores trailing text. For example, "8:5" gives "08.05" and
            // "8.75" gives "09.15". These shared formatters have the same thread limit as plainDF.
            return sdfTime.format(sdfTimeParse.parse(time.replace(':','.')));
        } catch (ParseException e) {
            Log.error("L'ora specificata non \u00e8 corretta ("+time+")");
            // formatTime declares no checked exception, so CSWrappedException is unchecked.
            throw new CSWrappedException(e);
        }
    }

}
