package com.meldavex.ssh.log;

import java.io.PrintStream;
import java.util.Locale;

/**
 * This logger implementation simply uses a <code>PrintStream</code> to log output.  Each
 * logging entry is formatted to include a simple level indicator and the underlying text.
 */
public class PrintStreamLogger extends AbstractLogger
{
    private PrintStream stream;

/**
 * Constructs the logger to use the specified <code>stream</code> to perform its logging
 * to use the specified <code>level</code>.  The English locale will be used and can be
 * retrieved using the <code>getLocale()</code> method.
 */
    public PrintStreamLogger( PrintStream stream,
                              int level )
    {
        // Locale is fixed to English, whatever the default locale is.
        super( level, Locale.ENGLISH );

        this.stream = stream;
    }

    protected void logImpl( int level,
                            Object object,
                            Throwable throwable )
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append( "[" );
        // A level outside TRACE..ERROR adds no name, giving "[ - main] text".
        switch( level )
        {
            case ERROR:
            {
                buffer.append( "ERROR" );
                break;
            }
            case WARN:
            {
                buffer.append( "WARN" );
                break;
            }
            case INFO:
            {
                buffer.append( "INFO" );
                break;
            }
            case DEBUG:
            {
                buffer.append( "DEBUG" );
                break;
            }
            case TRACE:
            {
                buffer.append( "TRACE" );
                break;
            }
            default:
            {
                break;
            }
        }

        buffer.append( " - " );
        buffer.append( Thread.currentThread().getName() );
        buffer.append( "] " );

        // object must not be null; calling toString() on it would throw NullPointerException.
        buffer.append( object.toString() );

        // One line per event, for example "[WARN - main] text".
        stream.println( buffer );

        if ( throwable != null )
        {
            // The stack trace goes to the same stream, after the line.
            throwable.printStackTrace( stream );
        }
    }
}
