/*
 * Builds a client for signing with a stored domain private key, so that no private key data is
 * handed back. execute reads the PrivateKeySettings object for the stored ID from the session and
 * converts its key text to UTF-8 bytes. It parses those bytes as a key file and wraps the result
 * in an exported DomainPrivateKeyOpsServer. The returned client marks the key as encrypted only
 * when an encrypted key file was read. The caller should call release() on the client when signing
 * is finished.
 */
package com.meldavex.rx.identifiable.repository.query;

import com.meldavex.rx.identifiable.definition.PrivateKeyElement;
import com.meldavex.rx.identifiable.definition.PrivateKeySettings;
import com.meldavex.rx.identifiable.repository.RepositorySession;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.security.keyfile.EncryptedPrivateKeyFile;
import com.meldavex.security.keyfile.InvalidKeyEncodingException;
import com.meldavex.security.keyfile.InvalidKeyFileException;
import com.meldavex.security.keyfile.KeyFile;
import com.meldavex.security.keyfile.KeyFileReader;
import com.meldavex.security.keyfile.PrivateKeyFile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Query for facilities to perform private key operations without exposing the private key data.
 */
public class DomainPrivateKeyOpsQuery extends RepositoryQuery<DomainPrivateKeyOpsClient> {
  @NotNull
  private final UUID privateKeyId;

  /**
   * Construct an instance of the query.
   * @param privateKeyId the object ID of the private key
   */
  public DomainPrivateKeyOpsQuery(@NotNull UUID privateKeyId) {
    this.privateKeyId = privateKeyId;
  }

  /**
   * Two queries are equal when the base class considers them equal and they name the same private
   * key ID, and hashCode combines the same two parts.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    DomainPrivateKeyOpsQuery that = (DomainPrivateKeyOpsQuery) o;

    return privateKeyId.equals(that.privateKeyId);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + privateKeyId.hashCode();
    return result;
  }

  @Override
  public DomainPrivateKeyOpsClient execute(@NotNull RepositorySession session)
      throws RXException {
    // keyBytes is declared outside the try so that the finally block can zero it. It stays null if
    // the lookup fails before the conversion, and the fill is then skipped.
    byte[] keyBytes = null;
    try {
      PrivateKeyElement privateKeyElement;
      {
        PrivateKeySettings privateKeySettings = session.getObject(PrivateKeySettings.class, privateKeyId);
        // The assertion is checked only when assertions are enabled. Otherwise a null result fails
        // with a NullPointerException on the next line.
        assert (null != privateKeySettings);
        privateKeyElement = privateKeySettings.getElement();
      }
      KeyFile keyFile;
      try {
        keyBytes = SensitiveCharSequence.getBytesUTF8(privateKeyElement.getKey());
        ByteArrayInputStream privateKeyInput = new ByteArrayInputStream(keyBytes);
        keyFile = KeyFileReader.read(privateKeyInput);
      } catch (IOException | InvalidKeyEncodingException | InvalidKeyFileException e) {
        // Read and parse failures all become an internal error, with the original exception kept
        // as the cause.
        throw new RXException(new RXInternalError(), e);
      }
      // A plain key gives encrypted=false, and an encrypted key gives true. For an encrypted key
      // the password is not needed here; it is supplied with each sign call.
      if (keyFile instanceof PrivateKeyFile) {
        DomainPrivateKeyOpsServer ops = new DomainPrivateKeyOpsServer((PrivateKeyFile) keyFile);
        return new DomainPrivateKeyOpsClient(ops, false);
      } else if (keyFile instanceof EncryptedPrivateKeyFile) {
        DomainPrivateKeyOpsServer ops = new DomainPrivateKeyOpsServer((EncryptedPrivateKeyFile) keyFile);
        return new DomainPrivateKeyOpsClient(ops, true);
      } else {
        // any other key file format is unsupported
        throw new RXException(new RXInternalError());
      }
    } finally {
      // This runs on every exit path, including a return and a thrown RXException, so the UTF-8
      // key bytes are overwritten with zeros.
      if (null != keyBytes) {
        Arrays.fill(keyBytes, (byte) 0);
      }
    }
  }
}
