/*
 * Supplies JasperReports with the rows of one SQL query, opened in the constructor on the
 * session's connection. The engine calls next to move the wrapped result set forward, then
 * getFieldValue to read the current row's column named after each report field. Fields declared as
 * String get text: empty for null, dates in the session's format, and numbers rounded to decimals
 * taken from context field info or the column's scale.
 */
package valsavik.reports;

import valsavik.db.FieldInfo;
import valsavik.db.ResultSetWrapper;
import valsavik.generatore.utility.Infoddele;
import valsavik.lang.CSString;
import valsavik.utility.CSFormatter;
import valsavik.utility.CSSession;

import java.util.Date;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * GenericDataSource è un'implementazione standard di JRDataSource, pronta per l'uso.
 */
public class GenericDataSource implements JRDataSource {

	protected ResultSetWrapper rsw;
    protected CSSession workSession;
    
    /**
     * Costruttore.
     * 
     * @param workSession Sessione di lavoro
     * @param sql Query per ottenere i dati da stampare
     */
    public GenericDataSource(CSSession workSession,String sql)
    {
    	this.workSession = workSession;
    	rsw = ResultSetWrapper.getInstance(workSession.getConnection(), sql, false);
    }

    /**
     * Implementazione dell'interfaccia JRDataSource
     */
    public Object getFieldValue(JRField fld)throws JRException
    {
        String name = fld.getName();
        Object val = rsw.getObject(fld.getName());
        if(fld.getValueClass().equals(String.class)) {
            if(val == null)
                return "";
            if(val instanceof Date)
                return workSession.lib.date.formatDate((Date)val);
            if(val instanceof Number) {
                // The field name may be qualified, so only the part after the last dot is looked
                // up, e.g. "t.amount" becomes "amount".
                int pos = name.lastIndexOf('.');
                Infoddele info = workSession.getContext().getFieldInfo(pos == -1 ? name : name.substring(pos + 1));
                // With no context entry, the decimals come from the result set's column
                // definition, found by the full field name.
                if(info == null) {
                    FieldInfo fi[] = rsw.getFieldDefs();
                    FieldInfo fldInfo = fi[FieldInfo.getFieldIndex(fi, name)];
                    return CSFormatter.formatNumber((Number)val, fldInfo.scale, 0.0D);
                }
                return CSFormatter.formatNumber((Number)val, info.ele_length_decimal, 0.0D);
            }
            return CSString.trim(val);
        } else {
            // Fields not declared as String get the raw column value without conversion.
            return rsw.getObject(fld.getName());
        }
    }

    /**
     * Implementazione dell'interfaccia JRDataSource
     */
    public boolean next()throws JRException
    {
        return rsw.next();
    }
}
