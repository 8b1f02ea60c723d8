package valsavik.sql;

import java.util.StringTokenizer;

/**
 * Implementa una funzione per la creazione di Join in base al database utilizzato
 */
public class CSJoin {
    //temp arrays
    static String[] tab={"","",""};
    static String[] cond={"",""};

    // Costanti tipo di DB
    public static final int SYBASE = 0;
    public static final int SYBASE6 = 1;
    public static final int INFORMIX = 2;
    public static final int ORACLE = 3;
    public static final int FIREBIRD = 4;
    public static final int MYSQL = 5;
    public static final int H2 = 6;
    public static final int DB2 = 7;

     /** 
      * genera il codice SQL in base al db
      *
      * @param tabelle
      * @param condizioniJoin
      * @param dbType Tipo del DB
      * @param condAggiuntive
      *
      * @return query
      */
     public static String getJoin(String tabelle, String condizioniJoin, String dbType, String condAggiuntive)
     {
    	 // Maps the database codes to the type constants. An unknown code falls back to the ANSI
    	 // syntax of SYBASE6.
    	 if (dbType.equals("S"))
    	 {
    		 return getJoin(tabelle,condizioniJoin,CSJoin.SYBASE,condAggiuntive);
    	 }
    	 if (dbType.equals("S6"))
    	 {
    		 return getJoin(tabelle,condizioniJoin,CSJoin.SYBASE6,condAggiuntive);
    	 }
    	 if (dbType.equals("I"))
    	 {
    		 return getJoin(tabelle,condizioniJoin,CSJoin.INFORMIX,condAggiuntive);
    	 }
    	 if (dbType.equals("O"))
    	 {
    		 return getJoin(tabelle,condizioniJoin,CSJoin.ORACLE,condAggiuntive);
    	 }
    	 if (dbType.equals("F"))
    	 {
    		 return getJoin(tabelle,condizioniJoin,CSJoin.FIREBIRD,condAggiuntive);
    	 }
    	 if (dbType.equals("M"))
    	 {
    		 return getJoin(tabelle,condizioniJoin,CSJoin.MYSQL,condAggiuntive);
    	 }
    	 if (dbType.equals("H2"))
    	 {
    		 return getJoin(tabelle,condizioniJoin,CSJoin.H2,condAggiuntive);
    	 } 
    	 if (dbType.equals("D"))
    	 {
    		 return getJoin(tabelle,condizioniJoin,CSJoin.DB2,condAggiuntive);
    	 } 
		
		//Default ansi
		return getJoin(tabelle,condizioniJoin,CSJoin.SYBASE6,condAggiuntive);
    }

