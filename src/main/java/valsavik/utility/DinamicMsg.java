package valsavik.utility;

import valsavik.generatore.utility.CSJsdEventException;
import valsavik.lang.CSDate;
import valsavik.lang.CSString;
import valsavik.log.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Questa classe permette di generare messaggi JSD in modo dinamico, ossia da
 * lanciare con appropriati valori nei campi senza utilizzare il jsdGenerator.
 *
 */
public class DinamicMsg {
    /**
     * The message instance built by the constructor; every later call reads and writes its fields
     * by reflection.
     */
    private Object msg;

    /**
     * @see #dinamicMsg(CSSession, String, Vector, Vector, boolean, boolean)
     */
    public static boolean dinamicMsg(CSSession appSession, String messaggio, Vector campi, Vector valori) {
        return dinamicMsg(appSession, messaggio, campi, valori, true, true);
    }

    /**
     * @see #dinamicMsg(CSSession, String, Vector, Vector, boolean, boolean)
     */
    public static boolean dinamicMsg(String messaggio, Vector campi, Vector valori) {
        return dinamicMsg(null, messaggio, campi, valori, true, true);
    }

    /**
     * @see #dinamicMsg(CSSession, String, Vector, Vector, boolean, boolean)
     */
    public static boolean dinamicMsg(String messaggio, Vector campi, Vector valori, boolean azzera) {
        return dinamicMsg(null, messaggio, campi, valori, azzera, true);
    }

    /**
     * @param appSession sessione usata per il lancio del messaggio, oppure
     *        <code>null</code> per lanciare il messaggio senza sessione.
     * @param messaggio nome del messaggio da lanciare
     * @param campi vector con i nomi dei campi da valorizzare
     * @param valori vector con i valori dei campi
     * @param azzera indica se inizialmente tutti i parametri del messaggio devono essere azzerati, oppure no
     * @param lancia indica se il messaggio deve essere lanciato, oppure no
     * @return <code>true</code> se il messaggio è stato lanciato con successo, oppure non è stato lanciato perchè
     *          {@link #dinamicMsg(CSSession, String, Vector, Vector, boolean, boolean) lancia} è <code>false</code>.
     *          Ritorna <code>false</code> se c'è stata un'eccezione durante la costruzione del messaggio o durante il lancio
     * @see CSJsdEventException
     */
    public static boolean dinamicMsg(CSSession appSession, String messaggio, Vector campi, Vector valori, boolean azzera, boolean lancia) {
        Object msg = "";
        boolean ret = true;
        // The class is initialized as it loads and needs a public no-argument constructor. Any
        // failure here or below lands in the catch at the end and makes the method return false.
        try {
            // senza sessione si usa il caricatore di classi di questa classe
            msg = Class.forName(messaggio, true,
                    appSession == null ? DinamicMsg.class.getClassLoader()
                            : appSession.getContext().getAppClassLoader()).newInstance();
            // getFields returns only public fields, inherited ones included. Only those are reset
            // here and only those can be filled below.
            Field[] fs = msg.getClass().getFields();
            Field f = null;
            Method m = null;
            // The reset sets int, short and long fields to zero and every other non-primitive
            // public field to null.
            if (azzera) {
                for (int i = 0; i < fs.length; i++) {
                    f = fs[i];
                    if (f.getType() == Integer.TYPE) {
                        // caso intero
                        f.setInt(msg, 0);
                    } else if (f.getType() == Short.TYPE) {
                        // caso short
                        f.setShort(msg, (short) 0);
                    } else if (f.getType() == Long.TYPE) {
                        // caso long
                        f.setLong(msg, 0);
                    } else if (!f.getType().isPrimitive()) {
                        // caso stringa, date, tinyint
                        f.set(msg, null);
                    }
                }
            }
            Object p = null;
            // campi and valori are matched by position. If valori is shorter than campi, the
            // lookup throws and the method returns false. Names are lower-cased before lookup, so
            // message fields must be declared in lower case.
            for (int i = 0; i < campi.size(); i++) {
                p = campi.elementAt(i);
                // A name with no matching public field is skipped without notice.
                try {
                    f = msg.getClass().getField(p.toString().toLowerCase());
                    // A blank value becomes 0 for numeric primitives. An unparsable number throws
                    // NumberFormatException, which aborts the whole message and returns false.
                    if (f.getType() == Integer.TYPE) {
                        // caso intero
                        if (CSString.trim(valori.elementAt(i)).equals("")) {
                            f.setInt(msg, 0);
                        } else {
                            f.setInt(msg, Integer.parseInt(valori.elementAt(i).toString()));
                        }
                    } else if (f.getType() == Short.TYPE) {
                        // caso short
                        if (CSString.trim(valori.elementAt(i)).equals("")) {
                            f.setShort(msg, (short) 0);
                        } else {
                            f.setShort(msg, Short.parseShort(valori.elementAt(i).toString()));
                        }
                    } else if (f.getType() == Long.TYPE) {
                        // caso long
                        if (CSString.trim(valori.elementAt(i)).equals("")) {
                            f.setLong(msg, 0);
                        } else {
                            f.setLong(msg, Long.parseLong(valori.elementAt(i).toString()));
                        }
                    } else if (f.getType() == BigDecimal.class) {
                        // caso decimale
                        String numero = CSString.trim(valori.elementAt(i));
                        if (numero.equals("")) {
                            numero = "0";
                        }
                        // The result always has three decimals, rounded half up: "12.3456" becomes
                        // 12.346 and "" becomes 0.000.
                        f.set(msg, new BigDecimal(numero).setScale(3, BigDecimal.ROUND_HALF_UP));
                    } else if (f.getType() == java.sql.Date.class) {
                        // A java.sql.Date is stored as it is. A blank value leaves the field as it
                        // was, which is null after the reset. Any other value goes through
                        // CSDate.getDateSql.
                        if (valori.elementAt(i) instanceof java.sql.Date) {
                            f.set(msg, valori.elementAt(i));
                        } else if (CSString.trim(valori.elementAt(i)).equals("")) {
                            // caso stringa vuota
                        } else {
                            // caso data
                            f.set(msg, CSDate.getDateSql(valori.elementAt(i).toString()));
                        }
                    } else {
                        // caso stringa
                        Object obj = valori.elementAt(i);
                        // A null value leaves the field untouched.
                        if (obj != null) {
                            f.set(msg, obj.toString());
                        }
                    }
                } catch (NoSuchFieldException ex) {
                }
            }
            // When lancia is false, the message is built but never sent and the method still
            // returns true. Whether a session was given decides which sendMsg overload is called.
            if (lancia) {
                if (appSession == null) {
                    m = msg.getClass().getMethod("sendMsg");
                    m.invoke(msg);
                } else {
                    m = msg.getClass().getMethod("sendMsg", CSSession.class);
                    m.invoke(msg, appSession);
                }
            }
        } catch (Exception ex) {
            ret = false;
            if (ex instanceof CSJsdEventException) {
                Log.debug( "Errore durante il lancio del messaggio " +
                        messaggio);
                Log.debug( ((CSJsdEventException) ex).getMessage());
            } else {
                Log.error(ex);
            }
        }
        return ret;
    }

