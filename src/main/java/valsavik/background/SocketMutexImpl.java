package valsavik.background;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.logging.Logger;

class SocketMutexImpl {

    static Logger log = Logger.getLogger(SocketMutexImpl.class.getName());

    /**
     * Dopo l'avvio del server si attendono SERVERTHREAD_DELAY ms: se entro quel tempo
     * il thread server non segnala errori si suppone che l'avvio del server sia ok
     */
    private static final int SERVERTHREAD_DELAY = 500;

    private String name;
    private InetAddress localhost;
    private int lockp;
    private byte[] bName;
    ServerSocket srvSock;
    ServerThread srvThread;
    private boolean acceptErr;

    SocketMutexImpl(int lockPort, String name) throws UnknownHostException {
        lockp = lockPort;
        this.name = name;
        // Encoded with the platform default charset.
        bName = name.getBytes();
        localhost = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
    }

    private void forkServer() throws InterruptedException {
        log.finer("creazione server su porta "+lockp);
        try {
            // A bind failure such as a port in use leaves srvThread null, so acquire returns -1.
            srvSock = new ServerSocket(lockp, 10, localhost);
            srvSock.setSoTimeout(0); // tanto morirà in modo forzoso!!!
        } catch (IOException ex) {
            log.finer(ex.toString());
            terminateServer();
            return;
        }

        // Reset before the thread starts. The thread sets it only when accept fails without exit
        // being requested.
        acceptErr = false;
        srvThread = new ServerThread();
        srvThread.start();
        // Waits up to 500 ms. The thread notifies only when accept throws, so a normal start waits
        // the full delay.
        synchronized (this) {
            wait(SERVERTHREAD_DELAY);
        }
        // An accept failure within the delay counts as not acquired, and the server is shut down.
        if( acceptErr )
            terminateServer();
    }

    private void terminateServer() {
        log.finer("chiusura server");
        // exit is set before the socket closes, so the accept loop treats the resulting exception
        // as shutdown, not error.
        if(srvThread!=null)
            srvThread.exit = true;
        if(srvSock!=null)
            try { srvSock.close(); } catch (IOException ex) { } // morirà per forza
        srvThread = null;
        srvSock = null;
    }

    int acquire() throws InterruptedException {
        forkServer();
        // Success means the server thread survived; every failure path sets it to null.
        return srvThread!=null ? lockp : -1;
    }

    void release() {
        terminateServer();
    }

    private class ServerThread extends Thread {
       boolean exit =   false;

       ServerThread() {
            super("GlobalMutex_"+name+"_"+lockp);
            // A daemon thread, so holding the mutex alone never keeps the JVM running.
            setDaemon(true);
       }

       @Override
       public void run() {
           try {
               while(!exit) {
                   Socket cnn = srvSock.accept();
                   new ConnectionThread(cnn).start();
               }
           } catch (IOException ex) {
               if( !exit ) {
                   acceptErr = true;
                   log.info(ex.toString());
               }

               synchronized(SocketMutexImpl.this) {
                   SocketMutexImpl.this.notifyAll();
               }
           }
       }
    }

   private class ConnectionThread extends Thread {
        Socket cnn;

        public ConnectionThread(Socket cnn) {
            super("GlobalMutex_"+name+"_"+lockp+" (conn)");
            // Not a daemon, so a reply in progress keeps the JVM alive until it is written and
            // closed.
            setDaemon(false);
            this.cnn = cnn;
        }

        @Override
        public void run() {
            try {
                OutputStream os = cnn.getOutputStream();
                os.write(bName);
                os.flush();
            } catch (IOException ex) {
                log.info(ex.toString());
            } finally {
                if( cnn!=null )
                    try { cnn.close(); } catch (IOException ex) {  }
            }
        }
    }

}
