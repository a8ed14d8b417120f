/*
 * Wraps a host name in a DNS subject alternative name and hands it, with the node principal and
 * public key, to the generate method inherited from AbstractEndEntityCertificateGenerator. That
 * generator is created with the RootIdentity passed as the issuer identity.
 */
package com.meldavex.rx.service.security;

import com.meldavex.rx.identifiable.definition.RxNodePrincipal;
import com.meldavex.rx.messages.RXException;

import java.security.PublicKey;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x509.GeneralName;
import org.jetbrains.annotations.NotNull;

/**
 * Issues end-entity certificates that name a node's host as a DNS subject alternative name.
 */
public class NodeCertificateGenerator extends AbstractEndEntityCertificateGenerator<RxNodePrincipal>
{

  @NotNull
  public static NodeCertificateGenerator getInstance(RootIdentity issuerIdentity)
  {
    return new NodeCertificateGenerator(issuerIdentity);
  }

  NodeCertificateGenerator(RootIdentity issuerIdentity)
  {
    super(issuerIdentity);
  }

  public X509Certificate generate(String host, RxNodePrincipal nodePrincipal, PublicKey publicKey) throws RXException
  {
    // With validation on, DERIA5String throws IllegalArgumentException for a host string that is
    // not IA5 (7-bit ASCII) text, before any certificate is built.
    GeneralName subjectAlternativeName = new GeneralName(GeneralName.dNSName, new DERIA5String(host, true));
    return generate(subjectAlternativeName, nodePrincipal, publicKey);
  }
}
