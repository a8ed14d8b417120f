/*
 * Pairs an X.509 certificate with the root principal parsed from its subject name. Instances are
 * built only through getInstance, because the constructor is private, so the stored principal
 * always comes from the stored certificate. Equality compares the certificates through
 * CertificateUtils.equals and also compares the principals.
 */
package com.meldavex.rx.service.security;

import com.meldavex.rx.identifiable.definition.RxRootPrincipal;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.util.CertificateUtils;

import java.io.Serializable;
import java.security.cert.X509Certificate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RootCertificate implements Serializable {
    private final @NotNull X509Certificate certificate;
    private final @NotNull RxRootPrincipal principal;

    public static RootCertificate getInstance(final X509Certificate certificate) throws RXException {
        // If the subject's common name cannot be parsed as a root principal, an RXException is
        // thrown and no instance is created for that certificate.
        final RxRootPrincipal principal = RootIdentity.getRootPrincipal(certificate.getSubjectX500Principal());
        return new RootCertificate(certificate, principal);
    }

    private RootCertificate(final @NotNull X509Certificate certificate, final @NotNull RxRootPrincipal principal) {
        this.certificate = certificate;
        this.principal = principal;
    }

    public @NotNull X509Certificate getCertificate() {
        return certificate;
    }

    public @NotNull RxRootPrincipal getPrincipal() {
        return principal;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // RootCertificate.
        if (o == null || getClass() != o.getClass()) return false;

        final RootCertificate that = (RootCertificate) o;

        return CertificateUtils.equals(certificate, that.certificate) &&
                principal.equals(that.principal);
    }

    @Override
    public int hashCode() {
        int result = certificate.hashCode();
        // The certificate and principal hashes are combined with the usual multiplier of 31.
        result = 31 * result + principal.hashCode();
        return result;
    }
}
