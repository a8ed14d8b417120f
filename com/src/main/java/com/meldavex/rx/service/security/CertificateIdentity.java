package com.meldavex.rx.service.security;

import com.meldavex.rx.identifiable.definition.RxPrincipal;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An X509ExtendedKeyManager keystore which always uses the same identity (key & cert).  This KeyManager, if given to
 * the TLS server, will force the given identity to be used by this server.
 */
public class CertificateIdentity<Type extends RxPrincipal> extends X509ExtendedKeyManager implements IdentityKeyManager
{
  /**
   * Every alias method returns this one name, so the same key and certificate serve both client
   * and server roles, whatever key type or issuers are requested.
   */
  @NotNull
  public static final String ALIAS = "identity";

  private final X509Certificate certificate;
  private final PrivateKey privateKey;
  private final Type principal;

  /**
   * Finds a distinguished name's RxPrincipal.  The distinguished name must contain exactly one element and the element
   * must contain exactly one RDN.  The RDN must specify the CommonName attributeType and its value must be a valid
   * RxPrincipal identity string.
   *
   * @param dn DistinguishedName Distinguished name which must contain only an RxPrincipal
   *
   * @return RxPrincipal the RxPrincipal in the DN
   *
   * @throws IllegalArgumentException If the distinguished name is not in the correct format, i.e. contains more than
   * the RxPrincipal, or if the RxPrincipal can not be made from the identity string.
   */
  public static RxPrincipal getRxPrincipal(X500Principal dn)
  {
    String rxIdentity = getRxPrincipalCN(dn);
    return RxPrincipal.fromIdentityString(rxIdentity);
  }

  /**
   * Finds a distinguished name's cn value.  The distinguished name must contain exactly one element and the element
   * must contain exactly one RDN.  The RDN must specify the CommonName attributeType.
   *
   * @param dn DistinguishedName Distinguished name containing the CommonName
   *
   * @return String identity string value of the CommonName
   *
   * @throws IllegalArgumentException If the distinguished name is not in the correct format, i.e. contains more than
   * the CommonName.
   */
  protected static String getRxPrincipalCN(X500Principal dn) throws IllegalArgumentException
  {
    // The DN is reparsed from its RFC 2253 string form to count and inspect its RDNs.
    X500Name name = new X500Name(dn.getName());
    RDN[] rdns = name.getRDNs();

    // Example: "CN=abc" passes, but "CN=abc,O=x" is rejected here for having two RDNs.
    if(rdns.length != 1)
      throw new IllegalArgumentException("Invalid distinguished name: " + dn.getName()); // Only supports a single RDN

    // The single RDN must contain a CN. "O=x" alone is rejected here.
    RDN[] rDNs = name.getRDNs(BCStyle.CN);
    if(rDNs.length != 1)
      throw new IllegalArgumentException("Invalid distinguished name: " + dn.getName());

    RDN cn = rDNs[0];
    // A multi-valued RDN such as "CN=a+UID=b" contains a CN but is rejected for having two values.
    if(cn.size() != 1)
      throw new IllegalArgumentException("Invalid distinguished name: " + dn.getName());

    // Must be a CN attribute specifying the identity string for the RxPrincipal
    return cn.getFirst().getValue().toString();
  }

  /**
   * Creates an instance of this key manager with the specified identity.
   * 
   * @param certificate The identity certificate (including public key).
   * @param privateKey The identity private key.
   * @param principal The principal in the certificate.
   */
  protected CertificateIdentity(X509Certificate certificate, PrivateKey privateKey, Type principal)
  {
    this.certificate = certificate;
    this.privateKey = privateKey;
    this.principal = principal;
  }

  public PublicKey getPublicKey()
  {
    // Taken from the certificate, so it always matches the certificate's key.
    return certificate.getPublicKey();
  }

  /**
   * Gets the X.509v3 certificate.
   * 
   * @return An X509Certificate.
   */
  @Override
  public X509Certificate getCertificate()
  {
    return certificate;
  }

  /**
   * Gets the private key associated with this identity.
   * 
   * @return The identity private key.
   */
  public PrivateKey getPrivateKey()
  {
    return privateKey;
  }

  /**
   * Gets the principal identifying this key material.
   * 
   * @return A RxPrincipal.
   */
  public Type getPrincipal()
  {
    return principal;
  }

  /* X509ExtendedKeyManager overrides start */

  @Override
  public String[] getClientAliases(String keyType, Principal[] issuers)
  {
    // One alias is offered whatever keyType is asked for.
    return new String[] { ALIAS };
  }

  @Override
  public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket)
  {
    return ALIAS;
  }

  @Override
  public String chooseEngineClientAlias(String[] strings, Principal[] principals, SSLEngine sslEngine)
  {
    return ALIAS;
  }

  @Override
  public String[] getServerAliases(String keyType, Principal[] issuers)
  {
    return new String[] { ALIAS };
  }

  @Override
  public String chooseEngineServerAlias(String s, Principal[] principals, SSLEngine sslEngine)
  {
    return ALIAS;
  }

  @Override
  public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket)
  {
    return ALIAS;
  }

  @Override
  @Nullable
  public X509Certificate[] getCertificateChain(String alias)
  {
    // A null alias throws NullPointerException. The chain holds only this certificate, with no
    // issuer certificates.
    if(alias.equals(ALIAS))
      return new X509Certificate[] { certificate };
    else
      return null;
  }

  @Override
  @Nullable
  public PrivateKey getPrivateKey(String alias)
  {
    // A null alias throws NullPointerException. Any alias other than ALIAS gets no key.
    if(alias.equals(ALIAS))
      return privateKey;
    else
      return null;
  }

  /* X509ExtendedKeyManager overrides end */
}
