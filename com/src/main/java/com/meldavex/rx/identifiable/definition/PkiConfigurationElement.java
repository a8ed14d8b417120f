/*
 * Holds the host and public key text of a PKI service as a serializable, XML-bound value. create
 * starts both fields as empty strings, while the no-argument constructor leaves them null for the
 * XML binding to fill. Equality and hashing cover both strings, null-safely.
 */
package com.meldavex.rx.identifiable.definition;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * PKI service settings, bound to XML: the host of the PKI service and its public key in text form.
 */
@XmlType(name = "pki-configuration")
public class PkiConfigurationElement implements Serializable {
  @XmlElement(name = "host", required = true)
  private String host;

  @XmlElement(name = "public-key", required = true)
  private String publicKey;

  /**
   * Defaults to an empty host and public key.
   */
  public static PkiConfigurationElement create() {
    PkiConfigurationElement element = new PkiConfigurationElement();
    // Empty strings rather than null, so a created element equals another created one but not one
    // built with new.
    element.setHost("");
    element.setPublicKey("");
    return element;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public String getPublicKey() {
    return publicKey;
  }

  public void setPublicKey(String publicKey) {
    this.publicKey = publicKey;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    PkiConfigurationElement that = (PkiConfigurationElement) o;

    // The host decides first; the key text is compared only when the hosts match.
    if (host != null ? !host.equals(that.host) : that.host != null) return false;
    return publicKey != null ? publicKey.equals(that.publicKey) : that.publicKey == null;
  }

  @Override
  public int hashCode() {
    int result = host != null ? host.hashCode() : 0;
    // With both fields "" the result is 31*0 + 0 = 0, the same as with both null, though those two
    // elements are unequal.
    result = 31 * result + (publicKey != null ? publicKey.hashCode() : 0);
    return result;
  }
}
