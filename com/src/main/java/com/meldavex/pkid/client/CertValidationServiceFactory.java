package com.meldavex.pkid.client;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.PublicKey;

/**
 * Factory for creating instances of {@link CertValidationService}.
 *
 * <p>
 * The certificate validation service is capable of validating several aspects of the certificate: its expiration, its
 * chain of trust, its revocation status, and its identity. The service can be used to validate certificates for either
 * a host (i.e a provided identity not a domain name) or a user.
 * <p>
 * The instance returned by this factory will validate a certificate by making a socket connection to and exchanging
 * messages with the particular PKI Services Manager instance that is specified.
 *
 */
public final class CertValidationServiceFactory {

    /**
     * Constructs a {@link CertValidationService} which is responsible for creating validating a certificate using a
     * specific PKI Services Manager.
     *
     * @param ipAddress
     *            The IP address of the PKI Services Manager.
     * @param publicKey
     *            The public key of the PKI Services Manager.
     * @return The {@link CertValidationService} instance.
     */
    public static CertValidationService getRemote(final InetAddress ipAddress, final PublicKey publicKey) {
        // Port 18081 is used whenever only an IP address is given. To reach another port, use the
        // InetSocketAddress overload.
        final InetSocketAddress inetSocketAddress = new InetSocketAddress(ipAddress, 18081);
        return CertValidationServiceFactory.getRemote(inetSocketAddress, publicKey);
    }

    /**
     * Constructs a {@link CertValidationService} which is responsible for creating validating a certificate using a
     * specific PKI Services Manager.
     *
     * @param address
     *            The address of the PKI Services Manager.
     * @param publicKey
     *            The public key of the PKI Services Manager.
     * @return The {@link CertValidationService} instance.
     */
    public static CertValidationService getRemote(final InetSocketAddress address, final PublicKey publicKey) {
        // No private key is given, so clients created by this factory take the ClientCrypto path
        // that uses only the server's public key.
        final ClientFactory clientFactory = new ClientFactory(address, publicKey);
        return new RemoteCertValidationService(clientFactory);
    }
}
