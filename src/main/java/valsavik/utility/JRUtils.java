/*
 * Compiles JasperReports templates, then fills and merges the resulting prints. Compiling loads an
 * XML template and rewrites barcode calls in its expressions. It then sets the compiler classpath
 * from the web application's classes and libraries and writes the compiled report to a file or
 * stream. Two compileIfStale methods decide when to recompile: one by file timestamps on disk, the
 * other by record ages in a file store table keyed by a text id. Every fill passes through
 * appendReport, which fills in page numbering text, can copy pages into a running print, and, when
 * booklets is on (the default), records page counts in the print's name.
 */
package valsavik.utility;

import valsavik.db.DBUtils;
import valsavik.db.SingleRecord;
import valsavik.lang.CSString;
import valsavik.lang.csuti;
import valsavik.log.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.design.JRCompiler;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

public class JRUtils {

    /**
     * Rewrites, in place, each expression whose text contains the old barcode call, replacing its
     * first occurrence with the new call; other expressions are left untouched. Any exception
     * escapes to compila, which reloads the template and compiles it unmodified.
     */
    private static void precompile(JasperDesign jd) {
        // Only the exact property value "false" turns the rewrite off; a missing property or any
        // other value lets it run.
        if ("false".equals(jd.getProperty("zcs.barcode"))) return;
        String oldBC = "it.businesslogic.ireport.barcode.BcImage.getBarcodeImage";
        String newBC = "valsavik.client.JRBarcode2.getInstance";

        Iterator it=jd.getExpressions().iterator();
        while (it.hasNext()) {
            JRDesignExpression exp = (JRDesignExpression)it.next();
            String orig = exp.getText();
            int pos = orig.indexOf(oldBC);
            if (pos!=-1) {
                StringBuffer sb = new StringBuffer(orig);
                sb.replace(pos,pos + oldBC.length(),newBC);
                exp.setText(sb.toString());
                // The rewritten expression is declared to yield a renderable rather than its
                // previous value class.
                exp.setValueClassName("net.sf.jasperreports.engine.JRRenderable");
            }
        }
        Log.debug("*** JRUtils : precompilazione eseguita con successo.");
    }
    /**
     * Returns the compiled report bytes stored for id_testo. If either the XML or the compiled
     * record is missing, it first seeds the store from disk, then recompiles from the stored XML
     * when that is newer. The jasper argument only supplies the XML path and the file names; the
     * compiled file read from disk is looked up by name in the doc folder under the path.rootdir
     * property.
     */
    public static byte[] compileIfStale(CSSession workSession,ServletContext application, File jasper,String id_testo, int user_id) throws JRException {
    	Connection con = workSession.getConnection();
    	String jasperPath = jasper.getAbsolutePath();
        // The XML is expected beside the jasper file, at the same path with .jasper replaced by
        // .xml, e.g. /r/a.jasper gives /r/a.xml.
        String xmlPath = csuti.replace(jasperPath,".jasper", ".xml");
        InputStream inpXml = null;
        String nome_file_jasper = jasper.getName();
        String nome_file_xml = csuti.replace(nome_file_jasper, ".jasper",".xml");

        SingleRecord srEsisteXml=null;
        // A null record is taken to mean nothing is stored under that key and table; only
        // existence is tested here, and the stored ages are read later through getAge.
        srEsisteXml = DBUtils.getSingleRecord(con,"select dt_store,ora_store from t_store_file where chiave="+CSUtility.sqls(id_testo)+" and id_tabella="+ CSFileStore.XML_REPORT);
        SingleRecord srEsisteJasper=null;
        srEsisteJasper = DBUtils.getSingleRecord(con,"select dt_store,ora_store from t_store_file where chiave="+CSUtility.sqls(id_testo)+" and id_tabella="+ CSFileStore.JASPER_REPORT);
        Log.debug("srEsisteXml null = "+Boolean.valueOf(srEsisteXml==null).toString());
        Log.debug("srEsisteJasper null = "+Boolean.valueOf(srEsisteJasper==null).toString());

        Log.debug("xmlPath = "+xmlPath);
        File jasPath = new File(CSString.trim(workSession.getContext().getProperties().getProperty("path.rootdir")), "doc");
        jasPath = new File(jasPath, nome_file_jasper);
        
        // A missing XML file is only logged: inpXml stays null, no XML is stored, and the method
        // goes on with whatever the store already holds.
        if (srEsisteXml==null || srEsisteJasper==null) {
        	try {
        		inpXml = new FileInputStream(xmlPath);
        	} catch(FileNotFoundException e) {
        		Log.error(e);
        	}
        	if (srEsisteXml==null && inpXml!=null) {
        		Log.debug("inserisco record su srEsisteXml");
        		CSFileStore.insertRecord(workSession,CSFileStore.XML_REPORT,id_testo, nome_file_xml, user_id);
        		Log.debug("messo record record su srEsisteXml");
        		CSFileStore.putFile(workSession,inpXml,CSFileStore.XML_REPORT,id_testo);
        		Log.debug("messo file su srEsisteXml");
        		Log.debug("preso file su srEsisteXml");
        	}
        	if (inpXml!=null) try { inpXml.close(); } catch(IOException e) { Log.error(e); }
        	// Whenever either record was missing, the compiled record is dropped. A compiled file
        	// found on disk then replaces it; otherwise the age check below decides whether to
        	// compile from the stored XML.
        	CSFileStore.cancellaRecord(workSession,CSFileStore.JASPER_REPORT,id_testo);
        	// An empty or absent compiled file on disk is not stored.
        	if(jasPath.exists() && jasPath.length()>0) {
        		InputStream inpJasper = null;
        		try {
        			inpJasper = new FileInputStream(jasPath);
        		} catch(FileNotFoundException e) {
        			Log.error(e);
        		}
        		CSFileStore.insertRecord(workSession,CSFileStore.JASPER_REPORT, id_testo, nome_file_jasper, user_id);
        		CSFileStore.putFile(workSession,inpJasper,CSFileStore.JASPER_REPORT,id_testo);
        		if (inpJasper!=null) try { inpJasper.close(); } catch(IOException e) { Log.error(e); }
        	}
    	}

        //Data e ora representes the ageXML
        String ageXML = CSFileStore.getAge(workSession,CSFileStore.XML_REPORT,id_testo);
        String ageJAS = CSFileStore.getAge(workSession,CSFileStore.JASPER_REPORT,id_testo);
            
        Log.debug("ageXML.length()="+ageXML.length());
        Log.debug("ageJAS.length()="+ageJAS.length());
        Log.debug("ageXML.compareTo(ageJAS)="+ageXML.compareTo(ageJAS));
        // Ages are compared as strings. Compilation runs only when an XML age exists and either no
        // compiled age exists or the XML age sorts after it; equal ages do not trigger it.
        if(ageXML.length()>0 && (ageJAS.length()==0 || ageXML.compareTo(ageJAS)>0)) {
        	// Here the template is compiled wholly in memory, through the stream overload of
        	// compila.
        	byte[] xmlBytes = CSFileStore.getFileAsStream(workSession, CSFileStore.XML_REPORT, id_testo);
        	Log.debug("xmlBytes====="+xmlBytes);
        	InputStream is = new ByteArrayInputStream(xmlBytes);
        	ByteArrayOutputStream jasperOut = new ByteArrayOutputStream();
        	compila(application,is,jasperOut);
        	// The previous compiled record is removed before the new record is inserted and its
        	// bytes stored under the same key.
        	CSFileStore.cancellaRecord(workSession,CSFileStore.JASPER_REPORT,id_testo);
        	CSFileStore.insertRecord(workSession, CSFileStore.JASPER_REPORT, id_testo, nome_file_jasper, user_id);
        	CSFileStore.putFile(workSession,new ByteArrayInputStream(jasperOut.toByteArray()),CSFileStore.JASPER_REPORT,id_testo);
    	}
    	// Whether or not a compile ran, the result is read back from the store, so the caller gets
    	// what the store holds.
    	return CSFileStore.getFileAsStream(workSession, CSFileStore.JASPER_REPORT, id_testo);
    }
    /**
     * Compiles the template file at xmlPath into a report file at dest and returns the template
     * File. Being static synchronized, it shares one lock with the stream overload, so compiles
     * through this class never overlap while the process-wide classpath property is set and used.
     */
    public static synchronized File compila(ServletContext application, String xmlPath, String dest) throws JRException {
        File xml = new File(xmlPath);
		String pathSep = System.getProperty("path.separator");
		// The classpath is WEB-INF/classes plus every resource path under WEB-INF/lib, each
		// followed by the platform separator. The substring below drops the trailing one, e.g.
		// classes:lib/a.jar:lib/b.jar on a Unix system.
		String cp = application.getRealPath("/WEB-INF/classes")+pathSep;
        Iterator it = application.getResourcePaths("/WEB-INF/lib").iterator();
        while(it.hasNext()) {
                cp += application.getRealPath(it.next().toString())+pathSep;
        }
        System.setProperty("jasper.reports.compile.class.path", cp.substring(0,cp.length()-1));
        // JasperReports reads that system property only once, at its start: the classpath of
        // each compile is handed on under its own name
        DefaultJasperReportsContext.getInstance().setProperty(JRCompiler.COMPILER_CLASSPATH, cp.substring(0,cp.length()-1));
        Log.debug("JR compile classpath: "+System.getProperty("jasper.reports.compile.class.path"));
        // The template is loaded before the rewrite is tried, so a load error is thrown as
        // JRException with no fallback.
        JasperDesign jd = JRXmlLoader.load(xml);
        try {
        	precompile(jd);
        } catch (Exception ex) {
            Log.error("*** PrintUtils.fillDocument: Errore nella precompilazione del template!! ***");
            Log.error(ex);
            Log.error("*** PrintUtils.fillDocument: Rileggo il template e proseguo senza precompilazione... ***");
            // The design is reloaded because the failed rewrite may already have changed some
            // expressions; the compile then uses the untouched template.
            jd = JRXmlLoader.load(xml);
        }
        JasperCompileManager.compileReportToFile(jd, dest);
        // The returned File is the template, not the compiled output at dest.
        return xml;
    }
	/**
	 * Stream form of the compile: reads the whole template into memory, rewrites barcode calls and
	 * writes the compiled report to dest. A failed read becomes a JRException before anything is
	 * loaded.
	 */
	public static synchronized void compila(ServletContext application, InputStream xmlPath, OutputStream dest) throws JRException {
		String pathSep = System.getProperty("path.separator");
		String cp = application.getRealPath("/WEB-INF/classes")+pathSep;
		Iterator it = application.getResourcePaths("/WEB-INF/lib").iterator();
		while(it.hasNext()) {
		        cp += application.getRealPath(it.next().toString())+pathSep;
		}
		System.setProperty("jasper.reports.compile.class.path", cp.substring(0,cp.length()-1));
		DefaultJasperReportsContext.getInstance().setProperty(JRCompiler.COMPILER_CLASSPATH, cp.substring(0,cp.length()-1));
		Log.debug("JR compile classpath: "+System.getProperty("jasper.reports.compile.class.path"));
		// The template is read once, so the caller's stream is not closed and the fallback can
		// load it again.
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		if (!CSUtility.copy(xmlPath, xml, 0))
			throw new JRException("Lettura del template non riuscita");
		byte[] xmlBytes = xml.toByteArray();
		JasperDesign jd = JRXmlLoader.load(new ByteArrayInputStream(xmlBytes));
		try {
			precompile(jd);
		} catch (Exception ex) {
		    Log.error("*** PrintUtils.fillDocument: Errore nella precompilazione del template!! ***");
		    Log.error(ex);
		    Log.error("*** PrintUtils.fillDocument: Rileggo il template e proseguo senza precompilazione... ***");
		    jd = JRXmlLoader.load(new ByteArrayInputStream(xmlBytes));
		}
		JasperCompileManager.compileReportToStream(jd, dest);
	}
	/**
	 * Recompiles the jasper file from its template on disk when the compiled file is missing or
	 * older than the template, and returns the template File it used.
	 */
	public static File compileIfStale(ServletContext application, File jasper) throws JRException {
		String jasperPath = jasper.getAbsolutePath();
		String xmlPath = csuti.replace(jasperPath,".jasper", ".xml");
		File xml = new File(xmlPath);
		// When no .xml template sits beside the jasper file, the .jrxml path is taken without a
		// further existence test, e.g. rep.jasper gives rep.jrxml.
		if (!xml.exists()) {
			xmlPath = csuti.replace(jasperPath,".jasper", ".jrxml");
			xml = new File(xmlPath);
		}
		Log.debug("reportName="+jasperPath);
		// File.lastModified gives 0 for a missing file, so a missing template never counts as
		// newer; only a missing jasper then triggers a compile.
		if (!jasper.exists() || xml.lastModified() > jasper.lastModified() ) {
			xml = compila(application,xmlPath,jasperPath);
		}
		// The template File is returned whether or not a compile ran.
		return xml;
	}
    /**
     * Fill overloads without parameters pass a null parameter map.
     */
    public static JasperPrint fill(byte[] byteInput,JRDataSource jrds) throws JRException {
        return fill(byteInput,jrds,null);
    }