    /**
     * Costruttore di un messaggio dinamico. Il messaggio dinamico permette di impostare i campi di un messaggio e lanciarlo
     * senza l'utilizzo del generatore di messaggi.
     *
     * @param msgClassName il nome della classe del messaggio (ad esempio <code>jsdmsg.rdsmaf0b.rdsmaf0b</code>).
     * @throws ClassNotFoundException se la classe del messaggio non viene trovata nel caricatore di classi corrente.
     */
    public DinamicMsg(String msgClassName) throws ClassNotFoundException {
        // This uses this class's loader, whereas the static method uses the session's application
        // loader when a session is given.
        Class msgCls = Class.forName(msgClassName, true, this.getClass().getClassLoader());
        try {
            // The class needs a public no-argument constructor. Failures here are rethrown
            // unchecked, so only ClassNotFoundException is declared.
            msg = msgCls.newInstance();
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns a new map keyed by lower-cased names and leaves the caller's map untouched. Two keys
     * that differ only in case, such as "Importo" and "IMPORTO", are rejected.
     */
    private HashMap normalize(Map valori) {
        HashMap lowercaseMap = new HashMap();
        Iterator it = valori.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry me = (Map.Entry) it.next();
            String lowName = me.getKey().toString().toLowerCase().trim();
            if (lowercaseMap.containsKey(lowName)) {
                // il nome esiste già
                throw new IllegalArgumentException("DinamicMsg : nome campo ripetuto con diverso case (" +
                        me.getKey() + ").");
            }
            lowercaseMap.put(lowName,
                    me.getValue());
        }
        return lowercaseMap;
    }

    /**
     * Imposta i campi di questo messaggio. Per comodità restituisce this in modo da permetere l'invio non separato del messaggio con
     * {@link #sendMsg(CSSession) sendMsg}.
     *
     * @param valori una mappa contenente le coppie chiave/valore per cui si vogliono impostare i campi.
     * @return this messaggio (per operazioni in cascata o per evitare l'uso di una variabile)
     * @throws IllegalArgumentException se un valore non è compatibile con il tipo del campo, oppure se un nome di campo
     * è ripetuto con diverso case.
     */
    public DinamicMsg populateFields(Map valori) {
        // getDeclaredFields covers the fields the message class declares itself, public or not,
        // but no inherited ones. A field that can't be written is logged and skipped.
        Field[] fs = msg.getClass().getDeclaredFields();
        valori = normalize(valori);
        // Declared outside the loop so the catch below can name the field that was being written
        // when it failed.
        String name = null;
        try {
            for (int i = 0; i < fs.length; i++) {
                Field f = fs[i];
                name = f.getName();
                Object v = valori.get(name);
                // A missing key and a null value are treated alike: the field keeps its current
                // value.
                if (v != null) {
                    try {
                        // NumberFormatException is an IllegalArgumentException, so an unparsable
                        // number reaches the catch below, is logged with the field name and then
                        // propagates to the caller.
                        if (f.getType() == Integer.TYPE) {
                            // caso intero
                            if (CSString.trim(v).equals("")) {
                                f.setInt(msg, 0);
                            } else {
                                f.setInt(msg, Integer.parseInt(v.toString()));
                            }
                        } else if (f.getType() == Short.TYPE) {
                            // caso short
                            if (CSString.trim(v).equals("")) {
                                f.setShort(msg, (short) 0);
                            } else {
                                f.setShort(msg, Short.parseShort(v.toString()));
                            }
                        } else if (f.getType() == Long.TYPE) {
                            // caso long
                            if (CSString.trim(v).equals("")) {
                                f.setLong(msg, 0);
                            } else {
                                f.setLong(msg, Long.parseLong(v.toString()));
                            }
                        } else if (f.getType() == BigDecimal.class) {
                            // caso decimale
                            String numero = CSString.trim(v);
                            if (numero.equals("")) {
                                numero = "0";
                            }
                            // Same scale rule as in dinamicMsg: three decimals, rounded half up.
                            f.set(msg, new BigDecimal(numero).setScale(3, BigDecimal.ROUND_HALF_UP));
                        } else if (f.getType() == java.sql.Date.class) {
                            // Any java.util.Date, java.sql.Date included, is converted through
                            // CSDate.getDateSql. An empty string leaves the field unchanged.
                            if (v instanceof java.util.Date) {
                                f.set(msg, CSDate.getDateSql((java.util.Date) v));
                            } else if (v.equals("")) {
                                // caso stringa vuota
                            } else {
                                // caso data
                                f.set(msg, CSDate.getDateSql(v.toString()));
                            }
                        } else {
                            // caso stringa
                            f.set(msg, v.toString());
                        }
                    } catch (IllegalAccessException ex) {
                        Log.debug( "DinamicMsg: campo " + name + " inaccessibile nel messaggio " + msg.getClass().getName());
                    }
                }
            }
            return this;
        } catch (IllegalArgumentException ex) {
            // in questo modo senza rompere l'interfaccia esterna mi stampo una info utile
            Log.error("DinamicMsg: errore nella scrittura del campo " +
                    name + " del messaggio " + msg.getClass().getName() + ".");
            throw ex;
        }

    }

    /**
     * Lancia il messaggio su appSession.
     *
     * @param appSession sessione usata per il lancio del messaggio
     * @throws CSJsdEventException in caso di errore riscontrato durante il lancio del messaggio
     * @throws InvocationTargetException in caso di altro errore lanciato da sendMsg del messaggio
     */
    public void sendMsg(CSSession appSession) throws CSJsdEventException, InvocationTargetException {
        // Checked up front because this method always calls the message's sendMsg with a session.
        if (appSession == null) {
            throw (new NullPointerException("DinamicMsg: appSession non pu\u00f2 essere null!"));
        }
        try {
            // A missing or inaccessible sendMsg is only logged. The method then returns normally
            // without the message being sent.
            Method method = msg.getClass().getMethod("sendMsg", new Class[]{CSSession.class});
            method.invoke(msg, appSession);
        } catch (java.lang.NoSuchMethodException e) {
            Log.error("DinamicMsg: metodo sendMsg non trovato nel messaggio " + msg.getClass().getName());
        } catch (IllegalAccessException e) {
            Log.error("DinamicMsg: metodo sendMsg inaccessibile nel messaggio " + msg.getClass().getName());
        } catch (InvocationTargetException e) {
            Log.error("DinamicMsg: errore nel lancio di sendMsg sul messaggio " + msg.getClass().getName() + ".");
            // A CSJsdEventException thrown by the message is unwrapped so callers can catch it by
            // its own type. Any other failure is rethrown still wrapped.
            Throwable cause = e.getCause();
            if (cause instanceof CSJsdEventException) {
                throw (CSJsdEventException) cause;
            }
            throw e;
        }
    }

    /**
     * Ritorna l'istanza del messaggio incapsulata in questo DinamicMsg
     * @return l'istanza del messaggio incapsulata in questo DinamicMsg
     */
    public Object getMessageInstance() {
        return msg;
    }
}
