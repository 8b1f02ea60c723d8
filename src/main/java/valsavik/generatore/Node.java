package valsavik.generatore;

import java.util.BitSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The icon codes and the t_ codes below share characters ('1' is both entity and t_radix, '6' both
 * operation_node and t_op), so a code only means something together with the field that holds it.
 */
public class Node{

	//environment map's constants of icons of elements
	static final char entity = '1';                  //classe di entita'
	static final char structure_block='2'; 	         //struttura della pipeline	
	static final char sequence_event='3'; 	         //evento di tipo sequenza
	static final char selection_event='4';           //evento di tipo alternativa
	static final char iteration_event='5';           //evento di tipo iterazione
	static final char operation_node='6'; 	         //operazione
	static final char t_null= '0';
	static final char t_radix= '1';	       	         //grafo radice
	static final char t_seq='2'; 	                 //sequenza
	static final char t_iter='3'; 	                 //iterazione
	static final char t_case='4'; 	                 //alternativa
	static final char t_eve= '5';                    //evento finale
	static final char t_op='6'; 	                 //operazione
	static final char t_break='7';	                //break

	//environment map's common object's constants
	short x;     //figure x position  	 
	short y;                //figure y position 	
	String name;            //identifier
	int i;                  //numero di istanza
	short C; 	        //width figure 
	short O;	        //height figure 
	char T;  	        //type object(s,o ....)  
	char FT; 
	
	//environment map's spanning tree's link
	Node fc;                //first son	
	Node lc;                //last son
	
	//in caso sia un entity
	Node lb;                //left brother
	Node nb;                //right brother
	Node f;                 //parent
	
	BitSet N;   
	BitSet P;  
	BitSet B;
	
	Vector ops;            //operandi

	//parametri per il proxy 
	int state;   
	short trasp;  	
	
    	/**
    	 * Starts at -1 until a state is assigned. Each node gets its own empty vectors and table,
    	 * so none are shared between nodes.
    	 */
    	public short stato=-1;  
	public Vector stati_ammissibili = new Vector() ; 
	public Vector stati_prec = new Vector(); 
	public Hashtable stati_ammissibili_OR = new Hashtable();
	public String root;

	
}
