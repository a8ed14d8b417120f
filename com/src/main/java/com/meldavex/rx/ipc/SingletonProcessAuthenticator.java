package com.meldavex.rx.ipc;

/**
 * Authenticator through which peers log in to a {@link SingletonProcess}.
 *
 * @see SingletonProcessAuthenticatorService for the service implementation of this
 */
public interface SingletonProcessAuthenticator extends ProcessAuthenticator<SingletonProcessForPeer> {

}
