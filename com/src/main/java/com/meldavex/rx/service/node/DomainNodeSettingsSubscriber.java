/*
 * Keeps a node location factory's alternate addresses in step with the node's NodeSettings in the
 * repository. When the settings are added or changed, their comma-separated alternate address list
 * is parsed and passed on, and when they are removed an empty array replaces the old addresses.
 */
package com.meldavex.rx.service.node;

import com.meldavex.rx.identifiable.definition.NodeElement;
import com.meldavex.rx.identifiable.definition.NodeSettings;
import com.meldavex.rx.identifiable.repository.clients.BeanSubscriber;
import com.meldavex.rx.identifiable.repository.clients.RepositoryClient;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.nio.HostAndPort;
import com.meldavex.rx.service.node.location.DomainNodeAlternateLocationFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Subscriber for a domain node's settings.
 */
public class DomainNodeSettingsSubscriber extends BeanSubscriber<NodeSettings>
{
    private static final Logger logger = LogManager.getLogger();

    private final DomainNodeAlternateLocationFactory nodeLocationFactory;

    /**
     * Creates an instance.
     *
     * @param repository the repository to subscribe to
     * @param nodeId the id of the node to which the settings to be monitored belong
     * @param nodeLocationFactory the factory of locations for the node
     */
    public DomainNodeSettingsSubscriber(RepositoryClient repository, UUID nodeId,
                                        DomainNodeAlternateLocationFactory nodeLocationFactory)
    {
        // Subscribes to the NodeSettings object whose id is nodeId.
        super(repository, NodeSettings.class, nodeId);

        this.nodeLocationFactory = nodeLocationFactory;
    }

    @Override
    protected void objectAdded(@NotNull NodeSettings object)
    {
        final HostAndPort[] alternates = getAlternateAddresses(object.getElement());
        nodeLocationFactory.setAlternateAddresses(alternates);
    }

    @Override
    protected void objectChanged(NodeSettings object)
    {
        final HostAndPort[] alternates = getAlternateAddresses(object.getElement());
        nodeLocationFactory.setAlternateAddresses(alternates);
    }

    @Override
    protected void objectRemoved(NodeSettings object)
    {
        // An empty array clears any alternates set earlier.
        final HostAndPort[] alternates = new HostAndPort[0];
        nodeLocationFactory.setAlternateAddresses(alternates);
    }

    /**
     * Splits on commas, trims each piece and skips blank ones, parsing the rest with 22001 as the
     * default port; for " a:1, ,b" it parses "a:1" and "b", and a list of only commas and spaces
     * yields an empty array.
     */
    static HostAndPort[] getAlternateAddresses(NodeElement element)
    {
        final List<HostAndPort> alternates = new ArrayList<>();

        final String[] values = element.getAlternateAddresses().split(",");
        for (String value : values)
        {
            value = value.trim();
            if (!value.isEmpty())
            {
                try
                {
                    final HostAndPort alternate = HostAndPort.parse(value, 22001);
                    alternates.add(alternate);
                }
                catch (RXException e)
                {
                    // A bad entry is logged and dropped while the others are kept; the warning
                    // leaves out the exception.
                    logger.warn("Invalid alternate address for node "+element.getHostAndPort()+": "+value);
                }
            }
        }
        // The result keeps the order of the entries in the list.
        return alternates.toArray(new HostAndPort[alternates.size()]);
    }
}
