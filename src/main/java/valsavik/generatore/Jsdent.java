/*
 * Describes an entity's state-vector table and works out which states each node of a message tree
 * admits. The constructor resolves the entity's record name and table alias from the dictionary
 * tables. buildStvect turns the record's elements into typed field descriptors, sorts them by
 * position and splits them into key and data lists, and setglobal publishes these with the
 * counters into the global table. process runs a fixed-point pass over a node tree that fills each
 * node's P, N and B bitsets and its admissible-state list. ScanChilds, ReadAllBrothers and
 * SetOtherStates move state numbers between parents, children and siblings, with other_states
 * carried from SetOtherStates into process.
 */
package valsavik.generatore;

import valsavik.generatore.utility.CSUtil;
import valsavik.log.Log;
import valsavik.utility.CSUtility;

import java.io.Serializable;
import java.sql.Types;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.Vector;

//----------------------------------------------------------------------

public class Jsdent extends Jsdobject implements Serializable
{
  public String        process_name;
  public String        table_name;
  /**
   * Holds every field that passed the type check, in ascending position order once ordvectors has
   * run; key and data split it by iskey.
   */
  public Vector        record;
  public Vector        data; // solo dati
  public Vector        key;  // solo chiavi
  public Vector        event;
  public Vector        list_op_info; // Informazioni aggiuntive sulle liste
  /**
   * Each counter is replaced by a new Integer on every increment rather than changed in place.
   */
  public Integer       key_field_number ,
                       data_field_number  ,
                       record_field_number  ,
                       event_number ;
  public String        status_var;
  public boolean       is_log;
  /**
   * All ten are set to zero by setglobal and published there as index0 to index9.
   */
  Integer index0,index1,index2,index3,index4,index5,index6,index7,index8,index9;
  /**
   * Appended to by SetOtherStates and copied into a state node by process; nothing here clears it,
   * so it accumulates over calls.
   */
  private Vector other_states=new Vector();   /*-> Vettore per memorizzare gli altri stati */
  private boolean flag=false;
  /**
   * Entry j collects the index x.i of every state node whose P has bit j set; the 33 entries match
   * bits 0 to 32 read by scanstatus.
   */
  private BitSet [] vstat =new BitSet[33];  // Vettore di bitset
  /**
   * vequiv[j] is the state that j is merged into; vequiv[j]==j means j stands for itself.
   */
  private int [] vequiv = new int[33]; // Vettore di stati equivalenti da memorizzare
  private String   record_id ;

  boolean first_msg=true;

//----------------------------------------------------------------------

