/*
 * Pairs a domain certificate with its private key, along with the RxDomainPrincipal read from the
 * certificate's subject name. Both getInstance and the public getDomainPrincipal go through the
 * protected parser, so a subject that does not parse fails the same way on every path.
 */
package com.meldavex.rx.service.security;

import com.meldavex.rx.identifiable.definition.RxDomainPrincipal;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.InvalidDomainCertificateError;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import org.jetbrains.annotations.NotNull;

public class DomainIdentity extends CertificateIdentity<RxDomainPrincipal>
{
  public static RxDomainPrincipal getDomainPrincipal(@NotNull X509Certificate certificate) throws RXException
  {
    return getDomainPrincipal(certificate.getSubjectX500Principal());
  }

  @NotNull
  public static DomainIdentity getInstance(X509Certificate certificate, PrivateKey privateKey) throws RXException
  {
    RxDomainPrincipal domainPrincipal = getDomainPrincipal(certificate.getSubjectX500Principal());
    return new DomainIdentity(certificate, privateKey, domainPrincipal);
  }

  /**
   * Takes the principal common name from the subject and parses it. Any IllegalArgumentException
   * from that work is rethrown as RXException with InvalidDomainCertificateError, so callers only
   * ever see RXException.
   */
  protected static RxDomainPrincipal getDomainPrincipal(X500Principal subject) throws RXException
  {
    try
    {
      String rxPrincipalCN = getRxPrincipalCN(subject);
      return RxDomainPrincipal.fromIdentityString(rxPrincipalCN);
    }
    catch (IllegalArgumentException e)
    {
      throw new RXException(new InvalidDomainCertificateError(), e);
    }
  }

  /**
   * Unlike getInstance, this constructor does not check that the given principal matches the
   * certificate subject.
   */
  public DomainIdentity(X509Certificate certificate, PrivateKey privateKey, RxDomainPrincipal domainPrincipal)
  {
    super(certificate, privateKey, domainPrincipal);
  }
}
