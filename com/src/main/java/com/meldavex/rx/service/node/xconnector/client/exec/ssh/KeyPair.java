/*
 * Abstract, serializable description of one user key pair. It is identified by its name, the
 * source it came from and the RXAPrivateKeyOpsClient used for private-key operations, and
 * subclasses supply the type, public key and SSH identity.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.xmanager.model.keys.KeyPairType;
import com.meldavex.ssh.identity.Identity;

import java.io.Serializable;
import java.security.PublicKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class KeyPair implements Serializable {
  @NotNull
  protected final String name;
  @NotNull
  protected final String source;
  @NotNull
  protected final RXAPrivateKeyOpsClient ops;

  public KeyPair(@NotNull String name, @NotNull String source, @NotNull RXAPrivateKeyOpsClient ops) {
    this.name = name;
    this.source = source;
    this.ops = ops;
  }

  @NotNull
  public String getName() {
    return name;
  }

  @NotNull
  public String getSource() {
    return source;
  }

  public abstract KeyPairType getType();

  public abstract String getTypeDescription();

  public abstract PublicKey getPublicKey();

  public abstract Identity getIdentity();

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means two different subclasses are never
    // equal, even when their name, source and ops match.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    KeyPair keyPair = (KeyPair) o;

    return name.equals(keyPair.name) && source.equals(keyPair.source) && ops.equals(keyPair.ops);
  }

  @Override
  public int hashCode() {
    // The hash mixes the same three fields that equals compares, using the multiplier 31, so equal
    // key pairs always produce equal hash codes.
    int result = name.hashCode();
    result = 31 * result + source.hashCode();
    result = 31 * result + ops.hashCode();
    return result;
  }
}