    public static JasperPrint fill(String jasperPath,JRDataSource jrds) throws JRException {
        return fill(jasperPath,jrds,null);
    }

    /**
     * Every fill goes through appendReport with no running print. That numbers the "pagina" text
     * fields with the default words and tags the print's name with its page count, e.g. a 3-page
     * print named R comes back named R|||3.
     */
    public static JasperPrint fill(String jasperPath,JRDataSource jrds,Map parameters) throws JRException {
    	JasperPrint rv = JasperFillManager.fillReport(jasperPath,parameters,jrds);
    	appendReport(null,rv);
    	return rv;
    }
    public static JasperPrint fill(byte[] byteInput,JRDataSource jrds,Map parameters) throws JRException {
    	InputStream inputStr = new ByteArrayInputStream(byteInput); //Il vettore di bytes si trasforma in un InputStream
    	JasperPrint rv = JasperFillManager.fillReport(inputStr, parameters, jrds); //Viene creato jasperprint
    	appendReport(null,rv);
        return rv;
    }

    /**
     * Appende il report specificato al documento contenuto in jpTotal. Gli
     * elementi di testo uguali a "pagina" vengono sostituiti con la
     * numerazione "{pagina} {n} {di} {numero pagine}".
     *
     * @param pagina
     *            Qualsiasi cosa si desidera usare per rappresentare la parola pagina (eg. "pag.")
     * @param di
     *            Qualsiasi cosa si desidera usare per rappresentare la parola di
     */

