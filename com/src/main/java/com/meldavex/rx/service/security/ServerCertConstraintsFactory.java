/*
 * Builds X509CertSelector criteria for server certificates. Every selector requires the
 * digitalSignature, keyEncipherment and keyAgreement key usages and the serverAuth extended key
 * usage. A selector can be narrowed further by principal type through PrincipalTypeSelector, or by
 * an exact subject name derived from a principal. Each public overload fills one of these and
 * passes null for the other, or nulls for both.
 */
package com.meldavex.rx.service.security;

import com.meldavex.rx.identifiable.definition.RxPrincipal;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.util.CertificateUtils;
import com.meldavex.security.cert.ExtendedKeyUsageObjectIdentifiers;

import java.io.IOException;
import java.security.cert.X509CertSelector;
import java.util.HashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.jetbrains.annotations.Nullable;

public class ServerCertConstraintsFactory {
    private static final ServerCertConstraintsFactory instance = new ServerCertConstraintsFactory();

    public static ServerCertConstraintsFactory getInstance() {
        return instance;
    }

    private ServerCertConstraintsFactory() {

    }

    public X509CertSelector create() throws RXException {
        return create(null, null);
    }

    public X509CertSelector create(RxPrincipal principal) throws RXException {
        return create(null, principal);
    }

    public @Nullable X509CertSelector create(final Class<? extends RxPrincipal> principalType) throws RXException {
        return create(principalType, null);
    }

    private X509CertSelector create(final @Nullable Class<? extends RxPrincipal> principalType, final @Nullable RxPrincipal principal) throws RXException {
        final X509CertSelector selector;
        // A principal type makes PrincipalTypeSelector do the matching; otherwise a plain selector
        // places no constraint on the subject.
        if (principalType != null) {
            selector = new PrincipalTypeSelector(principalType);
        } else {
            selector = new X509CertSelector();
        }

        if (principal != null) {
            final X500PrincipalFactory x500PrincipalFactory = X500PrincipalFactory.getInstance();
            // The subject must equal the X.500 name built from the principal.
            final X500Principal subjectName = x500PrincipalFactory.create(principal);
            selector.setSubject(subjectName);
        }

        final KeyUsage keyUsage = CertificateUtils.createKeyUsage(KeyUsage.digitalSignature, KeyUsage.keyEncipherment, KeyUsage.keyAgreement);
        // BitString.getBits turns the encoded bytes and the pad-bit count into the per-bit boolean
        // array that setKeyUsage expects.
        final boolean[] keyUsageBits = BitString.getBits(keyUsage.getBytes(), keyUsage.getPadBits());
        selector.setKeyUsage(keyUsageBits);

        try {
            final Set<String> extendedKeyUsage = new HashSet<>();
            extendedKeyUsage.add(ExtendedKeyUsageObjectIdentifiers.id_kp_serverAuth.getId());
            // setExtendedKeyUsage throws IOException only for a malformed OID string, so a failure
            // here means the constant itself is bad and is reported as an internal error.
            selector.setExtendedKeyUsage(extendedKeyUsage);
        } catch (IOException e) {
            throw new RXException(new RXInternalError(), e);
        }

        return selector;
    }
}
