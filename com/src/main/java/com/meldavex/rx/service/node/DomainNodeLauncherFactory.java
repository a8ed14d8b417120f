package com.meldavex.rx.service.node;

import com.meldavex.rx.javatuner.environment.files.ServicePropertiesFile;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.util.SystemProperties;

/**
 * Factory to generate the appropriate <code>DomainNodeLauncher</code>.
 */
public class DomainNodeLauncherFactory
{
    /**
     * Creates the correct <code>DomainNodeLauncher</code> based on the environment. If the node is configured to run
     * in process an in-process launcher will be created.  Otherwise an out-of-process launcher will be created.
     *
     * @return an appropriate <code>DomainNodeLauncher</code>
     */
    public static DomainNodeLauncher create(String rxsConfContent, ServicePropertiesFile serviceProperties)
            throws RXException
    {
        final DomainNodeLauncher launcher;

        // Only the out-of-process launcher uses rxsConfContent and serviceProperties. They are
        // ignored when the node runs in process.
        if (SystemProperties.NodeInProcess.isTrue())
        {
            launcher = new InProcessDomainNodeLauncher();
        }
        else
        {
            launcher = new OutOfProcessDomainNodeLauncher(rxsConfContent, serviceProperties);
        }
        return launcher;
    }

    /**
     * Only static factory access; no instances.
     */
    private DomainNodeLauncherFactory()
    {
    }
}
