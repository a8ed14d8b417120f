/*
 * Abstracts how a domain controller is launched from its listening address, identity files,
 * database directory and recovery-mode file, giving back a ServiceControl for it.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.ServiceControl;
import com.meldavex.rx.service.domain.address.DomainListeningAddress;

import java.io.File;

public interface DomainLauncher {
    ServiceControl launch(DomainListeningAddress address, File rootIdentityFile, File domainIdentityFile,
                          File databaseDirectory, File recoveryModeFile) throws RXException;
}
