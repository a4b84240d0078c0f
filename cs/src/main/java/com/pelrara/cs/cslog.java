package com.pelrara.cs;

import com.ibm.ras.RASMessageLogger;
import com.ibm.ras.RASTraceLogger;
import com.ibm.websphere.ras.Manager;

/**
 * Static logging front end over the WebSphere RAS message and trace loggers. Both loggers are
 * named after this class.
 */
public class cslog
{
   public static RASMessageLogger  ml = null;
   public static RASTraceLogger    tl = null;
   
   private static String  className = null;
   private static String  packageName = null;
   private static boolean initialized = false;
   private static Manager manager = null;
   
   private static final String     ORGANIZATION = "Lotus";
   private static final String     PRODUCT="Collaborative Components";
   private static final String     DEFAULT_PACKAGE = "com.pelrara.cs";
   private static final String     TRACE_STR   = "Level: trace";
   private static final String     ERROR_STR   = "Level: error";
   private static final String     CATEGORY_STR= "Category: ";
   private static final String     CLASS_INDICATOR = "CLASS";
   private static final String     METHOD_INDICATOR = "METHOD";
   
   public static final String TAB                = "    ";
   public static final String SAMETIME               = "Sametime";
   
   //
   // Initialize MessageLogger and TraceLogger.
   //
   static {
      // Runs when the class loads, so ml and tl exist before any logging method is called.
      LogHelperInit(null);
   }
   
   private static void LogHelperInit(Class component)
   {
      // init() is synchronized and checks the flag again, so the manager is fetched only once even
      // if several threads reach this point together.
      if (!initialized)
      {
         init();
      }
      
      // With no class given, the loggers are named after cslog itself.
      if (component == null)
         component = cslog.class;
         
      className = component.getName();
      
      // "com.pelrara.cs.cslog" yields package "com.pelrara.cs". A name without a dot falls back to
      // DEFAULT_PACKAGE.
      int index = className.lastIndexOf(".");
      if (index > 0) {
         packageName = className.substring(0, index);

      } else {
         packageName = DEFAULT_PACKAGE;
      }
      ml = manager.createRASMessageLogger(ORGANIZATION, PRODUCT, packageName, className);
      tl = manager.createRASTraceLogger(ORGANIZATION, PRODUCT, packageName, className);
   }
   
   private static synchronized void init() {
      if (!initialized) {
         manager = Manager.getManager();
         initialized = true;
      }
   }
      
   /**
    * Issue a standardized trace message.
    */
   public static void trace(Object o)
   {
      if (!initialized)
         LogHelperInit(null);
         
      // The message is only built and sent when the trace logger accepts this level, so
      // o.toString() is skipped otherwise.
      if (tl.isLoggable(16L))
         tl.trace(16L, className, getCallingMethod(), o.toString());
   }
   
   /**
   * Issue a trace message.
   */
   public static void trace(Object msg, String category, Class theClass, String method)
   {
      trace(format(TRACE_STR, msg, category, theClass, method));
   }
   
   /**
    * Example: ("Level: error", "boom", "db", String.class, "run") gives "Level: error, Category:
    * db;  boom  (CLASS=java.lang.String, METHOD=run)". A null msg is left out. The parentheses
    * appear only if a class or method is given.
    */
   private static String format(String typeStr, Object msg, String category,
                          Class theClass, String method) {
      
      // First part contains the information which is common for all ranges.
      String msgFormat = typeStr + ", " + CATEGORY_STR + category + ";  ";  
      
      if ( msg != null)
         msgFormat = msgFormat + msg.toString();    
      
      // Append the class and method name, when given, to the message.
      if ( theClass != null || method != null )
      {
         msgFormat = msgFormat + "  (";
         if ( theClass != null )
         {
            msgFormat = msgFormat + CLASS_INDICATOR + "=" + theClass.getName();
            if ( method != null )
               msgFormat = msgFormat + ", ";
         }
         if ( method != null )
            msgFormat = msgFormat + METHOD_INDICATOR + "=" + method;
         msgFormat = msgFormat + ")";
      }
      return msgFormat;
   }
   
   /**
    * Always returns an empty string, so the method field of every record is blank.
    */
   private static String getCallingMethod()
   {
      return "";
   }
   
   /**
    * Log an informational message as a trace message.
    * 
    * @param o - the message to be logged
    */
   public static void info(Object o)
   {
      trace(o);
   }
   
   /**
    * Log an informational message together with an exception as an error.
    * 
    * @param o - the message to be logged
    * @param e - the exception to be logged
    */
   public static void info(Object o, Exception e)
   {
      // An informational message that comes with an exception is sent to the error log, not to
      // trace.
      error(o, e);
   }
   
   /**
    * Issue a standardized error message.
    */
   public static void error(Object o)
   {
      if (!initialized)
         LogHelperInit(null);
                  
      ml.textMessage(4L, className, getCallingMethod(), o.toString());    
   }
   
   
   /**
    * Issue a standardized error message.
    */
   public static void error(Object o, Exception e)
   {
      if (!initialized)
         LogHelperInit(null);
      
      ml.textMessage(4L, className, getCallingMethod(), o.toString());         
      ml.exception(4L, className, getCallingMethod(), e);      
   }
   
   /**
    * Issue an error message.
    */
   public static void error(Object msg, String category, Class theClass, String methodName)
   {
      error(msg, category, theClass, methodName, null);
   }
   
   /**
    * Issue an error message.
    */
   public static void error(Object msg, String category, Class theClass, String methodName, Exception ex)
   {
      // A null exception selects the overload without an exception record.
      if (ex == null)
         error(format(ERROR_STR, msg, category, theClass, methodName));         
      else 
         error(format(ERROR_STR, msg, category, theClass, methodName), ex);         
   }
}
