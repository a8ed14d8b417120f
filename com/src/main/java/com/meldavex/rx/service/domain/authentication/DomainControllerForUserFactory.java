/*
 * Logs a user into the domain controller and returns a client-side wrapper. getInstance pairs a
 * new AnonymousKeyManager with the given trust manager and passes both to the base factory. login
 * authenticates through the given authenticator and wraps the result in
 * DomainControllerForUserClient, so the FIPS lock and the client close are handled by that
 * wrapper.
 */
package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.security.AnonymousKeyManager;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

import org.jetbrains.annotations.NotNull;

/**
 * Factory to get a service that applies to authorized users of the domain.
 */
public class DomainControllerForUserFactory extends DomainForSubjectFactory<DomainControllerForUser> {

    /**
     * Create an instance of this class.
     */
    @NotNull
    public static DomainControllerForUserFactory getInstance(TrustManager domainTrustManager) {

        final KeyManager userKeyManager = new AnonymousKeyManager();

        return new DomainControllerForUserFactory(userKeyManager, domainTrustManager);
    }


    private DomainControllerForUserFactory(KeyManager userKeyManager, TrustManager domainTrustManager) {
        super(userKeyManager, domainTrustManager);
    }


    @Override
    protected DomainControllerForUser login(InvocationClient client, DomainControllerAuthenticator authenticator, String user, SensitiveCharSequence password) throws RXException, InvocationException {

        // Login completes before wrapping, so a remote domain already exists even if the wrapping
        // then fails.
        final DomainControllerForUser domain = authenticator.loginAsUser(user, password);

        try {
            return DomainControllerForUserClient.getInstance(domain, client);
        }
        catch (RXException ex) {
            InvocationCloser.release(domain);
            throw ex;
        }
    }
}
