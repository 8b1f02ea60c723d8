/*
 * Parses day-month-year text into a Date and falls back to the current time for anything it cannot
 * read. The constructor hands the text to dparse, which calls parseDate and turns a
 * NumberFormatException into the current time. parseDate picks the first of '/', '.', '-', ',' and
 * ' ' found anywhere in the text and needs two-digit day and month fields around it. Text with
 * none of these is accepted only as exactly eight characters, read as day-month-year or
 * year-month-day. setDate and setDBDateString format the current clock, not the value this object
 * holds.
 */
package valsavik.generatore.utility;

import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class CSDDate extends Date
{       
    public CSDDate(String data) {
        // super must be the first statement, so the parsing happens in the static dparse inside
        // the call.
        super(dparse(data));
    }

    public static long dateparse(String data)
    {
        StringTokenizer st=new StringTokenizer(data,"/");
        String s=st.nextToken();
        s=st.nextToken();
        s=st.nextToken();
        return 3;
    }

    public static long dparse(String data)
    {
        // A part that is not a number gives the current time, as the other bad shapes do.
        try
        {
            return parseDate(data);
        }
        catch (NumberFormatException e)
        {
            return (new Date()).getTime();
        }
    }

    private static long parseDate(String data)
    {
        // Calendar.getInstance starts at the current instant, and set(year, month, day) leaves
        // hours, minutes, seconds and milliseconds unchanged, so parsed dates carry the current
        // time of day.
        Calendar cal=Calendar.getInstance();
        
        String gg = new String();
        String mm = new String();
        String yy = new String();
                
        // A null text gives the current time.
        if(data==null) return (new Date()).getTime();
        
            // The delimiter is chosen by presence in the fixed order '/', '.', '-', ',', ' ', so
            // "01-02.2000" takes the '.' branch and fails its position check.
            if(data.indexOf("/")!=-1)
            //data delimitata da barra obliqua (/) 
            {
                //controllo lunghezza maggiore di 8 e posizione dei delimitatori (GG MM AAAA)
                if(((data.length()>8)) && (data.charAt(2)=='/') && (data.charAt(5)=='/'))
                {
                    // Reached only with more than eight characters and the delimiter at indexes 2
                    // and 5, as in "12/01/2000"; "12/1/2000" fails the check and gives the current
                    // time.
                    gg = data.substring(0,2);
                    mm = data.substring(3,5);
                    // The year is everything after the second separator. Trailing non-digits, as
                    // in "01/02/2000 x", make parseInt throw NumberFormatException, which gives
                    // the current time.
                    yy = data.substring(6);
                }
                else
                {
                    return (new Date()).getTime();
                }        
            }
            else
            {
                if(data.indexOf(".")!=-1)
                //data delimitata da punto (.) 
                {
                    //controllo lunghezza maggiore di 8 e posizione dei delimitatori (GG MM AAAA)
                    if(((data.length()>8)) && (data.charAt(2)=='.') && (data.charAt(5)=='.'))
                    {
                        gg = data.substring(0,2);
                        mm = data.substring(3,5);
                        yy = data.substring(6);
                    }
                    else
                    {
                        return (new Date()).getTime();
                    }        
                }
                else
                {
                    if(data.indexOf("-")!=-1)
                    //data delimitata da trattino (-) 
                    {
                        //controllo lunghezza maggiore di 8 e posizione dei delimitatori (GG MM AAAA)
                        if(((data.length()>8)) && (data.charAt(2)=='-') && (data.charAt(5)=='-'))
                        {
                            gg = data.substring(0,2);
                            mm = data.substring(3,5);
                            yy = data.substring(6);
                        }
                        else
                        {
                            return (new Date()).getTime();
                        }        
                    }
                    else        
                    {
                        if(data.indexOf(",")!=-1)
                        //data delimitata da virgola (,) 
                        {
                            //controllo lunghezza maggiore di 8 e posizione dei delimitatori (GG MM AAAA)
                            if(((data.length()>8)) && (data.charAt(2)==',') && (data.charAt(5)==','))
                            {
                                gg = data.substring(0,2);
                                mm = data.substring(3,5);
                                yy = data.substring(6);
                            }
                            else
                            {
                                return (new Date()).getTime();
                            }        
                        }
                        else
                        //data delimitata da spazio ( ) 
                        {
                            if(data.indexOf(" ")!=-1)
                            {
                                //controllo lunghezza maggiore di 8 e posizione dei delimitatori (GG MM AAAA)
                                if(((data.length()>8)) && (data.charAt(2)==' ') && (data.charAt(5)==' '))
                                {
                                    gg = data.substring(0,2);
                                    mm = data.substring(3,5);
                                    yy = data.substring(6);
                                }
                                else
                                {
                                    return (new Date()).getTime();
                                }        
                            }
                            else
                            //data non delimitata GGMMAAAA o AAAAMMGG (nessun delimitatore) 
                            {
                                //controllo lunghezza pari a 8
                                if(data.length()==8)
                                {
                                    // For example, "01022000" reads as day 1, month 2, year 2000.
                                    gg = data.substring(0,2);
                                    mm = data.substring(2,4);
                                    yy = data.substring(4);
                                    // Any non-digit in the 8 characters gives the
                                    // current time.
                                    int igg = Integer.parseInt(gg.trim());
                                    int imm = Integer.parseInt(mm.trim());
                                    int iyy = Integer.parseInt(yy.trim());
                                    // Day-month-year wins when it is in range with a year of at
                                    // least 1900. Otherwise the text is reread as year-month-day,
                                    // so "20000102" (month 00 fails) becomes 2 January 2000, and
                                    // "19990101" becomes 1 January 1999.
                                    if( (igg>=1) && (igg<=31) && (imm>=1) && (imm<=12) && (iyy>=1900))
                                    {
                                        cal.set(iyy,imm-1,igg);
                                        return (cal.getTime()).getTime();
                                    }
                                    else
                                    {
                                        yy = data.substring(0,4);
                                        mm = data.substring(4,6);
                                        gg = data.substring(6);
                                        igg = Integer.parseInt(gg.trim());
                                        imm = Integer.parseInt(mm.trim());
                                        iyy = Integer.parseInt(yy.trim());
                                        if( (igg>=1) && (igg<=31) && (imm>=1) && (imm<=12) && (iyy>=1900))
                                        {
                                            cal.set(iyy,imm-1,igg);
                                            return (cal.getTime()).getTime();
                                        }
                                        else
                                        {
                                            return (new Date()).getTime();
                                        }
                                        
                                    }        
                                }
                                else
                                {
                                    return (new Date()).getTime();
                                        
                                }        
                            }
                        }
                    }
                }
            }
            // Only delimited text reaches here. The year is taken as written, so "01/02/0099"
            // gives year 99, and a day outside 1..31 or a month outside 1..12 gives the current
            // time.
            int igg = Integer.parseInt(gg.trim());
            int imm = Integer.parseInt(mm.trim());
            int iyy = Integer.parseInt(yy.trim());
            //l'anno viene usato cosi' come e' scritto
            if( (igg>=1) && (igg<=31) && (imm>=1) && (imm<=12))
            {
                // The default Calendar is lenient, so a day past the end of the month rolls over:
                // "31/02/2001" becomes 3 March 2001.
                cal.set(iyy,imm-1,igg);
                return (cal.getTime()).getTime();
            }
            else
            {        
                if( (igg>=1) && (igg<=31) && (imm>=1) && (imm<=12) && (iyy<=137))
                {
                    cal.set(iyy,imm-1,igg,0,0,0);
                    return (cal.getTime()).getTime();
                }
                else
                {
                    return (new Date()).getTime();    
                }
            }            
        
    }

//  ---------------------------------------------------------------	
    public String setDate()
    {
        Calendar cal=Calendar.getInstance();
        // The month is zero-based, hence mm+1 below; the 1900 subtracted from the year is added
        // back, so the full year is printed.
        int gg=cal.get(Calendar.DAY_OF_MONTH); 
        int mm=cal.get(Calendar.MONTH);
        int yy=cal.get(Calendar.YEAR)-1900;

        // No zero padding is applied, so the fifth of March 2001 gives "5/3/2001".
        StringBuffer data=new StringBuffer(Integer.toString(gg));
        data=data.append("/");
        data=data.append(Integer.toString(mm+1));
        data=data.append("/");
        data=data.append(Integer.toString(yy+1900));

        return (new String(data));
    }

//    ------------------------------------------
    public String setDBDateString(){
        Calendar cal=Calendar.getInstance();
        int gg=cal.get(Calendar.DAY_OF_MONTH); 
        int mm=cal.get(Calendar.MONTH);
        int yy=cal.get(Calendar.YEAR)-1900;

        // Same fields in year-month-day order joined by '-', also unpadded, e.g. "2001-3-5".
        StringBuffer data=new StringBuffer(Integer.toString(yy+1900));
        data=data.append("-");
        data=data.append(Integer.toString(mm+1));
        data=data.append("-");
        data=data.append(Integer.toString(gg));

        return (new String(data));
    }

//  ---------------------------------------------------------------
    public static void main(String[] args)
    {
        dparse("12/01/2000");
    }
}
