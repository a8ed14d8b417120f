/*
 * Picks how the host node runs. When the NodeInProcess system property is true, the node runs
 * inside this process. Otherwise create returns a launcher for a separate process, which receives
 * the given configuration content and service properties.
 */
package com.meldavex.rx.service.node;

import com.meldavex.rx.javatuner.environment.files.ServicePropertiesFile;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.util.SystemProperties;

public class HostNodeLauncherFactory {
    public static HostNodeLauncher create(String rxsConfContent, ServicePropertiesFile serviceProperties) throws RXException {
        HostNodeLauncher launcher;

        if (SystemProperties.NodeInProcess.isTrue())
            launcher = new InProcessHostNodeLauncher();
        else
            launcher = new OutOfProcessHostNodeLauncher(rxsConfContent, serviceProperties);

        return launcher;
    }

    private HostNodeLauncherFactory() {};
}
