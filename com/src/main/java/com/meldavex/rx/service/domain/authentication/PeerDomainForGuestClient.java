package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.FIPSDomainError;
import com.meldavex.rx.messages.general.NonFIPSDomainError;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.security.RXSecurity;

/**
 * {@link PeerDomainForGuest} decorator for making sure the client locks the FIPS nature of the domain and also
 * closing the invocation client when released.
 */
class PeerDomainForGuestClient extends PeerDomainForGuestDecorator {

    private final PeerDomainForGuest domain;

    private final InvocationClient client;

    /**
     * Locks the process FIPS mode to the domain's mode for as long as this wrapper lives. A false
     * result means the lock was refused and the wrapper is not built. The client is then left
     * open; the caller closes it.
     */
    static PeerDomainForGuestClient getInstance(PeerDomainForGuest domain, InvocationClient client) throws RXException {

        //Lock the FIPS mode for the life of this instance
        boolean fips;
        try {
            fips = domain.isFIPS();
        }
        catch(InvocationException e) {
            throw RXException.create(e, domain);
        }

        if(RXSecurity.lockFipsMode(fips, domain) == false) {

            if(fips) {
                throw new RXException(new FIPSDomainError());
            }
            else {
                throw new RXException(new NonFIPSDomainError());
            }
        }

        return new PeerDomainForGuestClient(domain, client);
    }

    private PeerDomainForGuestClient(PeerDomainForGuest domain, InvocationClient client) {
        super(domain);
        this.domain = domain;
        this.client = client;
    }

    @Override
    public void release() throws InvocationException {

        // The finally block unlocks FIPS and closes the client even when releasing the decorated
        // domain throws.
        try {
            super.release();
        }
        finally {

            //Unlock the FIPS mode
            RXSecurity.unlockFipsMode(domain);

            //Release the client
            client.close();
        }
    }
}
