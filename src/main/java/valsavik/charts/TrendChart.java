/*
 * Renders a line chart of dated values into an RGB image, optionally written out as PNG, with a
 * labelled y scale and an optional coloured band for a normal value range. A caller builds it from
 * a Vector of MyObject entries and then asks for the image. Drawing runs in a fixed order through
 * shared fields: disegnaDate fills x with tick positions that disegnaPunti later reads. setValRif
 * fixes vmax, vmin and range, which graphicValue, disegnaScala and disegnaValoriNormali all depend
 * on. Fewer than two entries mark the chart invalid, and then no image is produced.
 */
package valsavik.charts;

import valsavik.log.Log;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.imageio.ImageIO;

public class TrendChart {

	BufferedImage imgBuffer;
	/**
	 * Entries to plot, each cast to MyObject when read; the constructor replaces this with the
	 * caller's own Vector.
	 */
	Vector point = new Vector();
	/**
	 * Size of the drawing area, set by disegnaGrafico before any other drawing step reads it.
	 */
	int dimY;
	int dimX;
	int NPunti;
	int top = 10;
	int left = 10;
	int right = 10;
	int bottom = 10;
	/**
	 * Pixel x where the plot starts; the y axis is drawn one pixel left of it and the scale labels
	 * 35 pixels left of it.
	 */
	int leftScale = 50;
	int dotSize = 10;
	/**
	 * Screen Point of each plotted dot, rebuilt on every disegnaPunti call.
	 */
	Vector dots = new Vector();
	/**
	 * Integer x pixel of each entry's tick, rebuilt by disegnaDate and read by index in
	 * disegnaPunti, so it must hold at least point.size() elements.
	 */
	Vector x = new Vector();
	Vector y = new Vector();
	/**
	 * Normal range limits; a value of 0.0 means that limit is not set.
	 */
	double vnormax;
	double vnormin;
	/**
	 * Scale limits after the padding in setValRif; range is the step between two scale labels.
	 */
	double vmax;
	double vmin;
	double range;
	boolean valid;
		
	public TrendChart(Vector v, double vnormin, double vnormax) {
		point = v;
		this.vnormin = vnormin;
		this.vnormax = vnormax;
		NPunti = v.size();
		valid = true;
		// With fewer than two entries valid stays false, so getBufferedImageChart returns null.
		if(NPunti < 2) {
			valid = false;
			return;
		}
	}
	
