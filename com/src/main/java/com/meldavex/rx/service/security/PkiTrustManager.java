/*
 * Adapts PkiCertificateValidator to the X509TrustManager interface. Client and server checks both
 * pass the whole presented chain to the PKI server and ignore authType. An RXException or
 * InvalidCertificateException is rethrown as the CertificateException the interface allows, which
 * makes the check fail. With no server or key configured, every check fails, because getService
 * refuses the call.
 */
package com.meldavex.rx.service.security;

import com.meldavex.pkid.client.InvalidCertificateException;
import com.meldavex.rx.messages.RXException;

import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.X509TrustManager;

import org.jetbrains.annotations.Nullable;

/**
 * Trusts the certificate chains that the PKI server validates.
 */
public class PkiTrustManager implements X509TrustManager
{
  private final PkiCertificateValidator validator;

  public PkiTrustManager(@Nullable String pkiServer, @Nullable PublicKey pkiServerPublicKey)
  {
    validator = new PkiCertificateValidator(pkiServer, pkiServerPublicKey);
  }

  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
  {
    check(chain);
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
  {
    check(chain);
  }

  @Override
  public X509Certificate[] getAcceptedIssuers()
  {
    // No issuers are advertised, because acceptance is decided by the PKI server, not by a local
    // list of authorities.
    return new X509Certificate[0];
  }

  private void check(X509Certificate[] chain) throws CertificateException
  {
    try
    {
      // The chain is passed in the order the peer presented it, with nothing reordered or dropped.
      validator.validateCert(Arrays.asList(chain));
    }
    catch (RXException | InvalidCertificateException e)
    {
      throw new CertificateException("Certificate not validated by the PKI server: " + e.getMessage(), e);
    }
  }
}
