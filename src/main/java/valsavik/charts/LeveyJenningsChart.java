/*
 * Renders a control chart of numeric values, one per date, into a BufferedImage or a PNG stream,
 * with shaded acceptance bands, a target line and a mean line. The constructor stores the data and
 * computes mean, sample standard deviation and coefficient of variation once.
 * getBufferedImageChart prepares the image and goes through disegnaGrafico, which fixes the pixel
 * size before drawGraph lays out margins, value range and axes, picks simple or complex for the
 * bands and plots the points. Range, scales and margins live in fields read by xConv and yConv, so
 * those only give meaningful pixels after drawGraph has set them.
 */
package valsavik.charts;

import valsavik.lang.CSString;
import valsavik.log.Log;
import valsavik.utility.CSSession;

import java.awt.BasicStroke;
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
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.imageio.ImageIO;

public class LeveyJenningsChart {
	CSSession session;
	Vector Giorno;
	Vector Values;
	Vector Dates = new Vector();
	Vector point = new Vector();
	Color bgColor;
	Color chartBgColor;
	Color vMed2DsColor;
	Color vMedDsColor;
	SimpleDateFormat sdf;
	/**
	 * Max and Min hold the padded value range of the current drawing, not the raw data range;
	 * ScalaYLog is one tenth of that range and ScalaXPx the pixel width given to each point.
	 */
	double VMin = 0.,VMax = 0., VTeo = 0., VMed = 0., DS = 0., CV = 0.,
	ScalaXPx = 0., ScalaYLog = 0., Min = 0., Max = 0., CustomHeight = 0., TitleHeight = 0., HeaderHeight = 0., Bias = 0., Value = 0.;
	/**
	 * Y1, Y2, X1 and L are scratch coordinates overwritten by complex for each band; selezionato
	 * is the index of the point drawn in white, and the -1 passed by the shorter constructors
	 * matches no point.
	 */
	int Y1 = 0, Y2 = 0, X1 = 0, L = 0,selezionato;
	String Title;
	int Npunti;
	int BTop;
	int BBottom;
	int BLeft;
	int BRight;
	int Cross;
	int DialWidth;
	int p;
	boolean Graph;
	boolean NarrowDates;
	boolean valid;
	boolean stampaValori;
	int ScaleHeight;
	int ScaleWidth;

	public LeveyJenningsChart(CSSession session, Vector accessi, Vector valori, double VMin, double VMax, double VTeo){
		this(session, accessi,  valori,  VMin,  VMax,  VTeo,false);
	}

	/**
	 * Default colours: white image background, yellow plot area, green outer band and light green
	 * inner band.
	 */
	public LeveyJenningsChart(CSSession session, Vector accessi, Vector valori, double VMin, double VMax, double VTeo, boolean stampaValori){
		this(session, accessi,  valori,  VMin,  VMax,  VTeo,stampaValori, new Color(255,255,255), new Color(255,255,0), new Color(0,200,0), new Color(128,255,128),-1);
	}

	public LeveyJenningsChart(CSSession session, Vector accessi, Vector valori, double VMin, double VMax, double VTeo, boolean stampaValori, Color bgColor , Color chartBgColor, Color vMed2DsColor, Color vMedDsColor, int selezionato) {
		this.session = session;
		this.VMin = VMin;
		this.VMax = VMax;
		this.VTeo = VTeo;
		this.bgColor = bgColor;
		this.chartBgColor = chartBgColor;
		this.vMed2DsColor = vMed2DsColor;
		this.vMedDsColor = vMedDsColor;
		this.stampaValori = stampaValori;
		this.selezionato = selezionato;

		Giorno = accessi;
		Values = valori;
		// The point count comes from the dates vector while the statistics below read valori, so
		// both vectors are expected to have the same length.
		Npunti = Giorno.size();
		//gettiamo il formato dal session che riguarda le date
		sdf = session.lib.date.getDateFormat("shortDisplayDateFormat");
		valid = true;

		// Statistics are computed before the size check, so isValid alone tells whether a chart
		// can be drawn; with fewer than two points getBufferedImageChart returns null.
		VMed = valorMedio(valori);
		DS = deviazioneStandard(valori, VMed);
		CV = variazionePercentuale(DS, VMed);

		if(Npunti < 2) {
			valid = false;
			return;
		}
	}

