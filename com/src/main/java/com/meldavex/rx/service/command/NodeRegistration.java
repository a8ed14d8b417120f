/*
 * Holds a domain node's listening address and identity together with the address and root
 * certificate of its domain. The constructor stores the four values as given, with no null checks,
 * and the getters return the same objects.
 */
package com.meldavex.rx.service.command;

import com.meldavex.rx.service.domain.address.DomainAddress;
import com.meldavex.rx.service.node.address.DomainNodeListeningAddress;
import com.meldavex.rx.service.security.CertificateIdentity;
import com.meldavex.rx.service.security.NodeIdentity;
import com.meldavex.rx.service.security.RootCertificate;

// TODO:  Can this type be nuked?

class NodeRegistration {
    private final DomainNodeListeningAddress nodeAddress;
    private final NodeIdentity nodeIdentity;
    private final DomainAddress domainAddress;
    private final RootCertificate rootCertificate;

    NodeRegistration(final DomainNodeListeningAddress nodeAddress, final NodeIdentity nodeIdentity,
            final DomainAddress domainAddress, final RootCertificate rootCertificate) {
        this.nodeAddress = nodeAddress;
        this.nodeIdentity = nodeIdentity;
        this.domainAddress = domainAddress;
        this.rootCertificate = rootCertificate;
    }

    public DomainNodeListeningAddress getNodeAddress() {
        return nodeAddress;
    }

    @SuppressWarnings("ReturnOfCollectionOrArrayField")
    public CertificateIdentity getNodeIdentity() {
        return nodeIdentity;
    }

    public DomainAddress getDomainAddress() {
        return domainAddress;
    }

    @SuppressWarnings("ReturnOfCollectionOrArrayField")
    public RootCertificate getRootCertificate() {
        return rootCertificate;
    }
}
