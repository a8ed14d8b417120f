/*
 * Starts a domain node as a separate operating-system process and, at most once, relaunches it
 * when it exits asking for a restart at a given version. launch builds the command line through
 * buildProcessBuilder and starts it via wrappedBuildProcessbuilder. It wraps the process in a
 * ChildProcess, hands that to a background monitor thread and returns it at once. The monitor
 * shares the same ChildProcess and replaces its process if it relaunches, so a caller holding the
 * returned object follows the new process.
 */
package com.meldavex.rx.service.node;

import com.meldavex.rx.javatuner.environment.ServiceProcess;
import com.meldavex.rx.javatuner.environment.files.ServicePropertiesFile;
import com.meldavex.rx.launcher.DomainNodeAppLauncher;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.NodeProcessLaunchError;
import com.meldavex.rx.service.ServiceControl;
import com.meldavex.rx.service.authentication.AbstractListeningAddress;
import com.meldavex.rx.service.domain.address.DomainAddress;
import com.meldavex.rx.service.node.address.DomainNodeListeningAddress;
import com.meldavex.rx.service.process.ChildProcess;
import com.meldavex.rx.service.process.ServiceProcessLauncher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class OutOfProcessDomainNodeLauncher extends ServiceProcessLauncher implements DomainNodeLauncher
{
    public OutOfProcessDomainNodeLauncher(String rxsConfContent, ServicePropertiesFile serviceProperties) throws RXException
    {
        super(ServiceProcess.DomainNode, rxsConfContent, serviceProperties);
    }

    @Override
    @NotNull
    public ServiceControl launch(final DomainNodeListeningAddress nodeAddress, final File nodeIdentityFile, final DomainAddress domainAddress, final File rootCertificateFile) throws RXException
    {
        final ChildProcess childProcess;

        // The first launch passes no restart version, so no -v option is added to the command.
        Process process = wrappedBuildProcessbuilder(nodeAddress, nodeIdentityFile, domainAddress.toString(), rootCertificateFile, null);

        childProcess = new ChildProcess(process, nodeAddress.getFullAddress());

        // The monitor runs on its own thread, so launch returns without waiting for the node to
        // start or exit.
        monitorDomainNodeLaunch(childProcess, nodeAddress, nodeIdentityFile, domainAddress, rootCertificateFile);
        
        return childProcess;
    }

    /**
     * Adds the optional restart-version arguments to buildProcessBuilder's command. It also turns
     * an IOException from starting the process into an RXException carrying a
     * NodeProcessLaunchError.
     */
    private Process wrappedBuildProcessbuilder(AbstractListeningAddress nodeAddress, File nodeIdentityFile, String domainAddressString, File rootCertificateFile, final String restartVersion) throws RXException
    {
        try
        {
            ProcessBuilder pb = buildProcessBuilder(nodeAddress, nodeIdentityFile, domainAddressString, rootCertificateFile);

            // For example, a version text of 2.1 makes the command end with -v 2.1, after the four
            // positional arguments.
            if (restartVersion != null)
            {
                pb.command().add("-v");

                pb.command().add(restartVersion);
            }

            logProcessBuilder(pb, "DomainNode");

            Process process = pb.start();

            return process;
        }
        catch (IOException e)
        {
            throw new RXException(new NodeProcessLaunchError(e.getMessage()), e);
        }
    }

    private void monitorDomainNodeLaunch(final ChildProcess childProcess, final DomainNodeListeningAddress nodeAddress, final File nodeIdentityFile, final DomainAddress domainAddress, final File rootCertificateFile)
    {
        Thread monitorThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Two minutes: 2 * 60 * 1000 = 120000 ms. If the node is still running when
                    // this wait ends, the thread finishes and no relaunch can happen later.
                    final long NODE_LAUNCH_WAIT_TIME_MS = 2 * 60 * 1000;
                    
                    // Only exit value 3 leads to a relaunch. Any other exit value, or a process
                    // still running when the wait ends, lets the thread end without doing
                    // anything.
                    if (childProcess.waitFor(NODE_LAUNCH_WAIT_TIME_MS) && childProcess.exitValue() == 3)
                    {
                        // This is the restart version exit value, so relaunch the node.
                        String restartVersion = null;

                        // The version is read from a file next to the identity file; for an
                        // identity file node.id this is node.id.version.
                        String nodeVersionFile = nodeIdentityFile + ".version";

                        try (BufferedReader br = new BufferedReader(new FileReader(nodeVersionFile)))
                        {
                            // A single read of at most 16 characters, so a longer version text
                            // would be cut off.
                            char[] data = new char[16];
                            int read = br.read(data);
                            
                            restartVersion = new String(data, 0, read);
                        }
                        catch (IOException e)
                        {
                            // Something went wrong, so just return out.
                            return;
                        }

                        // Relaunch the node and update the child process to reflect the new PID
                        try
                        {
                            // The relaunch reuses the original address, identity, domain and
                            // certificate arguments and only adds the version just read.
                            Process process = wrappedBuildProcessbuilder(nodeAddress, nodeIdentityFile, domainAddress.toString(), rootCertificateFile, restartVersion);

                            // Swapping the process inside the same ChildProcess keeps the object
                            // returned by launch pointing at the running node. The thread then
                            // ends, so the relaunched process is not watched for another restart.
                            childProcess.updateChildProcess(process);
                        }
                        catch (RXException e)
                        {
                            // Something went wrong, so just return out.
                            return;
                        }
                    }
                }
                catch (IllegalThreadStateException | InterruptedException e)
                {

                }
            }
        });

        monitorThread.setName("Domain Node Launch Monitor");
        monitorThread.start();
    }

    /**
     * After the main class name, the arguments are, in order: the full node address, the absolute
     * identity file path, the domain address string and the absolute root certificate path.
     */
    protected ProcessBuilder buildProcessBuilder(AbstractListeningAddress nodeAddress, File nodeIdentityFile, String domainAddressString, File rootCertificateFile) throws RXException
    {
        ProcessBuilder pb = createProcessBuilder(nodeAddress.getPort());

        pb.command().add(DomainNodeAppLauncher.class.getName());

        pb.command().add(nodeAddress.getFullAddress());

        pb.command().add(nodeIdentityFile.getAbsolutePath());

        pb.command().add(domainAddressString);

        pb.command().add(rootCertificateFile.getAbsolutePath());

        return pb;
    }

}
