package valsavik.background;

/**
 * Target of old-format lines: the class comes first, then the tokens that followed Class#method.
 */
public class TaskBridge {
    /**
     * @param args className, userName, [label]
     */
    public static void start(String args[]) {
        // args[0] is a class with a public no-arg constructor implementing Runnable. args[1] is
        // the user, and args[2] is an optional label that defaults to the class name. Further
        // tokens are ignored.
        if(args==null || args.length==0 || args[0].length()==0) {
            System.out.println("Errore nella schedulazione: className non specificato");
            return;
        }

        if(args.length==1 || args[1].length()==0) {
            System.out.println("Errore nella schedulazione: userName non specificato");
            return;
        }

        String className = args[0];
        String userName = args[1];
        String label = args.length > 2 ? args[2] : className;

        try {
            Class c = Class.forName(className);
            Runnable r = (Runnable)c.newInstance();
            TaskCollector.getInstance().syncRunTask(userName, label, r);
        } catch(Exception ex) {
            System.out.println("Errore nella schedulazione: " + "classe " + className + " non valida.");
            ex.printStackTrace();
        }
    }

    /**
     * Takes a class name and a user, both required.
     */
    public static void stop(String args[]) {
        if(args==null || args.length==0 || args[0].length()==0) {
            System.out.println("Errore nella schedulazione: className non specificato in stop");
            return;
        }

        if(args.length==1 || args[1].length()==0) {
            System.out.println("Errore nella schedulazione: userName non specificato in stop");
            return;
        }

        String className = args[0];
        String userName = args[1];
        // "*" reaches stopTask as a null user.
        if(userName.equals("*"))
            userName=null;

        TaskCollector.getInstance().stopTask(userName, className);
    }
}
