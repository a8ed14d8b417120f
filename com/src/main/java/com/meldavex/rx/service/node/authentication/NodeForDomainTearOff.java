/*
 * Node-side facade given to a client that logged in as the domain controller. create exports it
 * right away, and connectToDomain asks the connection manager for an immediate connect attempt.
 * When the tear-off is unexported, the logout is logged.
 */
package com.meldavex.rx.service.node.authentication;

import com.meldavex.rx.rmi2.AbstractTearOff;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.service.node.DomainConnectionManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Grants an authenticated client the ability to interact with the node as
 * the domain controller.
 */
public class NodeForDomainTearOff extends AbstractTearOff implements NodeForDomain
    {
    private static final Logger logger = LogManager.getLogger();
    /**
     * Null when none was supplied, in which case connectToDomain only logs.
     */
    private final DomainConnectionManager domainConnectionManager;
    /**
     * Kept only to log the remote address at logout.
     */
    private final InvocationClient client;

    public static NodeForDomainTearOff create(@Nullable DomainConnectionManager domainConnectionManager,
                                              @NotNull InvocationClient client)
        {
        NodeForDomainTearOff nodeForUser = new NodeForDomainTearOff(domainConnectionManager, client);
        // export runs before the instance is returned, so callers never receive an unexported
        // tear-off.
        nodeForUser.export();
        return nodeForUser;
        }
    
    protected NodeForDomainTearOff(DomainConnectionManager domainConnectionManager,
                                   InvocationClient client)
        {
        this.domainConnectionManager = domainConnectionManager;
        this.client = client;
        }

    @Override
    public void connectToDomain()
        {
        logger.info("Notified that the domain controller has started");
        if (domainConnectionManager != null)
            {
            domainConnectionManager.scheduleConnectNow();
            }
        }

    @Override
    protected void unexported()
        {
        // The base handling runs first, then the logout is logged with the client's address.
        super.unexported();
        logger.info("Client " + client.getCanonicalRemoteAddress() + " logged out as the domain controller");
        }
    }