    public static JasperPrint appendReport(JasperPrint jpTotal,byte[] byteInput,
    		JRDataSource jrds,Map parameters, String pagina, String di) throws JRException {
    	InputStream inputStr = new ByteArrayInputStream(byteInput); //Il vettore di bytes si trasforma in un InputStream
        return appendReport(jpTotal,
        		JasperFillManager.fillReport(inputStr, parameters, jrds),
        		pagina, di);
    }

    public static JasperPrint appendReport(JasperPrint jpTotal,String jasperPath,
    		JRDataSource jrds,Map parameters, String pagina, String di) throws JRException {
        return appendReport(jpTotal,
        		JasperFillManager.fillReport(jasperPath, parameters, jrds),
        		pagina, di);
    }
    
    public static JasperPrint appendReport(JasperPrint jpTotal,byte[] byteInput,
    		JRDataSource jrds,Map parameters) throws JRException {
    	InputStream inputStr = new ByteArrayInputStream(byteInput); //Il vettore di bytes si trasforma in un InputStream
        return appendReport(jpTotal,
        		JasperFillManager.fillReport(inputStr, parameters, jrds));
    }

    public static JasperPrint appendReport(JasperPrint jpTotal,String jasperPath,
    		JRDataSource jrds,Map parameters) throws JRException {
        return appendReport(jpTotal,
        		JasperFillManager.fillReport(jasperPath, parameters, jrds));
    }

