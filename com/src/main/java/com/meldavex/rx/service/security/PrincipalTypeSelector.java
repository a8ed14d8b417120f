/*
 * Adds a subject check to X509CertSelector's criteria. After the inherited criteria match,
 * CertificateIdentity.getRxPrincipal parses the subject into an RxPrincipal, and the principal
 * must be an instance of the given class; subclasses count.
 */
package com.meldavex.rx.service.security;

import com.meldavex.rx.identifiable.definition.RxPrincipal;

import java.security.cert.Certificate;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;

/**
 * A certificate selector that also requires the certificate's subject to name a principal of the given type.
 */
public class PrincipalTypeSelector extends X509CertSelector
{
  private final Class<? extends RxPrincipal> principalType;

  public PrincipalTypeSelector(Class<? extends RxPrincipal> principalType)
  {
    this.principalType = principalType;
  }

  @Override
  public boolean match(Certificate certificate)
  {
    if (!super.match(certificate))
      return false;
    try
    {
      // The cast is reached only after super.match, which returns false for anything that is not
      // an X509Certificate. A subject that cannot be parsed yields no match instead of an
      // exception.
      RxPrincipal principal = CertificateIdentity.getRxPrincipal(((X509Certificate) certificate).getSubjectX500Principal());
      return principalType.isInstance(principal);
    }
    catch (IllegalArgumentException e)
    {
      return false;
    }
  }
}