    /** 
     * genera il codice SQL in base al db
     *
     * @param tabelle
     * @param condizioniJoin
     * @param type Tipo del DB
     * @param condAggiuntive
     *
     * @return query
     */
    public static String getJoin(String tabelle, String condizioniJoin, int type, String condAggiuntive)
    {
        String join="";
        // Both arrays are reset at every call, so no table or condition carries over from a
        // previous call.
        String[] tab = new String[]{"", "", ""};
        String[] cond = new String[]{"",""};

        // Tables come comma-separated, and at most three are accepted; a fourth token throws
        // ArrayIndexOutOfBoundsException. Conditions allow two in the same way, and cond[i-1] is
        // the ON clause for tab[i].
        StringTokenizer st = new StringTokenizer(tabelle,",");
        int numTab = 0, numCond = 0;
        while(st.hasMoreTokens())
        {
            tab[numTab]=st.nextToken();
            numTab++;
        }
        // With no table the result is empty. With one table the join conditions are never read.
        if(numTab==0)
            return "";
        if(numTab==1)
           return " FROM "+tab[0];
        st = new StringTokenizer(condizioniJoin,",");
        while(st.hasMoreTokens())
        {
            cond[numCond]=st.nextToken();
            numCond++;
        }
        // When the extra conditions mention the last table by name, both join conditions are
        // dropped. This is a plain substring match. With three tables, a mention of only the
        // middle table drops just the first condition.
        if(condAggiuntive.length()!=0)
        {
            switch(numTab) {
                case 2:
                    if(condAggiuntive.indexOf(tab[1])!=-1)
                    {
                        cond=new String[]{"",""};
                    }
                    break;
                case 3:
                    if(condAggiuntive.indexOf(tab[2])!=-1)
                    {
                        cond=new String[]{"",""};
                    }
                    else
                    {
                        if(condAggiuntive.indexOf(tab[1])!=-1)
                        {
                            cond[0]="";
                        }
                    }
                    break;
            }
        }

        join+=" FROM ";
        switch(type) {
            case CSJoin.SYBASE:
                //select * from anagraf,ordcli left outer join ordcligior on ordcligior.ord_detipo='C' and ordcli.ordcli_pk=ordcligior.ord_id where 315=anagraf.anag_pk and anagraf.anag_pk=ordcli.anaord_anacod

                join+=tab[0];
                for(int i=1;i<numTab;i++)
                    join+=" LEFT OUTER JOIN "+tab[i]+" ON "+cond[i-1];
                break;
            case CSJoin.SYBASE6://ANSI
            case CSJoin.FIREBIRD:
            case CSJoin.MYSQL:
            case CSJoin.H2:
                //creo una query del tipo: (a1 left join a2 on cond1) left join a3 on cond2
                join+="("+tab[0];
                for(int i=1;i<numTab;i++) {
                    join+=" LEFT OUTER JOIN "+tab[i]+" ON "+cond[i-1];
                    if(i == 1)
                        join+=")";
                }
                break;
            case CSJoin.INFORMIX:
                // If Outer_keyword is a comma(','') or space, the specified table on the Outer_keyword section is treated as the outer join table. If Outer_keyword is null, the specified table is treated as the base table..
                join+=tab[0];
                // Example: " FROM a,OUTER b,OUTER c WHERE c1 AND c2".
                for(int i=1;i<numTab;i++)
                    join+=",OUTER "+tab[i];
                join+=" WHERE ";
                for(int i=0;i<numCond;i++)
                {
                    if(i>0)
                        join+=" AND ";
                    join+=cond[i];
                }
                break;
            case CSJoin.ORACLE:
                for(int i=0;i<numTab;i++)
                {
                    if(i>0)
                        join+=",";
                    join+=tab[i];
                }
                join+=" WHERE ";
                for(int i=0;i<numCond;i++)
                {
                    // The first condition gets its (+) markers through branch 0 of replace and
                    // later ones through branch 1. The two differ only in spacing.
                    if(i==0)
                        cond[i]=replace(cond[i],CSJoin.SYBASE);
                    else
                        cond[i]=replace(cond[i],1);
                    if(i>0)
                        join+=" AND ";
                    join+=cond[i];
                }
                break;
            case CSJoin.DB2:
                // Example: " FROM a,OUTER(b),OUTER(c) WHERE c1 AND c2".
                join+=tab[0];
                for(int i=1;i<numTab;i++)
                    join+=",OUTER("+tab[i]+")";
                join+=" WHERE ";
                for(int i=0;i<numCond;i++)
                {
                    if(i>0)
                        join+=" AND ";
                    join+=cond[i];
                }
                break;
        }
        return join;
    }
    /**
     * Aggiunge l'operatore di outer join (+) alle condizioni
     *
     * @param condizione
     * @param tipo
     * @return
     */
    static String replace(String condizione,int tipo) {
        // Splits only on the uppercase text AND, so a lowercase and is not a split point. Any tipo
        // other than 0 or 1 returns an empty string.
        String replaced="";
        switch(tipo){
            case CSJoin.SYBASE:
                //mst_docID = det_mstID -> mst_docID = det_mstID(+)
                //mst_docID = det_mstID AND tpdoc_pk = mst_tpdocID-> mst_docID = det_mstID(+) AND tpdoc_pk = mst_tpdocID(+)
                while(condizione.indexOf("AND")!=-1) {
                    // Example: "a=b AND c=d" becomes "a=b (+) AND  c=d (+) ".
                    replaced+=condizione.substring(0,condizione.indexOf("AND"))+"(+) AND ";
                    condizione=condizione.substring(condizione.indexOf("AND")+3);
                }
                replaced+=condizione+" (+) ";
                break;
            case 1:
                //mst_docID = det_mstID -> mst_docID = det_mstID (+)
                //mst_docID = det_mstID AND tpdoc_pk = mst_tpdocID -> mst_docID = det_mstID (+) AND tpdoc_pk = mst_tpdocID (+)

                while(condizione.indexOf("AND")!=-1) {
                    // Example: "a=b AND c=d" becomes "a=b  (+) AND  c=d (+)".
                    replaced+=condizione.substring(0,condizione.indexOf("AND"))+" (+) AND ";
                    condizione=condizione.substring(condizione.indexOf("AND")+3);
                }
                replaced+=condizione;
                condizione = replaced;
                replaced="";
                replaced+=condizione+" (+)";
                break;
        }
        return replaced;
    }

}
