/*
 * Starts a host node as a separate operating-system process with a fixed sequence of command-line
 * arguments, and returns a ChildProcess wrapping it. No thread watches the started process, so it
 * is never relaunched here.
 */
package com.meldavex.rx.service.node;

import com.meldavex.rx.javatuner.environment.ServiceProcess;
import com.meldavex.rx.javatuner.environment.files.ServicePropertiesFile;
import com.meldavex.rx.launcher.HostNodeAppLauncher;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.NodeProcessLaunchError;
import com.meldavex.rx.service.ServiceControl;
import com.meldavex.rx.service.node.address.HostNodeListeningAddress;
import com.meldavex.rx.service.process.ChildProcess;
import com.meldavex.rx.service.process.ServiceProcessLauncher;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public class OutOfProcessHostNodeLauncher extends ServiceProcessLauncher implements HostNodeLauncher
{
    public OutOfProcessHostNodeLauncher(String rxsConfContent, ServicePropertiesFile serviceProperties) throws RXException
    {
        super(ServiceProcess.RSSHostNode, rxsConfContent, serviceProperties);
    }

    @Override
    public ServiceControl launch(HostNodeListeningAddress address, File roothostNodeIdentityFile, File hostNodeIdentityFile, @Nullable String pamServiceName, boolean fipsUtils) throws RXException
    {
        try
        {
            ProcessBuilder pb = createProcessBuilder(address.getPort());

            pb.command().add(HostNodeAppLauncher.class.getName());

            pb.command().add(address.getFullAddress());

            pb.command().add(roothostNodeIdentityFile.getAbsolutePath());

            pb.command().add(hostNodeIdentityFile.getAbsolutePath());

            // A null pamServiceName is sent as the literal text <null>, which keeps the argument
            // count fixed so the flag after it stays in the same position.
            pb.command().add(pamServiceName != null ? pamServiceName : "<null>");

            // The boolean is passed as the text true or false.
            pb.command().add(String.valueOf(fipsUtils));

            logProcessBuilder(pb, "HostNode");

            Process process = pb.start();

            return new ChildProcess(process, address.getFullAddress());
        }
        catch (IOException e)
        {
            // If the process cannot be started, for example because the executable is missing, the
            // I/O message comes back in an RXException with a NodeProcessLaunchError.
            throw new RXException(new NodeProcessLaunchError(e.getMessage()), e);
        }
    }
}
