/*
 * Issues end-entity X.509 certificates for a domain principal, signed through the root identity
 * passed to the superclass. The domain name goes into the certificate as a DNS subject alternative
 * name.
 */
package com.meldavex.rx.service.security;

import com.meldavex.rx.identifiable.definition.RxDomainPrincipal;
import com.meldavex.rx.messages.RXException;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x509.GeneralName;
import org.jetbrains.annotations.NotNull;

public class DomainCertificateGenerator extends AbstractEndEntityCertificateGenerator<RxDomainPrincipal>
{

  @NotNull
  public static DomainCertificateGenerator getInstance(RootIdentity issuerIdentity)
  {
    return new DomainCertificateGenerator(issuerIdentity);
  }

  DomainCertificateGenerator(RootIdentity issuerIdentity)
  {
    super(issuerIdentity);
  }

  public X509Certificate generate(String domain, RxDomainPrincipal domainPrincipal, PublicKey publicKey) throws RXException
  {
    // Passing true to DERIA5String makes it check the domain string and throw
    // IllegalArgumentException if it holds characters outside IA5.
    GeneralName subjectAlternativeName = new GeneralName(GeneralName.dNSName, new DERIA5String(domain, true));
    // Hands the alternative name, principal and public key to the inherited generate overload.
    return generate(subjectAlternativeName, domainPrincipal, publicKey);
  }
}
