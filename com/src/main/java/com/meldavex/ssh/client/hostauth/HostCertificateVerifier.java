package com.meldavex.ssh.client.hostauth;

import com.meldavex.ssh.exception.LocalDisconnectException;

import java.security.cert.X509Certificate;

/**
 * Interface to be implemented by classes that allow for verification of X.509 certificates
 * presented by a remote host.
 * 
 *
 */
public interface HostCertificateVerifier {
    /**
     * Verify that the certificate presented by the remote host is the certificate
     * the client expects.
     * @param host the name of the remote host for which the certificate is used.
     * @param serverHostCert the certificate presented by the remote host.
     * @return {@code true} if the host key was verified, {@code false} if not.
     * @throws HostCertificateVerificationException if the certificate was not verified as
     * a fatal condition.
     */
    public boolean verifyHostCertificate(String host, X509Certificate serverHostCert) throws HostCertificateVerificationException, LocalDisconnectException;
}
