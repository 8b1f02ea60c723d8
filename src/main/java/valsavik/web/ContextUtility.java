package valsavik.web;

import valsavik.log.Log;
import valsavik.utility.CSPrjContext;
import valsavik.utility.CSSession;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;

public class ContextUtility
{
  /**
   *  Contesto dell'applicazione servlet.
   */
  static ServletContext sctxt;
  /**
   *  Contesto del progetto.
   */
  static CSPrjContext csctxt;
	/**
	 * Istanza di sessione per il threads.
   * E' consigliato l'utilizzo di questa sessione rispetto all'uso
	 * della "globalSession", in quanto è un oggetto che appartiene
	 * al singolo threads.
	 */
	static ThreadLocal thWorkSession;
  /**
   * Istanza di sessione globale.
   */
  private static CSSession globalSession;
  /**
   * Sessioni aperte dai threads tramite getCSSession().
   */
  private static final List allSessions = Collections.synchronizedList(new ArrayList());

  private static final int MIN_CHECK_PERIOD = 30 * 1000;

  /**
   * Restituisce una istanza di sessione assegnata al thread chiamante.
   * @return Sessione assciata al thread chiamante.
   */
	public static CSSession getCSSession()
	{
		CSSession session = (CSSession) threadLocalSession().get();
		if(session==null || session.isClosed())
    {
      try
      {
        synchronized (thWorkSession)
        {
          if (System.getProperty("ContextUtility.verbose") != null)
          {
            Log.debug("ContextUtility.getCSSession() : " +
                      "apertura nuova sessione associata al thread '" +
                      Thread.currentThread().getName() + "'");
            String msg =
                "  ContextUtility.getCSSession() : " +
                "metodo richiamato da :\n" +
                "(solo uno warning, stampo stack trace ma proseguo normalmente...)";
            Exception e = new Exception(msg);
            e.printStackTrace();
          }
        }
        if(session!=null)
          allSessions.remove(session);
        Connection cnn = CSSession.openConnection(csctxt, false);
        session        = new CSSession(cnn, csctxt);
        thWorkSession.set(session);
        allSessions.add(session);
      }
      catch (Throwable t)
      {
        Log.error(t.getMessage());
        Log.error(t);
      }
    }
    else
    {
      try
      {
        session.checkConnection(MIN_CHECK_PERIOD);
      }
      catch (Exception e)
      {
        Log.error(e);
      }
    }
		return session;
	}
  /**
   * Restituisce una istanza di sessione globale
   * comune a tutti i threads che la richiedono.
   * @return Sessione globale.
   */
  public static CSSession getGlobalSession()
  {
    if(globalSession==null)
      globalSession = getCSSession();

    if(globalSession!=null)
      try
      {
        globalSession.checkConnection(MIN_CHECK_PERIOD);
      }
      catch (Exception e)
      {
        Log.error(e);
      }

    return globalSession;
  }
  /**
   * Chiude le sessioni e resetta le risorse per l'applicazione.
   * Chiamato quando l'applicazione viene rimossa dal server.
   */
  public static void close()
  {
    if(thWorkSession!=null)
      thWorkSession.set(null);
    thWorkSession = null;
    if(globalSession!=null)
      globalSession.close();
    globalSession = null;
    synchronized (allSessions)
    {
      for (Iterator it = allSessions.iterator(); it.hasNext();)
      {
        CSSession s = (CSSession) it.next();
        if(!s.isClosed())
          s.close();
      }
      allSessions.clear();
    }
  }
  /**
   * Restituisce il contesto dell'applicazione servlet.
   * @return Contesto applicazione corrente.
   */
	public static ServletContext getServletContext()
	{ return sctxt; }
  /**
   * Restituisce il contesto del progetto configurato nel file
   * di properties del framework.
   * @return Contesto progetto.
   */
	public static CSPrjContext getCSPrjContext()
	{ return csctxt; }
  /**
   * Inizializza il contesto dell'applicazione servlet.
   */
  public static void setServletContext(ServletContext sctxt)
  {
    ContextUtility.sctxt = sctxt;
  }
  /**
   * Inizializza il contesto del progetto.
   */
  public static void setCSPrjContext(CSPrjContext csctxt)
  {
    ContextUtility.csctxt = csctxt;
  }
  /**
   * Setta un attributo applicazione.
   * Vedi <{ServletContext.setAttribute}>.
   */
  static public void setAttribute(String key, Object o)
  { sctxt.setAttribute(key, o); }
  /**
   * Determina se un attributo applicazione esiste.
   * Vedi <{ServletContext.getAttribute}>.
   */
  static public boolean hasAttribute(String key)
  { return sctxt.getAttribute(key)!=null; }
  /**
   * Ritorna un attributo applicazione.
   * Vedi <{ServletContext.getAttribute}>.
   */
  static public Object getAttribute(String key)
  { return sctxt.getAttribute(key); }
/**
 * Associa una istanza di CSSession al threads corrente.
 * Si chiama il metodo <{ThreadLocal.set}>.
 */
  public static void setThreadLocalSession(CSSession s)
  {
    threadLocalSession().set(s);
  }

  /** The ThreadLocal of the sessions, created on first use (and again after close). */
  private static synchronized ThreadLocal threadLocalSession()
  {
    if(thWorkSession==null)
      thWorkSession = new ThreadLocal();
    return thWorkSession;
  }
}
