/*
 * Wraps one X.509 certificate as the body of a PEM file. The constructor passes the CERTIFICATE
 * block type and a header up to PemFile, and getContent supplies the certificate's DER encoding.
 * An encoding failure is rethrown as IOException, so callers writing the file handle one exception
 * type.
 */
package com.meldavex.security.keyfile.pem;

import com.meldavex.security.keyfile.CertificateFile;
import com.meldavex.security.keyfile.FileHeader;

import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * An X.509 certificate in a PEM "CERTIFICATE" block.
 */
public final class PemX509CertificateFile extends PemFile implements CertificateFile {

    /**
     * Builds the file with FileHeader.EMPTY. Only code in this package can supply some other
     * header, through the package-private constructor.
     */
    public static PemX509CertificateFile create(X509Certificate certificate) {
        return new PemX509CertificateFile(FileHeader.EMPTY, certificate);
    }

    private final X509Certificate certificate;

    PemX509CertificateFile(FileHeader header, X509Certificate certificate) {
        super(CERTIFICATE, header);
        this.certificate = certificate;
    }

    @Override
    public Certificate getCertificate() {
        return certificate;
    }

    @Override
    public byte[] getContent() throws IOException {
        try {
            return certificate.getEncoded();
        } catch (CertificateEncodingException e) {
            // The message and the original CertificateEncodingException are both kept as the
            // cause.
            throw new IOException(e.getMessage(), e);
        }
    }
}
