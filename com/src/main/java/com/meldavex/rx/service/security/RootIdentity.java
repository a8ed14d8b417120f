/*
 * A CertificateIdentity for a root principal that also keeps the RootCertificate it came from, so
 * the certificate and principal handed to the superclass come from one checked pair.
 * getRootPrincipal takes the subject's CN through CertificateIdentity and parses it as a root
 * identity string. A malformed string becomes an invalid-root-certificate RXException.
 */
package com.meldavex.rx.service.security;

import com.meldavex.rx.identifiable.definition.RxRootPrincipal;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.InvalidRootCertificateError;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import org.jetbrains.annotations.NotNull;

public class RootIdentity extends CertificateIdentity<RxRootPrincipal> {
    private final RootCertificate rootCertificate;

    @NotNull
    public static RootIdentity getInstance(final X509Certificate certificate, final PrivateKey privateKey) throws RXException {
        RootCertificate rootCertificate = RootCertificate.getInstance(certificate);
        return new RootIdentity(rootCertificate, privateKey);
    }

    /**
     * RootCertificate.getInstance uses this method. Only IllegalArgumentException is translated;
     * other exceptions pass through unchanged.
     */
    protected static RxRootPrincipal getRootPrincipal(final X500Principal x500Principal) throws RXException {
        try {
            final String name = CertificateIdentity.getRxPrincipalCN(x500Principal);
            return RxRootPrincipal.fromIdentityString(name);
        } catch (IllegalArgumentException e) {
            throw new RXException(new InvalidRootCertificateError(), e);
        }
    }

    public RootIdentity(final RootCertificate rootCertificate, final PrivateKey privateKey ) {
        // The certificate and principal are both read from the RootCertificate, so they cannot
        // disagree.
        super(rootCertificate.getCertificate(), privateKey, rootCertificate.getPrincipal());

        this.rootCertificate = rootCertificate;
    }

    public RootCertificate getRootCertificate() {
        return rootCertificate;
    }
}
