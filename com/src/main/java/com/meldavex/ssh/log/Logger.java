package com.meldavex.ssh.log;

import java.util.Locale;

/**
 * This is the interface for logging in the library.  The purpose of this interface is to abstract
 * the logging implementation that the calling application is using.  In this way, logging events
 * can be simply passed along to the application to be logged.  Typically, an application will
 * need to use a adapter class to adapt its logging classes to this interface.
 */
public interface Logger
{
/**
* The new line that can be used in log entries.
*/
    public static final String NEW_LINE = System.getProperty( "line.separator" );
/**
* Ordered level of trace information.  Other levels can be set to only record warnings and errors.
*/
    public static final int TRACE = 5;
/**
* Ordered level of debug information.  Other levels can be set to only record warnings and errors.
*/
    public static final int DEBUG = 4;
/**
* Ordered level of informational messages.  Other levels can be set to only record warnings and errors.
*/
    public static final int INFO = 3;
/**
* Ordered level of warning messages.  Other levels can be set to only record warnings and errors.
*/
    public static final int WARN = 2;
/**
* Ordered level that only errors will be recorded.
*/
    public static final int ERROR = 1;
/**
* Ordered level that no logging will be performed.
*/
    public static final int NONE = 0;
/**
* Logs <code>object</code> at this logger's <code>trace</code> level.  This method will perform
* its own check to see if logging is enabled for <code>TRACE</code>.
*/
    public void trace( Object object );
/**
* Logs <code>object</code> at this logger's <code>trace</code> level.  This method will perform
* its own check to see if logging is enabled for <code>TRACE</code>.
*/
    public void trace( Object object,
                       Throwable throwable );
/**
* Returns true if <code>TRACE</code> logging is currently enabled.  This can be used to avoid having
* to construct input to the <code>trace()</code> method when tracing is not currently enabled.
*/
    public boolean isTraceEnabled();
/**
* Logs <code>object</code> at this logger's <code>debug</code> level.  This method will perform
* its own check to see if logging is enabled for <code>DEBUG</code>.
*/
    public void debug( Object object );
/**
* Logs <code>object</code> at this logger's <code>debug</code> level.  This method will perform
* its own check to see if logging is enabled for <code>DEBUG</code>.
*/
    public void debug( Object object,
                       Throwable throwable );
/**
* Returns true if <code>DEBUG</code> logging is currently enabled.  This can be used to avoid having
* to construct input to the <code>debug()</code> method when tracing is not currently enabled.
*/
    public boolean isDebugEnabled();
/**
* Logs <code>object</code> at this logger's <code>info</code> level.  This method will perform
* its own check to see if logging is enabled for <code>INFO</code>.
*/
    public void info( Object object );
/**
* Logs <code>object</code> at this logger's <code>info</code> level.  This method will perform
* its own check to see if logging is enabled for <code>INFO</code>.
*/
    public void info( Object object,
                      Throwable throwable );
/**
* Returns true if <code>INFO</code> logging is currently enabled.  This can be used to avoid having
* to construct input to the <code>info()</code> method when tracing is not currently enabled.
*/    public boolean isInfoEnabled();
/**
* Logs <code>object</code> at this logger's <code>warn</code> level.  This method will perform
* its own check to see if logging is enabled for <code>WARN</code>.
*/
    public void warn( Object object );
/**
* Logs <code>object</code> at this logger's <code>warn</code> level.  This method will perform
* its own check to see if logging is enabled for <code>WARN</code>.
*/
    public void warn( Object object,
                      Throwable throwable );
/**
* Logs <code>object</code> at this logger's <code>error</code> level.  This method will perform
* its own check to see if logging is enabled for <code>ERROR</code>.
*/
    public void error( Object object );
/**
* Logs <code>object</code> at this logger's <code>error</code> level.  This method will perform
* its own check to see if logging is enabled for <code>ERROR</code>.
*/
    public void error( Object object,
                       Throwable throwable );
/**
* Logs <code>object</code> at this logger's <code>level</code> level.  This method will perform
* its own check to see if logging is enabled for level.
*/
    public void log( int level,
                     Object object,
                     Throwable throwable );
/**
* Returns the locale that should be used for logging messages.
*/
    public Locale getLocale();
}
