/*
 * Starts a domain controller inside the current process. It loads the root and domain identities
 * from their files through a sensitive-file factory for services. It then passes them, with the
 * address, database directory and recovery-mode file, to DomainFactory, which builds and starts
 * the controller. The started DomainController itself is returned as the ServiceControl.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.jni.rxnative.FileFactory;
import com.meldavex.rx.jni.rxnative.SensitiveFileFactoryForService;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.ServiceControl;
import com.meldavex.rx.service.domain.address.DomainListeningAddress;
import com.meldavex.rx.service.security.DomainIdentity;
import com.meldavex.rx.service.security.DomainIdentityFactory;
import com.meldavex.rx.service.security.RootIdentity;
import com.meldavex.rx.service.security.RootIdentityFactory;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class InProcessDomainLauncher implements DomainLauncher {

    @Override
    public @NotNull ServiceControl launch(DomainListeningAddress address, File rootIdentityFile,
                                          File domainIdentityFile, File databaseDirectory, File recoveryModeFile)
                                                                                                throws RXException {
        // One file factory serves both identity factories, so both identity files are read in the
        // same way.
        FileFactory fileFactory = SensitiveFileFactoryForService.getInstance();
        RootIdentityFactory rootIdentityFactory = RootIdentityFactory.getInstance(fileFactory);
        RootIdentity rootIdentity = rootIdentityFactory.create(rootIdentityFile);
        
        DomainIdentityFactory domainIdentityFactory = DomainIdentityFactory.getInstance(fileFactory);
        DomainIdentity domainIdentity = domainIdentityFactory.create(domainIdentityFile);
        
        // Any RXException from loading the identities or starting the controller propagates to the
        // caller, and nothing is returned.
        return DomainFactory.startDomainController(address, rootIdentity, domainIdentity, 
                databaseDirectory, recoveryModeFile);
    }
}