  Jsdent(String           chart_id,
         Ddchrtdddbf      ddchrtdddbf,
         Dddbf            dddbf,
         Ddrecdbf         ddrecdbf)
         throws Dexception {

    // Creates the global table that setglobal fills later.
    global = new Hashtable(31);

     /*---------*/
     // Inizializza il vettore di bitset
     /*---------*/
    for(int i=0;i<vstat.length;i++){
      vstat[i]=new BitSet(33);
    }

    // Counters start at zero here and are only incremented by buildStvect and ordvectors
    // afterwards.
    key_field_number   = new Integer(0);
    data_field_number   = new Integer(0);
    record_field_number   = new Integer(0);
    status_var            = new String("stato");

    // Entity key is the entityinfo value for chart_id plus "Entity"; for a value "Ord" the lookup
    // is "OrdEntity".
    String key=ddchrtdddbf.entityinfo.get(chart_id)+"Entity";
    Dd dd  =null;
    dd=(Dd)dddbf.get(key);

    // An entity with an empty obj_child has no record behind it, so construction stops with a
    // Dexception.
    if (dd.obj_child.equals("")){
      throw new Dexception("Entita' "
                           +chart_id
                           +" non esplosa nel record del vettore di stato");
    }
    process_name     = dd.obj_child ;
    // Spaces become underscores only in process_name, e.g. "order line" gives "order_line";
    // record_id keeps the raw name because it is used as a lookup key.
    process_name = process_name.replace(' ','_');
    record_id        = dd.obj_child ;

    String obj_type  = dd.obj_explod;
    Ddrec ddrec=null;
    // Record key joins the record name and its obj_explod type.
    key=record_id+obj_type;
    ddrec=(Ddrec)ddrecdbf.get(key);
    is_log        = ddrec.is_log;
    table_name   = ddrec.rec_alias;
    // An empty alias leaves the table unnamed, so it is rejected here rather than later.
    if (table_name.equals("")){
      throw new Dexception("Non è definito il nome della tabella del vettore di stato per l'entita' "
                           +dd.obj_child);
    }
  }
//----------------------------------------------------------------------
  public void buildStvect(
         Ddreceledbf   ddreceledbf,
         Ddeledbf      ddeledbf)
         throws Dexception {

    // record is rebuilt from scratch on each call.
    record = new Vector();
    int v;
    Ddrecele ddrecele;
    Vector vect = null;
    // Elements are looked up under record_id+"Record"; a null result falls through to the
    // Dexception at the end.
    if((vect=(Vector)ddreceledbf.get(record_id+"Record"))!=null){


      for (int i=0;i<vect.size();i++){
        ddrecele=(Ddrecele)vect.elementAt(i);

        Elestatevector st = new Elestatevector();

        st.fieldname  = ddrecele.element_id;
        // Only the exact string "Y" marks a key field; any other value makes it a data field.
        st.iskey      = ddrecele.is_key.equals("Y");
        st.is_log     = ddrecele.is_log;
        st.key_attr   = ddrecele.key_attr;
        st.position   = new Integer(ddrecele.seq);

        Ddele ddele=null;
        // Each record element must also exist as an element definition under its id plus
        // "Element", or the build fails.
        if ((ddele=(Ddele)ddeledbf.get(
                                      ddrecele.element_id
                                      +"Element"
                                    ))==null){

          throw new Dexception("L'elemento "
                              + ddrecele.element_id
                              + " non e' esploso");
        }
        st.sqltype = ddele.sql_type;
        // Length is split at the first comma: "10,2" gives length1 "10" and length2 "2"; "8" gives
        // "8" and "0".
        v=ddele.ele_length.indexOf(",");
        if (v!=-1){
          st.length1=ddele.ele_length.substring(0,v);
          st.length2=ddele.ele_length.substring(v+1);
        }
        else{
          // An empty length takes the default for the SQL type from CSUtility, with length2 "0".
          if ((ddele.ele_length.length() == 0)){   // Lunghezza default di ogni tipo
            st.length1 = CSUtility.SetType_length(ddele.sql_type);
          }
          else
            st.length1 = st.length1 = ddele.ele_length;
          st.length2=new String("0");
        }
        st.tab_decodifica=ddele.tab_decodifica;
        st.key_decodifica=ddele.key_decodifica;
        st.mapping=ddele.mapping;

        // Type names compare case-insensitively; each branch sets the Java type name, the JDBC
        // setter and getter names as strings, and a java.sql.Types code in cssqltype.
        if (st.sqltype.equalsIgnoreCase("CHAR")||
            st.sqltype.equalsIgnoreCase("VARCHAR")||
            st.sqltype.equalsIgnoreCase("LONGVARCHAR")){
          st.javatype  = "String";
          st.setparmtype  = "setString";
          st.getparmtype  = "getString";
          st.cssqltype = java.sql.Types.VARCHAR;
        } else if (st.sqltype.equalsIgnoreCase("NUMERIC")||
                   st.sqltype.equalsIgnoreCase("DECIMAL")){
          st.javatype  = "java.math.BigDecimal";
          st.setparmtype  = "setBigDecimal";
          st.getparmtype  = "getBigDecimal";
          st.cssqltype = java.sql. Types.NUMERIC;
        } else if (st.sqltype.equalsIgnoreCase("BIT")){
          st.javatype  = "Boolean";
          st.setparmtype  = "setBoolean";
          st.getparmtype  = "getBoolean";
          // BIT, TINYINT, the binary types and TIMESTAMP all leave cssqltype at 0 instead of a
          // named Types constant.
          st.cssqltype = 0;
        } else if (st.sqltype.equalsIgnoreCase("TINYINT")){
          st.javatype  = "byte";
          st.setparmtype  = "setByte";
          st.getparmtype  = "getByte";
          st.cssqltype = 0;
        } else if (st.sqltype.equalsIgnoreCase("SMALLINT")){
          st.javatype  = "short";
          st.setparmtype  = "setShort";
          st.getparmtype  = "getShort";
          // SMALLINT and BIGINT report INTEGER as their cssqltype, like INTEGER itself.
          st.cssqltype = Types.INTEGER;
        } else if (st.sqltype.equalsIgnoreCase("INTEGER")){
          st.javatype  = "int";
          st.setparmtype  = "setInt";
          st.getparmtype  = "getInt";
          st.cssqltype = Types.INTEGER;
        } else if (st.sqltype.equalsIgnoreCase("BIGINT")){
          st.javatype  = "long";
          st.setparmtype  = "setLong";
          st.getparmtype  = "getLong";
          st.cssqltype = Types.INTEGER;
        } else if (st.sqltype.equalsIgnoreCase("REAL")){
          st.javatype  = "float";
          st.setparmtype  = "setFloat";
          st.getparmtype  = "getFloat";
          // REAL, FLOAT and DOUBLE all report FLOAT as cssqltype, though REAL maps to float and
          // the others to double.
          st.cssqltype = Types.FLOAT;
        } else if (st.sqltype.equalsIgnoreCase("FLOAT")||
                   st.sqltype.equalsIgnoreCase("DOUBLE")){
          st.javatype  = "double";
          st.setparmtype  = "setDouble";
          st.getparmtype  = "getDouble";
          st.cssqltype = Types.FLOAT;
        } else if (st.sqltype.equalsIgnoreCase("BINARY")||
                   st.sqltype.equalsIgnoreCase("VARBINARY")||
                   st.sqltype.equalsIgnoreCase("LONGVARBINARY")){
          st.javatype  = "byte[]";
          // Binary types share byte[] but LONGVARBINARY uses the stream accessors instead of
          // setBytes/getBytes.
          if (st.sqltype.equalsIgnoreCase("BINARY")||
              st.sqltype.equalsIgnoreCase("VARBINARY")){
            st.setparmtype  = "setBytes";
            st.getparmtype  = "getBytes";
            st.cssqltype = 0;
          }
          else if (st.sqltype.equalsIgnoreCase("LONGVARBINARY")){
            st.setparmtype  = "setBinaryStream";
            st.getparmtype  = "getBinaryStream";
            st.cssqltype = 0;
          }
        } else if (st.sqltype.equalsIgnoreCase("DATE")){
          st.javatype  = "java.sql.Date";
          st.setparmtype  = "setDate";
          st.getparmtype  = "getDate";
          st.cssqltype = Types.DATE;
        } else if (st.sqltype.equalsIgnoreCase("TIME")){
          st.javatype  = "java.sql.Time";
          st.setparmtype  = "setTime";
          st.getparmtype  = "getTime";
          st.cssqltype = Types.TIME;
        } else if (st.sqltype.equalsIgnoreCase("TIMESTAMP")){
          st.javatype  = "java.sql.Timestamp";
          st.setparmtype  = "setTimestamp";
          st.getparmtype  = "getTimestamp";
          st.cssqltype = 0;
        } else if (st.sqltype.equalsIgnoreCase("BLOB")||
                   st.sqltype.equalsIgnoreCase("TEXT")){
          // BLOB and TEXT are handled exactly like the character types.
          st.javatype  = "String";
          st.setparmtype  = "setString";
          st.getparmtype  = "getString";
          st.cssqltype = Types. VARCHAR;
        } else {
          // An unknown type is logged and the field left out: st.index takes no null javatype.
          Log.debug( "Il tipo di dati del campo '"
                                    + st.fieldname
                                    + "' non è valido.");
          continue;
        }

        // Counted only after the type check, so skipped fields are not included in
        // record_field_number.
        record_field_number = new Integer(record_field_number.intValue()+1);
        // The same eight values, keyed by name; Hashtable rejects null values, so each of them
        // must be set by this point.
        st.index=new Hashtable(11);
        st.index.put("javatype"         , st.javatype);
        st.index.put("fieldname"        , st.fieldname);
        st.index.put("setparmtype"      , st.setparmtype);
        st.index.put("getparmtype"      , st.getparmtype);
        st.index.put("sqltype"          , st.sqltype);
        st.index.put("length1"          , st.length1);
        st.index.put("length2"          , st.length2);
        st.index.put("position"         , st.position);
        record.addElement(st);

      } // for (int i=0;i<vect.size();i++){

      // Sorting and the key/data split run once, after every field is in record.
      ordvectors();
    }
    else{
      throw new Dexception("Alla tabella "+table_name +" non e' associato nessun campo");
    }
  }
//----------------------------------------------------------------------
  public void setglobal(){

    // Hashtable rejects null values, so record, key and data from buildStvect, and event and
    // event_number, which nothing in this class assigns, must all be non-null before this is
    // called.
    index0           = new Integer(0);
    index1           = new Integer(0);
    index2           = new Integer(0);
    index3           = new Integer(0);
    index4           = new Integer(0);
    index5           = new Integer(0);
    index6           = new Integer(0);
    index7           = new Integer(0);
    index8           = new Integer(0);
    index9           = new Integer(0);

    global.put("index0"             , index0);
    global.put("index1"             , index1);
    global.put("index2"             , index2);
    global.put("index3"             , index3);
    global.put("index4"             , index4);
    global.put("index5"             , index5);
    global.put("index6"             , index6);
    global.put("index7"             , index7);
    global.put("index8"             , index8);
    global.put("index9"             , index9);

    global.put("process-name"       , process_name);
    global.put("table-name"         , table_name);
    global.put("key-field-number"   , key_field_number);
    global.put("data-field-number"  , data_field_number);
    global.put("record-field-number", record_field_number);
    global.put("event-number"       , event_number);
    global.put("status-var"         , status_var);

    global.put("key"                , key);
    global.put("data"               , data);
    global.put("record"             , record);
    global.put("event"              , event);

    // The project name is stored lower-cased.
    String project_name=CSUtil.Read_Project_Name().toLowerCase();
    global.put("project-name"          , project_name);

  }
//----------------------------------------------------------------------
  private void ordvectors(){
    int pos=1;

    Elestatevector vect ;

    // Fresh lists per call, but key_field_number and data_field_number keep counting from their
    // current values.
    data  = new Vector();
    key   = new Vector();

    // Each pass finds the smallest position at or after slot pos-1 and swaps it into that slot,
    // so positions may start above 1 or have gaps; the last slot is left as it is. Example:
    // positions 3,1,2 become 1,3,2, then 1,2,3, and the loop stops at pos 3.
    while (pos<record.size()){
      int min=pos-1;
      for (int i=pos;i<record.size();i++)
        if (((Elestatevector)record.elementAt(i)).position.intValue()<((Elestatevector)record.elementAt(min)).position.intValue())
          min=i;
      vect=(Elestatevector)record.elementAt(pos-1);
      record.setElementAt(record.elementAt(min),pos-1);
      record.setElementAt(vect,min);
      pos=pos+1;
    }
    // The split keeps the sorted order, so key and data are each in position order.
    for (int i=0;i<record.size();i++){
       if (((Elestatevector)record.elementAt(i)).iskey){
          key_field_number   = new Integer(key_field_number.intValue()+1);
          key.addElement(record.elementAt(i));
        }
        else{
          data_field_number  = new Integer(data_field_number.intValue()+1);
          data.addElement(record.elementAt(i));
        }
    }
  }
//-----------------------------------------------------------------------
  public void process(Node root)
  {
        // Calcola gli stati ammissibili di tutti i nodi
        processStatus(root);

        // Only first-child links are followed, so the first state node found down that chain
        // receives other_states, without the -1 entries and duplicates that vcopy drops.
        for(Node son = root.fc; son != null ; son = son.fc)
        {
            if(son.T == '5'){
                vcopy(son.stati_ammissibili,other_states);
            break;
            }
        }

  }
//-----------------------------------------------------------------------
  private void processStatus(Node x)
  {
    BitSet prevN,prevP,prevB;

    // Repeats until one pass leaves N, P and B unchanged; the copies are taken first because P, N
    // and the child loop all change them in place.
    do
    {
     prevN = (BitSet)x.N.clone();
     prevP = (BitSet)x.P.clone();
     prevB = (BitSet)x.B.clone();

     // P is computed before the children so that children whose P reads the parent see this pass's
     // value.
     x.P = P(x);

      if ( x.T != '5' && x.T != '0' )
      {
        // State and event nodes are leaves here; every other node recurses into its first C
        // children and gathers their B bits.
        for ( int j=0; j < x.C ; j++ )
        {
          Node c = gamma(x, j);
          processStatus(c);
          x.B.or(c.B);
        }
      }

     x.N = N(x);

    } while ( x.N.equals(prevN) == false ||
              x.P.equals(prevP) == false ||
              x.B.equals(prevB) == false );
  }
//-----------------------------------------------------------------------
  private BitSet N(Node x)
  {
    // N depends on the node type T; any type not listed keeps its current N.
    switch ( x.T )
    {
      case '0':   /* EVENT */
        // An event passes its P through unchanged.
        x.N = (BitSet)x.P.clone();
        break;

      case '2':   /* MESSAGE */
        // A message's N is its last child's N; a process also adds its own P.
        x.N = N(x.lc);
        break;

      case '3':   /* PROCESS */
        x.N = N(x.lc);
        x.N.or(x.P);
        break;

      case '4':   /* event BRANCH */
        // XOR with itself empties N before the branches are OR-ed in, so bits from an earlier pass
        // do not survive.
        x.N.xor(x.N);
        for ( int j=0; j < x.C; j++ )
        {
          x.N.or(N(gamma(x, j)));
        }
        break;

      case '5':   /* STATE */
        // A state node sets the bit for its stato, with a negative stato mapped to bit 0, and adds
        // it to B as well.
        x.N.set(x.stato < 0 ? 0 : x.stato);
        x.B.or(x.N);
        break;

      case '7':   /* BREAK */
        // A break takes the B of its parent's left brother.
        x.N = (BitSet)x.f.lb.B.clone();
        break;
    }

    // A clone is returned so callers that OR into the result do not change x.N.
    return (BitSet)x.N.clone();
  }
//-----------------------------------------------------------------------
  private BitSet P(Node x)
  {
    // P is chosen by FT, not T; an unlisted FT keeps the current P.
    switch ( x.FT )
    {
      case '1':   /* ENTRY */
        x.P.set(0);
        break;

      // With O==0 the message inherits its parent's P by recursion up the tree; otherwise it takes
      // its left brother's N.
      case '2':   /* MESSAGE */
        /* se seal = ON, oppure x.f = message vedo se possibile sostit.
          il padre o il fratello sinistro con il lontano sinistro in una ricerca
          ricorsiva */

        if ( x.O == 0 )
          x.P = P(x.f);
        else
          x.P = N(x.lb);
        break;

      case '3':   /* event TERM */
        // An event term joins the parent's P with its own N, which is computed from the P still
        // stored on x.
        x.P = P(x.f);
        x.P.or(N(x));
        break;

      case '4':   /* event BRANCH */
        x.P = P(x.f);
        break;

      case '7':   /* BREAK */
        x.P = (BitSet)x.f.P.clone();
        break;
    }

    // Each set bit becomes an admissible state, bit 0 stored as -1 and duplicates skipped; P bits
    // {0,3} add -1 and 3.
    for ( int i=0; i < x.P.length(); i++ )
      if ( x.P.get(i) && x.stati_ammissibili.indexOf(new Integer( (i == 0) ? -1 : i ))
           == -1 )
        x.stati_ammissibili.addElement(new Integer( (i == 0) ? -1 : i ));

    return (BitSet)x.P.clone();
  }
//-----------------------------------------------------------------------
  private Node gamma(Node x, int i)
  {
    // Returns the i-th child counting from 0 via first child then next-brother links, or null when
    // there are fewer than i+1; i=2 gives fc.nb.nb.
    Node p = x.fc;
    for ( ; p != null && i > 0; i--, p = p.nb)
    {
    }
    return p;
  }

//-----------------------------------------------------------------------