	/** Disegna il grafico all'interno dell'area width x height
	  */
	void disegnaGrafico(Graphics gfx, int width, int height) {
		// Order matters: ticks must be computed before disegnaPunti reads x, and setValRif must
		// run before any step that maps values to pixels.
		dimX = width;
		dimY = height;
		disegna(gfx);
		disegnaDate(gfx,-15,0,false);
		setValRif();
		disegnaScala(gfx);
		disegnaValoriNormali(gfx,false);
		disegnaPunti(gfx,true);
	}
	/** Disegna gli assi
	  */
	 public void disegna(Graphics gfx) {
		 gfx.setColor(Color.black);
		 gfx.drawLine(leftScale-1,top,leftScale-1,dimY-bottom+10);
		 gfx.drawLine(leftScale-10,dimY-bottom,dimX-right,dimY-bottom);
	}
	/** Disegna la scansione delle date sull'asse delle ascisse, accettando
	  * come parametro un intero che indica di quanti pixel spostare
	  * la parola per centrarla
	  */
	void disegnaDate(Graphics gfx,int dimFont, int graphicOffset, boolean stampa) {
		// Integer gap between ticks, e.g. dimX 480, leftScale 50, right 10 and 7 entries give
		// 420/7 = 60, so ticks fall at x 60, 120, ..., 420.
		double coordinate= (dimX-leftScale-right)/point.size(); // calcola la larghezza dei gap sull'asse x
		int date = leftScale+10;
		System.out.print("date->"+date);
		int alterna = 0;
		int xoffset = left-dimFont;
		int yoffset = dimY-bottom+15;
		x.removeAllElements();

		for(int i=0; i<point.size(); i++) {
			// Up to 8 entries get one row of labels, 9 to 16 get two alternating rows, and more
			// than 16 get ticks with no labels.
			if(point.size()<=8) {
				gfx.drawString(((MyObject)point.elementAt(i)).dt_accesso, date-xoffset, yoffset);
			}
			else if (point.size()>8 && point.size()<=16){
				alterna = i%2;
				if (alterna==0){
					// Even indexes go 25 pixels lower so neighbouring dates do not overlap.
					gfx.drawString(((MyObject)point.elementAt(i)).dt_accesso, date-xoffset, yoffset+25);
				}
				else
					gfx.drawString(((MyObject)point.elementAt(i)).dt_accesso, date-xoffset, yoffset);

				alterna++;
			}
			gfx.drawLine(date,dimY-bottom,date,dimY-bottom+5);
			x.addElement(new Integer(date));
			date =(int)(date+coordinate);
		}
	}
	/** Disegna i punti del grafico
	  */
	void disegnaPunti(Graphics gfx, boolean image){
		dots.removeAllElements();
		int c = 0;
		double yvalue = 0.0;
		double prevx = 0.0;
		double prevy = 0.0;
		for(int j=0; j<point.size(); j++) {
			yvalue = graphicValue(((MyObject)point.elementAt(j)).valore);
			c = ((Integer)x.elementAt(j)).intValue();
			// The first entry is only remembered; it gets its dot and label on the next iteration.
			if(j==0) { //inizio
				prevy = yvalue;
				prevx = c;
			} else {
				// With image true the colour stays black; otherwise segments and dots are gray
				// while value labels stay black.
				if(!image)
					gfx.setColor(Color.gray);
				// Each later entry draws the segment from the previous point, then that previous
				// point's dot and value label, so markers trail one step behind.
				gfx.drawLine((int)Math.round(prevx),(int) Math.round(prevy),Math.round(c),(int) Math.round(yvalue));
				gfx.fillOval((int)Math.round(prevx-2), (int)Math.round(prevy-2),4,4);
				gfx.setColor(Color.black);
				dots.addElement(new Point((int)Math.round(prevx), (int)Math.round(prevy)));
				gfx.drawString(""+((MyObject)point.elementAt(j-1)).valore,(int) Math.round(prevx-7), (int)Math.round(prevy)-7);
				prevy = yvalue;
				prevx = c;
				// The last entry has no successor, so its dot and label are drawn here.
				if(j == (point.size()-1)) {
					if(!image)
						gfx.setColor(Color.gray);
					gfx.fillOval(Math.round(c-2),(int) Math.round(yvalue-2),4,4);
					dots.addElement(new Point(c,(int)Math.round(yvalue)));
					gfx.setColor(Color.black);
					gfx.drawString(""+((MyObject)point.elementAt(j)).valore,Math.round(c-7),(int) Math.round(yvalue)-7);
				}
			}
		}
	}
	/** Disegna i label dell'asse delle y
	  */
	void disegnaScala(Graphics gfx){
		double val = vmax;
		// Twelve equal gaps give 13 labels from top down to the x axis; setValRif makes vmax minus
		// vmin exactly 12 times range, so the last label equals vmin.
		double offset = (((double)dimY-bottom-top)/12);
		DecimalFormat df = new DecimalFormat("########.##");
		int y =0;
		for(double i=0; i<13; i++) {
			y = (int)Math.round((offset*i)+top);
			gfx.drawString(df.format(val),leftScale-35,y+3);
			gfx.drawLine(leftScale-5,y,leftScale,y);
			val-=range;
		}
	}
	/** Disegna i valori normali in scala al grafico con un rettangolo verde
	  * tra il minimo e il massimo
	  */
	void disegnaValoriNormali(Graphics gfx,boolean stampa){
		// y is the lower band edge, falling back to the x axis when vnormin is unset; y1 is the
		// upper edge from vnormax.
		int y = (vnormin == 0.0) ? dimY-bottom : graphicValue(vnormin);
		int y1 = graphicValue(vnormax);
		// When both limits are unset nothing is drawn.
		if(vnormax != 0.0 || vnormin != 0.0) {
			if(!stampa) {

				gfx.setColor(new Color(156,207,156));
				// Green fill between the limits, red fill above y1 and below y, then black lines
				// on both edges.
				gfx.fillRect(leftScale,y1,dimX-right-leftScale,y-y1);
				gfx.setColor(new Color(225,97,97));
				gfx.fillRect(leftScale,top,dimX-right-leftScale,y1-top);
				gfx.fillRect(leftScale,y,dimX-right-leftScale,dimY-bottom-y);
				gfx.setColor(Color.black);
				gfx.drawLine(leftScale,y,dimX-right,y);
				gfx.drawLine(leftScale,y1,dimX-right,y1);
			} else {
				gfx.drawString("Vmax : "+vnormax,15,y1);
				gfx.drawString("Vmin : "+vnormin,15,y);
				gfx.setColor(Color.lightGray);
				gfx.drawLine(leftScale,y,dimX-right,y);
				gfx.drawLine(leftScale,y1,dimX-right,y1);
				gfx.setColor(Color.black);
			}
		}
	}
	/** Cerca i valori di riferimento per il grafico
	  * ma controlla i valori normali e
	  * se maggiori o minori rispettivamente della max o min
	  * fissa rispettivamente max=max(max,valorenormale) e min=min(min,valorenormale);
	  */
	void setValRif() {
		double val = 0.0;
		double vmaxtmp = 0.0;
		double vmintmp = 0.0;
		vmin = ((MyObject)point.elementAt(0)).valore;
		vmax = vmin;

		for(int i=0;i<point.size();i++) { //Cerca max & min tra i valori
			val = ((MyObject)point.elementAt(i)).valore;
			if(val > vmax)
				vmax = val;
			if(val < vmin)
				vmin = val;
		}
		// Set normal limits widen the scale so the whole band stays visible.
		if(vnormax != 0.0 && vnormax > vmax)
			vmax = vnormax;
		if(vnormin != 0.0 && vnormin < vmin)
			vmin = vnormin;
		// Pads by a tenth of the span on each side, e.g. values 20..80 give range 6 and scale
		// 14..86.
		range = (vmax-vmin)/10;
		vmaxtmp = vmax+range;
		vmintmp = vmin-range;
  	// If padding would push a non-negative minimum below zero, the scale starts at 0 instead, e.g.
  	// values 2..50 give range 5 and scale 0..60.
  	if(vmintmp <0 && vmin >= 0) {
			vmin = 0;
			range = vmax/10;
			vmax = vmax+ (range*2);
		} else {
			vmax = vmaxtmp;
			vmin = vmintmp;
		}
	}
	/** Ricalcola il punto y in base ai vmax e vmin e gli estremi dell'asse calcolato dal top al bottom
	  */
	int graphicValue(double grv) {
		// Flat data with zero span is placed at the vertical middle.
		if (vmax == vmin)
			return (dimY-top-bottom)/2+top;
		double unita = (dimY-top-bottom)/(vmax-vmin);
		// Linear map with vmax at top, e.g. dimY 280, top and bottom 10, scale 0..60: unita is
		// 260/60 and value 30 maps to 30*260/60+10 = 140.
		double xyp = ((vmax - grv) * unita)+top;
		return (int)Math.round(xyp);
	}
	/**
	 * One plotted entry: dt_accesso is the x-axis label and valore the plotted value.
	 */
	public static class MyObject {

