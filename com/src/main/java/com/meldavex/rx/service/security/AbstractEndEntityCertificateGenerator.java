/*
 * Builds and signs end-entity X.509 certificates issued by a root identity. generate asks
 * getGenerator for a builder holding a random serial, issuer and subject names from
 * X500PrincipalFactory, a validity window and the extensions, then CertificateUtils signs it with
 * the issuer's signature algorithm and private key. The subject key must have the same algorithm
 * and key length as the issuer key. Subclasses can override the validity dates and the key usage
 * and extended key usage, and returning null from either usage method leaves that extension out.
 */
package com.meldavex.rx.service.security;

import com.meldavex.rx.identifiable.definition.RxPrincipal;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.messages.service.IncorrectEndEntityKeyAlgorithmError;
import com.meldavex.rx.messages.service.IncorrectEndEntityKeyLengthError;
import com.meldavex.rx.util.CertificateUtils;
import com.meldavex.security.cert.ExtendedKeyUsageObjectIdentifiers;
import com.meldavex.security.util.KeyLength;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.CertIOException;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.jetbrains.annotations.Nullable;

/**
 * This abstract base class defines common certificate generation algorithms used for both servers and clients.
 */
public abstract class AbstractEndEntityCertificateGenerator<Type extends RxPrincipal>
{
  /**
   * 60 * 60 * 1000 = 3,600,000 ms, held as a long so the products built from it below are computed
   * in long arithmetic.
   */
  public static final long MILLISECONDS_PER_HOUR = 60 * 60 * 1000;
  /**
   * 3,600,000 * 365 * 24 = 31,536,000,000 ms, a year of exactly 365 days with no leap day.
   */
  public static final long MILLISECONDS_PER_YEAR = MILLISECONDS_PER_HOUR * 365 * 24;
  /**
   * Two hours, 7,200,000 ms, subtracted from the current time to backdate notBefore.
   */
  private static final long NOT_BEFORE_DURATION = MILLISECONDS_PER_HOUR * 2;

  /**
   * Always a RandomSerialNumberGenerator, set in the constructor; it is called once for each
   * certificate built.
   */
  private final SerialNumberGenerator serialNumberGenerator;
  protected final RootIdentity issuerIdentity;

  protected AbstractEndEntityCertificateGenerator(RootIdentity issuerIdentity)
  {
    this.serialNumberGenerator = new RandomSerialNumberGenerator();
    this.issuerIdentity = issuerIdentity;
  }

  /**
   * Final, so every subclass signs the same way: with the issuer certificate's signature algorithm
   * name (for example "SHA256withRSA") and the issuer's private key.
   */
  protected final X509Certificate generate(@Nullable GeneralName subjectAltName, Type usersPrincipal, PublicKey publicKey) throws
      RXException
  {
    X509v3CertificateBuilder builder = getGenerator(subjectAltName, usersPrincipal, publicKey);
    return CertificateUtils.generateCertificate(builder,
        issuerIdentity.getCertificate().getSigAlgName(),
        issuerIdentity.getPrivateKey());
  }

  private X509v3CertificateBuilder getGenerator(@Nullable GeneralName subjectAltName, Type usersPrincipal, PublicKey subjectPublicKey)
      throws RXException
  {
    // The serial is drawn before the key checks, so a rejected subject key still uses one
    // generator call.
    BigInteger serialNumber = serialNumberGenerator.generate();

    X500Principal issuerX500 = X500PrincipalFactory.getInstance().create(issuerIdentity.getPrincipal());
    X500Principal subjectX500 = X500PrincipalFactory.getInstance().create(usersPrincipal);
    // Each name passes through its RFC 2253 string form to turn the JDK principal into a
    // BouncyCastle X500Name.
    X500Name issuer = new X500Name(issuerX500.getName());
    X500Name subject = new X500Name(subjectX500.getName());
    Date notBefore = getNotBeforeDate();
    Date notAfter = getNotAfterDate();

    // The algorithms must match exactly, so an issuer key of "RSA" with a subject key of "EC"
    // throws an error naming "RSA".
    String requiredAlgorithm = issuerIdentity.getCertificate().getPublicKey().getAlgorithm();
    String actualAlgorithm = subjectPublicKey.getAlgorithm();
    if(!requiredAlgorithm.equals(actualAlgorithm))
      throw new RXException(new IncorrectEndEntityKeyAlgorithmError(requiredAlgorithm));

    // Only equal lengths pass: a 2048-bit issuer key with a 4096-bit subject key throws an error
    // naming 2048.
    int requiredLength = KeyLength.getLength(issuerIdentity.getPublicKey());
    int actualLength = KeyLength.getLength(subjectPublicKey);
    if(requiredLength != actualLength)
      throw new RXException(new IncorrectEndEntityKeyLengthError(requiredLength));

    try
    {
      X509v3CertificateBuilder builder =
          new JcaX509v3CertificateBuilder(issuer, serialNumber, notBefore, notAfter, subject, subjectPublicKey);

      /* SubjectAltName */
      if(subjectAltName != null)
      {
        // The single name is wrapped in a sequence to form the GeneralNames structure, added as
        // non-critical.
        DERSequence san = new DERSequence(subjectAltName);
        builder.addExtension(Extension.subjectAlternativeName, /* isCritical */ false, san);
      }

      /* Key Usage */
      KeyUsage keyUsage = getKeyUsage();
      // Critical when present, so a peer that cannot process the extension must reject the
      // certificate.
      if(keyUsage != null)
        builder.addExtension(Extension.keyUsage, /* isCritical */ true, keyUsage);

      /* Extended Key Usage */
      ExtendedKeyUsage extendedKeyUsage = getExtendedKeyUsage();
      if(extendedKeyUsage != null)
        builder.addExtension(Extension.extendedKeyUsage, /* isCritical */ true, extendedKeyUsage);

      return builder;
    }
    catch(CertIOException e)
    {
      // Failures to encode an extension are reported as an internal error, with the cause kept.
      throw new RXException(new RXInternalError(), e);
    }
  }

  /**
   * At 12:00 this returns 10:00, so a peer whose clock is up to two hours behind still treats the
   * certificate as valid.
   */
  protected Date getNotBeforeDate()
  {
    long now = System.currentTimeMillis();
    return new Date(now - NOT_BEFORE_DURATION);
  }

  /**
   * The certificate expires together with the issuer's certificate and never outlives it.
   */
  protected Date getNotAfterDate()
  {
    return issuerIdentity.getCertificate().getNotAfter();
  }

  /**
   * Default certificate key usage bits include the following.
   * <code><pre>
   *   digitalSignature (0x80)
   *   nonRepudiation (0x40)
   *   keyEncipherment (0x20)
   *   keyAgreement (0x08)
   * </pre></code>
   *
   * @return KeyUsage bits
   */
  protected KeyUsage getKeyUsage()
  {
    return CertificateUtils.createKeyUsage(KeyUsage.digitalSignature,
        KeyUsage.nonRepudiation,
        KeyUsage.keyEncipherment,
        KeyUsage.keyAgreement);
  }

  /**
   * Default certificate extended key usages include the following.
   * <code><pre>
   *   id_kp_serverAuth
   *   id_kp_clientAuth
   * </pre></code>
   *
   * @return Extended Key Usage.
   */
  protected ExtendedKeyUsage getExtendedKeyUsage()
  {
    return CertificateUtils
        .createExtendedKeyUsage(ExtendedKeyUsageObjectIdentifiers.id_kp_serverAuth, ExtendedKeyUsageObjectIdentifiers.id_kp_clientAuth);
  }
}
