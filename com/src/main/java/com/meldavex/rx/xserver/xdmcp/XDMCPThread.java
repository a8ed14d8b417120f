/*
 * Runs one XDMCP session on its own thread against a given display manager address. doXDMCP asks
 * the connector for the local display best suited to that remote address, converts the timeout to
 * milliseconds and connects. Each XDMCP or network exception becomes an RXException with a
 * matching error. run() sends that error to the client as an XDMCP error request unless the thread
 * was canceled, treats an interrupt as a quiet cancel, and reports any other throwable as an
 * internal error. cancel() sets the shared flag, interrupts and waits for the thread to end.
 */
package com.meldavex.rx.xserver.xdmcp;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.client.HostCommunicationFailureError;
import com.meldavex.rx.messages.client.XDMCPChannelError;
import com.meldavex.rx.messages.client.XDMCPHostDeclinedError;
import com.meldavex.rx.messages.client.XDMCPHostRefusedError;
import com.meldavex.rx.messages.client.XDMCPHostUnwillingError;
import com.meldavex.rx.messages.client.XDMCPTimeoutError;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.messages.nio.NoRouteToHostError;
import com.meldavex.rx.service.node.xconnector.client.DisplayAddress;
import com.meldavex.rx.session.ClientConnector;
import com.meldavex.rx.xdmcp.XDMCPChannelException;
import com.meldavex.rx.xdmcp.XDMCPDeclinedException;
import com.meldavex.rx.xdmcp.XDMCPRefusedException;
import com.meldavex.rx.xdmcp.XDMCPSession;
import com.meldavex.rx.xdmcp.XDMCPTimeoutException;
import com.meldavex.rx.xdmcp.XDMCPUnwillingException;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.XDMCPErrorRequestEnvelope;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The XDMCP thread.
 */
public class XDMCPThread extends Thread
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * Passed unchanged to XDMCPSession.connect.
     */
    private final boolean direct;
    private final InetSocketAddress address;
    private final ClientConnector clientConnector;
    /**
     * Seconds; converted to milliseconds before it reaches the session.
     */
    private final int timeout;
    /**
     * Set by cancel() and read by run() through isCanceled() to suppress error reports after a
     * cancel.
     */
    private boolean canceled;

    /**
     * Create a new XDMCP thread.
     * @param clientConnector Intermediate client messaging agent
     * @param direct Direct query flag passed on to the XDMCP session
     * @param address Remote manager address
     * @param timeout Timeout in seconds
     */
    public XDMCPThread(final ClientConnector clientConnector, final boolean direct, final InetSocketAddress address, final int timeout)
    {
        super("XDMCP");

        this.direct = direct;
        this.address = address;
        this.timeout = timeout;
        this.clientConnector = clientConnector;
    }

    @Override
    public void run()
    {
        try
        {
            doXDMCP();
        }
        catch(final RXException e)
        {
            // A failure after cancel() is only logged, so the client sees no error for a session
            // it stopped.
            if(!isCanceled())
            {
                clientConnector.sendRequest(XDMCPErrorRequestEnvelope.create(e.getError()));
            }
            else
            {
                logger.debug("Ignoring RXException due to cancel: {}", e.getMessage());
            }
        }
        catch(final InterruptedException e)
        {
            logger.debug("XDMCP canceled: {}", e.getMessage());
        }
        catch(final Throwable t)
        {
            // Any other termination gets an internal error response
            logger.warn("XDMCP thread terminated by throwable", t);
            clientConnector.sendRequest(XDMCPErrorRequestEnvelope.create(new RXInternalError()));
        }
    }

    /**
     * Notify XDMCP thread to cancel.
     */
    public void cancel()
    {
        try
        {
            synchronized(this)
            {
                // The flag is set before the interrupt, so a failure caused by the interrupt
                // counts as a cancel and not as an error.
                canceled = true;
                interrupt();
                // Waits for run() to return before cancel() completes.
                join();
            }
        }
        catch(final InterruptedException e)
        {
            logger.warn("Interrupted while waiting for the XDMCP thread to terminate");
        }
    }

    /**
     * Is this request canceled?
     * @return true if canceled, false otherwise
     */
    public synchronized boolean isCanceled()
    {
        return canceled;
    }

    // ----------------------------------------------------
    // Implementation
    // ----------------------------------------------------

    private void doXDMCP() throws RXException, InterruptedException
    {
        // This call is outside the try, so a failure here is not remapped by the catch blocks
        // below; an unchecked one reaches the Throwable handler in run().
        final DisplayAddress displayAddress = clientConnector.getBestDisplayForRemoteAddress(address.getAddress());

        try
        {
            final XDMCPSession xdmcpSession = new XDMCPSession();
            // For example, a timeout of 30 becomes 30000 ms.
            xdmcpSession.setTimeoutMS(timeout * 1000);
            xdmcpSession.connect(address, displayAddress.getInetAddress(), displayAddress.getDisplayNumber(), clientConnector, direct);
        }
        catch(final XDMCPRefusedException e)
        {
            // Refused, declined and unwilling errors carry the address text, so the message names
            // the manager that answered.
            throw new RXException(new XDMCPHostRefusedError(address.toString()), e);
        }
        catch(final XDMCPDeclinedException e)
        {
            throw new RXException(new XDMCPHostDeclinedError(address.toString()), e);
        }
        catch(final XDMCPUnwillingException e)
        {
            throw new RXException(new XDMCPHostUnwillingError(address.toString()), e);
        }
        catch(final XDMCPTimeoutException e)
        {
            throw new RXException(new XDMCPTimeoutError(), e);
        }
        catch(final XDMCPChannelException e)
        {
            throw new RXException(new XDMCPChannelError(), e);
        }
        catch(final NoRouteToHostException e)
        {
            throw new RXException(new NoRouteToHostError(address.getHostName()), e);
        }
        catch(final IOException e)
        {
            // Only a plain IOException has an intended mapping; subclasses are logged as a warning
            // and still reported as a host-communication failure.
            if(!e.getClass().equals(IOException.class))
            {
                logger.warn("No mapping from IOException to RXException", e);
            }

            throw new RXException(new HostCommunicationFailureError(e.getMessage()), e);
        }
    }
}
