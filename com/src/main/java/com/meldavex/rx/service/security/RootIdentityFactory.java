package com.meldavex.rx.service.security;

import com.meldavex.rx.identifiable.definition.RxRootPrincipal;
import com.meldavex.rx.jni.rxnative.DefaultFileFactory;
import com.meldavex.rx.jni.rxnative.FileInputStreamFactory;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.util.CertificateUtils;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.CertIOException;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.jetbrains.annotations.NotNull;

/**
 * Generates self-signed root identities: a fresh 3072-bit RSA key pair and a certificate whose
 * subject and issuer are the same name, signed by that pair's own private key. The resulting CA
 * certificate may issue end certificates but no intermediate CAs. The create override, also called
 * at the end of generate, turns a key and a certificate into a RootIdentity. The private-key
 * stream factory always comes from the caller, and the certificate stream factory defaults to
 * DefaultFileFactory.
 */
public class RootIdentityFactory extends AbstractCertificateIdentityFactory<RootIdentity> {
    private final static long MILLISECONDS_PER_HOUR = 1000L * 60 * 60;
    /**
     * Uses a 365-day year with no leap days, so 20 years comes to 20 × 31,536,000,000 =
     * 630,720,000,000 ms.
     */
    private final static long MILLISECONDS_PER_YEAR = 1000L * 60 * 60 * 24 * 365;

    /**
     * Backdating notBefore by 24 hours makes the certificate valid right away, even on clocks
     * running up to a day behind.
     */
    private final static long NOT_BEFORE_DURATION = MILLISECONDS_PER_HOUR * 24;
    private final static long NOT_AFTER_DURATION = MILLISECONDS_PER_YEAR * 20;

    public final static String DEFAULT_SIGNATURE_ALGORITHM = "SHA256WithRSA";
    public final static int DEFAULT_RSA_KEY_LENGTH = 3072;
    public static final @NotNull String DEFAULT_KEY_ALGORITHM = "RSA";

    public static RootIdentityFactory getInstance(final FileInputStreamFactory privateInputStreamFactory) {
        return new RootIdentityFactory(privateInputStreamFactory, DefaultFileFactory.getInstance());
    }

    public static RootIdentityFactory getInstance(final FileInputStreamFactory privateInputStreamFactory, final FileInputStreamFactory certificateInputStreamFactory) {
        return new RootIdentityFactory(privateInputStreamFactory, certificateInputStreamFactory);
    }

    /**
     * Each factory has its own generator, which draws on SecurityFactory's default SecureRandom
     * and produces positive 16-byte serial numbers.
     */
    private final SerialNumberGenerator serialNumberGenerator = new RandomSerialNumberGenerator();

    private RootIdentityFactory(final FileInputStreamFactory privateInputStreamFactory, final FileInputStreamFactory certificateInputStreamFactory) {
        super(privateInputStreamFactory, certificateInputStreamFactory);
    }

    /**
     * domain becomes the single DNS subject alternative name, and principal becomes both the
     * subject and the issuer.
     */
    public RootIdentity generate(String domain, final RxRootPrincipal principal) throws RXException {
        final X500PrincipalFactory x500PrincipalFactory = X500PrincipalFactory.getInstance();
        final X500Principal x500Principal = x500PrincipalFactory.create(principal);

        // Converts the X500Principal's string form into a BouncyCastle X500Name. The issuer is the
        // same object because the certificate is self-signed.
        final X500Name subject = new X500Name(x500Principal.getName());
        final X500Name issuer = subject;

        final BigInteger serialNumber = serialNumberGenerator.generate();

        final long now = System.currentTimeMillis();

        final Date notBefore = new Date(now - NOT_BEFORE_DURATION);
        final Date notAfter = new Date(now + NOT_AFTER_DURATION);

        // Subject Alternative Name (DNS name)
        final GeneralName generalName = new GeneralName(2, new DERIA5String(domain, true));
        // The single dNSName entry (tag 2) is wrapped in a sequence to form the extension value.
        // The true flag on DERIA5String makes it reject a domain containing non-IA5 characters
        // with an IllegalArgumentException.
        final DERSequence subjectAlternativeNames = new DERSequence(generalName);

        // Key Usage
        final KeyUsage keyUsage = CertificateUtils.createKeyUsage(KeyUsage.keyCertSign, KeyUsage.cRLSign);

        // Basic Constraints
        final BasicConstraints basicConstraints = new BasicConstraints(0);

        // The key pair is made before the builder because the builder needs its public key and the
        // signing step needs its private key.
        KeyPair keyPair = KeyPairIdentityFactory.generate(DEFAULT_KEY_ALGORITHM, DEFAULT_RSA_KEY_LENGTH).getKeyPair();

        final X509v3CertificateBuilder certBuilder;
        try {
            // keyUsage (certificate and CRL signing) and basicConstraints (CA with path length 0)
            // are marked critical, while the subject alternative name is not.
            certBuilder = new JcaX509v3CertificateBuilder(issuer,
                    serialNumber,
                    notBefore,
                    notAfter,
                    subject,
                    keyPair.getPublic())
                    .addExtension(Extension.subjectAlternativeName, false, subjectAlternativeNames)
                    .addExtension(Extension.keyUsage, true, keyUsage)
                    .addExtension(Extension.basicConstraints, true, basicConstraints);

        } catch (CertIOException e) {
            // addExtension throws CertIOException only when an extension cannot be encoded, so it
            // is reported as an internal error.
            throw new RXException(new RXInternalError(), e);
        }

        // Signing with the pair's own private key is what makes the certificate self-signed. The
        // algorithm is given as a literal string equal to DEFAULT_SIGNATURE_ALGORITHM.
        X509Certificate certificate = CertificateUtils.generateCertificate(certBuilder, "SHA256WithRSA", keyPair.getPrivate());
        return create(keyPair.getPrivate(), certificate);
    }

    @Override
    protected RootIdentity create(final PrivateKey privateKey, final X509Certificate certificate) throws RXException {
        // RootIdentity.getInstance derives the principal again from the certificate subject, so a
        // subject that does not parse as a root principal fails with RXException.
        return RootIdentity.getInstance(certificate, privateKey);
    }
}
