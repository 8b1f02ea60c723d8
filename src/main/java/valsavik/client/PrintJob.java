/*
 * Serializable holder for one print request: text id, description, preview flag, the filled
 * JasperPrint and a copy count, all set in the constructor and read only through getters.
 */
package valsavik.client;

import java.io.Serializable;

import net.sf.jasperreports.engine.JasperPrint;

public class PrintJob implements Serializable {

	/**
	 * Data serialized under a different value cannot be read back into this class.
	 */
	static final long serialVersionUID = 2L;

	private String idTesto;
	private String descTesto;
	private boolean anteprima;
	private JasperPrint jasperPrint;
	private int copies;

	public PrintJob(String idTesto, String descTesto, boolean anteprima, JasperPrint jasperPrint, int copies) {
		this.idTesto = idTesto;
		this.descTesto = descTesto;
		this.anteprima = anteprima;
		this.jasperPrint = jasperPrint;
		this.copies = copies;
	}

	public boolean getAnteprima() { return anteprima; }
	public int getCopies() { return copies; }
	public String getDescTesto() { return descTesto; }
	public String getIdTesto() { return idTesto; }
	public JasperPrint getJasperPrint() { return jasperPrint; }

}
