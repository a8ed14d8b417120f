/*
 * An immutable pair of server string and public key that can be serialized and is compared on both
 * fields. Two configs naming the same server with different keys are therefore unequal. toString
 * prints only the server.
 */
package com.meldavex.rx.service.security;

import java.io.Serializable;
import java.security.PublicKey;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Where the PKI server is and the public key it signs its answers with.
 */
public class PkiConfig implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final String server;
  /**
   * PublicKey extends Serializable through java.security.Key, so this field serializes with the
   * default mechanism.
   */
  private final PublicKey publicKey;

  public PkiConfig(String server, PublicKey publicKey)
  {
    this.server = server;
    this.publicKey = publicKey;
  }

  public String getServer()
  {
    return server;
  }

  public PublicKey getPublicKey()
  {
    return publicKey;
  }

  @Override
  public boolean equals(@Nullable Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    PkiConfig that = (PkiConfig) o;
    // Objects.equals accepts nulls, so two configs whose server and key are both null are equal
    // and get the same hash.
    return Objects.equals(server, that.server) && Objects.equals(publicKey, that.publicKey);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(server, publicKey);
  }

  @Override
  public String toString()
  {
    return getClass().getSimpleName() + "[server=" + server + ']';
  }
}
