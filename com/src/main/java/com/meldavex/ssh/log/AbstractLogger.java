package com.meldavex.ssh.log;

import java.util.Locale;

/**
 * This class provides some default implementations of <code>Logger</code>.  It enables a subclass
 * to use a <code>Logger</code> without knowing the underlying log level since any events for which
 * the logging system is not enabled will not be logged.
 */
public abstract class AbstractLogger implements Logger
{
    /**
     * Higher values are more verbose. An event is logged when its level is <= mLevel, so at INFO
     * (3) a WARN (2) passes and a DEBUG (4) does not; NONE (0) blocks ERROR through TRACE.
     */
    private final int mLevel;
    private final Locale mLocale;

/**
 * Constructs a <code>AbstractLogger</code> with the specified <code>level</code> and <code>locale</code>.  The
 * <code>level</code> must be one of the levels specified in <code>Logger</code>.
 */
    protected AbstractLogger( int level, Locale locale )
    {
        mLevel = level;
        mLocale = locale;
    }

    public Locale getLocale()
    {
	    return mLocale;
    }

//
// trace
//
    public void trace( Object object )
    {
	    logIfEnabled( TRACE, object, null );
    }

    public void trace( Object object,
                       Throwable throwable )
    {
	    logIfEnabled( TRACE, object, throwable );
    }

    /**
     * Callers can test this first to avoid building a costly message that would be dropped.
     */
    public boolean isTraceEnabled()
    {
	    return TRACE <= mLevel;
    }

///
// debug
//
    public void debug( Object object )
    {
	    logIfEnabled( DEBUG, object, null );
    }

    public void debug( Object object,
                       Throwable throwable )
    {
	    logIfEnabled( DEBUG, object, throwable );
    }

    public boolean isDebugEnabled()
    {
	    return DEBUG <= mLevel;
    }

//
// info
//
    public void info( Object object )
    {
	    logIfEnabled( INFO, object, null );
    }

    public void info( Object object,
                      Throwable throwable )
    {
	    logIfEnabled( INFO, object, throwable );
    }

    public boolean isInfoEnabled()
    {
	    return INFO <= mLevel;
    }

//
// warn
//
    public void warn( Object object )
    {
	    logIfEnabled( WARN, object, null );
    }

    public void warn( Object object,
                      Throwable throwable )
    {
	    logIfEnabled( WARN, object, throwable );
    }

//
// error
//
    public void error( Object object )
    {
	    logIfEnabled( ERROR, object, null );
    }

    public void error( Object object,
                       Throwable throwable )
    {
	    logIfEnabled( ERROR, object, throwable );
    }

///
// log
//
    public void log( int level,
                     Object object,
                     Throwable throwable )
    {
	    // The level is not checked against the Logger constants; any int is compared as is.
	    logIfEnabled( level, object, throwable );
    }

//
// private helpers
//
    private void logIfEnabled( int level,
                               Object object,
                               Throwable throwable )
    {
	    // A level of 0 or below passes whenever mLevel is 0 or more, so log(NONE, ...) still
	    // reaches logImpl.
	    if ( level <= mLevel )
        {
            logImpl( level, object, throwable );
        }
    }

    /**
     * Called only after the level check has passed, so implementations need not repeat it.
     */
    protected abstract void logImpl( int level,
                                     Object object,
                                     Throwable throwable );
}
