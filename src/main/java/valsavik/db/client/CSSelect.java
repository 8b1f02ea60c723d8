package valsavik.db.client;

import valsavik.lang.CSString;
import valsavik.lang.CSTypeConv;
import valsavik.log.Log;
import valsavik.utility.CSFormatter;
import valsavik.utility.CSPrjContext;
import valsavik.utility.CSUtility;

import java.util.StringTokenizer;

/** This class builds sql statement by concatenating select, from, where , group by, orderby parts.
 *
 * @see {@link #addFilterCondition}
 *
 *  <p> <pre>
 *  Example:
 *  String statementFromDB = new CSSelect(
 *          t.getFieldListCsv(),
 *          t.getTable(),
 *          "WHERE customer_id=1",
 *          "ORDER BY description").toString()
 *
 *  </pre>
 *
 * */

public class CSSelect
{
  /**
   * The parts default to "", so updateStmt never concatenates null.
   */
  public String select = "";
  public String from = "";
  public String where = "";
  public String group_by = "";
  public String order_by = "";
  public String stmt = "";

  /** Builds a complete select statement passing each part separately.
    * @param select
    * @param from
    * @param where
    * @param group_by
    * @param order_by
    */
  public CSSelect(String select, String from, String where, String group_by, String order_by)
  {
    // An empty select or from is only logged: every part stays "" and the statement is empty. Null
    // arguments throw NullPointerException.
    if(select.length() == 0 || from.length() == 0)
      Log.debug("CSSelect: statement SQL non valida");
    else
    {
      // The keyword check ignores case and leading spaces. "a, b" becomes "SELECT a, b", while "
      // select a" is kept as given.
      this.select = (select.trim().toLowerCase().startsWith("select")) ? select :
          "SELECT " + select;
      this.from = (from.trim().toLowerCase().startsWith("from")) ? from : "FROM " + from;
      // where, group_by and order_by are used verbatim and must carry their own keywords.
      this.where = where;
      this.group_by = group_by;
      this.order_by = order_by;
      updateStmt();
    }
  }

    /** Builds a select statement passing each part separately.
     * @param select
     * @param from
     * @param where
     * @param order_by
     */
  public CSSelect(String select, String from, String where, String order_by)
  {
      this(select, from, where, "" , order_by);
  }
    /** Builds a select statement passing select part and from part only.
     * @param select
     * @param from
     */
   public CSSelect(String select, String from)
  {
      this(select, from, "", "", "");
  }


  /** Builds a select statement passing it as a string.
   * @param stmt
   */
  public CSSelect(String stmt)
  {
    this.stmt = stmt;
  }

  public CSSelect()
  {
  }

  public CSSelect getCopy()
  {
    // The copy is rebuilt from the parts; a statement given only as a whole string is copied as
    // it is.
    if (select.length() == 0 && from.length() == 0)
      return new CSSelect(stmt);
    return new CSSelect(select, from, where, group_by, order_by);
  }

  /** Returns statement string.  */
  public String getStmt()
  {
    // stmt is rebuilt from the parts when select or from is set, so a value set through the
    // single-string constructor is kept.
    if (select.length() > 0 || from.length() > 0)
      updateStmt();
    return(stmt);
  }

    /**
     *  Sets where clause (it usually starts with "WHERE").
     * @param string
     */
    public void setWhere(String string)
    {
        this.where = string;
        updateStmt();
    }

    /**
     *   Appends a where condition to where part of the statement.
     * @param condizione
     */

    public void addWhere(String condizione)
    {
        condizione = CSString.trim(condizione);
        if (condizione.length() == 0) return;
        // An existing WHERE is detected anywhere in the text, ignoring case. Conditions are joined
        // with AND and no parentheses, so a condition holding OR should be wrapped by the caller.
        // Example: "" plus "a=1" plus "b=2" gives "WHERE a=1 AND b=2 ".
        if (where.toUpperCase().indexOf("WHERE") != -1)
        {
            if (!where.endsWith(" "))where+=" ";
            where = where + "AND " + condizione+" ";
        }
        else
            where = "WHERE " + condizione + " ";
        updateStmt();
    }

  private void updateStmt()
  {
    // Empty parts leave runs of spaces inside the statement. Only the ends are trimmed.
    stmt = (select + " " + from + " " + where + " " + group_by + " " + order_by).trim();
  }

  @Override
  public String toString()
  {
    return getStmt().trim();
  }

/**
 *  Una volta capito il tipo di campo, basta chiamare questo metodo per formattarne il valore
 */