    public static JasperPrint appendReport(JasperPrint jpTotal,byte[] byteInput,
    		JRDataSource jrds) throws JRException {
    	InputStream inputStr = new ByteArrayInputStream(byteInput); //Il vettore di bytes si trasforma in un InputStream
        return appendReport(jpTotal,
        		JasperFillManager.fillReport(inputStr, null, jrds));
    }

    public static JasperPrint appendReport(JasperPrint jpTotal,String jasperPath,
    		JRDataSource jrds) throws JRException {
        return appendReport(jpTotal,
        		JasperFillManager.fillReport(jasperPath, null, jrds));
    }

    /**
     * Defaults the numbering words to Pagina and di.
     */
    public static JasperPrint appendReport(JasperPrint jpTotal,JasperPrint jp)  throws JRException {
        return appendReport(jpTotal,jp,"Pagina","di");
    }

    /**
     * Booklet tagging is on by default.
     */
    public static JasperPrint appendReport(JasperPrint jpTotal,JasperPrint jp, String pagina, String di)  throws JRException {
        return appendReport(jpTotal,jp,pagina,di,true);
        }

    /**
     * Works directly on jp's pages: matching text is overwritten in jp itself, and when jpTotal is
     * given those same page objects are passed to its addPage.
     */
    public static JasperPrint appendReport(JasperPrint jpTotal,JasperPrint jp, String pagina, String di,
    		boolean booklets)
    		throws JRException {

        List l = jp.getPages();
        int n = l.size();

        // Page j of jp is numbered j+1 out of n, where n is jp's own page count, not the total.
        // E.g. the second page of a 3-page report reads "Pagina 2 di 3" even when appended after
        // 10 other pages.
        for (int j = 0; j < n; j++ ) {
            List elements = ( (net.sf.jasperreports.engine.JRPrintPage) l.get(j)).getElements();

            for (int p = 0; p < elements.size(); p++) {
                Object obj = elements.get(p);

                if (obj instanceof net.sf.jasperreports.engine.JRPrintText) {
                    net.sf.jasperreports.engine.JRPrintText jrpt = (net.sf.jasperreports.engine.JRPrintText) obj;

                    // Only a text equal to "pagina", ignoring case and with nothing else around
                    // it, is replaced; null texts are skipped.
                    if ( ( jrpt.getText() != null) &&
                         (jrpt.getText().equalsIgnoreCase("pagina"))) {
                    	// Trovato elemento di testo "Pagina {n}"
                    	jrpt.setText(pagina + " " +  (j+1) + " " + di + " " + n);
                    }
                }

            }

        if (jpTotal!=null) jpTotal.addPage((net.sf.jasperreports.engine.JRPrintPage)l.get(j));
        }

        // With no running print, jp itself becomes the result and receives the tag.
        if (jpTotal==null) jpTotal=jp;

        // The name accumulates page counts after a ||| marker, separated by semicolons, one count
        // per appended report.
        if (booklets) {
            String name = CSString.trim(jpTotal.getName());
            if (jpTotal==jp)
                name+="|||";
            else {
                // A running print whose name has no marker yet first gets one with its earlier
                // page count. E.g. a 4-page print T receiving 2 pages becomes T|||4;2, while one
                // named R|||3 receiving 2 pages becomes R|||3;2.
                if (name.contains("|||")) name+=";";
                else name+="|||"+(jpTotal.getPages().size()-n)+";";
            }

            name+=jp.getPages().size();

            Log.debug("booklet page ranges = "+name);
            jpTotal.setName(name);
        }

        // Returns jpTotal when one was given, otherwise jp.
        return jpTotal;
    }
}
