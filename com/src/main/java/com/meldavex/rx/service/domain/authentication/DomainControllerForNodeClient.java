/*
 * Wraps a node's remote domain controller on the client side and ties it to this process's FIPS
 * lock and to the InvocationClient. getInstance asks the remote domain whether it runs in FIPS
 * mode, then asks RXSecurity to lock that mode, keyed by the domain. release later unlocks the
 * mode with the same key and closes the client.
 */
package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.FIPSDomainError;
import com.meldavex.rx.messages.general.NonFIPSDomainError;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.security.RXSecurity;

import org.jetbrains.annotations.NotNull;

/**
 * Client-side of the connected domain.
 */
class DomainControllerForNodeClient extends DomainControllerForNodeDecorator {

    private final DomainControllerForNode domain;
    private final InvocationClient client;


    @NotNull
    static DomainControllerForNodeClient getInstance(DomainControllerForNode domain, InvocationClient client) throws RXException {

        boolean fips;

        try {
            fips = domain.isFIPS();
        }
        catch (InvocationException ex) {
            throw RXException.create(ex, domain);
        }

        // A refused lock fails with an error that names the domain's mode: FIPSDomainError when
        // the domain is FIPS, NonFIPSDomainError otherwise.
        if (!RXSecurity.lockFipsMode(fips, domain)) {
            if (fips) {
                throw new RXException(new FIPSDomainError());
            }
            throw new RXException(new NonFIPSDomainError());
        }

        return new DomainControllerForNodeClient(domain, client);
    }


    private DomainControllerForNodeClient(DomainControllerForNode domain, InvocationClient client) {
        super(domain);
        this.domain = domain;
        this.client = client;
    }


    @Override
    public void release() throws InvocationException {
        try {
            // The unlock and the client close sit in finally, so they run even when the remote
            // release throws.
            super.release();
        }
        finally {
            RXSecurity.unlockFipsMode(domain);
            client.close();
        }
    }
}
