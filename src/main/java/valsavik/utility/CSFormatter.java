package valsavik.utility;

import valsavik.lang.CSString;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class CSFormatter
{

	
	static public String getFormattedDate (String s)
	{
		if ((s==null) || (s.length()==0))
			return "";

		String delims = " *:-/.,%#\\";
		StringTokenizer st = new StringTokenizer (s, delims);
		int v[] = {-1,-1,-1};
		
		try
		{
			int delimsCount = CSString.countDelimiters(s, delims.toCharArray() );
			if (delimsCount == 0)
			{
				
				int i=0;
				for (i=0; i<3; i++)
				{
					int startIndex = i*2;
					if (i==2 || (s.length() <= startIndex+2))
					{
						v[i] = Integer.parseInt(s.substring(startIndex));
						break;
					}
					else
					{
						v[i] = Integer.parseInt(s.substring(startIndex, startIndex+2));
					}
					
				}
			}
			else
			{
				// Debbo assumere che più di 2 separatori indichi un formato numerico non valido
				if (delimsCount>2) return null;
				
				// Te la faccio passare buona se la data è del tipo d.m.y o d.y
				int count=0;
				while (st.hasMoreTokens())
				{
					if (count>=3) break;
					String tmp = st.nextToken();
					if (tmp == null || tmp.length() == 0) break;
					v[count] = Integer.parseInt(tmp);
					count++;
				}
			}
		}
		catch (NumberFormatException ex)
		{
			return null;
		}

		// Qualunque sia il formato della data, debbo aspettarmi un giorno
		if ((v[0] >= 1) && (v[0] <= 31))
		{
			Calendar c= Calendar.getInstance();
			Date wd = (Date) CSUtility.getProjectOption("session.workdate");
			if (wd!=null) c.setTime(wd);
			else c.setTime(new Date());
			// Indico mese e anno in base a quelli correnti
			if (v[1] == -1) v[1] = c.get(Calendar.MONTH)+1;
			else if ((v[1] < 1) || (v[1] > 12))
				return null;
			if (v[2] == -1)
				v[2] = c.get(Calendar.YEAR);
			// Provo a verificare che la data è valida.
			try {
				String y = (v[2] > 9) ? "" + v[2] : "0"+v[2] ;
				SimpleDateFormat sdf = new SimpleDateFormat("d/M/y");
				sdf.setLenient(false);
				Date d = sdf.parse(v[0]+"/"+v[1]+"/"+y);
				sdf = new SimpleDateFormat("dd/MM/yyyy");
				return sdf.format(d);
			}
			catch (ParseException ex) {return null;}
		}

		return null;
	}
	
/**
 * Dice se la <code>String</code> in ingresso rappresenta un double (con la virgola oppure con il punto come separatore decimale)
 * Se la stringa rappresenta effettivamente un double, lo restituisce (sotto forma di stringa); altrimenti restituisce null.
 * @param s L'input da verificare (può essere anche <code>null</code>)
 * @param wholeSize quanto deve essere presa della parte intera
 * @param decimalSize quanto deve essere preso della parte decimale
 * @return L'input convertito (e puntualizzato) oppure null se l'input non rappresenta un numero valido
 */
	static public String getFormattedDouble (String s, int wholeSize, int decimalSize)
	{
		if ((s==null) || (s.length()==0))
			return "0.0";
		if ((s.charAt(0) == ',') || (s.charAt(0) == '.'))
			s = "0" + s;
		StringTokenizer st = new StringTokenizer (s, ",.");
		String trunc = CSString.right(st.nextToken(), wholeSize);
		if (st.hasMoreTokens())
			trunc += "."+CSString.left(st.nextToken(), decimalSize);

		try {
			Double d = Double.valueOf(trunc);
			return d.toString();
		}
		catch (NumberFormatException ex) {return null;}
	}


	static public String getFormattedInt (String s)
	{
		if ((s==null) || (s.length()==0))
			return "0";
		s = s.trim();
		try
		{
			int i = Integer.parseInt(s);
			return "" + i;
		}
		catch (NumberFormatException ex)
		{
			return null;
		}
	}
	
	public static DecimalFormat getDecimalFormat(int num_decimali)
	{
		// Default: fixed number of decimals
		return getDecimalFormat(num_decimali,false);
	}
	
	public static DecimalFormat getDecimalFormat(int num_decimali, boolean decimaliSignificativi)
	{
		if (num_decimali < 0)
			throw new IllegalArgumentException("Impossibile creare un DecimalFormat con meno di 0 decimali");
		
		String pattern = "0";
		
		// how many decimals
		for(int k = 0 ; k < num_decimali ; k++)
		{
			if(k == 0)
				pattern += ".";
			pattern += decimaliSignificativi ? "#" : "0";
		}

		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		
        return new DecimalFormat(pattern, dfs);
	}
	
	public static String formatNumber(Number num,int num_decimali,String valueIfNull)
	{
		return (num==null) ? valueIfNull : CSFormatter.getDecimalFormat(num_decimali).format(num);
	}
	
	public static String formatNumber(Number num,int num_decimali,double valueIfNull)
	{
		DecimalFormat df = CSFormatter.getDecimalFormat(num_decimali);
		return (num==null) ? df.format(valueIfNull) : df.format(num);
	}
	
}
