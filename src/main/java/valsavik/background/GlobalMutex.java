package valsavik.background;

import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gestisce un mutex tramite un server di socket.
 */
public class GlobalMutex {
    static Logger log = Logger.getLogger(GlobalMutex.class.getName());

    /**
     *  Crea un socket server e controlla se viene accettato
     * @param lockPort porta del server di lock
     * @param name nome del mutex
     * @return il mutex acquisito, null se non acquisito
     */
    public static GlobalMutex acquire(int lockPort, String name) {
        // A null result means the loopback port could not be bound, or accept failed within the
        // start-up delay.
        try {
            SocketMutexImpl sm = new SocketMutexImpl(lockPort, name);
            GlobalMutex rv = null;
            int p = sm.acquire();
            // sm.acquire returns the port, or -1 on failure.
            if (p > -1) {
                rv = new GlobalMutex();
                rv.lockPort = p;
                rv.name = name;
                rv.sm = sm;
            }
            return rv;
        } catch (UnknownHostException ex) {
            log.log(Level.SEVERE, null, ex);
            return null;
        } catch (InterruptedException ex) {
            log.log(Level.SEVERE, null, ex);
            return null;
        }
    }

    private int lockPort;
    private String name;
    private SocketMutexImpl sm;

    private GlobalMutex() {
    }

    public int getLockPort() {
        return lockPort;
    }

    public String getName() {
        return name;
    }

    /**
     * Closes the server socket, after which another process can acquire the same port.
     */
    public void release() {
        sm.release();
    }

    /**
     * Holds the mutex on port 11111 until killed. A second copy started meanwhile logs and
     * returns.
     */
    public static void main(String[] args) throws Exception {
        GlobalMutex gm = GlobalMutex.acquire(11111, "Zorbolinoooo");
        if (gm == null) {
            log.info("applicazione già in esecuzione!!");
            return;
        }

        log.info("mutex acquisito: porta = " + gm.lockPort);

        while(true) {
            Thread.sleep(200);
        }
    }
}
