package com.meldavex.rx.service.security;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.FileReadError;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.messages.keys.InvalidCertificateFileError;
import com.meldavex.security.keyfile.CertificateFile;
import com.meldavex.security.keyfile.InvalidKeyEncodingException;
import com.meldavex.security.keyfile.InvalidKeyFileException;
import com.meldavex.security.keyfile.KeyFile;
import com.meldavex.security.keyfile.KeyFileReader;

import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathChecker;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import javax.net.ssl.CertPathTrustManagerParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.jetbrains.annotations.Nullable;

/**
 * Builds trust managers with the appropriate behavior
 */
public class TrustManagerFactory {
    /**
     * One shared instance; the factory holds no state, so all callers can use it.
     */
    private static TrustManagerFactory instance = new TrustManagerFactory();

    public static TrustManagerFactory getInstance() {
        return instance;
    }

    private TrustManagerFactory() {
    }

    /**
     * @return a trust manager that trusts the certificates provided by a client
     */
    public X509TrustManager create() {
        return new LenientTrustManager();
    }

    /**
     * @return a trust manager which trusts pki service back-signed client certificates
     */
    public X509TrustManager create(@Nullable PkiConfig config) {
        // A null config gives a PkiTrustManager whose server and public key are both null.
        String pkiServer = config != null ? config.getServer() : null;
        PublicKey pkiServerPublicKey = config != null ? config.getPublicKey() : null;
        return new PkiTrustManager(pkiServer, pkiServerPublicKey);
    }

    /**
     * @return a trust manager which trusts certificates signed by the certificate in the provided file
     */
    public X509TrustManager create(File trustedCertFile, X509CertSelector targetConstraints) throws RXException {
        try {
            KeyFile keyFile = KeyFileReader.read(trustedCertFile);
            // The reader can return other kinds of key file, so anything that is not a certificate
            // file is rejected as invalid. A certificate that is not X.509 is rejected the same
            // way.
            if (!(keyFile instanceof CertificateFile)) {
                throw new RXException(new InvalidCertificateFileError(trustedCertFile.getAbsolutePath()));
            }
            java.security.cert.Certificate certificate = ((CertificateFile) keyFile).getCertificate();
            if (!(certificate instanceof X509Certificate)) {
                throw new RXException(new InvalidCertificateFileError(trustedCertFile.getAbsolutePath()));
            }
            return create((X509Certificate) certificate, targetConstraints);
        }
        catch (InvalidKeyEncodingException | InvalidKeyFileException e) {
            // Encoding and format failures count as an invalid certificate file. Plain I/O
            // failures below are reported as a read error that carries the I/O message.
            throw new RXException(new InvalidCertificateFileError(trustedCertFile.getAbsolutePath()), e);
        }
        catch (IOException e) {
            throw new RXException(new FileReadError(trustedCertFile.getAbsolutePath(), e.getMessage()), e);
        }
    }

    /**
     * @return a trust manager which trusts certificate signed by the root certificate
     */
    public X509TrustManager create(RootCertificate rootCertificate, @Nullable X509CertSelector targetConstraints) throws RXException {
        return create(rootCertificate.getCertificate(), targetConstraints);
    }

    /**
     * @return a trust manager which trusts certificate signed by the certificate
     */
    public X509TrustManager create(X509Certificate trustedCert, @Nullable X509CertSelector targetConstraints) throws RXException {
        try {
            javax.net.ssl.TrustManagerFactory factory = javax.net.ssl.TrustManagerFactory.getInstance("PKIX");
            TrustAnchor trustAnchor = new TrustAnchor(trustedCert, null);

            // The selector picks which certificate is the target when the path is built; null
            // accepts any target.
            PKIXBuilderParameters pkixBuilderParameters = new PKIXBuilderParameters(Collections.singleton(trustAnchor), targetConstraints);
            // Zero allows no intermediate certificates, so the peer certificate must be signed
            // directly by trustedCert.
            pkixBuilderParameters.setMaxPathLength(0);
            //This is needed to avoid the default Java trust manager from trying to load CRL's in its factory.
            pkixBuilderParameters.setRevocationEnabled(false);

            // Add the target constraint checks that we can't use as a trust-anchor constraint, since Java always
            // matches on the subject
            pkixBuilderParameters.addCertPathChecker(new CertChecker(targetConstraints));

            CertPathTrustManagerParameters certPathTrustManagerParams = new CertPathTrustManagerParameters(pkixBuilderParameters);
            // The PKIX factory accepts CertPathTrustManagerParameters, so these builder parameters
            // replace its default keystore-based setup.
            factory.init(certPathTrustManagerParams);
            TrustManager[] trustManagers = factory.getTrustManagers();
            // Exactly one X509TrustManager is expected. Any other count or type becomes an
            // internal error rather than picking one.
            if (trustManagers.length != 1) {
                throw new RXException(new RXInternalError());
            }
            TrustManager trustManager = trustManagers[0];
            if (!(trustManager instanceof X509TrustManager)) {
                throw new RXException(new RXInternalError());
            }
            return (X509TrustManager) trustManager;
        }
        catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
            // A missing PKIX implementation or rejected parameters come from the platform, not the
            // caller's input, so they map to an internal error.
            throw new RXException(new RXInternalError(), e);
        }
    }

    /**
     * Ques Java's trustmanager to check our own constraints on the certificate.  These can't just be included in the
     * trust-anchor because Java only permits matching on the subject.
     */
    class CertChecker extends PKIXCertPathChecker {
        /**
         * Null means no extra constraints, and check accepts every certificate.
         */
        X509CertSelector constraints;

        CertChecker(X509CertSelector constraints) {
            this.constraints = constraints;
        }

        @Override
        public void init(boolean forward) throws CertPathValidatorException {
            // Only reverse order is supported, with certificates presented from the anchor side
            // towards the target. With a path length of zero, that is just the target.
            if (forward) {
                throw new CertPathValidatorException("forward checking not supported");
            }
        }

        @Override
        public boolean isForwardCheckingSupported() {
            return false;
        }

        @Override
        public Set<String> getSupportedExtensions() {
            // Null declares that no critical extensions are handled here, so any left unresolved
            // are still up to the validator.
            return null;
        }

        @Override
        public void check(Certificate cert, Collection<String> unresolvedCritExts) throws CertPathValidatorException {
            // No constraints means nothing further to check
            if (constraints != null && !constraints.match(cert)) {
                // Failing here makes the path invalid, which fails the handshake.
                throw new CertPathValidatorException("Certificate check failed");
            }
        }
    }
}