  private void scanstatus(Node x){

    // Same traversal as processStatus, but without the fixed-point loop.
    if ( x.T != '5' && x.T != '0' )
    {
      for ( int j=0; j < x.C ; j++ )
      {
        Node c = gamma(x, j);
        scanstatus(c);
      }
    }
    // Only state nodes record themselves, so vstat[j] ends up as the set of state nodes reached
    // with state j in their P.
    if(x.T=='5'){
      for(int j=0;j<=32;j++){
        //-- Scrittura in vstat
        if(x.P.get(j)==true){
          vstat[j].set(x.i);
        }
      }
    }
  }
//-----------------------------------------------------------------------

  private void findequiv(){

     // Empty set used to skip states that no node carries.
     BitSet empty=new BitSet(33);
    /* -- inizializzo il vettore degli stati equivalenti: ogni
          stato equivale a sè stesso */
    for(int k=0;k<33;k++){
       vequiv[k]=k;

    }

    /* -- ora individuo gli stati equivalenti
          ----------------------------------- */

    for(int k=0;k<33;k++){
      // States are equivalent when exactly the same state nodes carry them; scanning k upward
      // makes the smallest index the representative, e.g. equal vstat[2], vstat[5] and vstat[7]
      // give vequiv[5]=vequiv[7]=2.
      if(vstat[k].equals(empty)==false){
        for(int j=k+1;j<33;j++){
          /* -- j > i sia perchè potrebbero essere equivalenti sè stessi
                (ricordare che da vstat si è tolto il bit portato da end*/
          if(vstat[k].equals(vstat[j])==true){
             vequiv[j]=vequiv[k];
          }
        }
      }
    }
  }
//-----------------------------------------------------------------------

