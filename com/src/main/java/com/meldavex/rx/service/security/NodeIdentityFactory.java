/*
 * Produces NodeIdentity objects in two ways. The inherited AbstractCertificateIdentityFactory
 * loads a private key and certificate and calls back create. generate makes a fresh key pair and
 * has the root certify it. The private key file is read through the supplied stream factory, but
 * the certificate file always goes through DefaultFileFactory. Both paths end in
 * NodeIdentity.getInstance, which parses the principal from the certificate, so a certificate
 * without a valid node principal fails with an RXException.
 */
package com.meldavex.rx.service.security;

import com.meldavex.rx.identifiable.definition.RxNodePrincipal;
import com.meldavex.rx.jni.rxnative.DefaultFileFactory;
import com.meldavex.rx.jni.rxnative.FileInputStreamFactory;
import com.meldavex.rx.messages.RXException;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import org.jetbrains.annotations.NotNull;

public class NodeIdentityFactory extends AbstractCertificateIdentityFactory<NodeIdentity>
{

  @NotNull
  public static NodeIdentityFactory getInstance(FileInputStreamFactory privateFileStreamFactory)
  {
    return new NodeIdentityFactory(privateFileStreamFactory, DefaultFileFactory.getInstance());
  }

  private NodeIdentityFactory(FileInputStreamFactory privateFileStreamFactory,
                              FileInputStreamFactory certificateFileStreamFactory)
  {
    super(privateFileStreamFactory, certificateFileStreamFactory);
  }

  /**
   * Generates a node identity with a key pair of the root's algorithm, certified by the root.
   */
  public NodeIdentity generate(String host,
                               RxNodePrincipal nodePrincipal,
                               RootIdentity rootIdentity) throws RXException
  {
    // The root's public key is used only for its algorithm name, so the node key is of the same
    // type as the root's; for example, an RSA root gives an RSA node key.
    PublicKey publicKey = rootIdentity.getPublicKey();
    // Each call makes a new pair with key length 3072, and nothing is written to disk here. The
    // private half stays only in the returned identity.
    KeyPair keyPair = KeyPairIdentityFactory.generate(publicKey.getAlgorithm(), 3072).getKeyPair();
    NodeCertificateGenerator generator = NodeCertificateGenerator.getInstance(rootIdentity);
    X509Certificate certificate = generator.generate(host, nodePrincipal, keyPair.getPublic());
    return NodeIdentity.getInstance(certificate, keyPair.getPrivate());
  }

  @Override
  protected NodeIdentity create(PrivateKey privateKey, X509Certificate certificate) throws RXException
  {
    return NodeIdentity.getInstance(certificate, privateKey);
  }
}
