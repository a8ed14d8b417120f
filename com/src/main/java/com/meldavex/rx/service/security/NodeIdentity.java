/*
 * Gets a node principal from the subject common name of a certificate, either one given directly
 * or the first one a remote service's node presented on its connection. Every failure becomes an
 * RXException carrying NodeAuthenticationError: an unparsable subject, an empty chain, a non-X.509
 * head or an unverified peer. getInstance derives the principal from the certificate itself, so an
 * identity built that way always names the node its certificate names.
 */
package com.meldavex.rx.service.security;

import com.meldavex.rx.identifiable.definition.RxNodePrincipal;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.NodeAuthenticationError;
import com.meldavex.rx.rmi2.InvocationEndPointFactory;
import com.meldavex.rx.rmi2.Service;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.jetbrains.annotations.NotNull;

/**
 * A certificate identity of a node, whose principal is parsed from the certificate subject.
 */
public class NodeIdentity extends CertificateIdentity<RxNodePrincipal>
{
  public static RxNodePrincipal getNodePrincipal(@NotNull X509Certificate certificate) throws RXException
  {
    try
    {
      // The common name is read from the subject and parsed with fromIdentityString. An
      // IllegalArgumentException from either step becomes an authentication error, not an
      // unchecked failure.
      return RxNodePrincipal.fromIdentityString(getRxPrincipalCN(certificate.getSubjectX500Principal()));
    }
    catch (IllegalArgumentException e)
    {
      throw new RXException(new NodeAuthenticationError(), e);
    }
  }

  /**
   * Returns the principal of the node that serves the (remote) service, from the certificate that node
   * presented on the connection.
   */
  public static RxNodePrincipal getNodePrincipal(@NotNull Service service) throws RXException
  {
    try
    {
      // The client connection is looked up for this service. An SSLPeerUnverifiedException from
      // getRemoteCertificates is caught below and becomes the same authentication error.
      Certificate[] certificates = InvocationEndPointFactory.getClientForService(service).getRemoteCertificates();
      // Only the head of the chain, the peer's own certificate, is parsed. An empty array or a
      // head that is not X.509 is refused without looking further.
      if (certificates.length == 0 || !(certificates[0] instanceof X509Certificate))
      {
        throw new RXException(new NodeAuthenticationError());
      }
      return getNodePrincipal((X509Certificate) certificates[0]);
    }
    catch (SSLPeerUnverifiedException e)
    {
      throw new RXException(new NodeAuthenticationError(), e);
    }
  }

  @NotNull
  public static NodeIdentity getInstance(X509Certificate certificate, PrivateKey privateKey) throws RXException
  {
    return new NodeIdentity(certificate, privateKey, getNodePrincipal(certificate));
  }

  public NodeIdentity(X509Certificate certificate, PrivateKey privateKey, RxNodePrincipal nodePrincipal)
  {
    super(certificate, privateKey, nodePrincipal);
  }
}
