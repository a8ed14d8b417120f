/*
 * Builds X.509 certificate parts with Bouncy Castle. generateCertificate signs a prepared v3
 * builder with the issuer's private key and converts the result to a JDK X509Certificate.
 * createKeyUsage and createExtendedKeyUsage produce extension values to add to such a builder
 * before signing. equals treats two certificates as the same when their issuer and serial number
 * match.
 */
package com.meldavex.rx.util;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;

import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.jetbrains.annotations.Nullable;

public class CertificateUtils {

    private CertificateUtils() {

    }

    /**
     * Identity is issuer DN plus serial number only; other fields are not compared. Two nulls are
     * equal through the reference check, and one null is unequal.
     */
    public static boolean equals(X509Certificate cert1, @Nullable X509Certificate cert2) {
        if(cert1 == cert2) return true;
        if(cert1 == null || cert2 == null) return false;

        if(!cert1.getIssuerDN().equals(cert2.getIssuerDN())) {
            return false;
        }

        if(!cert1.getSerialNumber().equals(cert2.getSerialNumber())) {
            return false;
        }

        return true;
    }

    public static X509Certificate generateCertificate(X509v3CertificateBuilder builder, String algorithm, PrivateKey issuerPrivateKey) throws RXException {
        try {
            // A new signer builder and converter are created for every certificate, both using the BCFIPS provider.
            JcaContentSignerBuilder signerBuilder = new JcaContentSignerBuilder(algorithm).setProvider("BCFIPS");
            // builder.build signs the certificate with the content signer. An unknown algorithm
            // name or a key the provider rejects surfaces as OperatorCreationException.
            return new JcaX509CertificateConverter().setProvider("BCFIPS").getCertificate(builder.build(signerBuilder.build(issuerPrivateKey)));
        } catch (OperatorCreationException | CertificateException e) {
            // Both signer and conversion failures become one internal error, with the cause
            // attached.
            throw new RXException(new RXInternalError(), e);
        }
    }

    /**
     * Bits are ORed together. For example, KeyUsage.digitalSignature (128) and
     * KeyUsage.keyEncipherment (32) give 160; no arguments give a KeyUsage of 0.
     */
    public static KeyUsage createKeyUsage(int... usages) {
        int value = 0;

        for (int usage : usages) {
            value |= usage;
        }

        return new KeyUsage(value);
    }

    public static org.bouncycastle.asn1.x509.ExtendedKeyUsage createExtendedKeyUsage(ASN1ObjectIdentifier... usages) {
        final KeyPurposeId[] kps = new KeyPurposeId[usages.length];

        int i = 0;
        for (ASN1ObjectIdentifier oid : usages) {
            // Each OID is wrapped in order, so the extension lists purposes in argument order.
            kps[i++] = KeyPurposeId.getInstance(oid);
        }

        return new org.bouncycastle.asn1.x509.ExtendedKeyUsage(kps);
    }
}
