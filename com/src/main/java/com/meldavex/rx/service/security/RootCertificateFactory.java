/*
 * Stateless singleton that turns either a certificate file or an already parsed X509Certificate
 * into a RootCertificate. The file overload loads and extracts the certificate, then hands it to
 * the certificate overload.
 */
package com.meldavex.rx.service.security;

import com.meldavex.rx.messages.RXException;
import com.meldavex.security.keyfile.CertificateFile;

import java.io.File;
import java.security.cert.X509Certificate;

import org.jetbrains.annotations.NotNull;

public class RootCertificateFactory {
    private static final @NotNull RootCertificateFactory instance = new RootCertificateFactory();

    public static @NotNull RootCertificateFactory getInstance() {
        return instance;
    }

    private RootCertificateFactory() {
        // Prevent client construction
    }

    public RootCertificate create(final File cer) throws RXException {
        // Loading and extraction are both delegated to KeyFileUtil, and the absolute path is
        // passed along with the parsed file. The result then goes through the same root-principal
        // check as a directly supplied certificate.
        final CertificateFile certificateFile = KeyFileUtil.loadCertificateFile(cer);
        final X509Certificate x509Certificate = KeyFileUtil.getX509Certificate(certificateFile, cer.getAbsolutePath());
        return create(x509Certificate);
    }

    public RootCertificate create(final X509Certificate x509Certificate) throws RXException {
        return RootCertificate.getInstance(x509Certificate);
    }
}
