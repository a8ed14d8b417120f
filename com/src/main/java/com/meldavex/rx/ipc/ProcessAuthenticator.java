package com.meldavex.rx.ipc;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.security.Authenticator;

/**
 * Interface implemented by a server so that a connecting peer can authenticate itself as a trusted entity.
 *
 * @see ProcessAuthenticatorService for the service implementation of this
 */
public interface ProcessAuthenticator<Type extends ProcessForPeer> extends Authenticator {
    /**
     * Perform the actual login. Note that the cookie secret is passed through as a parameter.
     *
     * Note: This is generating a privileged API ({@link ProcessForPeer}), so the cookie is
     *       compared against the original.
     *
     * @param cookie the same cookie that was originally generated
     * @return the peer API of the process we are authenticating to
     * @throws RXException           if the authentication fails
     * @throws InvocationException if an RMI communication error occurs
     */
    public Type loginAsPeer(byte[] cookie) throws RXException, InvocationException;
}
