/*
 * Builds DomainIdentity objects in two ways. One path takes a private key and certificate through
 * the create hook, with the two stream factories held by the superclass. The other, generate,
 * creates a new key pair and has the root identity sign a certificate for it. In both cases the
 * principal is taken from the resulting certificate's subject.
 */
package com.meldavex.rx.service.security;

import com.meldavex.rx.identifiable.definition.RxDomainPrincipal;
import com.meldavex.rx.jni.rxnative.DefaultFileFactory;
import com.meldavex.rx.jni.rxnative.FileInputStreamFactory;
import com.meldavex.rx.messages.RXException;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import org.jetbrains.annotations.NotNull;

public class DomainIdentityFactory extends AbstractCertificateIdentityFactory<DomainIdentity>
{

  /**
   * Private key files are read through the given factory, and certificate files through
   * DefaultFileFactory.
   */
  @NotNull
  public static DomainIdentityFactory getInstance(FileInputStreamFactory privateFileStreamFactory)
  {
    return new DomainIdentityFactory(privateFileStreamFactory, DefaultFileFactory.getInstance());
  }

  public static DomainIdentityFactory getInstance(FileInputStreamFactory privateFileStreamFactory,
                                                  FileInputStreamFactory certificateFileStreamFactory)
  {
    return new DomainIdentityFactory(privateFileStreamFactory, certificateFileStreamFactory);
  }

  private DomainIdentityFactory(FileInputStreamFactory privateFileStreamFactory,
                        FileInputStreamFactory certificateFileStreamFactory)
  {
    super(privateFileStreamFactory, certificateFileStreamFactory);
  }

  public DomainIdentity generate(String domain,
                                 RxDomainPrincipal domainPrincipal,
                                 RootIdentity rootIdentity) throws RXException
  {
    PublicKey publicKey = rootIdentity.getPublicKey();
    String algorithm = publicKey.getAlgorithm();
    // The key size is fixed at 3072 bits whatever the algorithm, and the algorithm copies the
    // root's key. For example, an RSA root key gives a 3072-bit RSA domain key.
    KeyPair keyPair = KeyPairIdentityFactory.generate(algorithm, 3072).getKeyPair();
    DomainCertificateGenerator generator = DomainCertificateGenerator.getInstance(rootIdentity);
    X509Certificate certificate = generator.generate(domain, domainPrincipal, keyPair.getPublic());
    // The principal is read back from the signed certificate's subject rather than taken from the
    // domainPrincipal argument.
    return DomainIdentity.getInstance(certificate, keyPair.getPrivate());
  }

  /**
   * Builds the identity from a private key and certificate. It throws RXException with
   * InvalidDomainCertificateError when the certificate subject does not parse into a domain
   * principal.
   */
  @Override
  protected DomainIdentity create(PrivateKey privateKey, X509Certificate certificate) throws RXException
  {
    return DomainIdentity.getInstance(certificate, privateKey);
  }
}
