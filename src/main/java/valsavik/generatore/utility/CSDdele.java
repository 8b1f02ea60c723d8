/*
 * Static lookup table of element names, each mapped to a CSInfoddele holding a length, a numeric
 * type code and a description equal to the name. The table is filled once, when the class is
 * loaded. It is package-private, so only classes in this package can read it.
 */
package valsavik.generatore.utility;

import java.util.Hashtable;

public class CSDdele {
    /**
     * Raw Hashtable keyed by element name; all sixteen keys are distinct, so no put replaces an
     * earlier entry.
     */
    static Hashtable  ht =new Hashtable();
    
    static{
        // A fresh CSInfoddele is created before every put because the table stores the reference;
        // reusing one object would leave every key pointing at the last values set.
        CSInfoddele infoddele; 
        infoddele= new CSInfoddele();
        // ele_type is a short; these int literals compile because they are constants that fit in a
        // short.
        infoddele.ele_length = 25; 
        infoddele.ele_type = 1; 
        infoddele.ele_desc = "id_event";
        ht.put("id_event",infoddele);
        
        
        infoddele= new CSInfoddele();
        infoddele.ele_length = 10; 
        infoddele.ele_type = 12; 
        infoddele.ele_desc = "stato";
        ht.put("stato",infoddele);

        infoddele= new CSInfoddele();
        infoddele.ele_length = 10; 
        infoddele.ele_type = 7; 
        infoddele.ele_desc = "id_anagrafica";
        ht.put("id_anagrafica",infoddele);
        
        infoddele= new CSInfoddele();
        infoddele.ele_length = 30; 
        infoddele.ele_type = 1; 
        infoddele.ele_desc = "cognome";
        ht.put("cognome",infoddele);

        infoddele= new CSInfoddele();
        infoddele.ele_length = 30; 
        infoddele.ele_type = 1; 
        infoddele.ele_desc = "nome";
        ht.put("nome",infoddele);

        infoddele= new CSInfoddele();
        infoddele.ele_length = 50; 
        infoddele.ele_type = 1; 
        infoddele.ele_desc = "indirizzo";
        ht.put("indirizzo",infoddele);

        // data_evento, dt_cancel and dt_attivazione share length 10 and type code 2.
        infoddele= new CSInfoddele();
        infoddele.ele_length = 10; 
        infoddele.ele_type = 2; 
        infoddele.ele_desc = "data_evento";
        ht.put("data_evento",infoddele);

        infoddele= new CSInfoddele();
        infoddele.ele_length = 10; 
        infoddele.ele_type = 2; 
        infoddele.ele_desc = "dt_cancel";
        ht.put("dt_cancel",infoddele);

        infoddele= new CSInfoddele();
        infoddele.ele_length = 10; 
        infoddele.ele_type = 2; 
        infoddele.ele_desc = "dt_attivazione";
        ht.put("dt_attivazione",infoddele);

        infoddele= new CSInfoddele();
        infoddele.ele_length = 6; 
        infoddele.ele_type = 1; 
        infoddele.ele_desc = "id_comune";
        ht.put("id_comune",infoddele);
        
        infoddele= new CSInfoddele();
        infoddele.ele_length = 50; 
        infoddele.ele_type = 1; 
        infoddele.ele_desc = "descr_comune";
        ht.put("descr_comune",infoddele);

        infoddele= new CSInfoddele();
        infoddele.ele_length = 2; 
        infoddele.ele_type = 1; 
        infoddele.ele_desc = "provincia";
        ht.put("provincia",infoddele);

        infoddele= new CSInfoddele();
        infoddele.ele_length = 5; 
        infoddele.ele_type = 1; 
        infoddele.ele_desc = "cap";
        ht.put("cap",infoddele);

        infoddele= new CSInfoddele();
        infoddele.ele_length = 4; 
        infoddele.ele_type = 1; 
        infoddele.ele_desc = "usl";
        ht.put("usl",infoddele);

        infoddele= new CSInfoddele();
        infoddele.ele_length = 4; 
        infoddele.ele_type = 1; 
        infoddele.ele_desc = "codfisc";
        ht.put("codfisc",infoddele);

        infoddele= new CSInfoddele();
        infoddele.ele_length = 2; 
        infoddele.ele_type = 1; 
        infoddele.ele_desc = "id_regione";
        ht.put("id_regione",infoddele);
        
    }
}
