package com.meldavex.rx.service.security;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.Service;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

/**
 *  A provider of certificates for the user.
 */
public interface UserCertificateAuthority extends Service {

    /**
     * @return the root certificate (in the form of a client certificate)
     */
    RootCertificate getRootCertificate() throws InvocationException;

    /**
     * @return a user certificate with the provided public key
     */
    X509Certificate generateUserCertificate(PublicKey publicKey) throws RXException, InvocationException;
}