		public String dt_accesso;
		public double valore;

		public MyObject(String dt_accesso, double val) {
			this.dt_accesso = dt_accesso;
			this.valore = val;
		}

		@Override
		public String toString() {
			return dt_accesso;
		}
	}

	public BufferedImage getBufferedImageChart(int width, int height) {

		BufferedImage image = null;
		try {

			if (! valid) return null;

			image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2D = (Graphics2D)image.getGraphics();
			Rectangle rect = new Rectangle(0, 0, image.getWidth(), image.getHeight());
			g2D.setClip(rect);
			g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2D.setPaint(Color.white);
			// Fill background.
			g2D.fill(rect);
			g2D.setFont(new Font("Arial", Font.PLAIN, 10));
			// The image keeps the full size, but the chart is given an area shrunk by the margins,
			// e.g. 500x300 becomes 480x280.
			this.disegnaGrafico(g2D, width-this.right-this.left, height-this.top-this.bottom);
		} catch (Exception e) {
			// Any exception while drawing is logged and reported as a null image.
			Log.error(e);
			return null;
		}

		return image;

	}

	public void writeBufferedImageAsPNG(OutputStream out, int width, int height) throws IOException {

		BufferedImage bufferedImage = this.getBufferedImageChart(width, height);
		// A null image, from an invalid chart or a drawing error, becomes an IOException so
		// callers cannot write an empty PNG.
		if (bufferedImage == null)
			throw new IOException("Chart image could not be drawn");
        ImageIO.write(bufferedImage, "png", out);
	}

	/** 
	 * ritorna true se si possono disegnare grafici
	 * 
	 * @return boolean
	 */
	public boolean isValid() {
		return valid;
	}

}
