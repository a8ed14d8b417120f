/*
 * Starts a host node inside the current process. It reads the root and node identities from their
 * files through one sensitive-file factory and builds an authentication manager for the given PAM
 * service name. It then passes all of these to NodeFactory.startHostNode, whose started
 * HostNodeFactory is returned as the ServiceControl.
 */
package com.meldavex.rx.service.node;

import com.meldavex.rx.jni.rxnative.FileFactory;
import com.meldavex.rx.jni.rxnative.SensitiveFileFactoryForService;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.ServiceControl;
import com.meldavex.rx.service.node.address.HostNodeListeningAddress;
import com.meldavex.rx.service.node.authentication.NodeAuthenticationManager;
import com.meldavex.rx.service.security.NodeIdentity;
import com.meldavex.rx.service.security.NodeIdentityFactory;
import com.meldavex.rx.service.security.RootIdentity;
import com.meldavex.rx.service.security.RootIdentityFactory;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Launch the host node
 */
public class InProcessHostNodeLauncher implements HostNodeLauncher {
    private static final Logger LOGGER = LogManager.getLogger();

    @Override
    public ServiceControl launch(HostNodeListeningAddress address, File rootIdentityFile, File nodeIdentityFile, String pamServiceName, boolean fips) throws RXException {
        FileFactory fileFactory = SensitiveFileFactoryForService.getInstance();
        RootIdentityFactory rootIdentityFactory = RootIdentityFactory.getInstance(fileFactory);
        RootIdentity rootIdentity = rootIdentityFactory.create(rootIdentityFile);

        NodeIdentityFactory nodeIdentityFactory = NodeIdentityFactory.getInstance(fileFactory);
        NodeIdentity nodeIdentity = nodeIdentityFactory.create(nodeIdentityFile);

        NodeAuthenticationManager authenticationManager = NodeAuthenticationManager.create(pamServiceName);

        // On this path the fips flag is only logged at warn level; nothing else reads it.
        LOGGER.warn("Fips mode setting ignored for in-process node launch. Fips value: " + fips);

        // The returned factory has already had start called on it.
        return NodeFactory.startHostNode(address, rootIdentity, nodeIdentity, authenticationManager);
    }
}