  private void dropequiv(Node x){

    // Walks the tree in the same order as scanstatus.
    if ( x.T != '5' && x.T != '0' )
    {
      for ( int j=0; j < x.C ; j++ )
      {
        Node c = gamma(x, j);
        dropequiv(c);
      }
    }
    if(x.T=='5'){
      // In a state node, each bit of P and N whose state maps elsewhere is moved to its
      // representative's bit.
      for (int j=0;j<33;j++){

        if(x.P.get(j)==true){
          if(vequiv[j]!=j){
            x.P.clear(j);
            x.P.set(vequiv[j]);
          }
        }
        if(x.N.get(j)==true){
          if(vequiv[j]!=j){
            x.N.clear(j);
            x.N.set(vequiv[j]);
          }
        }
      }

      // -- rinumera gli stati equivalenti in modo consecutivo
      int stato=0;
      // Each self-mapped k and the later entries pointing to it get the next consecutive number:
      // [0,1,1,3] becomes [0,1,1,2]; the node's state is then set only when its mapped number
      // differs from x.i.
      for(int k=0;k<33;k++){
        if(vequiv[k]==k){
          for(int i=k+1;i<33;i++){
            if(vequiv[i]==vequiv[k]){
               vequiv[i]=stato;
            }
          }
          vequiv[k]=stato;
          stato++;
        }
      }

      // Modificato lo stato qui
      if(x.i!=vequiv[x.i])
        x.state=vequiv[x.i];
    }
  }

