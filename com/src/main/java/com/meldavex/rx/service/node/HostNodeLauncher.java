package com.meldavex.rx.service.node;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.ServiceControl;
import com.meldavex.rx.service.node.address.HostNodeListeningAddress;

import java.io.File;

/**
 * Launch strategy for the host node. HostNodeLauncherFactory picks the in-process or
 * out-of-process form.
 */
public interface HostNodeLauncher {
    /**
     * Start the appropriate Node for the host platform
     * @param address The address of this Node service
     * @param rootIdentityFile The root identity
     * @param nodeIdentityFile The node's identity
     * @param pamServiceName The service name to use (from the pam.d directory) to authenticate the user
     * @param fips If true, utilize FIPS 140-2 compliant cryptographic providers when necessary
     * @return A ServiceControl to manage the node
     */
    ServiceControl launch(HostNodeListeningAddress address, File rootIdentityFile, File nodeIdentityFile, String pamServiceName, boolean fips) throws RXException;
}
