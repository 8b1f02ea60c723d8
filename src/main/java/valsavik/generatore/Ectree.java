/*
 * Reads a diagram export line by line into flat lists of typed, positioned nodes and of links
 * between coordinate pairs. buildtree then turns these into a tree rooted at the type 1 node,
 * following links depth first from each node's coordinates. Building consumes both lists, so it
 * runs once after the constructor, and anything left over is only logged. While building, each
 * parent's type is rewritten from its children's types, invalid mixes throw Dexception, and leaves
 * receive consecutive state codes through status_code. ScanChilds lets a node take its state from
 * its children.
 */
package valsavik.generatore;

import valsavik.log.Log;

import java.io.IOException;
import java.util.BitSet;
import java.util.Vector;

public class Ectree
{
	private Vector nodes;
	private Vector links;
	/**
	 * Counts leaf state codes across the whole build; each numbered leaf takes the next value,
	 * from 1 up to 32.
	 */
	private int status_code=0;
	public Node root;
	public Node nodemsg;
	String rootname;
	String label_msg;
	public int count_lap=1;
	Ectree(DFileInputStream elh) throws IOException
	{
	String line,pos;
	int c,lines=0;
		nodes=new Vector();
		links=new Vector();
		line=elh.getline();
		// Reads ten header lines in total, the first plus nine here, before records begin; getline
		// reports end of input as the string EOF.
		while (line.compareTo("EOF")!=0)
		{
			lines++;
			if (lines==10)
				break;
			line=elh.getline();
		}
		line=elh.getline();
		while (line.compareTo("EOF")!=0)
		{	//in line c'e' un nodo o un link
			// A node record starts with its type digit, a comma and a quote; records of type 0 are
			// skipped entirely.
			if (line.length()>3 && line.charAt(1)==',' &&  line.charAt(2)=='\"')
			{//non e' il nodo ENTITYRECTANGLE o testo entita  
			 c=line.charAt(0);
			 if ((char)c!='0')
			 {
				Node n=new Node();
				n.T=line.charAt(0);
				line=elh.getline();  //3
				if (line.compareTo("EOF")!=0)
				{
				   // Coordinates arrive as "x,y": "120,45" gives x=120 and y=45, both narrowed to
				   // short.
				   c=line.indexOf(',');
				   pos=line.substring(0,c);
				   Integer intero=Integer.valueOf(pos);
				   n.x=(short)intero.intValue();
				   pos=line.substring(c+1);
				   intero=Integer.valueOf(pos);
				   n.y=(short)intero.intValue();
				}
				line=elh.getline(); //4 c'e' il testo
				line=elh.getline(); //5 c'e' la riga di operazioni che potrebbe mancare
				if (line.compareTo("EOF")!=0)
				{	n.name=new String(line);
					// Strips the surrounding quotes; a name such as Open(3) also sets stato to 3
					// from the text between the parentheses.
					n.name=n.name.substring(1,n.name.length()-1);
					if (n.name.indexOf("(")!=-1)
						n.stato=java.lang.Short.parseShort(n.name.substring(n.name.indexOf("(")+1,n.name.indexOf(")")));
				}
				lines=0;
				line=elh.getline();
				// Consumes the three trailing lines of the node record, so the outer getline lands
				// on the next record.
				while (line.compareTo("EOF")!=0)
				{
					lines++;
					if (lines==3)
						break;
					line=elh.getline();
				}	
				nodes.addElement(n);
			 } 
			}
			else if (line.length()>3 && line.charAt(0)=='\"' &&
			line.charAt(1)=='D')
			{//link
			Link l=new Link();
				line=elh.getline(); //3 c'e'  la stringa del Type Link 
				line=elh.getline(); //4 c'e' l'inizio del link
				// The link ends arrive as "x1,y1,x2,y2", and either end may later match a node's
				// coordinates.
				if (line.compareTo("EOF")!=0)
				{
				String link=new String(line);
					c=link.indexOf(',');
					pos=link.substring(0,c);
					Integer intero=Integer.valueOf(pos);
					l.x1=(short)intero.intValue();
					link=link.substring(c+1);
					c=link.indexOf(',');
					pos=link.substring(0,c);
					intero=Integer.valueOf(pos);
					l.y1=(short)intero.intValue();
					link=link.substring(c+1);
					c=link.indexOf(',');
					pos=link.substring(0,c);
					intero=Integer.valueOf(pos);
					l.x2=(short)intero.intValue();
					pos=link.substring(c+1);
					intero=Integer.valueOf(pos);
					l.y2=(short)intero.intValue();
				}	
				lines=0;
				line=elh.getline();
				// Skips the six remaining lines of the link record.
				while (line.compareTo("EOF")!=0)
				{
					lines++;
					if (lines==6)
						break;
					line=elh.getline();
				}	
				links.addElement(l);
			}
		line=elh.getline();
		}
	}