  // End dropequiv()

//-------------------------------------------------------
// ScanChilds
//-------------------------------------------------------

public void ScanChilds(Node x){

  // Counts children that carry a state, to detect more than one.
  int unique=0;
  Node p;
  p=x.fc;
  // With no children x.stato stays unchanged; otherwise every child with stato != -1 overwrites
  // it, so the last one wins: children -1, 4, 6 leave 6 and log once.
  if(p!=null){   /* void messages! */
    if(p.stato != -1 ) x.stato = p.stato;

    do {
      /* -----------------------------------------------
         -- devo mettermi al primo figlio che porta (se -- 
         -- c'è più di un figlio con stato significativo 
         -- mando un messaggio                          --
         ----------------------------------------------- */

      if ( p.stato != -1 ) {
        unique++;
        if ( unique > 1 )
          Log.debug( "assegnamento ambiguo dello stato da parte del "
                                   + "messaggio " + x.name
                                   + "attraversando l'entita' "
                                   + x.root );
        x.stato = p.stato;
      }
      p = p.nb;

    } while ( p != null );
  }
} // End ScanChilds()

//-------------------------------------------------------
// LastFriends()
//-------------------------------------------------------

public Vector LastFriends (Node x) {

  // x.f is dereferenced, so x must have a parent.
  Vector stati = new Vector();

  // Below a grandparent that is not the root, the states come from all children of the parent's
  // last brother; that brother must have a child.
  if ( x.f.f != null && !x.f.f.name.equals(x.root) )
  {
    // Scende nei figli dell'ultimo fratello del padre
    for ( x = x.f; x.nb != null; x = x.nb )
    {
    }
    x = x.fc;
    stati.addElement(new Integer(x.stato));
    while( x.nb != null )
    {
      x = x.nb;
      stati.addElement(new Integer(x.stato));
    }
  }
  else
  {
    // Otherwise only the brothers to the right of x are collected, not x itself.
    while( x.nb != null )
    {
      x = x.nb;
      stati.addElement(new Integer(x.stato));
    }
  }
  return stati;

}  // End LastFriends

//-------------------------------------------------------
// setstate ()
//-------------------------------------------------------

public void setstate (Node x) {

}  // end setstate ()


//-------------------------------------------------------
// vcopy() utility
//-------------------------------------------------------

public void vcopy(Vector destination,Vector origin){

  int i=0;
  Integer valint;

  // Appends in origin order each value missing from destination, always dropping -1;
  // Vector.indexOf compares the Integer values.
  for (i=0;i<origin.size();i++){
    valint=(Integer)origin.elementAt(i);
    if(destination.indexOf(valint)==-1&&valint.intValue()!=-1)
      destination.addElement(valint);
  }
} // End vcopy()

//-------------------------------------------------------
// ReadAllBrothers()
//-------------------------------------------------------
/* metodo che ritorna tutti gli stati ammissibili dei msg_fratelli comprendendo allo schema gli stati ammissibili dei nodi
   per la ricerca con route*/

public Vector ReadAllBrothers(Node x){
  // Holds the last child of a branch brother.
  Node x1=null;

  // States accumulate rightwards: each brother first gets its left brother's list, so for A, B, C
  // the list of C holds those of A and B plus its own.
  while(x.nb!=null) {
    x=x.nb;
    vcopy(x.stati_ammissibili,x.lb.stati_ammissibili);
    // Caso di eventbranch ed eventbranch fratelli che portano stato
    if (x.fc!=null && x.fc.fc!=null && x.FT=='4'){
      // For a '4' brother whose first child has children, the state taken is that of its last
      // child, not its own.
      for(x1=x.fc;x1.nb!=null;x1=x1.nb);
      x.stati_ammissibili.addElement(new Integer(x1.stato));
    }
    else{
      // addElement, unlike vcopy, keeps -1 and duplicates.
      x.stati_ammissibili.addElement(new Integer(x.stato));
    }
  }
  // Returns the live list of the rightmost brother, or of x itself when it has none.
  return x.stati_ammissibili;
} // End ReadAllBrothers()

//-----------------------------------------------------------------
// vcopy() ---->  SetOtherStates()
//-----------------------------------------------------------------
// Riempie il vettore other_states, che comprenderà tutti gli stati
// ammissibili che non rappresentano quelli degli ascendenti
//-----------------------------------------------------------------
public void SetOtherStates(Node x){

  first_msg=false;
  // -1 marks that x also admits the initial state.
  x.stati_ammissibili.addElement(new Integer(-1));
  Vector v_stati=LastFriends(x);

  // Appended without the duplicate check vcopy applies.
  for(int i=0;i<v_stati.size();i++){
    other_states.addElement((Integer)v_stati.elementAt(i));
  }

  /* -- ora lo copio negli altri vstatammissibili -- */

  if(x.FT=='4'){
    // For an event branch, each following brother gets -1 and then the collected states; vcopy
    // drops -1 from other_states but not the one added directly.
    while(x.nb!=null) {
      x=x.nb;
      x.stati_ammissibili.addElement(new Integer(-1));
      vcopy(x.stati_ammissibili,other_states);
    }
  }
} // End SetOtherStates()

//-----------------------------------------------------------------

}
