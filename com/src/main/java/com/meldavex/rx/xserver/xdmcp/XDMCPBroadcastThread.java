/*
 * Runs one XDMCP broadcast on its own thread and passes each answering host to the client
 * connector as an add-host request. Failures from the session become RXException errors: a channel
 * failure maps to a channel error, and any other I/O failure maps to a host-communication error.
 * run() sends the mapped error as an XDMCP error request unless cancel() was called first, in
 * which case the error is only logged. An interrupt ends the thread quietly. The canceled flag is
 * shared between the caller of cancel() and the worker, and is read and written under the object's
 * lock.
 */
package com.meldavex.rx.xserver.xdmcp;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.client.HostCommunicationFailureError;
import com.meldavex.rx.messages.client.XDMCPChannelError;
import com.meldavex.rx.session.ClientConnectorInstance;
import com.meldavex.rx.xdmcp.XDMCPBroadcastListener;
import com.meldavex.rx.xdmcp.XDMCPChannelException;
import com.meldavex.rx.xdmcp.XDMCPSession;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.AddXDMHostRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.XDMCPErrorRequestEnvelope;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The XDMCP broadcast thread.
 */
public class XDMCPBroadcastThread extends Thread
{
    private static final Logger logger = LogManager.getLogger();

    private final InetSocketAddress broadcastAddress;
    private final ClientConnectorInstance clientConnector;
    /**
     * Set by cancel() and read by run() through isCanceled() to decide whether a failure is
     * reported to the client.
     */
    private boolean canceled;

    /**
     * Create a new XDMCP broadcast thread.
     * @param clientConnector Intermediate client messaging agent
     * @param broadcastAddress Broadcast address
     */
    public XDMCPBroadcastThread(final ClientConnectorInstance clientConnector, final InetSocketAddress broadcastAddress)
    {
        super("XDMCP Broadcast");

        this.broadcastAddress = broadcastAddress;
        this.clientConnector = clientConnector;
    }

    @Override
    public void run()
    {
        try
        {
            doBroadcast();
        }
        catch(final RXException e)
        {
            // Errors raised after cancel() are only logged, so the client gets no error for a
            // broadcast it asked to stop.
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
            logger.debug("XDMCP broadcast canceled: {}", e.getMessage());
        }
    }

    /**
     * Notify XDMCP thread to cancel.
     */
    public synchronized void cancel()
    {
        // The flag is set before the interrupt, so a failure caused by the interrupt is treated as
        // a cancel and not as an error.
        canceled = true;

        interrupt();
        try
        {
            // Waits for run() to return, so once cancel() completes normally this thread sends no
            // more requests.
            join();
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

    private void doBroadcast() throws RXException, InterruptedException
    {
        try
        {
            final XDMCPSession xdmcpSession = new XDMCPSession();
            // Each response is turned into an XDMHost and sent on at once, so hosts reach the
            // client one at a time and not as a final list.
            xdmcpSession.broadcast(broadcastAddress, new XDMCPBroadcastListener()
            {
                @Override
                public void response(String hostName, InetAddress hostAddress, String status)
                {
                    final XDMHost host = new XDMHost(hostName, hostAddress, status);
                    clientConnector.sendRequest(AddXDMHostRequestEnvelope.create(host));
                }
            });
        }
        catch(final XDMCPChannelException e)
        {
            throw new RXException(new XDMCPChannelError(), e);
        }
        catch(final IOException e)
        {
            // Only a plain IOException has an intended mapping; a subclass is logged as a warning
            // but is still reported as a host-communication failure with its message.
            if(!e.getClass().equals(IOException.class))
            {
                logger.warn("No mapping from IOException to RXException", e);
            }

            throw new RXException(new HostCommunicationFailureError(e.getMessage()), e);
        }
    }
}