	/**
	 * Attaches to tree every node reachable by a link that touches (x,y), each time choosing the
	 * remaining link whose far end has the smallest x, so children are added left to right. Used
	 * links and placed nodes are removed, so the walk never returns to the parent and each node is
	 * placed once. A link with no node at its far end is dropped and logged.
	 */
	private void build(Node tree, Vector nodes, Vector links, short x, short y) throws Dexception
	{
	boolean found;
	int linkref = 0,i,j;
	short xx = 0, yy = 0;
	short lx=0,ly=0;
		do
		{
			found = false;
			for (i=0; i<links.size(); i++)
			{
				boolean flag;
				Link l = (Link)links.elementAt(i);
				flag = (l.x1==x && l.y1==y);
				if (flag || (l.x2 == x && l.y2 == y))
				{
					xx = flag? l.x2 : l.x1;
					yy = flag? l.y2 : l.y1;
					if (!found || (found && xx<lx))
					{
						lx = xx;
						ly = yy;
						linkref = i;
					}
					found = true;
				}
			}
			if (!found)
			{
				// A leaf still of type 5 is handled by name. A name starting with - (bare or after
				// a quote) becomes type 0. BREAK becomes type 7 only as the first child of a type
				// 2 node under a type 4 node, where that node is the latest child and its left
				// brother is the first; otherwise it throws. Any other leaf takes the next state
				// code, and the build fails after 32.
				if (tree.T=='5')
				{
					if (tree.name.length()>0 && ((tree.name.charAt(0)=='\"' && tree.name.charAt(1)=='-'
						|| (tree.name.charAt(0)=='-'))))
					{//operazione internal
						tree.T='0';
						return;
					}
					if (tree.name.trim().length()>0 && tree.name.equals("BREAK") || tree.name.equals("\"BREAK\""))
					if (tree.f!=null && tree.f.T=='2' && tree.f.f!=null && tree.f.f.T=='4'
					&& tree.f.f.fc==tree.f.lb && tree.f.f.lc==tree.f && tree.f.fc==tree)
					{
						tree.T='7';
						return;
					}
					else
						throw new Dexception("Utilizzo non corretto del blocco BREAK");
					//gestione nuova per lo stato
					if (++status_code>(Integer.SIZE))
						throw new Dexception("Non e' possibile gestire piu' di 32 eventi per entita'");
					tree.i = status_code;
					tree.state=status_code;
				}
				return;
			}
		links.removeElementAt(linkref);
		for (j=0; j<nodes.size(); j++)
		if (((Node)nodes.elementAt(j)).x==lx && ((Node)nodes.elementAt(j)).y==ly)
		break;
		if (j==nodes.size())
		{
		Log.debug("link senza destinazione a partire da "+tree.name);
		continue;
		}
		Node n=(Node)nodes.elementAt(j);
		// The child copies its name and stato from the diagram node. O is its index among the
		// parent's children, starting at 0, and lb is the previous last child, whose nb now points
		// to it.
		Node nn=new Node();
		nn.i=0;
		nn.C=0;
		nn.O=tree.C;
		nn.T='5';
		nn.name=n.name;
		nn.fc=nn.lc=null;
		nn.lb=tree.lc;
		nn.nb=null;
		nn.f=tree;
		nn.N=new BitSet(33);
		nn.P=new BitSet(33);
		nn.B=new BitSet(33);
		nn.ops=new Vector();
		nn.state=0;
		nn.stato=n.stato;
		nn.root=this.rootname;
		tree.C++;
		if (tree.fc==null)
			tree.fc=nn;
		if (tree.lc!=null)
			tree.lc.nb=nn;
		tree.lc=nn;
		// The child's type decides the parent's type: 2 or 3 make it 2, 4 makes it 4, and 5 makes
		// it 3. The first child converts the parent from 5, and later siblings must agree or
		// Dexception is thrown. A type 6 child keeps type 6, requires a parent still of type 5,
		// and gives that parent the first child's stato.
		switch (n.T)
		{
		case '1' : throw new Dexception("il diagramma contiene "+"piu' di una radice");
		case '2' :
		case '3' : if (tree.T=='5') tree.T='2';
					else if (tree.T!='2') throw new Dexception("il tipo del nodo "+n.name+" e' incongruente"
					+" con il tipo del nodo padre o dei nodi fratello"); break;
		case '4' : if (tree.T=='5') tree.T='4';
					else if (tree.T!='4') throw new Dexception("il tipo del nodo "+n.name+" e' incongruente"
					+" con il tipo del nodo padre o dei nodi fratello"); break;
		case '5' : if (tree.T=='5')
						tree.T='3';
					else
						throw new Dexception("il tipo del nodo "+n.name+" e' incongruente"
					+" con il tipo del nodo padre o dei nodi fratello");
					break;
		case '6' : nn.f.stato = nn.f.fc.stato;
					nn.T= '6';
					if (tree.T!='5')
						throw new Dexception("il tipo del nodo "+n.name+" e' incongruente"+" con il tipo del nodo padre o dei nodi fratello");
					break;
		default  : throw new Dexception("tipo del nodo "+n.name+" illegale, codice = "+n.T);
		}
		// FT records the parent's type as it stood after this child was checked.
		nn.FT=tree.T;
		nodes.removeElementAt(j);
		this.build(nn, nodes, links, n.x, n.y);
		} while (true);
	}

