package valsavik.utility;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import net.sourceforge.barbecue.Barcode;
import net.sourceforge.barbecue.BarcodeFactory;

/**
 * Questa classe implementa un set di metodi statici per la creazione di barcode tramite la libreria barbecue.
 * E' possibile scegliere tra diversi tipi di codifica:<ul>
 * <li><b>COD128</b>: Code 128 (set B).</li>
 * <li><b>COD39</b>: Code 39; usato anche per i tipi non riconosciuti.</li>
 * <li><b>ITF</b>: Interleaved 2 of 5; i valori di lunghezza dispari vengono completati con uno zero iniziale.</li>
 * <li><b>CODABAR</b>: Codabar.</li>
 * <li><b>COD128A</b>: Code 128 (set A).</li>
 * <li><b>COD128B</b>: Code 128.</li>
 * <li><b>COD128C</b>: Code 128 (set C).</li>
 * <li><b>COD128E</b>: EAN-128.</li>
 * </ul>
 */

public class CSBarcode
{
	
	public static final int COD128 = 0;
	public static final int COD39 = 1;
	public static final int ITF = 2;
	public static final int CODABAR = 3;
	public static final int COD128A = 10;
	public static final int COD128B = 11;
	public static final int COD128C = 12;
	public static final int COD128E = 13;
	
	public static final String[] ITFConv = new String[] {"B{","Jj","Dj","Li","Bx","Jw","Dw","Bn","Jm","Dm","Qv","Wd","Sd","Yc","Qt","Ws","Ss","Qh","Wg","Sg","Ev","Md","Gd","Oc","Et","Ms","Gs","Eh","Mg","Gg","Uu","[b","Vb","\\a","Ur","[q","Vq","Uf","[e","Ve","Bv","Jd","Dd","Lc","Bt","Js","Ds","Bh","Jg","Dg","Ru","Xb","Tb","Za","Rr","Xq","Tq","Rf","Xe","Te","Fu","Nb","Hb","Pa","Fr","Nq","Hq","Ff","Ne","He","A|","Il","Cl","Kk","Az","Iy","Cy","Ap","Io","Co","Q{","Wj","Sj","Yi","Qx","Ww","Sw","Qn","Wm","Sm","E{","Mj","Gj","Oi","Ex","Mw","Gw","En","Mm","Gm"};
	
	/**
	* Restituisce la stringa modificata perchè codificabile col metodo ITF
	*/
	
	public static String getITFEncoding(String barcode)
	{
		String encoded = "";
		if (barcode == null || barcode.trim().length() == 0)
			return encoded;
		
		barcode = barcode.trim();
		if (barcode.length() % 2 == 1) barcode = "0" + barcode;
		
		encoded = "(";
		for (int j = 0; j < barcode.length() - 1; j+=2)
		{
			int n_ele = Integer.parseInt(barcode.substring(j, j+2));
			encoded+= ITFConv[n_ele];
		}
		encoded+= ")";
		
		return encoded;
	}

	public static void drawBarcode(int barcodeType, Graphics2D grx, String barcode, Rectangle2D rectangle, boolean drawText, boolean requiresChecksum)
		{
		try 
			{
			Barcode b = null;
			if (barcodeType == COD128)
				b = BarcodeFactory.createCode128B(barcode);
			else if (barcodeType == COD128A)
				b = BarcodeFactory.createCode128A(barcode);
			else if (barcodeType == COD128B)
				b = BarcodeFactory.createCode128(barcode);
			else if (barcodeType == COD128C)
				b = BarcodeFactory.createCode128C(barcode);
			else if (barcodeType == COD128E)
				b = BarcodeFactory.createEAN128(barcode);
			else if (barcodeType == CODABAR)
				b = BarcodeFactory.createCodabar(barcode);
			else if (barcodeType == ITF)
				{
				barcode = barcode.trim();
				// cifre e cifra di controllo in numero pari
				if ((barcode.length() + (requiresChecksum ? 1 : 0)) % 2 == 1) barcode = "0" + barcode;
				b = BarcodeFactory.createInt2of5(barcode, requiresChecksum);
				}
			else // COD39 e tipi non riconosciuti
				b = BarcodeFactory.create3of9(barcode, requiresChecksum);
				
			b.setResolution(300);
			b.setDrawingText(drawText);
			
			if (drawText)
				grx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			Dimension d = b.getSize();
			double scaleX = rectangle.getWidth()/d.width;
			double scaleY = rectangle.getHeight()/d.height;
			
			AffineTransform at_old = grx.getTransform();
			AffineTransform at = (AffineTransform)at_old.clone();
			
			at.translate(rectangle.getX(), rectangle.getY());
			at.scale(scaleX,scaleY);
			grx.setTransform(at);
			b.draw(grx, 0, 0);
			grx.setTransform(at_old);	
			}
		catch (Exception e)
			{e.printStackTrace();}
		}
}
