package valsavik.utility;

/**
 * Classe di utilita' per l'esecuzione di un'operazione con la garanzia che se
 * non e' presente una risposta entro un certo intervallo di tempo il chiamante
 * riceve lo stato TIMEOUT e puo' proseguire con la propria elaborazione.
 * Il thread su cui gira l'operazione e' un daemon thread che viene interrotto
 * allo scadere del timeout. Il risultato dell'esecuzione viene pubblicato nella classe Response.
 */
public abstract class TimeoutThread extends Thread {
    
    /**
     * Esecuzione avvenuta correttamente
     */
    public static final int CLEAN=0;
    /**
     * Timeout scaduto
     */
    public static final int TIMEOUT=1;
    /**
     * Eccezione riscontrata all'interno del thread di esecuzione
     */
    public static final int ERROR=2;
    /**
     * Sollevata InterruptedException nel thread che chiama exec()
     */
    public static final int INTERRUPTED=3;
    
    private int timeout;
    private boolean error = false;
    private boolean completed = false;
    private Object mutex = new Object();


    public static class Response {
        /**
         * Status di esecuzione.
         */
        public int status = -1;
        public Object responseValue;
    }
        
    private Response resp = new Response();
    
    /**
     * @param timeout int Il timeout in milli secondi.
     */        
    public TimeoutThread(int timeout) {
        this.timeout = timeout;
        // daemon thread!
        setDaemon(true);
    }

    /**
     * Esegue il runImpl(). Blocca per al massimo timeout milli secondi.
     * @return Response
     */
    public Response exec() {
        synchronized (mutex) {
            // start is called while holding mutex, so the worker's notifyAll cannot fire before
            // wait releases the lock; a fast runImpl is never missed. exec can run only once,
            // because a second start throws.
            start();
            try {
                // A timeout of 0 waits without limit, and a negative timeout throws
                // IllegalArgumentException.
                mutex.wait(timeout);
            } catch(InterruptedException ex) {
                resp.status = INTERRUPTED;
                return resp;
            }
            if (error) {
                resp.status = ERROR;
            } else if (completed) {
                resp.status = CLEAN;
            } else {
                resp.status = TIMEOUT;
                // runImpl must respond to interrupts to stop. A late result can still be written
                // into resp after exec has returned.
                interrupt();
            }
            return resp;
        }
    }

    /**
     * Operazione da eseguire; il valore restituito viene pubblicato in Response.responseValue.
     */
    public abstract Object runImpl() throws Throwable; 
        
    @Override
    public final void run() {
        try {
            resp.responseValue = runImpl();
            completed = true;
        } catch(InterruptedException ex) {
            // TIMEOUT...                
        } catch(Throwable ex) {                
            error = true;
        } finally {
            synchronized (mutex) {
                mutex.notifyAll();
            }
        }
    }    
}
