package com.meldavex.rx.service.node.authentication;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.domain.RepositorySessionFactoryForSubject;
import com.meldavex.rx.service.security.Authenticator;

/**
 * Interface for authentication service.
 */
public interface HostNodeAuthenticator extends Authenticator {
    /**
     * Attempts to authenticate the credentials and, if successful, returns a {@link HostNodeForUser}.
     * @param user name
     * @param password
     * @param repositorySessionFactory for user
     * @return HostNodeForUser
     * @throws RXException
     * @throws com.meldavex.rx.rmi2.InvocationException
     */
    HostNodeForUser recruit(final String user, final SensitiveCharSequence password, boolean fipsMode, final RepositorySessionFactoryForSubject repositorySessionFactory) throws RXException, InvocationException;
}
