/*
 * Runs an X input-method client. clientActions builds an Xlib and a ProtocolHandler for the
 * screen's root window, sets the selection owner and registers the IME, marks the client ready,
 * then loops on server responses until the connection ends. Each response is handled while holding
 * this object's lock. SelectionRequest, ClientMessage and the three XIM events are forwarded to
 * the protocol handler. Errors, replies and any other events are only logged. The spot-location
 * flag and the logging flag are fixed at construction and passed on to the handler.
 */
package com.meldavex.rx.xclients.rxaime;

import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.messages.general.ConnectionLostError;
import com.meldavex.rx.xclients.BaseClient;
import com.meldavex.rx.xclients.connection.DisconnectedException;
import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.lib.Xlib;
import com.meldavex.rx.xclients.rxaime.protocol.ProtocolHandler;
import com.meldavex.rx.xserver.clientconnector.IRawResponse;
import com.meldavex.rx.xserver.clientconnector.error.RawError;
import com.meldavex.rx.xserver.clientconnector.event.RawClientMessageEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawSelectionRequestEvent;
import com.meldavex.rx.xserver.clientconnector.event.rxaim.RawXimCommitStringEvent;
import com.meldavex.rx.xserver.clientconnector.event.rxaim.RawXimInputMethodCaretPositionChangedEvent;
import com.meldavex.rx.xserver.clientconnector.event.rxaim.RawXimInputMethodTextChangedEvent;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.LogIndent;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RXAIM extends BaseClient
{
    private static final Logger logger = LogManager.getLogger();

    public static final String IME_NAME = "RXAIM";

    /**
     * Null until initialize runs; every handler below dereferences it, so no response may be
     * handled before initialization.
     */
    private Xlib xlib;

    private ProtocolHandler protocol;

    private final boolean removeSpotLocation;

    private final boolean logXimActivity;

    public RXAIM(boolean removeSpotLocation, boolean aLogXimActivity)
    {
        this.removeSpotLocation = removeSpotLocation;
        this.logXimActivity = aLogXimActivity;
    }

    /**
     * Order matters: initialize must finish before setClientReady and eventLoop. A
     * DisconnectedException with no reason is a normal close, and one carrying ConnectionLostError
     * is a lost link; both are logged only when debug or XIM logging is on. Any other reason, or
     * any other Throwable, is logged as an error and ends the client.
     */
    @Override
    protected void clientActions()
    {
        if(logXimActivity)
        {
            logger.info("RXAIM starting");
        }
        try
        {
            initialize();
            setClientReady();
            
            eventLoop();
            
            // Reached only when eventLoop returns normally, not after an exception.
            shutdown();
        }
        catch( DisconnectedException e )
        {
            RXMsg reason = e.getReason();
            if(reason == null)
            {
                if(logger.isDebugEnabled() || logXimActivity)
                {
                    logger.info("RXAIM connection to X server closed");
                }
            }
            else if(reason instanceof ConnectionLostError)
            {
                if(logger.isDebugEnabled() || logXimActivity)
                {
                    logger.debug("RXAIM connection to X server lost");
                }
            }
            else
            {
                logger.error("X server communication error: ", e);
            }
        }
        catch( Throwable t )
        {
            logger.error("Unexpected exception", t);
        }
        finally
        {
            if(logXimActivity)
            {
                logger.info("RXAIM exiting");
            }
        }
    }

    /**
     * Blocks on getNextResponse until isConnected turns false. A null response matches none of the
     * branches and is skipped without logging.
     */
    private void eventLoop()
    {
        XServerClient server = getXServerClient();
        while( isConnected() )
        {
            IRawResponse response = server.getNextResponse();

            // Holds the same monitor as the synchronized initialize, so handling one response
            // never overlaps initialization.
            synchronized( this )
            {
                if( response instanceof RawEvent )
                {
                    handleEvent((RawEvent)response);
                }

                else if( response instanceof RawError )
                {
                    handleError((RawError)response);
                }
                else if( response instanceof RawReply )
                {
                    handleReply((RawReply)response);
                }
                else if( response != null )
                {
                    logger.error("Unknown event: " + response);
                }
            }
        }
    }

    private void handleError(RawError aError)
    {
        // The debug context from xlib is shared and changed in place; indent and verbose are set
        // again before every use, so settings left by an earlier call do not carry over.
        ProtocolDebugContext context = xlib.getDebugContext();
        context.indent = LogIndent.ERROR.getIndent();
        context.verbose = false;

        logger.error(aError.debugString(context));
    }

    private void handleEvent(RawEvent aEvent)
    {
        EventCode eventCode = aEvent.getEventCode();
        // A null code means the event type was not recognised; it is logged as unexpected instead
        // of being thrown.
        if(eventCode == null)
        {
            debugUnknownEvent(aEvent);
        }
        else
        {
            switch( eventCode )
            {
                case SelectionRequest:
                    // The casts here rely on each event code always arriving as its matching raw
                    // event subclass.
                    protocol.convertSelection((RawSelectionRequestEvent)aEvent);
                    break;

                case ClientMessage:
                    protocol.clientMessage((RawClientMessageEvent)aEvent);
                    break;

                case XIM_CommitString:
                    protocol.commit(((RawXimCommitStringEvent)aEvent).commitString);
                    break;

                case XIM_InputMethodCaretPositionChanged:
                    protocol.inputMethodCaretPositionChanged((RawXimInputMethodCaretPositionChangedEvent) aEvent);
                    break;

                case XIM_InputMethodTextChanged:
                    protocol.inputMethodTextChanged((RawXimInputMethodTextChangedEvent)aEvent);
                    break;
                
                default:
                    debugUnknownEvent(aEvent);
                    break;
            }

        }
    }

    private void debugUnknownEvent(RawEvent aEvent)
    {
        ProtocolDebugContext context = xlib.getDebugContext();
        context.indent = LogIndent.EVENT.getIndent();
        context.verbose = false;

        logger.warn("RXAIM received unexpected event: " + aEvent.debugString(context));
    }

    /**
     * Replies are not expected here, so they are only logged as warnings and otherwise ignored.
     */
    private void handleReply(RawReply aReply)
    {
        ProtocolDebugContext context = xlib.getDebugContext();
        context.indent = LogIndent.REPLY.getIndent();
        context.verbose = false;

        logger.warn("RXAIM received unexpected reply: " + aReply.debugString(context));
    }

    /**
     * Xlib is created first because the ProtocolHandler constructor takes it. The selection-owner
     * and registration calls follow, before clientActions marks the client ready.
     */
    private synchronized void initialize()
    {
        xlib = new Xlib(this);
        protocol = new ProtocolHandler(xlib, getXServerClient(), getScreen().rootWindow.xid, removeSpotLocation, logXimActivity);
        protocol.setXi18nSelectionOwner();
        protocol.registerImeWithXimExtension();
    }

    private void shutdown()
    {
        if( isConnected() )
        {
        }
    }

    /**
     * Standalone entry point with spot-location removal and XIM activity logging both turned off.
     */
    public static void main(String[] args)
    {
        RXAIM rxaime = new RXAIM(false, false);
        rxaime.run();
    }

}
