/*
 * Walks a tree of Node objects, grouping event nodes by message name and attaching the operations
 * found beneath them. buildmsglist first runs the recursive build, which fills entity.event with
 * Msgvector entries and entity.list_op_info with one Opinfo per operation name. Only after that
 * does it count nodes and operations and build the index Hashtables, so those counts include every
 * Opinfo added anywhere in the walk.
 */
package valsavik.generatore;

import valsavik.log.Log;

import java.util.Hashtable;
import java.util.Vector;

public class Jsdentmsg{

	Jsdent entity;
	/**
	 * Replaces the entity's event and list_op_info Vectors, so each build starts from empty lists.
	 */
	Jsdentmsg(Jsdent ent){
		this.entity=ent;
		this.entity.event = new Vector();
		this.entity.list_op_info = new Vector();
	}
	
	
	
	/**
	 * A Dexception from build propagates before any count or index is set. Hashtable.put rejects
	 * null values, so msgname, precondition, poststatus and operation must all be non-null here.
	 */
	public void buildmsglist(Node node,Dddbf dddbf,Ddchrtdbf ddchrtdbf) throws Dexception{
          // costruisco la lista degli eventi
		build(node,dddbf,ddchrtdbf);
		entity.event_number = new Integer(entity.event.size()); 
	    for (int i=0;i<this.entity.event.size();i++){
	    	((Msgvector)this.entity.event.elementAt(i)).nodenumber = new Integer(((Msgvector)this.entity.event.elementAt(i)).node.size());
	    	((Msgvector)this.entity.event.elementAt(i)).index = new Hashtable(7);
	    	((Msgvector)this.entity.event.elementAt(i)).index.put("msgname",((Msgvector)this.entity.event.elementAt(i)).msgname);
	    	((Msgvector)this.entity.event.elementAt(i)).index.put("nodenumber",((Msgvector)this.entity.event.elementAt(i)).nodenumber);
	    	((Msgvector)this.entity.event.elementAt(i)).index.put("node",((Msgvector)this.entity.event.elementAt(i)).node);
	    	// setto i valori degli indici
	    	for (int j=0;j<((Msgvector)this.entity.event.elementAt(i)).nodenumber.intValue();j++){
		    	((Nodeinfo)((Msgvector)this.entity.event.elementAt(i)).node.elementAt(j)).opernumber = new Integer(((Nodeinfo)((Msgvector)this.entity.event.elementAt(i)).node.elementAt(j)).operation.size());
		    	((Nodeinfo)((Msgvector)this.entity.event.elementAt(i)).node.elementAt(j)).index = new Hashtable(7);
		    	((Nodeinfo)((Msgvector)this.entity.event.elementAt(i)).node.elementAt(j)).index.put("precondition",((Nodeinfo)((Msgvector)this.entity.event.elementAt(i)).node.elementAt(j)).precondition);
		    	((Nodeinfo)((Msgvector)this.entity.event.elementAt(i)).node.elementAt(j)).index.put("poststatus",((Nodeinfo)((Msgvector)this.entity.event.elementAt(i)).node.elementAt(j)).poststatus);
		    	((Nodeinfo)((Msgvector)this.entity.event.elementAt(i)).node.elementAt(j)).index.put("opernumber",((Nodeinfo)((Msgvector)this.entity.event.elementAt(i)).node.elementAt(j)).opernumber);
		    	((Nodeinfo)((Msgvector)this.entity.event.elementAt(i)).node.elementAt(j)).index.put("operation",((Nodeinfo)((Msgvector)this.entity.event.elementAt(i)).node.elementAt(j)).operation);
		    	// setto gli indici
		    	for (int k=0;k<((Nodeinfo)((Msgvector)this.entity.event.elementAt(i)).node.elementAt(j)).opernumber.intValue();k++){
        			// Nodes that use the same operation name share one Opinfo, so this index is
        			// rebuilt once per occurrence with identical content.
        			Opinfo op = (Opinfo)((Nodeinfo)((Msgvector)this.entity.event.elementAt(i)).node.elementAt(j)).operation.elementAt(k);
		    		op.index = new Hashtable(3);
        			op.index.put("opername",op.opername);
        			// filename stays null when no txt chart matched, and a Hashtable cannot hold
        			// null, so the key is left out.
        			if (op.filename != null)
		        		op.index.put("filename",op.filename);
		    	}
	    	}
	    }

	}
	
