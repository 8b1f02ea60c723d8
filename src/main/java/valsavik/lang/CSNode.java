package valsavik.lang;

import valsavik.log.Log;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/** Nodo derivante da un albero usato per la gestione di un nodo X */
public class CSNode extends DefaultMutableTreeNode
/**se e` un folder mi dice il tipo di componente(0),altrimenti e` un' 
chiave X che rappresenta una risorsa grafica */ 
{

	/**etichetta folder*/
	public String label;
    /**nome componente grafico in caso di label foglia */ 
	public String name_component; 
    /**tipo di componente 0=folder,1=jcombo,2=jtable,3=delete in cascade table ecc ecc*/ 
	public int type_component;
	public String link=null;
	/**
	 * Linked leaves are kept apart from the tree children. setLeaf does not check for duplicates.
	 */
	public Vector Leaf=new Vector();
    private boolean enable=false;


	public CSNode()
	{
		
	}

		
	public CSNode(String label)
	{
       this.label=label;
	}

	public CSNode(String label,String name_component,int type_component)
	{
       this.label=label;
       this.name_component=name_component;
       this.type_component=type_component;
	}


	public CSNode(String label,String name_component,int type_component,String link)
	{
       this.label=label;
       this.name_component=name_component;
       this.type_component=type_component;
       this.link=link;

	}

	public String toString()
	{
	  // JTree shows nodes through toString, so label is the displayed text.
	  return label;
	}

    public void setEnabled(boolean val)
    {
       Log.debug(label+" "+name_component);
       enable=val;
       CSNode n=(CSNode)getParent();
       if(n!=null&&val)
         n.setEnabled(val);
    }

    public void setLeaf(CSNode node)
    {
      Leaf.addElement(node);
    }

    //getLink ritorna un nodo da collegare.
    public CSNode getLink(CSNode n_link)
    {
     Enumeration en1=n_link.children();
     CSNode result=null;
     CSNode node_tmp=null;

      while(en1.hasMoreElements())
      {
       // Every child must be a CSNode, or the cast throws ClassCastException.
       node_tmp=(CSNode)en1.nextElement();
        if(node_tmp.link!=null&&node_tmp.link.equals(name_component))
        {
          // add() first detaches this node from its previous parent, so with several matching
          // children it ends under the last one. n_link then shares this node's Leaf vector. The
          // method returns null when nothing matches.
          node_tmp.add(this);
          n_link.Leaf=Leaf;
          result=n_link;
        }
      }

      return result;
    }

    public void getAllLeaf(CSNode n_link)
    {
     Enumeration en1=n_link.children();

      while(en1.hasMoreElements())
      {
       CSNode csn=(CSNode)en1.nextElement();
       // Only direct children with no children of their own are collected. Repeated calls append
       // duplicates.
       if(csn.isLeaf())
        Leaf.addElement(csn);
      }
    }

    /** forse e` meglio metterlo nel costruttore */
    public boolean getLinkLeafe(CSNode n_link)
    {
      boolean result=false;
      for(int i=0;i<Leaf.size();i++)
      {
       CSNode node_tmp=(CSNode)Leaf.elementAt(i);
        if(node_tmp.link!=null&&node_tmp.link.equals(n_link.name_component))
        {
          CSNode parent=(CSNode)node_tmp.getParent();
          // As in getLink, n_link is moved under each matching leaf in turn and ends under the
          // last.
          node_tmp.add(n_link);
          result=true;
        }
      }
      return result;
    }
    
    
    public boolean getEnabled()
    {
      return enable;
    }

    public CSNode copy()
    {
       // The copy has no parent, children or Leaf entries, so setEnabled sets only its own flag.
       CSNode node=new CSNode(label,name_component,type_component,link);
       node.setEnabled(getEnabled());
       return node;
    }

}
