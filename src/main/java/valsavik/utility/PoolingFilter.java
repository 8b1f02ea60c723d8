package valsavik.utility;

import valsavik.log.Log;
import valsavik.web.ContextUtility;

import java.io.IOException;
import java.sql.SQLException;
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

/**
 * Gives the session's PooledCSSession a connection for each request and releases it afterwards.
 * The count of requests in progress is kept separately for each session, as a session attribute.
 */
public class PoolingFilter implements Filter {

	private String excludePatterns="";
	private static final String COUNT_ATTRIBUTE="poolingFilterCount";

	public void init(FilterConfig fc) throws ServletException {
		// The parameter is compiled as a regex on every request and matched with find against the
		// lowercased URL, so it can match anywhere.
		excludePatterns = fc.getInitParameter("excludePatterns");
	}

	public void doFilter(ServletRequest req,ServletResponse res,FilterChain chain) throws IOException,ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) req;
		HttpSession session = httpRequest.getSession();
		String url = httpRequest.getRequestURL().toString();

		if (matchExcludePatterns(url)) {
			chain.doFilter(req,res);
			return;
		}

		// Locking the HttpSession serialises concurrent requests of one session, including the
		// chain call.
		synchronized(session) {
			PooledCSSession pooledSession = (PooledCSSession)session.getAttribute("workSession");

			// LA CONNESSIONE VIENE RISTABILITA SE getConnection() NON NE RESTITUISCE UNA
			if (pooledSession!=null && pooledSession.getConnection()==null) {
				try {
					pooledSession.setConnection(CSSession.openConnection(ContextUtility.getCSPrjContext()));
					setCount(session, 0);
				} catch(SQLException e) {
					Log.error(e);
				}
			}

			setCount(session, getCount(session)+1);

			try {
				chain.doFilter(req,res);
			} finally {
				setCount(session, getCount(session)-1);
				// SE CONNESSIONE APERTA ENTRO LA STESSA SESSIONE E NON ABBIAMO PRECEDENTI CHIAMATE BLOCCANTI
				// ALLORA LA RILASCIO
				if (getCount(session)<1 && httpRequest.isRequestedSessionIdValid() && pooledSession!=null && !url.endsWith("ctrl.do"))
					pooledSession.resetConnection();
			}

			if (!httpRequest.isRequestedSessionIdValid()) {
				setCount(session, 0);
				//SE L'UTENTE ESCE CON IL TASTO BACK DEL BROWSER NON E' DETTO CHE VENGA CHIUSA LA CONNESSIONE,
				//QUINDI PER EVITARE PROBLEMI SE VI E' UN NUOVO LOGIN SULLA STESSA SESSIONE AZZERO TUTTO
			}
		}
	}

	private int getCount(HttpSession session) {
		try {
			Integer c = (Integer)session.getAttribute(COUNT_ATTRIBUTE);
			return c==null ? 0 : c.intValue();
		} catch(IllegalStateException e) {
			return 0;
		}
	}

	private void setCount(HttpSession session, int c) {
		try {
			session.setAttribute(COUNT_ATTRIBUTE, Integer.valueOf(c));
		} catch(IllegalStateException e) {
			// session already invalidated: nothing to keep
		}
	}

	private boolean matchExcludePatterns(String url) {
		Pattern p = Pattern.compile(excludePatterns);
		Matcher m = p.matcher(url.toLowerCase());
		return m.find();
	}

	public void destroy() {}
}
