package com.meldavex.rx.ipc;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.PeerProcessAuthenticationError;
import com.meldavex.rx.rmi2.InvocationEndPoint;
import com.meldavex.rx.service.security.AuthenticatorService;
import com.meldavex.rx.service.state.NotRunningException;
import com.meldavex.rx.service.state.StatefulReference;

import java.security.MessageDigest;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Performs cookie secret validation so that only a peer holding the process's secret cookie can obtain its peer API.
 *
 * @see ProcessAddress for how the cookie is carried in the address
 */
public abstract class ProcessAuthenticatorService<Type extends ProcessForPeer>
                                                   extends AuthenticatorService implements ProcessAuthenticator<Type> {
    private final byte[] cookie;

    protected ProcessAuthenticatorService(final Logger logger, final StatefulReference<? extends InvocationEndPoint> reference, final int requestedServiceId,
                                          @NotNull final byte[] cookie) {
        super(logger, reference, requestedServiceId);
        // Copied so later changes to the caller's array cannot alter the secret.
        this.cookie = cookie.clone();
    }

    @Override
    public int getServiceId() throws NotRunningException {
        return super.getServiceId();
    }

    @Override
    public Type loginAsPeer(final byte[] cookie) throws RXException {
        // A null cookie or one of another length fails, and the comparison does not stop early at
        // the first differing byte.
        if (!MessageDigest.isEqual(this.cookie, cookie)) {
            // cookie doesn't match
            throw new RXException(new PeerProcessAuthenticationError());
        }

        return loginAsPeer();
    }

    /**
     * Called only after the cookie check has passed.
     */
    protected abstract Type loginAsPeer();
}
