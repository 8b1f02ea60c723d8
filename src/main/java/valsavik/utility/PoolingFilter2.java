/*
 * Gives each request a database connection on the session's PooledCSSession and releases it once
 * no request of that session is still running. A per-session counter in a WeakHashMap, guarded by
 * mutex, counts requests in progress. The first request opens a fresh connection and the last one
 * to finish resets it. URLs matching the excludePatterns init parameter pass straight through, and
 * requests whose session has no workSession run without a connection.
 */
package valsavik.utility;

import valsavik.log.Log;
import valsavik.web.ContextUtility;

import java.io.IOException;
import java.sql.SQLException;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class PoolingFilter2 implements Filter {

    private final Object mutex = new Object();
    /**
     * Weak keys let a PooledCSSession that nothing else refers to be dropped from the map together
     * with its count.
     */
    private final WeakHashMap sessionCounters = new WeakHashMap();
    private String excludePatterns = "";

    public void init(FilterConfig fc) throws ServletException {
        excludePatterns = fc.getInitParameter("excludePatterns");
    }

    private int getCount(PooledCSSession pcs) {
        Integer rv;
        synchronized (mutex) {
            rv = (Integer) sessionCounters.get(pcs);
        }
        return rv == null ? 0 : rv.intValue();
    }

    private int incr(PooledCSSession pcs) {
        int rv;
        synchronized (mutex) {
            // getCount takes mutex again; Java locks are reentrant, so this nested lock does not
            // block.
            rv = getCount(pcs) + 1;
            sessionCounters.put(pcs, new Integer(rv));
        }
        return rv;
    }

    private int decr(PooledCSSession pcs) {
        int rv;
        synchronized (mutex) {
            rv = getCount(pcs) - 1;
            sessionCounters.put(pcs, new Integer(rv));
        }
        return rv;
    }

    /**
     * An invalidated session throws IllegalStateException on getAttribute, which is treated as
     * having no pooled session.
     */
    private PooledCSSession getPooledCSSession(HttpSession hs) {
        try {
            return (PooledCSSession) hs.getAttribute("workSession");
        } catch (IllegalStateException ex) {
            return null;
        }
    }

    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException,
	    ServletException {
	HttpServletRequest httpRequest = (HttpServletRequest) req;
	HttpSession session = httpRequest.getSession();
	String url = httpRequest.getRequestURL().toString();
	if (matchExcludePatterns(url)) {
	    chain.doFilter(req, res);
	    return;
	}
	PooledCSSession pooledSession = getPooledCSSession(session);
	if (pooledSession != null) {
	    synchronized (pooledSession) {
		// Under the pooled session's lock, a count of 0 means no other request of this session
		// uses the connection, so any leftover one is closed before a new one is opened.
		if (getCount(pooledSession) == 0) {
		    /* Creo una nuova connessione */
		    pooledSession.resetConnection();
		    try {
			pooledSession.setConnection(CSSession
				.openConnection(ContextUtility.getCSPrjContext()));
		    } catch (SQLException ex) {
			// On failure the count is not raised and the chain does not run.
			throw new ServletException(ex);
		    }
		}
		incr(pooledSession);
	    }
	}
	try {
	    chain.doFilter(req, res);
	} finally {
	    if (pooledSession != null) {
		synchronized (pooledSession) {
		    decr(pooledSession);
		    if (getCount(pooledSession) == 0) {
			pooledSession.resetConnection();
		    }
		}
	    }
	    // The session is read again, since its workSession may have been replaced during the
	    // request; a different, new one has its connection reset here as well.
	    PooledCSSession pcs = getPooledCSSession(session);
	    if (pcs != pooledSession && pcs != null) {
		/* Problema! nel frattempo è stata creata una nuova pooledSession!! */
		/*
		 * Questo sarebbe un problema di sincronizzazione... in ogni
		 * caso la relativa connessione non verrebbe rilasciata se non
		 * ora
		 */
		synchronized (pcs) {
		    pcs.resetConnection();
		    Log.debug("Nuova PooledCSSession aperta durante la request. Connessione rilasciata");
		}
	    }
	}
    }

    private boolean matchExcludePatterns(String url) {
	// The pattern is compiled on each call and searched for anywhere in the lower-cased URL.
	Pattern p = Pattern.compile(excludePatterns);
	Matcher m = p.matcher(url.toLowerCase());
	return m.find();
    }

    public void destroy() {
    }
}
