/*
 * Builds HostNodeConfig objects from parsed host node elements. The identity file paths of each
 * element are resolved through the PathResolver given at construction. The list form calls the
 * single-element form once per entry and skips any entry that throws, so one bad entry does not
 * stop the others from loading.
 */
package com.meldavex.rx.service.config;

import com.meldavex.rx.identifiable.definition.HostNodeElement;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.node.address.HostNodeListeningAddress;
import com.meldavex.rx.util.path.PathResolver;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class HostNodeConfigFactory {
    private final static Logger logger = LogManager.getLogger();
    
    @NotNull
    public static HostNodeConfigFactory getInstance(PathResolver confFileResolver) {
        return new HostNodeConfigFactory(confFileResolver);
    }
    
    private final PathResolver confFileResolver;
    
    private HostNodeConfigFactory(PathResolver confFileResolver) {
        this.confFileResolver = confFileResolver;
    }
    
    /**
     * Invalid elements are logged as warnings and left out, so the returned set can be smaller
     * than the input or even empty. Equal configs collapse into one entry, as HashSet equality
     * decides.
     */
    public Set<HostNodeConfig> create(List<HostNodeElement> elements) {
        HashSet<HostNodeConfig> configs = new HashSet<HostNodeConfig>();
        for (HostNodeElement element : elements) {
            try {
                HostNodeConfig config = create(element);
                configs.add(config);
            }
            catch (RXException e) {
                logger.warn("Configuration for host node " + element.getAddress() + " is invalid: " + e.getMessage());
            }
        }
        
        return configs;
    }
    
    /**
     * The address string is parsed first, so an RXException from it ends the call before any path
     * is resolved. Both identity files are then made absolute against the resolver, so relative
     * paths in the element are read against its base.
     */
    public HostNodeConfig create(HostNodeElement element) throws RXException {
        HostNodeListeningAddress address = HostNodeListeningAddress.getInstance(element.getAddress());
        File rootIdentityFile = new File(element.getRootPrivateKeyFile());
        rootIdentityFile = confFileResolver.getAbsolutePath(rootIdentityFile);
        File nodeIdentityFile = new File(element.getNodeIdentityFile());
        nodeIdentityFile = confFileResolver.getAbsolutePath(nodeIdentityFile);
        String pamServiceName = element.getPamServiceName();
        String fips = element.getFips();
        return new HostNodeConfig(address, rootIdentityFile, nodeIdentityFile, pamServiceName, fips);
    }
}
