/*
 * Holds one X.509 certificate as a key file. read parses it from a stream with the X.509
 * CertificateFactory from SecurityFactory, create wraps an existing certificate, and write emits
 * the certificate's encoded bytes.
 */
package com.meldavex.security.keyfile;

import com.meldavex.security.SecurityFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class DERX509CertificateFile implements CertificateFile {
    private final X509Certificate certificate;

    /**
     * Read and parse a certificate file.
     *
     * @param input Input stream to parse.
     * @return Key file.
     * @throws com.meldavex.security.keyfile.InvalidKeyFileException
     *          if the data cannot be parsed or is in an invalid format.
     */
    public static KeyFile read(InputStream input) throws InvalidKeyFileException {
        try {
            CertificateFactory factory = SecurityFactory.getInstance().getCertificateFactory("X.509");
            X509Certificate cert = (X509Certificate) factory.generateCertificate(input);
            return new DERX509CertificateFile(cert);

        } catch (CertificateException cx) {
            // Parse failures are reported as InvalidKeyFileException, keeping the
            // CertificateException as the cause.
            throw new InvalidKeyFileException("Invalid certificate file", cx);
        }
    }

    public static DERX509CertificateFile create(X509Certificate certificate) {
        return new DERX509CertificateFile(certificate);
    }

    /**
     * Package-private; outside code goes through create or read.
     */
    DERX509CertificateFile(X509Certificate certificate) {
        this.certificate = certificate;
    }

    @Override
    public Certificate getCertificate() {
        return certificate;
    }

    @Override
    public void write(OutputStream output) throws IOException {
        try {
            // getEncoded yields the DER form, so a file written here holds raw DER with no text
            // armour.
            byte[] encoded = certificate.getEncoded();
            output.write(encoded);
        } catch (CertificateEncodingException cx) {
            // An encoding failure becomes an IOException carrying only the original message.
            throw new IOException(cx.getMessage());
        }
    }
}