  static public String format(int fieldType, String value)
  {
      // CHAR and VARCHAR go through sqls, and DATE is validated and passed to sqld. Numeric types
      // are only validated and returned unchanged, and any other type (long text, time, timestamp)
      // goes through sqls. Example: "12.5" passes for DECIMAL, while "12,5" throws
      // IllegalArgumentException.
      if (fieldType == java.sql.Types.CHAR || fieldType == java.sql.Types.VARCHAR) {
           return CSUtility.sqls(value);
      }

      if (fieldType == java.sql.Types.DATE) {
           // Controlla correttezza del valore
           String d = CSFormatter.getFormattedDate(value);
           if (d == null) throw new IllegalArgumentException("Valore non corretto");
           return CSUtility.sqld(d);

      }

      if (isNumericType(fieldType)) {
           // Controlla correttezza del valore numerico
           try {
               // The trimmed text is checked, but the untrimmed value is returned.
               new java.math.BigDecimal(value.trim());
           } catch (NumberFormatException e) {
               throw new IllegalArgumentException("Valore non corretto");
           }
           return value;
      }

      return CSUtility.sqls(value);
  }


  private static boolean isNumericType(int fieldType)
  {
      switch (fieldType) {
          case java.sql.Types.DECIMAL:
          case java.sql.Types.NUMERIC:
          case java.sql.Types.DOUBLE:
          case java.sql.Types.FLOAT:
          case java.sql.Types.REAL:
          case java.sql.Types.INTEGER:
          case java.sql.Types.SMALLINT:
          case java.sql.Types.TINYINT:
          case java.sql.Types.BIGINT:
              return true;
          default:
              return false;
      }
  }

  /**    Returns the SQL translation of a DEFEST conditional string.
   *
   * @param ctxt; it is needed only to get field type of fieldName.
   * @param fieldName; field name of which string condition
   * @param s is the string to translate into SQL.
   * @see #translate(int fieldType, String fieldName, String s)
   *
   */

  static public String translate(CSPrjContext ctxt,String fieldName,String s )
  {
      // Da FieldName bisogna trovare solo il nome del campo senza eventuali qualificatori.
      String onlyColumn = fieldName.substring(fieldName.lastIndexOf('.')+1);
      // Only the part after the last dot is used to look up the type, while the full qualified
      // name goes into the SQL. Example: "tb.cust_name" looks up "cust_name".
      return translate(CSTypeConv.getSQLType(ctxt.getFieldInfo(onlyColumn).ele_type),fieldName,s);
  }

