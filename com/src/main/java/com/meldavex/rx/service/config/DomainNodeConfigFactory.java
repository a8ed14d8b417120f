package com.meldavex.rx.service.config;

import com.meldavex.rx.identifiable.definition.DomainNodeElement;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.domain.address.DomainAddress;
import com.meldavex.rx.service.node.address.DomainNodeListeningAddress;
import com.meldavex.rx.util.path.PathResolver;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Builds DomainNodeConfig instances. Both the identity file and the certificate file are resolved
 * against the configuration resolver.
 */
public class DomainNodeConfigFactory {

    private static final Logger logger = LogManager.getLogger();

    private final PathResolver confFileResolver;

    public static @NotNull DomainNodeConfigFactory getInstance(PathResolver confFileResolver) {
        return new DomainNodeConfigFactory(confFileResolver);
    }

    private DomainNodeConfigFactory(PathResolver confFileResolver) {
        this.confFileResolver = confFileResolver;
    }


    /**
     * Creates a set of DomainNodeConfig instances from a list of DomainNodeElement. DomainNodeConfig instances that
     * can't be created from their respective DomainNodeElement are omitted but are written to the log.
     * @param elements a list of DomainNodeElement
     * @return the set of all successfully created DomainNodeConfig instances.
     */
    public Set<DomainNodeConfig> create(List<DomainNodeElement> elements) {
        // Elements that produce equal configs collapse into one entry. An empty list gives an
        // empty set.
        HashSet<DomainNodeConfig> configs = new HashSet<>();

        for (DomainNodeElement element : elements) {
            try {
                DomainNodeConfig config = create(element);
                configs.add(config);
            }
            catch (RXException e) {
                logger.warn("Configuration for domain node " + element.getNodeAddress() + " is invalid: " + e.getMessage());
            }
        }

        return configs;
    }


    public DomainNodeConfig create(DomainNodeElement element) throws RXException {
        // Parse the address
        DomainNodeListeningAddress nodeAddress = DomainNodeListeningAddress.getInstance(element.getNodeAddress());

        // Convert the identity file path to an absolute path if necessary using the associated resolver.
        // Do not try to make it canonical because it might not exist.
        File nodeIdentityFile = new File(element.getNodeIdentityFile());
        File absPathNodeIdentityFile = confFileResolver.getAbsolutePath(nodeIdentityFile);

        // A parse or resolve step that throws RXException drops only this element when called from
        // the list form.
        DomainAddress domainAddress = DomainAddress.getInstance(element.getDomainAddress());
        // Convert the domain certificate file path to an absolute path if necessary using the associated resolver.
        // Do not try to make it canonical because it might not exist.
        File domainCertificateFile = new File(element.getDomainCertificateFile());
        File absPathDomainCertificateFile = confFileResolver.getAbsolutePath(domainCertificateFile);

        // The constructor rejects any path the resolver left relative.
        return new DomainNodeConfig(nodeAddress, absPathNodeIdentityFile, domainAddress, absPathDomainCertificateFile);
    }
}
