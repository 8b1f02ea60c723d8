package valsavik.web;

import valsavik.lang.csuti;
import valsavik.utility.CSPrjContext;

import java.io.InputStreamReader;
import java.io.Reader;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * <p>ContextAdapter - listener per inizializzazione applicazione servlet</p>
 * <p>SCC - utilizzato per inizializzare il contesto applicazione e il contesto progetto.</p>
 */
public class ContextAdapter
	implements ServletContextListener
{
  /**
   * Inizializzatore contesto.
   */
  public void contextInitialized (ServletContextEvent sce)
	{
		initContext(sce.getServletContext());
	}
  /**
   * Metodo di inizializzazione contesto.
   */
  protected void initContext(ServletContext sc)
	{
		Reader r = new InputStreamReader(sc.getResourceAsStream("/WEB-INF/csj.ini"));
    ContextUtility.setServletContext(sc);
    CSPrjContext ctx = new CSPrjContext(csuti.getIniProps(r));
    ContextUtility.setCSPrjContext(ctx);
    // il nome del progetto per i tag (SimpleFieldTag legge il dizionario del progetto)
    sc.setAttribute("project", ctx.getName());
	}
  /**
   * Chiusura contesto.
   */
  public void contextDestroyed (ServletContextEvent sce)
	{
		destroyContext();
	}
  /**
   * Metodo di chiusura contesto.
   */
  protected void destroyContext()
	{
		ContextUtility.close();
  }
};