  /**    Returns an SQL statement portion from a DEFEST conditional string.
   *
   * If searching a string field consider that it is case sensitive. If you don't
   * need to consider case, should be better following these two steps:<ol>
   *<li> convert the string entered by user using <code>s.toUpperCase()</code>
   *<li> convert the database field in the  the DEFEST conditional string
   *<code>CSDbUtility.toUpperCase('field_name')</code>
   *</ol><pre>
   * You can use the following operators:
   * i.e.
   *   s.translate( java.sql.Types.VARCHAR,"table.mycol",">=xxx")
   *  <ul>
   * <li>  =xxx</li>
   * <li>  >=xxx</li>
   * <li>  >xxx</li>
   * <li>  <=xxx</li>
   * <li>  <xxx</li>
   * <li>  !=xxx</li>
   * <li>  alfa:bravo</li>
   * <li>  a%</li>
   * <li>  =</li>
   * </ul>
   * </pre>
   *
   *
   * @param fieldType may be:
   * <ul>
   * <li> java.sql.Types.CHAR</li>
   * <li> java.sql.Types.VARCHAR</li>
   * <li> java.sql.Types.DATE</li>
   * <li> java.sql.Types.DECIMAL:
   *covers all numeric fields (java.sql.Types.NUMERIC, java.sql.Types.DOUBLE , java.sql.Types.FLOAT</li>
   *
   * </ul>
   * @return sql string to append to &lt;where&gt; part
   *
   * */
  static public String translate(int fieldType, String fieldName,  String s)
  {
      String condition="";

      // s must not be empty, or charAt throws StringIndexOutOfBoundsException. An operator with
      // no value after it compares with an empty value. A bare "=" or "!=" tests for NULL.
      s = s.trim();
      if (s.equals("="))
        return fieldName +" IS NULL ";
      if (s.trim().equals("!="))
          return fieldName +" IS NOT NULL ";

      condition += " "+fieldName;
      int count = 0;
      char c = s.length() > 0 ? s.charAt(0) : ' ';

      // Up to two leading characters from < > = form the operator. For a numeric type, ">=10"
      // gives " col >=10".
      while ((c == '<' || c == '>' || c == '=') && count < 2)
      {
          count ++ ;
          c = count < s.length() ? s.charAt(count) : ' ';
      }

      if (count != 0)
      {
          // se è < > ≤ ≥ ≅
          condition += " " + s.substring(0, count);

          //ammette che nella ricerca scelta abbia il punto ...
          //non lo possiamo modificare
          condition += format(fieldType,s.substring(count).trim());


      }
      else
      {
          // Non sono caratteri <>,= quindi
         // se comincia con !
         if (s.startsWith("!") && fieldName.length() > 0 && s.trim().length() > 1 )
          {
              // se si tratta di un numero non deve essere messa una condizione per cui > = e < sulla parentesi
              // tonda il risultato sarebbe sempre vero
              condition = " NOT"+condition;
              // The "!" becomes NOT only with a field name and more text after it. Otherwise it
              // stays part of the value.
              s = s.substring(1);
          }

          // "|" is checked before ":" and "%", so "a:b|c" yields an IN list of "a:b" and "c".
          // Tokens are formatted but not trimmed.
          if (s.indexOf("|") != -1)
          {
              condition += " IN (";
              StringTokenizer st = new StringTokenizer(s, "|");
              condition += format(fieldType,st.nextToken());
              while (st.hasMoreTokens())
                  condition += "," + format(fieldType,st.nextToken());
              condition += ")";
          }
          else
          {
              if (s.indexOf(":") != -1)
              {
                  condition += " BETWEEN ";
                  // Only the first two tokens are used, so "alfa:bravo" gives BETWEEN alfa AND
                  // bravo after formatting. A missing second bound throws NoSuchElementException.
                  StringTokenizer st = new StringTokenizer(s, ":");
                  condition += format(fieldType,st.nextToken()) + " AND ";
                  condition += format(fieldType,st.nextToken());
              }
              else
              {
                  if (s.indexOf("%") != -1)
                    condition += " LIKE " + format(fieldType,s);
                  else
                    condition += " =" + format(fieldType,s)+" ";
              }
          }
      }

      // The result starts with a space, ready to append after WHERE or AND.
      return condition;
  }

    /**
     * @see #translate (fieldType, "", condition)
     * @param fieldType
     * @param s
     * @return
     */

  static public String translate(int fieldType,  String s)
  {
     // With an empty field name the result names no column, and "!" is never taken as NOT.
     return translate ( fieldType, "", s);
  }
  /**
   *  Appends a condition string to the where part of the statement.
   *  @param tipo SQL type of the field on which filtering (java.sql.Types)
   *
   * @param fName field name (i.e. tb.cust_name )
   * @param valore condition string to build where part of the statement (i.e. =A% )

   */
  public void addFilterCondition(int tipo, String fName, String valore)
  {
      // An empty field name is rejected, but a blank condition just adds nothing.
      if(fName == null || fName.length() == 0)
          throw new IllegalArgumentException("addFilterCondition() : nomeCampo \u00e8 vuoto");
     if (CSString.trim(valore).length() ==0) return;
      // Costruisce la condizione sql
      addWhere(translate(tipo, fName, valore) );
  }

/** This method may be useful as condition on character fields on Oracle.
 * It may be used directly on CSDbTableManager.setSelectFrom(...and).
 * */

   public static String emptyString(CSPrjContext ctxt, String connId, String columnName, boolean enableEquals)
   {
       return  emptyString(ctxt.getDbProvider(connId).getDbType(),columnName,enableEquals);
   }

   public static String emptyString(CSPrjContext ctxt,String columnName, boolean enableEquals)
   {
       return emptyString(ctxt,null,columnName,enableEquals);
   }

   public static String emptyString(String dbType, String columnName, boolean enableEquals)
   {
       // For dbType "O" (case ignored) only NULL is tested. Every other type also treats '' as
       // empty, e.g. enableEquals gives "(col IS NULL OR col='')".
       if (dbType.equalsIgnoreCase("O"))
             return columnName + (enableEquals ? " IS NULL" : " IS NOT NULL");
       else if (enableEquals)
             return "(" + columnName+" IS NULL OR "+columnName+"='')";
       else
             return "(" + columnName+" IS NOT NULL AND "+columnName+"<>'')";

   }

}
