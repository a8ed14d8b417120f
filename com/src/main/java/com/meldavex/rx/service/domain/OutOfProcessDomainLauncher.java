/*
 * Starts a domain controller as a separate child process. The base ServiceProcessLauncher is set
 * up for the DomainController process type with the configuration content and properties, and it
 * makes a ProcessBuilder for the listening port. Launch appends the launcher's main class and five
 * arguments, logs the command, starts the process and wraps it in a ChildProcess. An IOException
 * raised while starting is turned into an RXException.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.javatuner.environment.ServiceProcess;
import com.meldavex.rx.javatuner.environment.files.ServicePropertiesFile;
import com.meldavex.rx.launcher.DomainControllerAppLauncher;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.NodeProcessLaunchError;
import com.meldavex.rx.service.ServiceControl;
import com.meldavex.rx.service.domain.address.DomainListeningAddress;
import com.meldavex.rx.service.process.ChildProcess;
import com.meldavex.rx.service.process.ServiceProcessLauncher;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class OutOfProcessDomainLauncher extends ServiceProcessLauncher implements DomainLauncher {

    public OutOfProcessDomainLauncher(String rxsConfContent, ServicePropertiesFile properties)
            throws RXException {
        super(ServiceProcess.DomainController, rxsConfContent, properties);
    }

    @Override
    public @NotNull ServiceControl launch(DomainListeningAddress address, File rootIdentityFile,
                                          File domainIdentityFile, File databaseDirectory, File recoveryModeFile)
                                                                                                throws RXException {
        try {
            ProcessBuilder pb = createProcessBuilder(address.getPort());
            // The child reads its arguments positionally: main class name, full address, root
            // identity, domain identity, database directory, then recovery-mode file, so this
            // order must match DomainControllerAppLauncher.
            pb.command().add(DomainControllerAppLauncher.class.getName());
            pb.command().add(address.getFullAddress());
            
            // Absolute paths keep the arguments valid whatever the child's working directory is.
            pb.command().add(rootIdentityFile.getAbsolutePath());
            pb.command().add(domainIdentityFile.getAbsolutePath());
            pb.command().add(databaseDirectory.getAbsolutePath());
            pb.command().add(recoveryModeFile.getAbsolutePath());
            
            logProcessBuilder(pb, "DomainController");
            
            Process process = pb.start();
            // The full address is given to the ChildProcess along with the running process.
            return new ChildProcess(process, address.getFullAddress());
        } catch (IOException e) {
            // The IOException's message goes into a NodeProcessLaunchError, and the IOException is
            // kept as the cause.
            throw new RXException(new NodeProcessLaunchError(e.getMessage()), e);
        }
    }

}