	/**
	 * Takes the first type 1 node as root and resets it to type 5 with no links and empty 33-bit
	 * sets. It then builds from the root's coordinates; whatever remains in the lists afterwards
	 * is unconnected.
	 */
	public void buildtree() throws Dexception
	{
	int i;
		for (i=0; i<nodes.size(); i++)
			if (((Node)nodes.elementAt(i)).T=='1') break;
		if (i==nodes.size()) throw new Dexception("Radice non trovata");
		root=(Node)nodes.elementAt(i);
		root.i=0;
		root.C=0;
		root.O=0;
		root.T='5';
		root.FT='1';
		root.fc=root.lc=null;
		root.lb=null;
		root.nb=null;
		root.f=null;
		root.N=new BitSet(33);
		root.P=new BitSet(33);
		root.B=new BitSet(33);
		short x=root.x;
		short y=root.y;
		nodes.removeElementAt(i);
		rootname=root.name;
		this.build(root, nodes, links, x, y);
		if (nodes.size()!=0)
		{
		Log.debug(nodes.size()+" nodi sono "+"scollegati dalla struttura");
		}
		if (links.size()!=0)
		{
		Log.debug(links.size()+" link sono "+"scollegati dalla struttura");
		}
	}

/**
 * Nothing happens when x has no first child or that child's stato is -1. Otherwise each child not
 * at -1 overwrites x.stato in turn, so the last one wins, and every assignment after the first is
 * logged as ambiguous.
 */
public void ScanChilds(Node x)
{
int unique=0;
Node firstchild = x.fc;
if (firstchild == null || firstchild.stato == -1)
return;
do
{
if (firstchild.stato != -1)
{
// evita la molteplicita'
if (++unique > 1)
{
Log.debug("assegnamento ambiguo dello stato da parte del messaggio " + x.name + "attraversando l'entita' " + x.root);
}
x.stato = firstchild.stato;
}
firstchild = firstchild.nb;
} while (firstchild != null);
}
}
