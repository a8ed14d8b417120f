/*
 * Both validation methods go through getService, which builds a new remote CertValidationService
 * on every call from the server string and pinned key; nothing is cached. A missing server or key
 * fails as SSHHostKeyNotVerifiableError before any connection is tried. Network IOExceptions
 * become NetworkCommunicationError. A rejected certificate becomes SSHHostKeyNotVerifiableError in
 * validateHostCert, but validateCert passes InvalidCertificateException through to its caller.
 */
package com.meldavex.rx.service.security;

import com.meldavex.pkid.client.CertValidationService;
import com.meldavex.pkid.client.CertValidationServiceFactory;
import com.meldavex.pkid.client.InvalidCertificateException;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.client.ssh.SSHHostKeyNotVerifiableError;
import com.meldavex.rx.messages.nio.NetworkCommunicationError;
import com.meldavex.rx.service.nio.HostAndPort;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Validates certificates through the PKI server, whose answers are checked against its pinned public key.
 * Without a configured server nothing validates.
 */
public class PkiCertificateValidator
{
  /**
   * The port the PKI server listens on when the configured address names none.
   */
  public static final int DEFAULT_PORT = 18081;

  /**
   * If either this field or the key below is null, every validation fails in getService, whatever
   * the certificate.
   */
  @Nullable private final String pkiServer;
  @Nullable private final PublicKey pkiServerPublicKey;

  public PkiCertificateValidator(@Nullable String pkiServer, @Nullable PublicKey pkiServerPublicKey)
  {
    this.pkiServer = pkiServer;
    this.pkiServerPublicKey = pkiServerPublicKey;
  }

  /**
   * @throws RXException if the certificate is not valid for the host, or cannot be validated
   */
  public void validateHostCert(String hostName, X509Certificate certificate) throws RXException
  {
    try
    {
      getService().validateHostCert(hostName, certificate);
    }
    catch (InvalidCertificateException e)
    {
      // A certificate the server rejects for this host is reported as an unverifiable host key,
      // the same error as having no server configured.
      throw new RXException(new SSHHostKeyNotVerifiableError(), e);
    }
    catch (IOException e)
    {
      throw new RXException(new NetworkCommunicationError(e.getMessage()), e);
    }
  }

  /**
   * Validates a certificate chain, whatever it certifies.
   */
  public void validateCert(List<X509Certificate> certificateChain) throws RXException, InvalidCertificateException
  {
    try
    {
      // InvalidCertificateException is not caught here, so callers can tell a rejected chain apart
      // from an unreachable server, which arrives as an RXException.
      getService().validateCert(certificateChain);
    }
    catch (IOException e)
    {
      throw new RXException(new NetworkCommunicationError(e.getMessage()), e);
    }
  }

  private CertValidationService getService() throws RXException
  {
    if (pkiServer == null || pkiServerPublicKey == null)
    {
      throw new RXException(new SSHHostKeyNotVerifiableError());
    }
    // A server string that names no port is given DEFAULT_PORT. A string that HostAndPort cannot
    // parse fails here, before anything is sent.
    HostAndPort address = HostAndPort.parse(pkiServer, DEFAULT_PORT);
    return CertValidationServiceFactory.getRemote(new InetSocketAddress(address.getHost(), address.getPort()), pkiServerPublicKey);
  }
}