	/**
	 * Draws the detailed background: the whole plot area in chartBgColor, the band from VMin to
	 * VMax, a narrower band halfway towards VTeo on each side, and dashed lines at VTeo and VMed.
	 */
	void complex(Graphics g){
		g.setFont(new Font("Arial", Font.BOLD, 10));

		Y1 = BTop;
		Y2 = ScaleHeight - BBottom - Cross - 1;
		X1 = BLeft + 1;
		L = ScaleWidth - (BLeft + BRight);

		g.setColor(chartBgColor);
		g.fillRect(X1, Y1, L, Y2 - Y1);

		double ds2max = VMax;
		double ds2min = VMin;
		Y1 = yConv((ds2max > Max) ? Max : ds2max);
		Y2 = yConv((ds2min < Min) ? Min : ds2min);
		X1 = BLeft + 1;
		L = ScaleWidth - (BLeft + BRight);
		g.setColor(vMed2DsColor);
		g.fillRect(X1, Y1, L, Y2 - Y1);

		// Each inner limit is the midpoint between the target and the outer limit; for VMin 8,
		// VTeo 10 and VMax 12 the inner band spans 9 to 11.
		double dsmax = VMax-(VMax-VTeo)/2;
		double dsmin = VMin+(VTeo-VMin)/2;
		Y1 = yConv((dsmax > Max) ? Max : dsmax);
		Y2 = yConv((dsmin < Min) ? Min : dsmin);
		X1 = BLeft + 1;
		L = ScaleWidth - (BLeft + BRight);
		g.setColor(vMedDsColor);
		g.fillRect(X1, Y1, L, Y2 - Y1);

		// A dash array of {3} gives alternating 3-pixel strokes and gaps; the stroke is reset
		// afterwards so the data lines are drawn solid.
		float[] dash = {3};
		((Graphics2D) g).setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f));
		// Blue for the target and red for the mean match the legend squares drawn next to those
		// labels in drawGraph.
		g.setColor(new Color(80,80,255));
		g.drawLine(BLeft, yConv(VTeo), ScaleWidth - BRight, yConv(VTeo));
		g.setColor(new Color(255,0,0));
		g.drawLine(BLeft, yConv(VMed), ScaleWidth - BRight, yConv(VMed));
	((Graphics2D) g).setStroke(new BasicStroke(0.0f));
	}

	private void drawGraph(Graphics g){
		point.clear();
		// Margins are reset on every draw; when Graph is set the left margin grows to leave room
		// for the limit labels that simple writes at x = 10.
		BTop = 50;
		BBottom = 20;
		BLeft = 50;
		BRight = 50;

		if(Graph){
			BLeft = 80;
			BRight = 30;
		}

		Cross = 10;
		DialWidth = 3;
		// Bias is the signed distance of the mean from the target, e.g. a mean of 10.4 with a
		// target of 10 gives 0.4.
		Bias = VMed - VTeo;

		g.setFont(new Font("Arial", Font.BOLD, 10));
		g.setColor(new Color(0,0,0));
		DecimalFormat decf = new DecimalFormat("0.0#");
		int h = g.getFontMetrics().getHeight() - 5;

		g.drawString(session.getLocalString("cq.vmin") + ": " + decf.format(VMin),BLeft + 15,10);

		g.setColor(Color.black);
		g.drawString(session.getLocalString("cq.vmax") + ": " + decf.format(VMax),BLeft + 15,25);

		g.setColor(Color.black);
		if(!Graph){
			g.drawString(session.getLocalString("cq.vmed") + ": " + decf.format(VMed),BLeft + 115,10);
			g.drawString(session.getLocalString("cq.vteo") + ": " + decf.format(VTeo),BLeft + 115,25);
			g.drawString("Bias: " + decf.format(Bias),BLeft + 115,40);

			g.setColor(Color.red);
			// The filled squares are h pixels wide and sit on the baseline of the mean and target
			// labels, acting as a legend for the red and blue lines.
			g.fillRect(BLeft + 100,10 - h,h,h);

			g.setColor(Color.blue);
			g.fillRect(BLeft + 100,25 - h,h,h);

			g.setColor(Color.black);
			g.drawString(session.getLocalString("cq.ds") + ": " + decf.format(DS),BLeft + 215,10);
			g.drawString(session.getLocalString("cq.cv") + "%: " + decf.format(CV),BLeft + 215,25);
		}

		// Max starts at 0 rather than at the lowest double, so when all values and VMax are
		// negative the range still reaches up to zero.
		Max = 0.;
		Min = Double.MAX_VALUE;

		for(int p = 0;p < Npunti ;p++){

			double Value = Double.parseDouble(CSString.trim(Values.elementAt(p)));

			if(Value > Max){
				Max = Value;
			}

			if(Value < Min){
				Min = Value;
			}
		}

		if(VMax > Max){
			Max = VMax;
		}

		if(VMin < Min){
			Min = VMin;
		}

		// Pads the range by a tenth; Min uses the already enlarged Max, so for data from 0 to 10
		// Max becomes 11 and Min becomes -1.1.
		Max += (Max - Min)/10.;
		Min -= (Max - Min)/10.;
		ScalaYLog = (Max - Min)/10.;
		// Both operands are int, so the division truncates: 300 usable pixels over 7 points gives
		// 42, leaving a small unused strip at the right.
		ScalaXPx = (ScaleWidth - (BLeft + BRight))/ Npunti;

		g.drawLine(BLeft, BTop, BLeft, ScaleHeight - BBottom);
		g.drawLine(BLeft - Cross, ScaleHeight - (BBottom + Cross), ScaleWidth - BRight, ScaleHeight - (BBottom + Cross));

		//asse verticale tacche
		for(int p = 10;p>0; p--){
			// Ticks sit at steps 10 down to 1 above Min, while the labels below cover steps 0 to
			// 9, so the tick at Max has no label and the label at Min has no tick, Min lying on
			// the horizontal axis.
			g.drawLine(BLeft - DialWidth, yConv(ScalaYLog * p + Min), BLeft, yConv(ScalaYLog * p + Min));
		}

		//asse orizzontale tacche
		for(int p = 0;p < Npunti; p++){
			g.drawLine(xConv(p), ScaleHeight - (BBottom + Cross - DialWidth), xConv(p), ScaleHeight - (BBottom + Cross));
		}

		//asse verticale scala numeri
		DecimalFormat df = new DecimalFormat("0.0##");
		String testo;int x=0,y=0;
		for(int p = 0;p<10;p++){
			testo = df.format(Min + ScalaYLog * p);
			x = BLeft - DialWidth - g.getFontMetrics().stringWidth(testo) - 3;
			y = yConv(ScalaYLog * p + Min);
			y = y-g.getFontMetrics().getHeight()/2;
			// The Min label is level with the horizontal axis, which reaches Cross pixels left of
			// the vertical axis, so it is moved further left to clear it.
			if(p==0){
				x = BLeft - Cross - g.getFontMetrics().stringWidth(testo) - 3;
			}
			g.drawString(testo ,x, y + 8);
		}

		NarrowDates = false;
		// Only the first date is formatted here, to measure label width; the cast requires
		// java.sql.Date, and anything else throws so that getBufferedImageChart returns null.
		Dates.addElement(Giorno.elementAt(0));
		testo = sdf.format((Date) Dates.elementAt(0));

		//asse orizzontale scala date
		if(ScaleWidth < BLeft + Cross + BRight + Npunti * g.getFontMetrics().stringWidth(testo))
			NarrowDates = true;

		// When all labels would not fit at the width of the first date, points are labelled with
		// their index instead, e.g. 0, 1, 2, so dates never overlap.
		for(int p = 0; p < Npunti;p++){
			y = ScaleHeight - BBottom;
			if(NarrowDates){
				testo = "" + p;
				x = xConv(p) - g.getFontMetrics().stringWidth(testo)/2;
				g.drawString("" + p ,x, y);
			}else{
				testo = sdf.format(Giorno.elementAt(p));
				x = xConv(p) - g.getFontMetrics().stringWidth(testo)/2;
				g.drawString(testo ,x, y);
			}
		}

		// The bands are painted after the axes and labels but stay inside them; the points come
		// last so they sit on top.
		if(Graph){
			simple(g);
		}else{
			complex(g);
		}

		//*** Disegna il primo punto
		if(selezionato==0)
         g.setColor(Color.white);
		else
         g.setColor(Color.red);

		int size = 4;
		int xold = xConv(0);
		// Each point is a 4-pixel dot outlined in black, filled white for the selected index and
		// red otherwise, and its pixel centre is stored in point.
		int yold = yConv(Double.parseDouble(""+Values.elementAt(0)));
		g.fillOval(xold - size/2, yold - size/2, size, size);
		g.setColor(Color.black);
		if(stampaValori){
			g.drawString(""+Values.elementAt(0),xold,yold-size*2);
		}
		g.drawOval(xold - size/2, yold - size/2, size, size);
		point.addElement(new Point(xold,yold));

		g.setColor(Color.red);
		((Graphics2D) g).setStroke(new BasicStroke(0.7f));
		for(int p = 1;p < Npunti; p++){

			double Value = Double.parseDouble(""+Values.elementAt(p));

			g.setColor(new Color(0,0,0));
			// The connecting line is drawn before the new dot, so each dot covers the end of the
			// line leading into it.
			g.drawLine(xold,yold,xConv(p), yConv(Value));

			if(selezionato==p)
         g.setColor(Color.white);
		else
         g.setColor(Color.red);

			xold = xConv(p);
			yold = yConv(Value);
			g.fillOval(xold - size/2, yold - size/2, size, size);

			g.setColor(Color.black);
			if(stampaValori){
				g.drawString(""+Value,xold,yold-size*2);
			}
			g.drawOval(xold - size/2, yold - size/2, size, size);
			point.addElement(new Point(xold,yold));
		}
	}

	/**
	 * Draws the plain background: the whole plot area red and the VMin to VMax band green,
	 * labelled at the left edge; local coordinates leave the shared Y1, Y2, X1 and L untouched.
	 */
	void simple(Graphics g){

		//QUADRI D'ALLERTA
		int Y1 = BTop;
		int Y2 = ScaleHeight - BBottom - Cross - 1;
		int X1 = 1 + BLeft;
		int L = ScaleWidth - (BLeft + BRight);
		g.setColor(Color.red);
		g.fillRect(X1, Y1, L, Y2 - Y1);

		Y1 = yConv(VMax);
		Y2 = yConv(VMin);
		X1 = 1 + BLeft;
		L = ScaleWidth - (BLeft + BRight);
		g.setColor(Color.green);
		g.fillRect(X1, Y1, L, Y2 - Y1);

		g.setColor(new Color(0,0,0));

		String testo = session.getLocalString("cq.vmax");
		int x = 10;
		int y = yConv(VMax)-g.getFontMetrics().getHeight()/2;
		g.drawString(testo, x, y);

		testo = session.getLocalString("cq.vmin");
		x = 10;
		y = yConv(VMin)-g.getFontMetrics().getHeight()/2;
		g.drawString(testo, x, y);
	}

	/**
	 * Centres point Num in its slot of ScalaXPx pixels: with BLeft 50 and ScalaXPx 42, point 0
	 * lands at 71 and point 1 at 113.
	 */
	int xConv(int Num){
		return (int) Math.round(BLeft + ScalaXPx * (Num + .5));
	}

	/**
	 * Maps a value linearly onto the usable height UH between the horizontal axis and BTop; with
	 * height 300, UH is 220, so Min maps to 270 and Max to 50.
	 */
	int yConv(double V){
		long UH = ScaleHeight - (BTop + BBottom + Cross);
		return (int) Math.round(ScaleHeight - (BBottom + Cross) - UH / (Max - Min) * (V - Min));
	}

	/**
	 * Returns null both for an invalid chart and when drawing throws, after logging the error, so
	 * callers must check for null.
	 */
	public BufferedImage getBufferedImageChart(int width, int height) {
		BufferedImage image = null;
		try {
			if(!valid) {
				return null;
			}
			image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2D = (Graphics2D) image.getGraphics();

			// Create the background for the chart
			Rectangle rect = new Rectangle(0,0,image.getWidth(),image.getHeight());
			g2D.setClip(rect);
			g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			// Create the background for the chart.
			g2D.setPaint(bgColor);
			g2D.fill(rect);

			// (user) Set the default font
			g2D.setFont(new Font("Arial", Font.PLAIN, 20));

			// (user) Here is the logic to read the data and draw it on the Graphics2D chart.
			disegnaGrafico(g2D, width, height);

		} catch (Exception e) {
			Log.error(e);
			return null;
		}
		return image;
	}

	/**
	 * Turns a null image into an IOException so that nothing is written to out in that case.
	 */
	public void writeBufferedImageAsPNG(OutputStream out, int width, int height) throws IOException {
		BufferedImage image = getBufferedImageChart(width,height);
		if(image == null) {
			throw new IOException("Chart image could not be drawn");
		}
		ImageIO.write(image,"png", out);
	}

	/**
	 * The size must be stored before drawGraph, because all margins and scales are derived from
	 * ScaleWidth and ScaleHeight.
	 */
	void disegnaGrafico(Graphics g, int width, int height){
		ScaleHeight = height;
		ScaleWidth = width;

		drawGraph(g);
	}


	/**
	 Metodo per calcolare il valore medio
	 */
	double valorMedio(Vector val){

		double valoreMedio = 0;

		for(int i=0; i < val.size(); i++)
			valoreMedio += Double.parseDouble(CSString.trim(val.elementAt(i)));

		// Arithmetic mean of the trimmed strings; Double.parseDouble throws NumberFormatException
		// for text that is not a number, which leaves the constructor.
		valoreMedio/=val.size();

		return valoreMedio;
	}

	/**
	 Metodo per calcolare la variazione percentuale
	 */
	double variazionePercentuale(double ds, double valoreMedio){
		// Coefficient of variation as a percentage: a deviation of 2 on a mean of 4 gives 50.
		return ds*100/valoreMedio;
	}

	/**
	 Metodo per calcolare la deviazione Standard
	 */
	double deviazioneStandard(Vector val, double valoreMedio){
		double ds = 0;

		for(int i=0; i < val.size(); i++) {
			ds += (Double.parseDouble(CSString.trim(val.elementAt(i))) - valoreMedio) * (Double.parseDouble(CSString.trim(val.elementAt(i))) - valoreMedio);
		}

		// Divides by n - 1, giving the sample standard deviation; for 2, 4 and 6 the squared
		// deviations sum to 8, so 8 / 2 = 4 and the result is 2.
		ds/=(val.size()-1);
		ds = Math.sqrt(ds);
		return ds;
	}

	/**
	 * True when the dates vector has at least two entries.
	 */
	public boolean isValid(){
		return valid;
	}

}
