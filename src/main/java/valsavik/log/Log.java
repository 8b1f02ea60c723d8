/*
 * Static logging facade that forwards every call to one shared TempLogger. At class load it checks
 * once whether Logback is the SLF4J backend. If it is, each message goes to an SLF4J logger named
 * after the class that called Log; otherwise the message is printed to standard output. getLogger
 * ignores its category and returns the same shared instance.
 */
package valsavik.log;

import org.slf4j.LoggerFactory;

public class Log {
   private final static TempLogger tempLogger=new TempLogger();
   /**
    * Set once during static initialisation and read by every TempLogger method.
    */
   final static boolean LOGBACK_ENABLED=isLogbackEnabled();

   private static TempLogger _getDefaultLogger() {
      return tempLogger;
   }


   public static void debug(Object msg) {
      _getDefaultLogger().debug(msg);
   }

   public static void warn(Object msg) {
      _getDefaultLogger().warn(msg);
   }

   public static void trace(Object msg) {
      _getDefaultLogger().trace(msg);
   }

   public static void info(Object msg) {
         _getDefaultLogger().info(msg);
   }

   public static void error(Object msg) {
      _getDefaultLogger().error(msg);
   }

   /**
    * With a String or Throwable argument, overload resolution picks these methods over the Object
    * version at compile time.
    */
   public static void error(String msg) {
      _getDefaultLogger().error(msg);
   }
   public static void error(Throwable msg) {
      _getDefaultLogger().error(msg);
   }

   /**
    * The category is not used; every caller shares tempLogger.
    */
   public static TempLogger getLogger(String category) {
      return tempLogger;
   }

   /**
    * True only when the Logback classes are on the classpath and the factory SLF4J returns is a
    * LoggerContext. If Logback is missing, the ClassNotFoundException gives false.
    */
   private static boolean isLogbackEnabled() {
      boolean enabled;
      try {
         Class.forName("ch.qos.logback.classic.Logger");
         enabled=Class.forName("ch.qos.logback.classic.LoggerContext")
                 .isAssignableFrom(LoggerFactory.getILoggerFactory().getClass());
      } catch (ClassNotFoundException e) {
         enabled=false;
      }
      return enabled;
   }


   public static class TempLogger {
      public TempLogger() {
      }


      public void info(Object msg) {
         if(LOGBACK_ENABLED){
         // In Logback mode a null message throws a NullPointerException from toString; println
         // prints "null".
         LoggerFactory.getLogger(caller()).info(msg.toString());
         }else{
         System.out.println(msg);
         }
      }

      public void trace(Object msg) {
         if(LOGBACK_ENABLED){
            LoggerFactory.getLogger(caller()).trace(msg.toString());
         }else{
            System.out.println(msg);
         }
      }

      public void warn(Object msg) {
         if(LOGBACK_ENABLED){
            LoggerFactory.getLogger(caller()).warn(msg.toString());
         }else{
            System.out.println(msg);
         }
      }

      public void error(Object msg) {
         if(LOGBACK_ENABLED){
            // A Throwable goes in as the last argument with an empty format, so SLF4J logs its
            // stack trace. Other objects fill the "{}" placeholder.
            LoggerFactory.getLogger(caller()).error(msg instanceof Throwable ? "" : "{}",msg);
         }else{
            System.out.println(msg);
         }
      }

      public void error(String msg) {
         if(LOGBACK_ENABLED){
            LoggerFactory.getLogger(caller()).error(msg);
         }else{
            System.out.println(msg);
         }
      }
      public void error(Throwable msg) {
         if(LOGBACK_ENABLED){
            // The empty format makes SLF4J treat msg as the exception and print its stack trace.
            LoggerFactory.getLogger(caller()).error("",msg);
         }else{
            System.out.println(msg);
         }
      }

      public void debug(Object msg) {
         if(LOGBACK_ENABLED){
            LoggerFactory.getLogger(caller()).debug(msg.toString());
         }else{
            System.out.println(msg);
         }
      }

      // classe che ha chiamato Log: il primo elemento dello stack dopo Log
      static String caller(){
         // Finds the first frame belonging to Log or TempLogger and returns the first frame after
         // the run of such frames.
         StackTraceElement[ ] steArr = Thread.currentThread().getStackTrace();
         int i=0 ;
         while(i<steArr.length-1&&!isLogFrame(steArr[i])){
         i++;
         }
         while(i<steArr.length-1&&isLogFrame(steArr[i])){
         i++;
         }
         // For a stack [getStackTrace, TempLogger.caller, TempLogger.info, Log.info, App.run], the
         // first loop stops at index 1, the second skips indexes 1 to 3, and App is returned. The
         // length-1 bound keeps i inside the array when no log frame or no later frame is found.
         return steArr[i].getClassName();
      }

      private static boolean isLogFrame(StackTraceElement e){
         String n=e.getClassName();
         // Matches exact class names, so the nested class's binary name Log$TempLogger is
         // recognised too.
         return n.equals(Log.class.getName())||n.equals(TempLogger.class.getName());
      }


   }


}
