/*
 * Describes a table column: its name, a log flag, an optional value, and its SQL type and size.
 * getFields builds the list from the column metadata of a table in the session's context, and
 * setType fills type and size from that context's field info.
 */
package valsavik.log;

import valsavik.generatore.Ddrecele;
import valsavik.lang.CSString;
import valsavik.utility.CSSession;
import valsavik.utility.CSUtility;

import java.sql.Types;
import java.util.Vector;

public class CSField
{
  public String field_name;
  public boolean is_log=false;
  public Object field_value;
  public int type; //se field_value è vuoto memorizzo il tipo SQL del campo
  public int  size;
  public static Vector getLoggedFields(String tableName, CSSession session)
  {
    return getFields(tableName, session, true);
  }

  /**
   * Returns an empty Vector when the table has no metadata; each entry carries only the name and
   * log flag, with a null value.
   */
  public static Vector getFields(String tableName, CSSession session, boolean onlyLogged)
  {
    Vector v = new Vector();
    Vector v_tmp = CSUtility.getDdreceleVector(session.getContext().getName(), tableName);
    if (v_tmp == null)
      return v;
    for (int i = 0; i < v_tmp.size(); i++)
    {

      Ddrecele d = (Ddrecele) (v_tmp.elementAt(i));
      if (!onlyLogged || d.is_log)
      {

        v.add(new CSField(d.element_id, d.is_log));
      }
    }
    return v;
  }
  public CSField(String fieldName,boolean isLog)
  {
    field_name = fieldName;
    is_log = isLog;
    field_value = null;

  }
  public CSField(String fieldName,Object fieldValue)
  {
    field_name = fieldName;
    is_log = false;
    field_value = fieldValue;
  }
  public CSField(String fieldName,boolean isLog,Object fieldValue)
  {
    field_name = fieldName;
    is_log = isLog;
    field_value = fieldValue;

  }

  public CSField(String fieldName,int  Type)
  {
    field_name = fieldName;
    field_value = null;
    type=Type;

  }

public String getLabel(CSSession workSession)
{
 return CSString.trim(workSession.getContext().getFieldInfo(field_name).label);
}

public void setType(CSSession workSession)
{
    short type = workSession.getContext().getFieldInfo(field_name).ele_type;
    int sql_type = Types.NULL;
    // Maps the context's element type code to a java.sql.Types constant; a code not listed, e.g. 0
    // or 16, leaves Types.NULL.
    switch (type)
    {
      case 1:
        case 15:
          case 9:
            sql_type = Types.VARCHAR;
          break;
      case 2:
        case 14:
          case 13:
            sql_type = Types.DATE;
          break;
      case 3:
      case 4:
          case 8:
            case 5:
              case 10:
                case 11:
            sql_type = Types.DECIMAL;
          break;

      case 6:
        case 7:
          sql_type = Types.INTEGER;
          break;
      case 12:
        sql_type = Types.SMALLINT;
        break;
    }
    this.type=sql_type;
    // size is copied from ele_length whatever type was mapped.
    size=workSession.getContext().getFieldInfo(field_name).ele_length;

}



}
