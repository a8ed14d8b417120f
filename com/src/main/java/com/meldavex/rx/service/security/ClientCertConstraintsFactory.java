package com.meldavex.rx.service.security;

import com.meldavex.rx.identifiable.definition.RxPrincipal;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.util.CertificateUtils;
import com.meldavex.security.cert.ExtendedKeyUsageObjectIdentifiers;

import java.io.IOException;
import java.security.cert.X509CertSelector;
import java.util.HashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.jetbrains.annotations.Nullable;

/**
 * This class creates the client certificate validation constraints for mutual authentication.
 */
public class ClientCertConstraintsFactory
{
  private final static ClientCertConstraintsFactory instance = new ClientCertConstraintsFactory();

  public static ClientCertConstraintsFactory getInstance()
  {
    return instance;
  }

  private ClientCertConstraintsFactory()
  {
    // Singleton
  }

  /**
   * Creates the cert selector used to validate client certificates.  The cert selector performs the following
   * validations:
   * The key usage limits usages to the following:
   * digitalSignature
   * keyEncipherment
   * keyAgreement
   * The extended key usage limits usages to the following:
   * clientAuth
   *
   * @return X509 certificate selector.
   * @throws com.meldavex.rx.messages.RXException If the selector can not be created.
   */
  @SuppressWarnings("unused")
  public X509CertSelector create() throws RXException
  {
    // With no subject, client certificates with any subject pass.
    return create(null);
  }

  /**
   * Creates the cert selector used to validate client certificates.  The cert selector performs the following
   * validations:
   * The key usage limits usages to the following:
   * digitalSignature
   * keyEncipherment
   * keyAgreement
   * The extended key usage limits usages to the following:
   * clientAuth
   *
   * @param subject If not null, the subject of the client certificate must match this subject
   * @return X509 certificate selector.
   * @throws com.meldavex.rx.messages.RXException If the selector can not be created.
   */
  public X509CertSelector create(@Nullable RxPrincipal subject) throws RXException
  {
    X509CertSelector selector = new X509CertSelector();

    if(subject != null)
    {
      X500Principal subjectX500Principal = X500PrincipalFactory.getInstance().create(subject);
      // The subject is built by the same factory the certificate generator uses, so matching is
      // exact against the generated certificates.
      selector.setSubject(subjectX500Principal);
    }

    // A certificate must allow every listed usage. Generated certificates add nonRepudiation on
    // top of these and still match.
    KeyUsage keyUsage = CertificateUtils.createKeyUsage(KeyUsage.digitalSignature, KeyUsage.keyEncipherment, KeyUsage.keyAgreement);
    // Example: bits 0x80|0x20|0x08 = 0xA8 with 3 pad bits give [true, false, true, false, true],
    // the order X509CertSelector expects.
    boolean[] usages = BitString.getBits(keyUsage.getBytes(), keyUsage.getPadBits());
    selector.setKeyUsage(usages);

    try
    {
      Set<String> exactEKUs = new HashSet<>();
      exactEKUs.add(ExtendedKeyUsageObjectIdentifiers.id_kp_clientAuth.getId());
      // A certificate must list clientAuth among its extended usages. Generated certificates list
      // both serverAuth and clientAuth, so they match.
      selector.setExtendedKeyUsage(exactEKUs);
    }
    catch(IOException e)
    {
      // The OID is a fixed constant, so a parse failure here is treated as an internal error.
      throw new RXException(new RXInternalError(), e);
    }
    return selector;
  }
}
