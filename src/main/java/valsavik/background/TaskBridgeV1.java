package valsavik.background;

import java.lang.reflect.Constructor;

/**
 * Target of v1 lines; args are class, user, label, then task arguments.
 */
public class TaskBridgeV1 {
    /**
     * @param args className, userName, label, [argomenti del task]
     */
    public static void start(String args[]) {
        if(args==null || args.length==0 || args[0].length()==0) {
            System.out.println("Errore nella schedulazione: className non specificato");
            return;
        }

        if(args.length==1 || args[1].length()==0) {
            System.out.println("Errore nella schedulazione: userName non specificato");
            return;
        }

        // Required here; parseV1 always supplies a label, "CRON" when empty.
        if(args.length==2 || args[2].length()==0) {
            System.out.println("Errore nella schedulazione: label non specificata");
            return;
        }

        String className = args[0];
        String userName = args[1];
        String label = args.length > 2 ? args[2] : className;

        try {
            Class c = Class.forName(className);

            Runnable r;
            try {
                // A public String[] constructor receives the tokens after the label, possibly
                // none. Example: {a.B, bob, CRON, x, y} gives {x, y}. Otherwise the no-arg
                // constructor is used and the arguments are dropped.
                Constructor cnst = c.getConstructor(new Class[] { String[].class });
                String[] taskArgs = new String[args.length-3];
                System.arraycopy(args, 3, taskArgs, 0, taskArgs.length);
                r = (Runnable)cnst.newInstance(new Object[] { taskArgs });
            } catch (NoSuchMethodException e) {
                r = (Runnable)c.newInstance();
            }
            TaskCollector.getInstance().syncRunTask(userName, label, r);
        } catch(Exception ex) {
            System.out.println("Errore nella schedulazione: " + "classe " + className + " non valida.");
            ex.printStackTrace();
        }
    }
}