	/**
	 * Handles one node, then recurses depth first over node.fc and each node reached through nb,
	 * whatever this node's type.
	 */
	private void build(Node node,Dddbf dddbf,Ddchrtdbf ddchrtdbf) throws Dexception{
		Dd dd=null;
		Msgvector vect;
		if (node.T=='5'){
			String key=node.name+"Event";
			// A node with T '5' whose name plus "Event" is absent from dddbf is skipped without
			// error. Only a present entry with an empty obj_child aborts the build.
			dd = (Dd)dddbf.get(key);
			if (dd!=null){
			    if (dd.obj_child.equals("")) // il nodo non e' stato esploso nel dddb
	                throw new Dexception("Evento "+node.name+" non esploso");
                else  
			    {
                    String msgname =dd.obj_child;
					// Grouping uses the name returned by Frame1.get_msgname, so events whose raw
					// obj_child values map to the same name share one Msgvector.
					msgname = Frame1.get_msgname(msgname);
					int i;
					for (i=0;i<this.entity.event.size();i++){
						if (((Msgvector)this.entity.event.elementAt(i)).msgname.equals(msgname))
							break;
					}
					if (i==this.entity.event.size()){
						vect = new Msgvector();
						vect.msgname=msgname;
						vect.node=new Vector();
						Nodeinfo nodeinfo = new Nodeinfo();
						long w=0;
						// Builds a mask in which a true value at position j of node.P adds 2 to
						// the power j. For P = [true, false, true], w is 1 + 4 = 5, stored as "5";
						// [false, true, true, true, true] gives 30, stored as "1e".
						for (int j=0;j<node.P.size();j++){
							if (((Boolean)node.P.get(j)).booleanValue()){
								long t=1;
								for (int k=1;k<=j;k++)
									t=t*2;
								w=w+t;
							}
						}
						nodeinfo.precondition = Long.toHexString(w);
						nodeinfo.poststatus = new Integer(node.state);
                        // The Vector is shared, not copied, so Opinfo entries appended to node.ops
                        // later in the walk also appear in this Nodeinfo.
                        nodeinfo.operation = node.ops;
                        nodeinfo.stati_ammissibili=node.stati_ammissibili;
				        nodeinfo.stati_prec=node.stati_prec;
                        nodeinfo.stato=node.stato;
						vect.node.addElement(nodeinfo);
						this.entity.event.addElement(vect);
					}
					else{
						// The name has already been seen, so this node becomes one more Nodeinfo
						// in the existing Msgvector.
						Nodeinfo nodeinfo = new Nodeinfo();
						long w=0;
						for (int j=0;j<node.P.size();j++){
							if (((Boolean)node.P.get(j)).booleanValue()){
								long t=1;
								for (int k=1;k<=j;k++)
									t=t*2;
								w=w+t;
							}
						}
						nodeinfo.precondition = Long.toHexString(w);
						nodeinfo.poststatus = new Integer(node.state);
                        nodeinfo.operation = node.ops;
                        nodeinfo.stati_ammissibili=node.stati_ammissibili;
				        nodeinfo.stati_prec=node.stati_prec;
                        nodeinfo.stato=node.stato;
						((Msgvector)this.entity.event.elementAt(i)).node.addElement(nodeinfo);
					}
                }
			}			
		}
		else{
        if (node.T=='6'){
				int i;
				// ricerco nell'elenco di tutte le operazioni utilizzate sull'entita'
				// l'operazione corrispondente a questa chiamata
				for (i=0;i<this.entity.list_op_info.size();i++){
					if (((Opinfo)this.entity.list_op_info.elementAt(i)).opername.equals(node.name))
						break;
				}
				// e'una operazione che compare per la prima volta
				if (i==this.entity.list_op_info.size()){
					Opinfo opInfo = new Opinfo();
					opInfo.opername =  node.name;
	                dd=null;
		            // When name plus "Operation" is missing from dddbf, no chart can match, and
		            // the Opinfo is kept without a filename.
		            dd = (Dd)dddbf.get(opInfo.opername+"Operation");
		            int defaultIndex=0;
		            if (dd==null)
                        Log.debug("->>"+node.root);
		            if (dd!=null && dd.obj_child!=null){
		               if (dd.obj_child.equals(""))
		                    defaultIndex=2;
                    }else
                         defaultIndex=2;
                    // Scans charts of obj_type "txt" whose chart_id equals the operation entry's
                    // obj_child; if several match, the last one's chrt_fname wins.
                    for (int j=0;j<ddchrtdbf.size();j++){
		                if (((Ddchrt)ddchrtdbf.elementAt(j)).obj_type.equals("txt"))
		                    if (dd!=null && ((Ddchrt)ddchrtdbf.elementAt(j)).chart_id.equals(dd.obj_child))
		                         opInfo.filename = ((Ddchrt)ddchrtdbf.elementAt(j)).chrt_fname;
	                }
					this.entity.list_op_info.addElement(opInfo);
					node.f.ops.addElement(opInfo);
				}
				else
					node.f.ops.addElement((Opinfo)this.entity.list_op_info.elementAt(i));
			}
		}
		for (Node pc=node.fc;pc!=null;pc=pc.nb)
			build(pc,dddbf,ddchrtdbf);
	}
	
	
	
	
	
	

}
