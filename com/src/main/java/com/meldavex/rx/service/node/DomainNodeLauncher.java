package com.meldavex.rx.service.node;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.ServiceControl;
import com.meldavex.rx.service.domain.address.DomainAddress;
import com.meldavex.rx.service.node.address.DomainNodeListeningAddress;

import java.io.File;

/**
 * Interface for launching domain node instances.
 */
public interface DomainNodeLauncher
{
    /**
     * Launches a domain node with the given parameters.
     *
     * @param nodeListeningAddress the listening address of the node
     * @param identityFile the file with the node's identity information
     * @param domainAddress the address of the domain
     * @param rootCertificateFile the file with the root certificate
     * @return a service control for managing the service
     * @throws RXException if the service could not be launched
     */
    ServiceControl launch(DomainNodeListeningAddress nodeListeningAddress, File identityFile,
                          DomainAddress domainAddress, File rootCertificateFile) throws RXException;
}
