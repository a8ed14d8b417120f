/*
 * Builds UserIdentity objects from a private key and certificate. One stream factory serves the
 * private-key file and another the certificate file. The shorter getInstance uses
 * DefaultFileFactory for the certificate side. create is the hook that turns a key and certificate
 * into an identity.
 */
package com.meldavex.rx.service.security;

import com.meldavex.rx.jni.rxnative.DefaultFileFactory;
import com.meldavex.rx.jni.rxnative.FileInputStreamFactory;
import com.meldavex.rx.messages.RXException;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.jetbrains.annotations.NotNull;

/**
 * Creates user identities from a pair of files holding the identify's private key and certificate.
 */
public class UserIdentityFactory extends AbstractCertificateIdentityFactory<UserIdentity> {

    @NotNull
    public static UserIdentityFactory getInstance(FileInputStreamFactory privateInputStreamFactory) {
        return new UserIdentityFactory(privateInputStreamFactory, DefaultFileFactory.getInstance());
    }

    public static UserIdentityFactory getInstance(FileInputStreamFactory privateInputStreamFactory, FileInputStreamFactory certificateInputStreamFactory) {
        return new UserIdentityFactory(privateInputStreamFactory, certificateInputStreamFactory);
    }

    private UserIdentityFactory(FileInputStreamFactory privateInputStreamFactory, FileInputStreamFactory certificateInputStreamFactory) {
        super(privateInputStreamFactory, certificateInputStreamFactory);
    }

    @Override
    protected UserIdentity create(PrivateKey privateKey, X509Certificate certificate) throws RXException {
        // The argument order swaps to (certificate, privateKey). The principal is extracted at
        // this point, so a certificate subject that cannot be parsed surfaces here as RXException.
        return UserIdentity.getInstance(certificate, privateKey);
    }

}
